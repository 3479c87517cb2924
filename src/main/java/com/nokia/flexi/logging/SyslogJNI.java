package com.nokia.flexi.logging;

/**
 * <p>Title: Java API for Syslog</p>
 * <p>Description: The JNI interface for syslog</p>
 *
 */

public class SyslogJNI implements SyslogWrapper {
    /**
     * Holds class initialisation result, which is
     * true when JNI initialisation was succeed
     */
    private static boolean classInitialised=true;

    /**
     * Loads the jlogjni library and
     * initialises class
     */
    static{
        // Runs once per class load. If loading or initialisation fails, the class stays usable,
        // but every call afterwards throws SyslogException.
        try{
            System.loadLibrary("jlogjni");
            // A library that loads but whose initialiseJNI returns false is treated the same as a
            // missing library.
            if (!initialiseJNI()){
                classInitialised=false;
                //For the case that Java logging does not work
                //This is an exceptional case this should be
                //logged to inform an operator
                System.out.println("SyslogJNI initialisation failed, JNI problem");
            }else{
                classInitialised=true;
            }
        }catch(UnsatisfiedLinkError e){
            classInitialised=false;
            //For the case that Java logging does not work
            //This is an exceptional case this should be
            //logged to inform an operator
            System.out.println("SyslogJNI.classInitialised ="+classInitialised+" SyslogJNI initialisation failed, "+e);
        }
    }
    /**
         * Open syslog log
         *
         * @param ident String specifying message tag
         * @param logOption Syslog logging option (LOG_CONS, LOG_NDELAY etc)
         * @param facility Syslog facility (LOG_USER etc)
         *
	 * @throws SyslogException if the syslog C API is not initialised
         */

    public void openlog(String ident, int logOption, int facility)
	throws SyslogException {
        
        // Checked on every call, because the static block never throws, and this is the only place
        // where a failed setup becomes visible.
        checkInitialised( );

        this.openlog1(ident,logOption,facility);
    }

    /**
          * Logs the message in a syslog.
         *
         * @param priority Syslog priority (eg. LOG_DEBUG)
         * @param format This is a Java MessageFormat string used to format args
         * @param args This is an array of Object values used by the format string
         *
	 * @throws SyslogException if the syslog C API is not initialised
         */
    public void syslog(int priority, String format, Object[] args)
	throws SyslogException {
        
        checkInitialised( );

        this.syslog1(priority,format,args);
    }

    /**
     * Closes down a previous openlog.
	 *
	 * @throws SyslogException if the syslog C API is not initialised
     */
    public void closelog()	throws SyslogException {
        
        checkInitialised( );

        this.closelog1();
    }

    /**
     * The native methods are called only after checkInitialised has passed, so they are never
     * reached when loading the library failed.
     */
    private native void openlog1(String ident, int logOption, int facility);

    private native void syslog1(int priority, String format, Object[] args);

    private native void closelog1( );

    private static native boolean initialiseJNI( );

    private static void checkInitialised( )	throws SyslogException {
        if(!classInitialised){
            throw new SyslogException(
		"syslog C API not initialised correctly.");
        }
    }
}
