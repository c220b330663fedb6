/*
 * Builds a tiny application model by hand: one window whose stack holds the open perspective
 * 'main', with 'login' present only as a snippet. It then checks both paths of switchTo by id
 * against a real model service and a mocked part service.
 */
package de.privatra.application.e4.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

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
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.junit.jupiter.api.Test;

class PerspectiveControllerTest {

    @Test
    void switchesToAnOpenPerspectiveOrClonesItsSnippetFirst() {
        IEclipseContext context = EclipseContextFactory.create();
        // The model service and the controller are both built from this context. The context needs
        // an event broker and a registry, and an empty registry is enough to fill the controller's
        // injected field.
        context.set(IEventBroker.class, mock(IEventBroker.class));
        context.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, null, null));
        EModelService modelService = new ModelServiceImpl(context);
        EPartService partService = mock(EPartService.class);

        MApplication application = ApplicationFactoryImpl.eINSTANCE.createApplication();
        MTrimmedWindow window = MBasicFactory.INSTANCE.createTrimmedWindow();
        MPerspectiveStack stack = MAdvancedFactory.INSTANCE.createPerspectiveStack();
        MPerspective main = MAdvancedFactory.INSTANCE.createPerspective();
        main.setElementId("main");
        MPerspective login = MAdvancedFactory.INSTANCE.createPerspective();
        login.setElementId("login");
        application.getChildren().add(window);
        window.getChildren().add(stack);
        stack.getChildren().add(main);
        application.getSnippets().add(login);

        IPerspectiveController controller = ContextInjectionFactory.make(PerspectiveController.class, context);
        // 'main' is already in the stack, so it is switched to directly and the stack keeps its
        // single child.
        controller.switchTo(partService, modelService, application, "main");
        verify(partService).switchPerspective(main);
        assertEquals(1, stack.getChildren().size());

        // 'login' exists only as a snippet, so a clone is appended to the stack at index 1 before
        // the switch.
        controller.switchTo(partService, modelService, application, "login");
        MPerspective opened = stack.getChildren().get(1);
        assertEquals("login", opened.getElementId());
        // The opened perspective is a copy and not the snippet object itself.
        assertNotSame(login, opened);
        verify(partService).switchPerspective(opened);
    }
}
