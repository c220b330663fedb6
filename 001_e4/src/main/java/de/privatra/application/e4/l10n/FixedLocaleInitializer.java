/*
 * Application initializer that fixes the user-interface locale at startup by putting a German
 * (Germany) Locale under TranslationService.LOCALE in the injected Eclipse context. It does not
 * read the appContext argument.
 */
package de.privatra.application.e4.l10n;

import de.privatra.common.manager.IInitializeApplication;

import java.util.Locale;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.translation.TranslationService;
import org.eclipse.equinox.app.IApplicationContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Setzt die Standard-Sprache im System.
 */
public class FixedLocaleInitializer implements IInitializeApplication {

    private static final Logger LOG = LoggerFactory.getLogger(FixedLocaleInitializer.class);

    
    /**
     * Der Eclipse Context.
     */
    @Inject
    private IEclipseContext iec;
    
    private String defaultLocaleString = "de-DE";

    
    @Override
    public void initialize(IApplicationContext appContext) throws Exception {
        
        LOG.debug("Festlegen der Sprache auf {}", defaultLocaleString);
        // iec is set only by field injection, which LifeCycleManager performs before it calls
        // initialize. Locale.forLanguageTag turns "de-DE" into language de and country DE.
        iec.set(TranslationService.LOCALE, Locale.forLanguageTag(defaultLocaleString));
    }

}
