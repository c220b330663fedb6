package de.privatra.application.e4.manager;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Hilfsfunktionen zum Wechseln von Perspektiven.
 * Dazu muss ein entsprechendes {@link PerspectiveDefinition} registriert sein. 
 *
 */
public interface IPerspectiveController {

    /**
     * Liefert die Standard-Perspektive der Anwendung.
     * Dazu muss die Anwendung im "application.Definition" Ã¼ber
     * den Parameter "defaultPerspective.id" konfiguriert werden.
     * 
     * @return Liefert die Standard-Perspektive der Anwendung
     */
    public String getDefaultPerspectiveId();
    
    /**
     * Ã–ffnet die StandardAnsicht und legt sie in den Fokus um sie anzuzeigen
     */
    public void switchToDefaultPerspective(EPartService partService, EModelService modelService, MApplication ma);
    
    /**
     * Wechselt zur Ã¼bergebenen Perspektive und setzt sie in den Fokus
     * 
     * @param part Aktueller Part
     * @param mPerspective Perspektive, zu der gewechselt werden soll
     */
    public void switchTo(EPartService part, MPerspective mPerspective);
    
    /**
     * Wechselt zur Ã¼bergebenen Perspektive und setzt sie in den Fokus.
     * Ist diese Perspektive noch nicht offen, werden die Parts hinzugefÃ¼gt
     * und im extension-point "application.Definition" definiert. 
     * Ist die Perspektive bereits vorhanden wird nur der Fokus geÃ¤ndert.
     * 
     * @param partService Aktueller Part
     * @param modelService Aktueller Application-Service
     * @param ma Aktuelle MApplication
     * @param perspectiveId Id der Perspektive, zu der gewechselt werden soll
     */
    public void switchTo(EPartService partService, EModelService modelService, MApplication ma, String perspectiveId);
}
