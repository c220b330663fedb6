/*
 * Test helpers that hook into running code. awaitLog redirects System.err around an action and
 * polls the captured text. answerNextDialog queues a task on the SWT display that searches the
 * open shells for a button again and again and presses it once found. answerNextDialog must be
 * called before the blocking dialog is opened, because its task only runs once the dialog's event
 * loop spins.
 */
package de.privatra.application.e4;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.function.Executable;

/**
 * Hilfen für Tests: Log-Ausgaben von slf4j-simple abwarten und modale Dialoge beantworten.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Führt die Aktion aus und wartet bis zu zehn Sekunden, bis slf4j-simple den erwarteten Text ausgibt.
     */
    public static void awaitLog(String expected, Executable action) throws Throwable {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes each write visible in the buffer at once, and the original stream was
        // saved just before so it can be put back.
        System.setErr(new PrintStream(captured, true, UTF_8));
        try {
            action.execute();
            // Polls at most 100 times with 100 ms pauses, about ten seconds, and stops as soon as
            // the expected text appears.
            for (int i = 0; i < 100 && !captured.toString(UTF_8).contains(expected); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restored in finally, so System.err is back even when the action throws.
            System.setErr(original);
        }
        // Checked only after System.err is restored, so the failure message, which is the whole
        // captured output, reaches the real stream.
        assertTrue(captured.toString(UTF_8).contains(expected), captured.toString(UTF_8));
    }

    /**
     * Drückt im nächsten Dialog den Button mit der Beschriftung; ohne einen solchen Button wird der Dialog nach
     * zehn Sekunden geschlossen.
     * 
     * @return füllt sich mit dem Titel und den Texten des Dialogs
     */
    public static List<String> answerNextDialog(String buttonLabel) {
        List<String> texts = new ArrayList<>();
        Display display = Display.getDefault();
        display.asyncExec(new Runnable() {
            private int tries;

            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    Button button = findButton(shell, buttonLabel, texts);
                    if (button != null) {
                        // The shell title goes to index 0, ahead of the label texts that
                        // findButton collected.
                        texts.add(0, shell.getText());
                        button.notifyListeners(SWT.Selection, null);
                        return;
                    }
                    // On the last try, child shells without the button are closed so that a test
                    // waiting on a dialog cannot hang, while top-level shells are left open.
                    if (tries == 100 && shell.getParent() != null) {
                        shell.close();
                    }
                }
                // Texts collected from shells without the button are dropped before the next try.
                texts.clear();
                if (tries++ < 100) {
                    display.timerExec(100, this);
                }
            }
        });
        return texts;
    }

    /**
     * Searches depth first and collects every label text in widget order. It descends into a
     * composite only while no matching button has been found, and a button matches on its exact
     * text.
     */
    private static Button findButton(Composite parent, String label, List<String> texts) {
        Button found = null;
        for (Control child : parent.getChildren()) {
            if (child instanceof Label) {
                texts.add(((Label) child).getText());
            } else if (child instanceof Button && label.equals(((Button) child).getText())) {
                found = (Button) child;
            } else if (child instanceof Composite && found == null) {
                found = findButton((Composite) child, label, texts);
            }
        }
        return found;
    }
}
