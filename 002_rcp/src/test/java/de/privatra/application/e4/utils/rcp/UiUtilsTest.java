/*
 * Exercises UiUtils against a real SWT shell and a hand-built e4 application model. makeUiUtils
 * fills a context the way the workbench would for a window, and UiUtils is created from it by
 * injection, so everything a test checks arrives through that context. Opening a file or link is
 * checked through the log line that UiUtils writes with the target.
 */
package de.privatra.application.e4.utils.rcp;

import static de.privatra.application.e4.TestSupport.answerNextDialog;
import static de.privatra.application.e4.TestSupport.awaitLog;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import de.privatra.application.e4.manager.IPerspectiveController;
import de.privatra.application.e4.manager.PerspectiveController;
import de.privatra.common.client.IClientSession;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UiUtilsTest {

    /**
     * Fixed bytes used as file content, which openPdf and getDownloadLink must write unchanged.
     */
    private static final byte[] PDF = "%PDF-1.4 Testinhalt".getBytes();

    /**
     * The mocks let tests verify the calls UiUtils makes on the part service, the workbench and
     * the session.
     */
    private final EPartService partService = mock(EPartService.class);
    private final IWorkbench workbench = mock(IWorkbench.class);
    private final IClientSession session = mock(IClientSession.class);
    /**
     * Real model objects, because the real model service has to search them.
     */
    private final MApplication application = ApplicationFactoryImpl.eINSTANCE.createApplication();
    private final MWindow window = MBasicFactory.INSTANCE.createTrimmedWindow();
    private Shell shell;
    private UiUtils uiUtils;

    /** Legt UiUtils an wie eine Anwendung, in einem Kontext, wie ihn die e4-Workbench für ein Fenster hält. */
    @BeforeEach
    void makeUiUtils() {
        shell = new Shell();
        shell.setLayout(new FillLayout());
        IEclipseContext context = EclipseContextFactory.create();
        context.set(IEventBroker.class, mock(IEventBroker.class));
        context.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, null, null));
        // The window gets its own child context, and the exit confirmation's close handler is read
        // from there.
        window.setContext(context.createChild());
        application.getChildren().add(window);
        context.set(IServiceConstants.ACTIVE_SHELL, shell);
        context.set(MWindow.class, window);
        context.set(MApplication.class, application);
        context.set(EModelService.class, new ModelServiceImpl(context));
        context.set(EPartService.class, partService);
        context.set(IWorkbench.class, workbench);
        context.set(IClientSession.class, session);
        // A real PerspectiveController, made from the same context so its registry field is
        // filled. logout relies on it to open the login perspective through the mocked part
        // service.
        context.set(IPerspectiveController.class, ContextInjectionFactory.make(PerspectiveController.class, context));
        UiUtilsMessages messages = new UiUtilsMessages();
        // Only the exit title is set, and the exit question shows it as the dialog title.
        messages.exitTitle = "Anwendung beenden";
        context.set(UiUtilsMessages.class, messages);
        uiUtils = ContextInjectionFactory.make(UiUtils.class, context);
    }

    @AfterEach
    void disposeShell() {
        shell.dispose();
    }

    @Test
    void maskedTextRefusesEditsThatBreakTheRegex() {
        // The pattern allows one to four digits.
        Text text = uiUtils.createMaskedText(shell, SWT.BORDER, "\\d{1,4}");
        text.setText("12");
        text.setSelection(1);
        // With the caret after '1', inserting '3' gives '132', which matches and is kept.
        text.insert("3");
        assertEquals("132", text.getText());
        text.insert("x");
        // '13x2' and the five digits '12345' both fail the pattern, so the text stays '132'.
        text.setText("12345");
        assertEquals("132", text.getText());
        // The empty string is accepted even though the pattern needs at least one digit.
        text.setText("");
        assertEquals("", text.getText());
    }

    @Test
    void secondTraverseKeySetReplacesTheFirst() {
        Text text = new Text(shell, SWT.NONE);
        // The test adds a listener of its own, so the count below shows that UiUtils keeps exactly
        // one listener.
        text.addTraverseListener(event -> { });
        uiUtils.disableTraverseKey(text, SWT.TRAVERSE_RETURN);
        uiUtils.disableTraverseKey(text, SWT.TRAVERSE_TAB_NEXT);
        // Two listeners remain: the test's own and the one from the second call, which replaced
        // the listener from the first call.
        assertEquals(2, text.getListeners(SWT.Traverse).length);
        // Return is no longer vetoed, and tab-next now is.
        assertTrue(traverse(text, SWT.TRAVERSE_RETURN));
        assertFalse(traverse(text, SWT.TRAVERSE_TAB_NEXT));
    }

    /**
     * doit starts as true, and a listener vetoes the traversal by setting it to false. The result
     * is the value left after all listeners have run.
     */
    private static boolean traverse(Control control, int detail) {
        Event event = new Event();
        event.detail = detail;
        event.doit = true;
        control.notifyListeners(SWT.Traverse, event);
        return event.doit;
    }

    @Test
    void openPdfWritesToTheTempDirAndStartsTheViewer() throws Throwable {
        // A unique name per run keeps files from earlier runs from satisfying the checks.
        String name = "uiutils-" + System.nanoTime() + ".pdf";
        File pdf = new File(System.getProperty("java.io.tmpdir"), name);
        // Waits for the log line carrying the written file's URI, then checks that the file holds
        // exactly the given bytes.
        awaitLog("rundll32 öffnet: " + pdf.toURI(), () -> uiUtils.openPdf(PDF, name));
        assertArrayEquals(PDF, Files.readAllBytes(pdf.toPath()));

        // A name that climbs out of the temp directory is refused, and nothing is written to the
        // parent directory.
        assertThrows(IllegalArgumentException.class, () -> uiUtils.openPdf(PDF, "../" + name));
        assertFalse(new File(pdf.getParentFile().getParentFile(), name).exists());
    }

    @Test
    void downloadLinkPointsToTheBytes() throws Exception {
        // The link is a file URL whose target holds the bytes, and a name with '../' is refused
        // here too.
        URL url = uiUtils.getDownloadLink(PDF, "bericht.pdf");
        assertEquals("file", url.getProtocol());
        assertArrayEquals(PDF, Files.readAllBytes(Path.of(url.toURI())));
        assertThrows(IllegalArgumentException.class, () -> uiUtils.getDownloadLink(PDF, "../bericht.pdf"));
    }

    @Test
    void badLinkGoesToTheListenerOrIsThrown() {
        List<Event> failures = new ArrayList<>();
        // The href is not a URL, so opening it fails. The failure listener then receives an event
        // that carries the link as its widget and the MalformedURLException as its data.
        Control link = uiUtils.createUiLink(shell, SWT.NONE, "<a href=\"kein-link\">Hilfe</a>", failures::add);
        link.notifyListeners(SWT.Selection, click("kein-link"));
        assertInstanceOf(MalformedURLException.class, failures.get(0).data);
        assertSame(link, failures.get(0).widget);

        // Without a failure listener, the same error escapes the selection wrapped in a
        // RuntimeException.
        Control unguarded = uiUtils.createUiLink(shell, SWT.NONE, "<a href=\"kein-link\">Hilfe</a>", null);
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> unguarded.notifyListeners(SWT.Selection, click("kein-link")));
        assertInstanceOf(MalformedURLException.class, thrown.getCause());
    }

    /**
     * The href travels in event.text, as it does in a selection on an SWT link.
     */
    private static Event click(String href) {
        Event event = new Event();
        event.text = href;
        return event;
    }

    @Test
    void exitConfirmationAsksTheQuestionUntilRemoved() {
        uiUtils.setExitConfirmation("Wirklich beenden?");
        // Scheduled before close, which blocks while the question is shown. Answering 'Ja' makes
        // close return true.
        List<String> texts = answerNextDialog("Ja");
        assertTrue(window.getContext().get(IWindowCloseHandler.class).close(window));
        assertEquals(List.of("Anwendung beenden", "Wirklich beenden?"), texts.subList(0, 2));

        // null removes the close handler from the window context.
        uiUtils.setExitConfirmation(null);
        assertNull(window.getContext().get(IWindowCloseHandler.class));
    }

    @Test
    void emailColumnShowsTheAddressAndAClickOpensMailto() throws Throwable {
        TableViewer viewer = new TableViewer(shell, SWT.BORDER);
        TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.NONE);
        // The column widths give the cells real bounds, and opening the shell lays out the table
        // so that getBounds can be used to place the click.
        nameColumn.getColumn().setWidth(100);
        nameColumn.setLabelProvider(new ColumnLabelProvider());
        TableViewerColumn mailColumn = new TableViewerColumn(viewer, SWT.NONE);
        mailColumn.getColumn().setWidth(200);
        // The provider appends a domain to the element. The result is shown in column 1 and opened
        // with a mailto: prefix.
        uiUtils.initEmailLabelColumn(mailColumn, element -> element + "@example.org");
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(List.of("anna"));
        shell.open();

        assertEquals("anna@example.org", viewer.getTable().getItem(0).getText(1));
        Rectangle cell = viewer.getTable().getItem(0).getBounds(1);
        Event click = new Event();
        // A point just inside column 1 of the first row, so getCell finds the e-mail cell and not
        // the name cell.
        click.x = cell.x + 5;
        click.y = cell.y + 2;
        awaitLog("rundll32 öffnet: mailto:anna@example.org", () -> viewer.getTable().notifyListeners(SWT.MouseDown, click));
    }

    @Test
    void logoutEndsTheSessionAndShowsTheLoginPerspective() {
        MPerspectiveStack perspectives = MAdvancedFactory.INSTANCE.createPerspectiveStack();
        MPerspective main = MAdvancedFactory.INSTANCE.createPerspective();
        MPartStack parts = MBasicFactory.INSTANCE.createPartStack();
        MPart content = MBasicFactory.INSTANCE.createPart();
        // logout removes the part with this id and keeps the others, as the assertion on the part
        // stack shows.
        content.setElementId("contentPartDescriptor");
        MPart navigation = MBasicFactory.INSTANCE.createPart();
        parts.getChildren().addAll(List.of(content, navigation));
        main.getChildren().add(parts);
        perspectives.getChildren().add(main);
        perspectives.setSelectedElement(main);
        window.getChildren().add(perspectives);
        MPerspective login = MAdvancedFactory.INSTANCE.createPerspective();
        // The login perspective exists only as a snippet, so logout clones it into the stack after
        // 'main', at index 1.
        login.setElementId("de.privatra.svnet.app.perspective.Login");
        application.getSnippets().add(login);
        // Set beforehand so the test can see that logout removes the exit confirmation.
        uiUtils.setExitConfirmation("Wirklich beenden?");

        uiUtils.logout();
        verify(session).invalidate();
        assertEquals(List.of(navigation), parts.getChildren());
        MPerspective opened = perspectives.getChildren().get(1);
        assertEquals("de.privatra.svnet.app.perspective.Login", opened.getElementId());
        verify(partService).switchPerspective(opened);
        assertNull(window.getContext().get(IWindowCloseHandler.class));
    }

    @Test
    void restartAsksTheWorkbench() {
        uiUtils.restart();
        // restart only delegates to the workbench.
        verify(workbench).restart();
    }

    @Test
    void devEnvironmentOnlyWithItsgDebugTrue() {
        assertFalse(uiUtils.isDevEnvironment());
        // Upper-case 'TRUE' counts, so the check ignores case. The property is cleared in finally
        // so that other tests start without it.
        System.setProperty("itsg.debug", "TRUE");
        try {
            assertTrue(uiUtils.isDevEnvironment());
        } finally {
            System.clearProperty("itsg.debug");
        }
    }
}
