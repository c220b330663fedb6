/*
 * Declares SWT and JFace UI helpers that callers use without depending on one implementation. They
 * cover masked text input, opening links and PDFs or building download URLs, logout and restart,
 * traverse key suppression, markup, tooltips, exit confirmation and cancel keys, reading request
 * parameters and IP addresses, file dialogs, test ids, and environment queries. The two constants
 * are shared string keys.
 */
package de.privatra.application.e4.utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public interface IUiUtils {
    
    public final static String RAP = "RAP";
    
    public final static String DEBUG_PROPERTY_ID = "itsg.debug";
    
    Text createMaskedText(final Composite parent,
                          final int style,
                          final String regExp);
    
    void openLink(final URL url) throws IOException, URISyntaxException;
    
    void openPdf(byte[] content, final String fileName);
    
    URL getDownloadLink(byte[] content, final String fileName);
    
    void logout();
    
    void restart();
    
    /**
     * disableTraverseTypes is an int bit mask, so several traverse types can be combined with
     * bitwise OR in one call.
     */
    void disableTraverseKey(final Control control,
                            final int disableTraverseTypes);
    
    Control createUiLink(final Composite parent,
                         final int style,
                         String text,
                         Listener listener);
    
    String getEnvironment();
    
    void setParseMarkup(Widget widget, boolean parseMarkup);
    
    /**
     * The provider turns each row element of the column into the string the column shows.
     */
    void initEmailLabelColumn(TableViewerColumn column, ILabelValueProvider provider);
    
    void setExitConfirmation(String confirmationMessage);
    
    /**
     * This overload also takes the title of the confirmation dialog.
     */
    void setExitConfirmation(String confirmation, String title);
    
    void setTreeTooltip(final TreeItem treeItem);
    
    void setDialogCancelKeys(final Widget widget, final String[] cancelKeys);
    
    /**
     * Each name maps to an array because one parameter name can carry several values.
     */
    Map<String, String[]> getParameter();
    
    String getCurrentIpForRequest();
    
    String getFirstIpForRequest();
    
    String openFileDialog(final Composite parent);
    
    boolean isDevEnvironment();
    
    void setTestId(final Widget control, final String testId);
    
    String getLoginLink();
    
    String getStyleAttachment();
    
}
