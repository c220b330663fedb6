/*
 * Writes the JVM-wide proxy system properties for http and https, and the default Authenticator,
 * from either a property set or explicit arguments. The property-based entry point parses the
 * configuration and delegates to the boolean overload. That overload chooses between explicit
 * settings, operating-system proxies and no proxy. Because System properties and
 * Authenticator.setDefault are global, every call affects all later connections in the process,
 * and the last call wins.
 */
package de.privatra.application.e4.proxy;

import de.privatra.common.IProperties;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Setzt die globale Proxykonfiguration (Java-Properties) für http.
 *
 */
public class HttpProxyService {

    /**
     * Outcome of the property-based setProxySettings; only that overload returns it.
     */
    public enum ReturnInfo {
        
        /**
         * Proxy wird nicht verwendet.
         */
        PROXY_UNUSED,
        
        /**
         * Proxy-Einstellungen wurden erfolgreich gesetzt.
         */
        PROXY_SUCCESSFULLY_SET,
        
        /**
         * Proxy-Einstellungen sind fehlgeschlagen.
         */
        FAILED_TO_SET_PROXY;
    }
    
    private static final Logger LOG = LoggerFactory.getLogger(HttpProxyService.class);
    
    /**
     * Setzt die Proxyeinstellung entsprechend der Properties.
     * 
     * @param properties Parameter-Konfiguration
     * @return Ergebnis des Setzens der Proxyeinstellung. <br/>
     *         FAILED_TO_SET_PROXY bei fehlenden Properties oder Fehler <br/>
     *         der Konvertierung des Ports.
     */
    public static ReturnInfo setProxySettings(IProperties properties) {
        
        if(properties == null) {
            return ReturnInfo.FAILED_TO_SET_PROXY;
        }
        
        // Boolean.valueOf is true only for the text true, in any letter case. A missing value, yes
        // or 1 all count as disabled and lead to PROXY_UNUSED after the settings are cleared.
        boolean proxyEnabled = Boolean.valueOf((String) properties.getValue("proxyProxiesEnabled"));
        // Falls kein Proxy konfiguriert ist, wird ein 'clear' aufgerufen
        if(!proxyEnabled) {
            clearProxySettings();
            return ReturnInfo.PROXY_UNUSED;
        }
        
        // Hostname, user and password are passed on exactly as read. A null user or password later
        // clears the matching properties.
        boolean proxyUseSystemSettings = Boolean.valueOf((String) properties.getValue("proxySystemProxiesEnabled"));
        String proxyHostname = (String) properties.getValue("proxySSL");
        String proxyUser = (String) properties.getValue("proxyUsername");
        String proxyPassword = (String) properties.getValue("proxyPassword");
        
        // Stays -1 when the port value is the empty string, and is then written as the text -1.
        int proxyPort = -1;
        
        try {
            // A missing port is not the empty string, so it reaches Integer.valueOf, which throws
            // NumberFormatException for null. For example, 8080 parses, while 80a or a missing
            // value returns FAILED_TO_SET_PROXY without changing any property.
            if(!"".equals(properties.getValue("proxyPort"))) {
                proxyPort = Integer.valueOf((String) properties.getValue("proxyPort"));
            }
        }
        catch(NumberFormatException nfe) {
            LOG.error("Fehler beim Konvertieren des Proxy-Ports = '" 
                        + properties.getValue("proxyPort") 
                        + "' als String in eine Zahl", nfe);
            return ReturnInfo.FAILED_TO_SET_PROXY;
        }
        
        // proxyEnabled is always true here, so the call either switches to system proxies or
        // writes the explicit settings. nonProxyHosts is always null, which gives an empty
        // exclusion list.
        setProxySettings(proxyEnabled, proxyUseSystemSettings, proxyHostname, proxyPort, proxyUser, proxyPassword, null);
        
        return ReturnInfo.PROXY_SUCCESSFULLY_SET;
    }
    
