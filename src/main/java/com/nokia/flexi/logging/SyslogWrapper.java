package com.nokia.flexi.logging;

/**
 * <p>Title: Java API for Syslog</p>
 * <p>Description: Wrapper interface which can be used by Syslog API
 *
 */
public interface SyslogWrapper {

    /**
     * Open syslog log
     *
     * @param ident String specifying message tag
     * @param logOption Syslog logging option (LOG_CONS, LOG_NDELAY etc)
     * @param facility Syslog facility (LOG_USER etc)
     *
     * @throws SyslogException if unable to open syslog
     */
    public void openlog(String ident, int logOption, int facility)
    throws SyslogException;

    /**
     * Logs the message in a syslog.
     *
     * @param priority Syslog priority (eg. LOG_DEBUG)
     * @param format This is a Java MessageFormat string used to format args
     * @param args This is an array of Object values used by the format string
     *
     * @throws SyslogException if unable to log the message
     */
    public void syslog(int priority, String format, Object[] args)
    throws SyslogException;

    /**
     * Closes down a previous openlog.
     * @throws SyslogException if unable to close syslog
     */

    public void closelog() throws SyslogException;
}
