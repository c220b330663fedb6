package de.privatra.application.e4.utils.rcp;

import de.privatra.application.e4.dialog.BaseMessageDialog;
import de.privatra.application.e4.manager.IPerspectiveController;
import de.privatra.application.e4.utils.ILabelValueProvider;
import de.privatra.application.e4.utils.IUiUtils;
import de.privatra.application.e4.utils.TraverseKeyListener;
import de.privatra.common.client.IClientSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UiUtils-Objekt für RCP analog zur Web-Variante (svNet-Web)
 *
 */
public class UiUtils implements IUiUtils {

	/** Logger */
	private static final Logger LOG = LoggerFactory.getLogger(UiUtils.class);

	@Inject
	@Named(IServiceConstants.ACTIVE_SHELL)
	Shell parentShell;

	@Inject
	private MWindow window;

	@Inject
	private MApplication application;

	@Inject
	private IEclipseContext context;

	@Inject
	private IWorkbench workbench;

	@Inject
	private EModelService modelService;

	@Inject
	private EPartService partService;

	/** RCP-Serviceklasse für Ressourcen-Bundles */
	@Inject
	@Translation
	private UiUtilsMessages messages;

	@Inject
	private IPerspectiveController perspectiveController;

	/**
	 * Erzeugt ein Text-Objekt, dessen Eingaben mit einem Regulären Ausdruck verglichen werden.
	 * 
	 * @param parent
	 *            Parent-Container
	 * @param style
	 *            Style für das Text-Objekt
	 * @param regex
	 *            Regulärer Ausdruck für die Prüfung der Eingaben
	 * @return erzeugtes Text-Objekt
	 */
	@Override
	public Text createMaskedText(Composite parent, int style, String regex) {
		final Text inputField = new Text(parent, style);

		// The check uses the text as it would read after the edit, with event.start to event.end
		// replaced by event.text. For example, old "12" with "3" typed at start=end=2 gives "123".
		// An empty result is always accepted, even when regex rejects the empty string.
		inputField.addListener(SWT.Verify, event -> {
			Text text = (Text) event.widget;
			String oldS = text.getText();
			String newS = oldS.substring(0, event.start) + event.text + oldS.substring(event.end);
			if (newS.isEmpty()) {
				return; // Leeren Inhalt immer zulassen
			}
			event.doit = newS.matches(regex);
		});
		return inputField;
	}

