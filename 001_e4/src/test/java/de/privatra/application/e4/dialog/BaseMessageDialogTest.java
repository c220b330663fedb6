/*
 * Drives a real BaseMessageDialog twice and answers it from the display queue, checking the yes
 * and no mappings and the texts shown.
 */
package de.privatra.application.e4.dialog;

import static de.privatra.application.e4.TestSupport.answerNextDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class BaseMessageDialogTest {

    @Test
    void yesAnswersTrueAndNoAnswersFalse() {
        Shell shell = new Shell();
        try {
            // Scheduled before openQuestion, which blocks in the dialog's event loop until the
            // scheduled task presses the button.
            List<String> texts = answerNextDialog("Ja");
            assertTrue(new BaseMessageDialog(shell).openQuestion("Beenden", "Wirklich beenden?"));
            // Index 0 holds the shell title and index 1 the message label.
            assertEquals(List.of("Beenden", "Wirklich beenden?"), texts.subList(0, 2));

            texts = answerNextDialog("Nein");
            assertFalse(new BaseMessageDialog(shell).openQuestion("Beenden", "Wirklich beenden?"));
            assertEquals("Beenden", texts.get(0));
        } finally {
            shell.dispose();
        }
    }
}
