/*
 * Both update and the click listener ask the same provider for an element's value, so the address
 * shown in a cell is the one that gets opened. initialize hooks a single mouse-down listener onto
 * the viewer's whole control, and the listener itself filters out clicks on other columns.
 */
package de.privatra.application.e4.utils.rcp;

import de.privatra.application.e4.utils.ILabelValueProvider;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Label-Provider für eine E-Mail-Spalte: Die Zelle zeigt den Wert des Providers, ein Klick darauf
 * öffnet über {@link UiUtils#openLink(URL)} eine neue E-Mail an diese Adresse.
 */
public class MailLabelProvider extends CellLabelProvider {

	/** Logger */
	private static final Logger LOG = LoggerFactory.getLogger(MailLabelProvider.class);

	private final UiUtils uiUtils;

	private final ILabelValueProvider provider;

	/**
	 * @param uiUtils
	 *            öffnet die E-Mail-Adresse
	 * @param provider
	 *            liefert die E-Mail-Adresse eines Elements
	 */
	public MailLabelProvider(UiUtils uiUtils, ILabelValueProvider provider) {
		this.uiUtils = uiUtils;
		this.provider = provider;
	}

	@Override
	public void update(ViewerCell cell) {
		// The cell shows the provider value exactly as returned.
		cell.setText(provider.getValue(cell.getElement()));
	}

	@Override
	protected void initialize(ColumnViewer viewer, ViewerColumn column) {
		super.initialize(viewer, column);
		// Nur Klicks auf Zellen der eigenen Spalte öffnen die Adresse
		viewer.getControl().addListener(SWT.MouseDown, event -> {
			// getCell maps the click position to a cell and gives null for clicks outside any
			// cell.
			ViewerCell cell = viewer.getCell(new Point(event.x, event.y));
			if (cell != null && viewer.getLabelProvider(cell.getColumnIndex()) == this) {
				String address = provider.getValue(cell.getElement());
				try {
					// The address is placed after 'mailto:' without any encoding.
					uiUtils.openLink(new URL("mailto:" + address));
				} catch (IOException | URISyntaxException e) {
					LOG.error("Fehler beim Öffnen der E-Mail-Adresse {}", address, e);
				}
			}
		});
	}
}
