/*
 * Stand-in for the preferences API (an LDAP-backed store where the code came from). It holds only
 * the members that Config, LdapConfig and LogServerHandler call and hands the work on to the JDK's
 * user preferences (java.util.prefs); -Djava.util.prefs.userRoot=DIR points them at a folder.
 */
package com.nokia.flexi.prefs;

public class Preferences {
    private final java.util.prefs.Preferences node;

    private Preferences(java.util.prefs.Preferences node) {
        this.node = node;
    }

    public static Preferences userRoot() {
        return new Preferences(java.util.prefs.Preferences.userRoot());
    }

    public boolean nodeExists(String pathName) throws BackingStoreException {
        try {
            return node.nodeExists(pathName);
        } catch (java.util.prefs.BackingStoreException e) {
            throw new BackingStoreException(e.getMessage());
        }
    }

    public Preferences node(String pathName) {
        return new Preferences(node.node(pathName));
    }

    public String[] keys() throws BackingStoreException {
        try {
            return node.keys();
        } catch (java.util.prefs.BackingStoreException e) {
            throw new BackingStoreException(e.getMessage());
        }
    }

    public String[] childrenNames() throws BackingStoreException {
        try {
            return node.childrenNames();
        } catch (java.util.prefs.BackingStoreException e) {
            throw new BackingStoreException(e.getMessage());
        }
    }

    public String get(String key, String def) {
        return node.get(key, def);
    }
}
