/*
 * Reads the default perspective id from the application definition contributed to the extension
 * registry, and switches the window to a perspective given by id. switchTo by id looks the
 * perspective up in the application model. If it is absent, switchTo clones the snippet with that
 * id into the first perspective stack and then hands over to the overload that only calls the part
 * service. The injected registry must be filled before getDefaultPerspectiveId is called.
 */
package de.privatra.application.e4.manager;

import javax.inject.Inject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wechselt Perspektiven. Eine Perspektive, die noch nicht offen ist, wird aus dem gleichnamigen
 * Snippet der Anwendung geklont und in den Perspektiven-Stack des Fensters gelegt.
 */
public class PerspectiveController implements IPerspectiveController {

    private static final Logger LOG = LoggerFactory.getLogger(PerspectiveController.class);

    @Inject
    private IExtensionRegistry registry;

    @Override
    public String getDefaultPerspectiveId() {
        // The first contribution whose class can be created decides the id. Contributions that
        // fail are logged and skipped, and when there are none at all the result is null.
        for (IConfigurationElement ice : registry.getConfigurationElementsFor("de.privatra.application.Definition")) {
            try {
                IApplicationDefinition definition = (IApplicationDefinition) ice.createExecutableExtension("class");
                return definition.getApplicationDefault("defaultPerspective.id");
            } catch (CoreException e) {
                LOG.error("Konnte Anwendungsdefinition nicht erzeugen.", e);
            }
        }
        return null;
    }

    @Override
    public void switchToDefaultPerspective(EPartService partService, EModelService modelService, MApplication ma) {
        switchTo(partService, modelService, ma, getDefaultPerspectiveId());
    }

    @Override
    public void switchTo(EPartService part, MPerspective mPerspective) {
        LOG.info("Wechsle zur Perspektive '{}'", mPerspective.getElementId());
        // switchPerspective wählt die Perspektive im Stack aus und aktiviert einen ihrer Parts
        part.switchPerspective(mPerspective);
    }

    @Override
    public void switchTo(EPartService partService, EModelService modelService, MApplication ma, String perspectiveId) {
        MPerspective perspective = (MPerspective) modelService.find(perspectiveId, ma);
        if (perspective == null) {
            LOG.debug("Perspektive '{}' wird aus dem Snippet erzeugt", perspectiveId);
            // Takes the first perspective stack found in the application, and get(0) throws if the
            // model has none.
            MPerspectiveStack stack = modelService.findElements(ma, null, MPerspectiveStack.class).get(0);
            // The snippet must carry the same id as the perspective, and it is cloned for the
            // window that owns the stack.
            perspective = (MPerspective) modelService.cloneSnippet(ma, perspectiveId, modelService.getTopLevelWindowFor(stack));
            // Adding the clone to the stack lets the next find by this id return it, so a second
            // switch does not clone again.
            stack.getChildren().add(perspective);
        }
        switchTo(partService, perspective);
    }
}