	/**
	 * Launches the target through rundll32's FileProtocolHandler on a separate thread and returns
	 * without waiting; launch errors only reach the log through processFailedListener.
	 */
	@Override
	public synchronized void openLink(final URL url) throws IOException, URISyntaxException {

		LOG.info("Prozess wird gestartet für: {}", url);
		final String uri = url.toURI().toString();

		// Bei lokalen Dateien das zur Endung gehörende Programm ermitteln und protokollieren
		try {
			// The program lookup only feeds the log; any failure here is logged as a warning and
			// the launch still happens.
			if (uri != null && uri.toLowerCase().startsWith("file:/") && uri.contains(".")) {
				// Dateinamen mit Pfad rechts von dem letzten Punkt abschneiden, übrig bleibt nur die Endung:
				String extension = uri.substring(uri.lastIndexOf("."));
				Program program = Program.findProgram(extension);
				LOG.info("Programm zur Ausführung: {}", program);
			}
		} catch (Exception ex) {
			LOG.warn("Fehler bei Überprüfung der Rahmenparameter", ex);
		}

		/** Listener für Fehler bei der Prozessausführung */
		Listener processFailedListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				Exception ex = null;
				if (event != null && event.data instanceof Exception) {
					ex = (Exception) event.data;
				}
				LOG.error("Fehler bei der Prozessausführung", ex);
			}
		};

		ProcessThreadHandler processHandler = new ProcessThreadHandler(
				processFailedListener,
				"rundll32", "url.dll,FileProtocolHandler", uri);
		processHandler.start();
	}

	/**
	 * Öffnet einen Datei-Dialog.
	 * 
	 * @param parent
	 *            Parent-Objekt zum Öffnen des Dialogs
	 * @return vom Benutzer ausgewählte Datei
	 */
	@Override
	public String openFileDialog(final Composite parent) {
		// Einen Datei-Dialog anzeigen:
		FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.OPEN);
		return fileDialog.open();
	}

	/**
	 * Öffnet ein PDF-Dokument in einem Viewer, dieser muss außerhalb der Anwendung ausgeführt werden.
	 * 
	 * Zur Ausführung wird ein neuer Prozess verwendet.
	 * 
	 * @param docData
	 *            PDF-Bytedaten des zu öffnenden Dokuments
	 * @param filename
	 *            Dateiname des PDF-Dokuments
	 */
	@Override
	public void openPdf(byte[] docData, String filename) {
		// Datei im temporären Verzeichnis ablegen
		StringBuilder path = new StringBuilder();
		path.append(System.getProperty("java.io.tmpdir"));
		path.append("/");
		path.append(filename);

		File pdfFile = new File(path.toString());
		// Rejects file names that lead out of the temp directory, such as "../x.pdf", before
		// anything is written.
		checkInsideDirectory(new File(System.getProperty("java.io.tmpdir")), pdfFile);

		try {
			try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
				fos.write(docData, 0, docData.length);
			} catch (IOException e) {
				throw new RuntimeException("Fehler beim Schreiben der PDF-Daten in eine temporäre Datei " + pdfFile.getAbsolutePath(), e);
			}

			try {
				openLink(pdfFile.toURI().toURL());
			} catch (URISyntaxException | IOException e) {
				throw new RuntimeException("Fehler beim Öffnen des PDF-Dokuments " + pdfFile.getAbsolutePath(), e);
			}
		} finally {
			// The deletion is registered in finally, so the file is removed at JVM exit even when
			// writing or opening failed. The file has to outlive this call because the viewer
			// opens it asynchronously.
			pdfFile.deleteOnExit();
		}
	}

	@Override
	public URL getDownloadLink(byte[] docData, String filename) {
		// Datei in einem eigenen temporären Verzeichnis ablegen
		final String dirPath = System.getProperty("java.io.tmpdir") + File.separator + "svnet_pdf_" + new Date().getTime();

		// Each call gets its own directory named by the current millisecond time, so equal file
		// names from calls in different milliseconds do not collide.
		File pdfDir = new File(dirPath);
		File pdfFile = new File(dirPath + File.separator + filename);
		checkInsideDirectory(pdfDir, pdfFile);

		// The directory is created only after the path check has passed.
		pdfDir.mkdirs();

		try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
			fos.write(docData, 0, docData.length);
		} catch (IOException e) {
			throw new RuntimeException("Fehler beim Schreiben der PDF-Daten in eine temporäre Datei " + pdfFile.getAbsolutePath(), e);
		} finally {
			// The hook is added even when writing failed. The file is deleted before the directory
			// because File.delete removes only empty directories.
			Runtime.getRuntime().addShutdownHook(new Thread("Pdf-Delete-Thread") {
				@Override
				public void run() {

					if (pdfFile != null && pdfFile.exists()) {
						pdfFile.delete();
					}
					if (pdfDir != null && pdfDir.exists()) {
						pdfDir.delete();
					}
				}
			});
		}

		try {
			return pdfFile.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new RuntimeException("Fehler beim Erzeugen der PDF-Url " + pdfFile.getAbsolutePath(), e);
		}
	}

	/**
	 * Prüft, dass die Datei innerhalb des angegebenen Verzeichnisses liegt.
	 * 
	 * @param baseDir
	 *            Basisverzeichnis
	 * @param file
	 *            zu prüfende Datei
	 */
	private static void checkInsideDirectory(File baseDir, File file) {
		String basePath;
		String filePath;
		try {
			// Canonical paths resolve "..", "." and symbolic links before the prefix comparison.
			basePath = baseDir.getCanonicalPath();
			filePath = file.getCanonicalPath();
		} catch (IOException e) {
			throw new RuntimeException("Fehler beim Ermitteln des Dateipfads " + file.getAbsolutePath(), e);
		}
		// The trailing separator keeps out siblings that share the prefix: base /tmp/a does not
		// accept /tmp/ab/x.pdf. A file equal to the base itself is also rejected.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.startsWith(basePrefix)) {
			throw new IllegalArgumentException("Ungültiger Dateiname: " + file.getPath());
		}
	}

	@Override
	public void logout() {
		// Exit-Bestätigung deaktivieren
		this.setExitConfirmation(null);

		LOG.info("Benutzer abmelden und auf Loginseite wechseln.");

		// Aktive Session beenden
		IClientSession session = context.get(IClientSession.class);
		LOG.info("Session beenden: {}", session);
		if (session != null) {
			session.invalidate();
		}

		// Zur Loginseite wechseln
		MPerspective activePerspective = modelService.getActivePerspective(window);
		LOG.debug("Aktive Perspective: {}", activePerspective);

		// All parts of the active perspective are collected. Only those with the content part id
		// are detached from their parent before switching to the login perspective.
		List<MPart> openParts = modelService.findElements(activePerspective, null, MPart.class, null);
		for (MPart openPart : openParts) {
			LOG.debug("Offene Views: {}", openPart.getLabel());
			// Content-Parts entfernen
			if ("contentPartDescriptor".equals(openPart.getElementId())) {
				openPart.getParent().getChildren().remove(openPart);
			}

		}

		perspectiveController.switchTo(partService, modelService, application, "de.privatra.svnet.app.perspective.Login");
	}

	@Override
	public void restart() {
		LOG.info("Restart workbench: {}", workbench); // NOSONAR
		workbench.restart();
	}

	@Override
	public void disableTraverseKey(Control control, int keys) {
		// Earlier TraverseKeyListener instances are removed, so repeated calls replace the key set
		// instead of stacking listeners. Other traverse listeners stay in place. SWT returns typed
		// listeners wrapped in a TypedListener, so each is unwrapped first.
		Listener[] existingListeners = control.getListeners(SWT.Traverse);
		for (final Listener oldListener : existingListeners) {
			if (oldListener instanceof TypedListener && ((TypedListener) oldListener).getEventListener() instanceof TraverseKeyListener) {
				TraverseKeyListener oldTraverseListener = (TraverseKeyListener) ((TypedListener) oldListener).getEventListener();
				control.removeTraverseListener(oldTraverseListener);
			}
		}

		control.addTraverseListener(new TraverseKeyListener(keys));
	}

	@Override
	public Control createUiLink(final Composite parent, int style, String markedUpText, final Listener failedListener) {
		final Link linkObject = new Link(parent, style);
		linkObject.setText(markedUpText);
		linkObject.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					// event.text holds the href of the clicked link. Without failedListener the
					// error is rethrown unchecked out of the SWT event handler.
					URL url = new URL(event.text);
					UiUtils.this.openLink(url);
				} catch (Exception e) {
					if (failedListener == null) {
						throw new RuntimeException(e);
					} else {
						Event failedEvent = new Event();
						failedEvent.data = e;
						failedEvent.widget = linkObject;
						failedListener.handleEvent(failedEvent);
					}
				}
			}
		});
		return linkObject;
	}

	@Override
	public String getEnvironment() {
		return "RCP";
	}

	@Override
	public void setExitConfirmation(String message) {
		this.setExitConfirmation(message, messages.exitTitle);
	}

	@Override
	public void setExitConfirmation(final String message, final String title) {
		// Without an injected window there is no context to hold the close handler, so the call
		// does nothing.
		if (window == null) {
			return;
		}
		IEclipseContext windowContext = window.getContext();

		// A null message removes the handler, so closing the window is no longer confirmed.
		if (message == null) {
			// disable
			windowContext.set(IWindowCloseHandler.class, null);
		} else {
			IWindowCloseHandler windowCloseHandler = new IWindowCloseHandler() {
				@Override
				public boolean close(MWindow windowToClose) {
					BaseMessageDialog messageDialog = new BaseMessageDialog(parentShell);
					return messageDialog.openQuestion(title, message);
				}
			};

			windowContext.set(IWindowCloseHandler.class, windowCloseHandler);
		}

	}

	@Override
	public void setTreeTooltip(TreeItem ti) {
		// TODO Noch nicht implementiert
	}

	@Override
	public void setDialogCancelKeys(Widget widget, String[] keys) {
		// TODO Noch nicht implementiert
	}

	@Override
	public Map<String, String[]> getParameter() {
		// TODO implementieren? Als leere HashMap sollte vorerst reichen.
		return new HashMap<>();
	}

	@Override
	public String getCurrentIpForRequest() {
		LOG.debug("getCurrentIpForRequest()");
		return null;
	}

	@Override
	public String getFirstIpForRequest() {
		LOG.debug("getFirstIpForRequest()");
		return null;
	}

	@Override
	public boolean isDevEnvironment() {
		// Entwicklungsumgebung über VM-Parameter "-Ditsg.debug=true"
		// Only the value "true", in any letter case, counts; a missing property yields false.
		return "true".equalsIgnoreCase(System.getProperty(DEBUG_PROPERTY_ID));
	}

	@Override
	public void setTestId(Widget widget, String id) {
		// id wird bei RCP nicht benötigt!
		LOG.debug("setTestId({}, {})", widget, id);
	}

	@Override
	public void setParseMarkup(Widget widget, boolean parseMarkup) {
		// RCP benötigt dies nicht!
		LOG.debug("setParseMarkup({}, {})", widget, parseMarkup);
	}

	@Override
	public void initEmailLabelColumn(TableViewerColumn col, final ILabelValueProvider provider) {
		col.setLabelProvider(new MailLabelProvider(this, provider));
	}

	@Override
	public String getLoginLink() {
		return null; // TODO Relevant für RCP ?
	}

	@Override
	public String getStyleAttachment() {
		return "_rcp";
	}

}
