/*
 * Stand-in for the preferences API's BackingStoreException (the LDAP-backed preferences store is
 * not available here): thrown when the store behind a node cannot be read.
 */
package com.nokia.flexi.prefs;

public class BackingStoreException extends Exception {
    public BackingStoreException(String message) {
        super(message);
    }
}
