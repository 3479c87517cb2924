package com.nokia.flexi.logging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Reads the configuration for Jave Logging API from an LDAP server.
 * First, initial LDAP connection is created by the Preferences API.
 * Then parameters for logging Level are read from a specified
 * node. Only entries having certain objectClass and id specified
 * are used out of the node children,
 * and the values are set as properties into LogManager.
 * For details, see the source code.
 *
 * @see com.nokia.flexi.logging.Config
 */
public class LdapConfig
{
	
	private static final String SYSTEM_PROPERTY_CONFIG_NODE =
	   "com.nokia.flexi.logging.preferencesNode";
	private static final String OBJECT_CLASS_ATTRIBUTE_NAME = "objectClass";
	private static final String PARAMETER_OBJECT_CLASS_NAME = "FSParameter";
	private static final String PARAMETERID_ATTRIBUTE_NAME = "fsParameterId";
	private static final String PARAMETERVALUE_ATTRIBUTE_NAME =
	   "fsParameterValue";

	/**
	 * Creates an instance of LdapConfig.
	 * @exception IllegalArgumentException if method fails
	 */
	public LdapConfig() throws IllegalArgumentException {
		Preferences prefs = Preferences.userRoot();
		String name = System.getProperty(SYSTEM_PROPERTY_CONFIG_NODE);
		if (name == null) {
			throw new IllegalArgumentException("System property "
			   + SYSTEM_PROPERTY_CONFIG_NODE + " not specified.");
		}
		try	{
			if(!prefs.nodeExists(name)) {
				throw new IllegalArgumentException("No such node: " + name);
			}
			Preferences node = prefs.node(name);
			// Only child nodes are searched for parameters. Keys stored directly on this node are
			// ignored.
			String[] nodeNames = node.childrenNames();
			// With no children, the LogManager is left unchanged.
			if (nodeNames.length > 0) {
				// Put name-value pairs from preferences node into a properties.
				Properties config = new Properties();
				for (int i = 0; i < nodeNames.length; i++)
				{
					Preferences nameNode = node.node(nodeNames[i]);
					String[] propertyNames = nameNode.keys();
					if (propertyNames.length > 0) {
						// Collect id and value of an FSParameter entry.
						boolean parameterInfo = false;
						String paramId = null;
						String paramValue = null;
						// The attributes may come in any order. All of them are scanned before
						// deciding whether the entry is used.
						for (int j = 0; j < propertyNames.length; j++)
						{
							if (OBJECT_CLASS_ATTRIBUTE_NAME.equals(
							       propertyNames[j])) {
								if (PARAMETER_OBJECT_CLASS_NAME.equals(
								   nameNode.get(propertyNames[j], null))) {
									parameterInfo = true;
								}
							}
							if (PARAMETERID_ATTRIBUTE_NAME.equals(
							             propertyNames[j])) {
								paramId = nameNode.get(propertyNames[j], null);
							}
							if (PARAMETERVALUE_ATTRIBUTE_NAME.equals(
							       propertyNames[j])) {
								paramValue = nameNode.get(propertyNames[j],
								                          null);
							}
						}
						// An entry counts only if its objectClass is FSParameter and it has both
						// an id and a value. Otherwise it is skipped silently.
						if (parameterInfo && paramId != null
						     && paramValue != null) {
							// If two entries share an id, the later child overrides the earlier
							// one.
							config.setProperty(paramId, paramValue);
						}
					}
				}
				ByteArrayOutputStream inputWriter = new ByteArrayOutputStream();
				// Pass the properties into config using normal API:
				config.store(inputWriter, null);
				inputWriter.close();
				ByteArrayInputStream inputReader =
				   new ByteArrayInputStream(inputWriter.toByteArray());
				// This runs whenever there is at least one child, even if no entry qualified. In
				// that case the LogManager is reset to an empty configuration.
				LogManager.getLogManager().readConfiguration(inputReader);
				inputReader.close();
			}
		}
		catch (BackingStoreException e) {
			throw new IllegalArgumentException("Preferences failure, " +
			   e.getMessage());
		}
		catch (IOException ioe) {
			throw new IllegalArgumentException("IO failure, " + ioe.getMessage());
		}
	}
}
