/*
 * Builds an e4 view that calls each UiUtils helper once: a digits-only text field, a link, an
 * e-mail table column and a row of action buttons that report into one shared result label. The
 * buttons share the chosenFile field, so the PDF and download actions only act once a file has
 * been picked with the first button.
 */
package de.privatra.application.e4.example;

import de.privatra.application.e4.utils.rcp.UiUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Beispiel-Part: erreicht jede Funktion von {@link UiUtils} einmal.
 */
public class ExamplePart {

	/** Vom Benutzer gewählte Datei */
	private Path chosenFile;

	@PostConstruct
	public void createControls(Composite parent, IEclipseContext context) {
		// UiUtils is created through ContextInjectionFactory so that its own injected dependencies
		// are resolved from this part's context.
		UiUtils uiUtils = ContextInjectionFactory.make(UiUtils.class, context);
		uiUtils.setExitConfirmation("Soll die Anwendung wirklich beendet werden?");
		parent.setLayout(new GridLayout(1, false));

		new Label(parent, SWT.NONE).setText("Nur Ziffern (Return springt nicht weiter):");
		Text digits = uiUtils.createMaskedText(parent, SWT.BORDER, "\\d+");
		uiUtils.disableTraverseKey(digits, SWT.TRAVERSE_RETURN);
		uiUtils.createUiLink(parent, SWT.NONE, "Mehr unter <a href=\"https://www.eclipse.org\">eclipse.org</a>", null);

		TableViewer viewer = new TableViewer(parent, SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		TableViewerColumn mailColumn = new TableViewerColumn(viewer, SWT.NONE);
		mailColumn.getColumn().setText("E-Mail (Klick schreibt eine Mail)");
		mailColumn.getColumn().setWidth(300);
		// The cast to String holds only because the input set below is a String array; any other
		// element type would fail when the row is rendered.
		uiUtils.initEmailLabelColumn(mailColumn, element -> (String) element);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(new String[] { "anna@example.org", "bernd@example.org" });

		Composite buttons = new Composite(parent, SWT.NONE);
		// Five columns keep all five buttons in a single row.
		buttons.setLayout(new GridLayout(5, false));
		Label result = new Label(parent, SWT.WRAP);
		result.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		button(buttons, "Datei wählen", () -> {
			String path = uiUtils.openFileDialog(parent);
			// A null path clears chosenFile, so later actions show the prompt instead of reusing
			// an older file; the label then reads "null".
			chosenFile = path == null ? null : Path.of(path);
			result.setText(String.valueOf(chosenFile));
		});
		button(buttons, "Als PDF öffnen", () -> withChosenFile(result, uiUtils::openPdf));
		button(buttons, "Download-Link", () -> withChosenFile(result, (bytes, name) -> result.setText(uiUtils.getDownloadLink(bytes, name).toString())));
		button(buttons, "Abmelden", uiUtils::logout);
		button(buttons, "Neu starten", uiUtils::restart);
	}

	/** Übergibt Inhalt und Namen der gewählten Datei an die Aktion. */
	private void withChosenFile(Label result, BiConsumer<byte[], String> action) {
		if (chosenFile == null) {
			result.setText("Bitte zuerst eine Datei wählen.");
			return;
		}
		try {
			// The whole file is read into memory first, and the name passed on is the last path
			// segment, e.g. /tmp/a.pdf gives "a.pdf".
			action.accept(Files.readAllBytes(chosenFile), chosenFile.getFileName().toString());
		} catch (IOException e) {
			// On a read failure the action is never called; the error only appears in the label.
			result.setText("Datei nicht lesbar: " + e.getMessage());
		}
	}

	private static void button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		// SWT runs selection listeners on the UI thread, so the actions may update widgets
		// directly.
		button.addListener(SWT.Selection, event -> action.run());
	}
}
