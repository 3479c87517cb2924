package com.nokia.flexi.logging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Reads the configuration for JDK Logging API from preferences API
 * into java.util.logging.LogManager. To use this class, system property
 * "com.nokia.flexi.logging.preferencesNode" must be defined to point
 * to a preferences node containing the logging configuration as
 * name-value pairs.
 *
 * @see com.nokia.flexi.logging.LdapConfig
 */
public class Config
{
	private static final String SYSTEM_PROPERTY_CONFIG_NODE =
	   "com.nokia.flexi.logging.preferencesNode";

	/**
	 * Creates an instance of Config.
	 * Configuration is read from a node specified by system
	 * property com.nokia.flexi.logging.preferencesNode
	 *
	 * @exception IllegalArgumentException if method fails
	 */
	public Config() throws IllegalArgumentException
	{
		// Node names are resolved against the user root of the Preferences API.
		Preferences prefs = Preferences.userRoot();
		String name = System.getProperty(SYSTEM_PROPERTY_CONFIG_NODE);
		if (name == null) {
			throw new IllegalArgumentException("System property "
			   + SYSTEM_PROPERTY_CONFIG_NODE +
			   " not specified.");
		}
		try {
			if(!prefs.nodeExists(name)) {
				throw new IllegalArgumentException("No such node: " + name);
			}
			Preferences node = prefs.node(name);
			// Only the node's own keys are read. Child nodes are ignored.
			String[] propertyNames = node.keys();
			// An empty node leaves the LogManager configuration untouched.
			if (propertyNames.length > 0) {
				// Put name-value pairs from preferences node into a properties.
				Properties config = new Properties();
				for (int i = 0; i < propertyNames.length; i++)
				{
					// Each key becomes one LogManager property with the same name.
					config.setProperty(propertyNames[i],
					   node.get(propertyNames[i], null));
				}
				ByteArrayOutputStream inputWriter = new ByteArrayOutputStream();
				// Pass the properties into config using normal API:
				config.store(inputWriter, null);
				inputWriter.close();
				ByteArrayInputStream inputReader =
				   new ByteArrayInputStream(inputWriter.toByteArray());
				// LogManager.readConfiguration resets the logging configuration and replaces it
				// with exactly these properties. Settings not present here are lost. Going through
				// store/load lets Properties handle the escaping of keys and values.
				LogManager.getLogManager().readConfiguration(inputReader);
				inputReader.close();
			}
		}
		catch (BackingStoreException e) {
			throw new IllegalArgumentException("Preferences failure, " +
			   e.getMessage());
		}
		catch (IOException e) {
			throw new IllegalArgumentException("IO failure, " + e.getMessage());
		}
	}
}
