package com.nokia.flexi.logging;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;

/**
 * Class for custom log levels. Contains list of
 * Levels for all modules.
 *
 */	
public class Level extends java.util.logging.Level
{			
	/**
	 * With the standard SEVERE = 1000 and CONFIG = 700, the values are MAJOR 1010, CRITICAL 1020,
	 * MINOR 1000 and DEBUG 700. MINOR shares its value with SEVERE, and DEBUG shares its value
	 * with CONFIG.
	 */
	private static final int MAJOR_INT_VALUE = SEVERE.intValue() + 10;
	private static final int CRITICAL_INT_VALUE = SEVERE.intValue() + 20;
	private static final int MINOR_INT_VALUE = SEVERE.intValue();
	private static final int DEBUG_INT_VALUE = CONFIG.intValue();
	private static final String MAJOR_STRING_NAME = "MAJOR";
	private static final String CRITICAL_STRING_NAME = "CRITICAL";
	private static final String MINOR_STRING_NAME = "MINOR";
	private static final String DEBUG_STRING_NAME = "DEBUG";
  public static final java.util.logging.Level MAJOR =
  	new Level(MAJOR_STRING_NAME, MAJOR_INT_VALUE);
  public static final java.util.logging.Level CRITICAL =
  	new Level(CRITICAL_STRING_NAME, CRITICAL_INT_VALUE);
  public static final java.util.logging.Level MINOR =
  	new Level(MINOR_STRING_NAME, MINOR_INT_VALUE);
  public static final java.util.logging.Level DEBUG =
  	new Level(DEBUG_STRING_NAME, DEBUG_INT_VALUE);
	private String _name;
	
	/**
	 * Constructor for the class.
	 * @param name			level name
	 * @param nmbrValue		level integer value
	 */
	protected Level(String name, int nmbrValue) {
		super(name, nmbrValue);
		_name = name;
  }
  
	/**
	 * Returns object when reading
	 * @exception  ObjectStreamException
 	 */
  public Object readResolve() throws ObjectStreamException {
  	// A deserialized level is replaced by the canonical instance for its int value. Because the
  	// custom checks come first, a value of 1000 comes back as MINOR, not SEVERE.
  	java.util.logging.Level level = resolve(intValue());
      if (level == null) {
          throw new InvalidObjectException("Unknown level.");
      }	    
  	return level;
  }

	/**
	 * Returns name of level
	 * @return String
 	 */
  public String getName() {
  	return _name;
  }
  
	/**
 	 * Parse a string to form a Level.  If the string is one of
	 * the custom level names, then that level is used.  Otherwise
	 * an integer string is resolved to a known level, and any other
	 * string is parsed as a standard level.
	 * If a Level can not be produced a Illegal ArgumentException is thrown.
	 *
 	 */
  public static java.util.logging.Level parse(String name) {
		if (name == null) {
			throw new NullPointerException("Level name is null");
  	}
  	// Custom names are tried first and must match exactly, including case.
  	java.util.logging.Level retVal = resolve(name);
		if (retVal != null) {
			return retVal;
		}

		try {
			// A numeric string resolves by value. For example, "1000" gives MINOR and "700" gives
			// DEBUG, because the custom levels are checked before the standard ones.
			int val = Integer.parseInt(name);
	    retVal = resolve(val);
		} catch (NumberFormatException ex) {
			// Any other text goes to the standard parser. That parser throws
			// IllegalArgumentException for an unknown name.
			retVal = java.util.logging.Level.parse(name); // can be also one of standard names
        }
		// This is reached as null only when a number matched no known level, such as "1234".
		if (retVal != null) {
			return retVal;
		}
		throw new IllegalArgumentException("Level is not any known name or any number");
    }
  
  /*
    * resolve integer to Level
    */
  private static java.util.logging.Level resolve(int nmbrValue) {
  	// The order matters for shared values. MINOR and DEBUG must be checked before SEVERE and
  	// CONFIG so that 1000 and 700 resolve to the custom levels.
  	if (nmbrValue == MAJOR_INT_VALUE) {
  		return MAJOR;
  	}
  	if (nmbrValue == CRITICAL_INT_VALUE) {
  		return CRITICAL;
  	}
  	if (nmbrValue == MINOR_INT_VALUE) {
  		return MINOR;
  	}
  	if (nmbrValue == DEBUG_INT_VALUE) {
  		return DEBUG;
  	}
  	if (nmbrValue == ALL.intValue()) {
  		return ALL;
  	}
  	if (nmbrValue == FINEST.intValue()) {
  		return FINEST;
  	}
  	if (nmbrValue == FINER.intValue()) {
  		return FINER;
  	}
  	if (nmbrValue == FINE.intValue()) {
  		return FINE;
  	}
  	if (nmbrValue == CONFIG.intValue()) {
  		return CONFIG;
  	}
  	if (nmbrValue == INFO.intValue()) {
  		return INFO;
  	}
  	if (nmbrValue == WARNING.intValue()) {
  		return WARNING;
  	}
  	if (nmbrValue == SEVERE.intValue()) {
  		return SEVERE;
  	}
  	if (nmbrValue == OFF.intValue()) {
  		return OFF;
  	}
  	return null;
  }

  /*
    * resolve name to Level
    */
  private static java.util.logging.Level resolve(String name) {
  	if ((MAJOR_STRING_NAME).equals(name)) {
  		return MAJOR;
  	}
  	if ((CRITICAL_STRING_NAME).equals(name)) {
  		return CRITICAL;
  	}
  	if ((MINOR_STRING_NAME).equals(name)) {
  		return MINOR;
  	}
  	if ((DEBUG_STRING_NAME).equals(name)) {
  		return DEBUG;
  	}
  	return null;
  }
}
