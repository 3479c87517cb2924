package com.nokia.flexi.logging;

/**
 * Exception to indicate that a syslog error has occurred.
 */
public final class SyslogException extends Exception {
    /**
	 * Constructor. in all other senses is the same as {@link Exception}.
	 * @param s description of failure.
	 */
	public SyslogException( final String s ) {
		// Holds only a message, with no cause.
		super( s );
	}
}
