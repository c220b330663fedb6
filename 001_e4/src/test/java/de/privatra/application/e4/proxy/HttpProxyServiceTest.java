/*
 * Tests HttpProxyService through the JVM system properties it writes, feeding it settings from a
 * map whose get method serves as the key lookup. Each test changes the map, calls
 * setProxySettings, and checks the returned ReturnInfo together with the http, https and system
 * proxy properties.
 */
package de.privatra.application.e4.proxy;

import static de.privatra.application.e4.proxy.HttpProxyService.ReturnInfo.FAILED_TO_SET_PROXY;
import static de.privatra.application.e4.proxy.HttpProxyService.ReturnInfo.PROXY_SUCCESSFULLY_SET;
import static de.privatra.application.e4.proxy.HttpProxyService.ReturnInfo.PROXY_UNUSED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HttpProxyServiceTest {

    /**
     * A mutable copy, so tests can change or remove single keys. The starting values describe an
     * enabled manual proxy with credentials.
     */
    private final Map<String, String> properties = new HashMap<>(Map.of("proxyProxiesEnabled", "true",
            "proxySystemProxiesEnabled", "false", "proxySSL", "proxy.example", "proxyPort", "3128",
            "proxyUsername", "benutzer", "proxyPassword", "geheim"));

    @AfterEach
    void clear() {
        HttpProxyService.clearProxySettings();
    }

    @Test
    void manualProxyGoesIntoTheSystemProperties() {
        assertEquals(PROXY_SUCCESSFULLY_SET, HttpProxyService.setProxySettings(properties::get));
        for (String scheme : List.of("http", "https")) {
            assertEquals("proxy.example", System.getProperty(scheme + ".proxyHost"));
            assertEquals("3128", System.getProperty(scheme + ".proxyPort"));
            assertEquals("benutzer", System.getProperty(scheme + ".proxyUser"));
            assertEquals("geheim", System.getProperty(scheme + ".proxyPassword"));
        }
        // Without excluded hosts the list is empty, and manual mode sets useSystemProxies to
        // false.
        assertEquals("", System.getProperty("http.nonProxyHosts"));
        assertEquals("false", System.getProperty("java.net.useSystemProxies"));

        // The TreeSet fixes the order: '*' sorts before 'l', so the hosts are joined as
        // *.intern|localhost.
        HttpProxyService.setProxySettings("proxy.example", 3128, "benutzer", "geheim", new TreeSet<>(List.of("localhost", "*.intern")));
        assertEquals("*.intern|localhost", System.getProperty("http.nonProxyHosts"));

        properties.remove("proxyUsername");
        properties.remove("proxyPassword");
        // Without credentials, a new call also removes the user and password left behind by the
        // call before.
        assertEquals(PROXY_SUCCESSFULLY_SET, HttpProxyService.setProxySettings(properties::get));
        assertEquals("proxy.example", System.getProperty("https.proxyHost"));
        assertNull(System.getProperty("http.proxyUser"));
        assertNull(System.getProperty("https.proxyPassword"));
    }

    @Test
    void systemProxiesReplaceTheManualOnes() {
        HttpProxyService.setProxySettings(properties::get);
        properties.put("proxySystemProxiesEnabled", "true");
        // Enabling system proxies removes the manual host and credentials and turns
        // useSystemProxies on.
        assertEquals(PROXY_SUCCESSFULLY_SET, HttpProxyService.setProxySettings(properties::get));
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("https.proxyUser"));
        assertEquals("true", System.getProperty("java.net.useSystemProxies"));
    }

    @Test
    void disabledProxyClearsEverything() {
        HttpProxyService.setProxySettings(properties::get);
        properties.put("proxyProxiesEnabled", "false");
        // A disabled proxy returns PROXY_UNUSED and clears even useSystemProxies.
        assertEquals(PROXY_UNUSED, HttpProxyService.setProxySettings(properties::get));
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("https.proxyPort"));
        assertNull(System.getProperty("java.net.useSystemProxies"));
    }

    @Test
    void badPortOrMissingPropertiesFail() {
        // A non-numeric port, a missing port and a null lookup all fail without setting a host.
        properties.put("proxyPort", "dreitausend");
        assertEquals(FAILED_TO_SET_PROXY, HttpProxyService.setProxySettings(properties::get));
        properties.remove("proxyPort");
        assertEquals(FAILED_TO_SET_PROXY, HttpProxyService.setProxySettings(properties::get));
        assertEquals(FAILED_TO_SET_PROXY, HttpProxyService.setProxySettings(null));
        assertNull(System.getProperty("http.proxyHost"));
    }
}
