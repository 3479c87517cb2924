/*
 * Tests Config and LdapConfig by naming them in java.util.logging.config.class and calling
 * readConfiguration, which makes LogManager construct them; a system property names the
 * preferences node they read. By these tests, Config takes the node's own keys as logging
 * properties, while LdapConfig reads child entries of objectClass FSParameter. clear removes both
 * system properties and every node under the user root, so preferences cannot carry from one test
 * into the next.
 */
package com.nokia.flexi.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.logging.LogManager;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

/**
 * Config and LdapConfig started as the LogManager starts them, from java.util.logging.config.class.
 * The preferences store is the JDK's, under target/prefs (see the surefire settings).
 */
public class ConfigTest {
    /**
     * System property that names the preferences path both config classes read.
     */
    private static final String NODE_PROPERTY = "com.nokia.flexi.logging.preferencesNode";

    @After
    public void clear() throws Exception {
        System.clearProperty("java.util.logging.config.class");
        System.clearProperty(NODE_PROPERTY);
        Preferences root = Preferences.userRoot();
        // Each child of the user root is removed, because the root node itself cannot be removed.
        for (String child : root.childrenNames()) {
            root.node(child).removeNode();
        }
    }

    /**
     * Both properties have to be set before readConfiguration, because that call is when
     * LogManager constructs the config class.
     */
    private static void startLogManager(Class<?> configClass, String node) throws Exception {
        System.setProperty("java.util.logging.config.class", configClass.getName());
        System.setProperty(NODE_PROPERTY, node);
        LogManager.getLogManager().readConfiguration();
    }

    @Test
    public void configTakesTheNodesKeys() throws Exception {
        Preferences node = Preferences.userRoot().node("apps/logging");
        node.put("handlers", "java.util.logging.ConsoleHandler");
        node.put(".level", "FINE");
        // A key in a child node is expected to be ignored; only the node's direct keys count.
        node.node("child").put("ignored", "yes");
        startLogManager(Config.class, "apps/logging");
        LogManager manager = LogManager.getLogManager();
        assertEquals("java.util.logging.ConsoleHandler", manager.getProperty("handlers"));
        assertEquals("FINE", manager.getProperty(".level"));
        assertNull(manager.getProperty("ignored"));

        // The node is created but left empty; the test expects reading it to leave the earlier
        // .level value of FINE in place.
        Preferences.userRoot().node("apps/empty");
        startLogManager(Config.class, "apps/empty");
        assertEquals("FINE", manager.getProperty(".level"));
    }

    @Test
    public void ldapConfigKeepsOnlyFsParametersWithIdAndValue() throws Exception {
        Preferences node = Preferences.userRoot().node("ldap/logging");
        // A key on the node itself is expected to be skipped by LdapConfig.
        node.put("own.key", "skipped");
        // Only p1 has objectClass FSParameter with both an id and a value, so app.level=FINER is
        // the only property expected: p2 has another objectClass, p3 lacks a value and p4 lacks an
        // id.
        parameter(node.node("p1"), "FSParameter", "app.level", "FINER");
        parameter(node.node("p2"), "person", "other.level", "INFO");
        parameter(node.node("p3"), "FSParameter", "novalue.level", null);
        parameter(node.node("p4"), "FSParameter", null, "noid");
        startLogManager(LdapConfig.class, "ldap/logging");
        LogManager manager = LogManager.getLogManager();
        assertEquals("FINER", manager.getProperty("app.level"));
        assertNull(manager.getProperty("other.level"));
        assertNull(manager.getProperty("novalue.level"));
        assertNull(manager.getProperty("own.key"));
    }

    /**
     * A null id or value leaves that key out, which gives an entry that lacks it.
     */
    private static void parameter(Preferences entry, String objectClass, String id, String value) {
        entry.put("objectClass", objectClass);
        if (id != null) {
            entry.put("fsParameterId", id);
        }
        if (value != null) {
            entry.put("fsParameterValue", value);
        }
    }

    @Test
    public void refusesAMissingPropertyOrNode() {
        // With no node property set, both constructors throw; with a path to a node that does not
        // exist, they throw too.
        assertThrows(IllegalArgumentException.class, Config::new);
        assertThrows(IllegalArgumentException.class, LdapConfig::new);
        System.setProperty(NODE_PROPERTY, "no/such/node");
        assertThrows(IllegalArgumentException.class, Config::new);
        assertThrows(IllegalArgumentException.class, LdapConfig::new);
    }
}
