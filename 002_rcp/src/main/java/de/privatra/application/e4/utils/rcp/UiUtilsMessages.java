package de.privatra.application.e4.utils.rcp;

import org.eclipse.e4.core.services.nls.Message;

/**
 * Übersetzbare Texte für UiUtils in RCP. 
 *
 */
@Message
public class UiUtilsMessages {

	/** Übersetzte Überschrift für eine Exit-Bestätigung */
	public String exitTitle;
}