    /**
     * Setzt die Proxyeinstellung entsprechend der Parameter.
     * 
     * @param proxyEnabled Proxy-Nutzung aktiviert
     * @param proxyUseSystemSettings Proxy aus System verwenden
     * @param proxyHostname Proxy-Servername
     * @param proxyPort Proxy-Port
     * @param username Proxy-Benutzername
     * @param password Proxy-Passwort
     * @param nonProxyHosts Hosts, die nicht über Proxy erreicht werden sollen
     */
    public static void setProxySettings(boolean proxyEnabled,
                                     boolean proxyUseSystemSettings,
                                     String proxyHostname,
                                     int proxyPort,
                                     String username,
                                     String password,
                                     Set<String> nonProxyHosts) {
        
        if(proxyEnabled) {
            if(proxyUseSystemSettings) {
                useSystemProxies();
            }
            else {
                setProxySettings(proxyHostname, proxyPort, username, password, nonProxyHosts);
            }
        }
        else {
            clearProxySettings();
        }
    }
    
    /**
     * Setzt die http-Proxyeinstellung entsprechend der übergebenen Parameter.
     * 
     * @param proxyHostname Proxy-Servername
     * @param proxyPort Proxy-Port
     * @param username Proxy-Benutzername
     * @param password Proxy-Passwort
     * @param nonProxyHosts Hosts, die nicht über Proxy erreicht werden sollen
     */
    public static void setProxySettings(String proxyHostname, int proxyPort, String username, String password, Set<String> nonProxyHosts) {
 
        // http
        System.setProperty("http.proxyHost", proxyHostname);
        // Together with the host line above, this needs a non-null hostname, because
        // System.setProperty throws NullPointerException for a null value. The port is stored as
        // its decimal text, so 3128 becomes "3128".
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        // The authenticator is replaced only when both user and password are present; otherwise
        // any earlier default Authenticator stays in place.
        registerAuthenticator(username, password);
        setOrClearProperty("http.proxyUser", username);
        setOrClearProperty("http.proxyPassword", password);

        // https
        setOrClearProperty("https.proxyUser", username);
        setOrClearProperty("https.proxyPassword", password);
        // Joins the hosts with a pipe in the set's iteration order, so {localhost, *.lan} becomes
        // localhost|*.lan. Null or empty input gives the empty string.
        String nonProxy = "";
        if(nonProxyHosts != null) {
            for(String host : nonProxyHosts) {
                if(!nonProxy.isEmpty()) {
                    nonProxy += "|";
                }
                nonProxy += host;
            }
        }
        System.setProperty("http.nonProxyHosts",nonProxy);
        System.setProperty("https.proxyHost", proxyHostname);
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));

        // Systemproxies nicht verwenden
        System.setProperty("java.net.useSystemProxies", "false");
    }
    
    /**
     * Verwendet die Betriebssystem-seitigen Proxy-Einstellungen.
     */
    public static void useSystemProxies() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.proxyUser");
        System.clearProperty("http.proxyPassword");
        System.clearProperty("http.nonProxyHosts");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("https.proxyUser");
        System.clearProperty("https.proxyPassword");

        // Unlike clearProxySettings, this leaves useSystemProxies set to true instead of removing
        // it.
        System.setProperty("java.net.useSystemProxies", "true");
    }
    
    /**
     * Verwendet keine Proxies.
     */
    public static void clearProxySettings() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.proxyUser");
        System.clearProperty("http.proxyPassword");
        System.clearProperty("http.nonProxyHosts");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("https.proxyUser");
        System.clearProperty("https.proxyPassword");
        // Removing useSystemProxies as well returns it to the JVM default, so no proxy is
        // configured through properties.
        System.clearProperty("java.net.useSystemProxies");
    }

    /**
     * Setzt die System-Property oder entfernt sie, falls kein Wert vorhanden ist.
     * 
     * @param key Name der Property
     * @param value Wert oder null
     */
    private static void setOrClearProperty(String key, String value) {
        // A null value removes the key instead of storing it, which also drops any value left by
        // an earlier call.
        if(value == null) {
            System.clearProperty(key);
        }
        else {
            System.setProperty(key, value);
        }
    }

    private static void registerAuthenticator(final String user, final String password) {
        if(user == null || password == null) {
            return;
        }
        
        Authenticator authenticator = new Authenticator() {

                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // Supplies the same credentials for every authentication request, whether from
                    // a proxy or a server; toCharArray gives a fresh array each time.
                    return new PasswordAuthentication(user, password.toCharArray());
                }
        };

        // setDefault is process-wide and replaces any previously registered default.
        Authenticator.setDefault(authenticator);

    }
}
