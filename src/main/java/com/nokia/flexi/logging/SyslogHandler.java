package com.nokia.flexi.logging;

import java.net.InetAddress;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Can be used to send LogRecord to syslog, which located either
 * on local or remote host. It uses 2 kind of implementation: syslog c API and using only
 * java socket.
 *
 *
 */
public class SyslogHandler extends Handler {

    /**
     * Chosen once per handler, by checkImpl or by the socket constructor. Every openlog, syslog
     * and closelog call goes through it, so it must be set before openlog runs.
     */
    private SyslogWrapper implType=null;
    /**
     * Formatter used when no formatter is configured for the handler
     */
    private Formatter myFormatter=null;
    /*
     * ***************************************************************
     *
     * Private constants
     *
     * ***************************************************************
     */

    /**
     * Name of the property of the default level of the class
     */
    private static final String HANDLER_PROPERTY_NAME_DEFAULT_LEVEL =
            "com.nokia.flexi.logging.SyslogHandler.defaultLevel";

    /**
     * Name of the property that holds implementation class name of the handler
     */
    private static final String HANDLER_PROPERTY_NAME_IMPL =
            "com.nokia.flexi.logging.SyslogHandler.implClassName";

    /**
     * Name of the property that holds facility part of the priority value
     */
    private static final String HANDLER_PROPERTY_NAME_FACILITY =
            "com.nokia.flexi.logging.SyslogHandler.facility";

    /**
     * Name of the property that holds "console" option of the handler
     */
    private static final String HANDLER_PROPERTY_NAME_CONS =
            "com.nokia.flexi.logging.SyslogHandler.cons";

    /**
     * Name of the property that holds "no delay" option of the handler
     */
    private static final String HANDLER_PROPERTY_NAME_NDELAY =
            "com.nokia.flexi.logging.SyslogHandler.ndelay";

    /**
     * Name of the property that holds "log to stderr" option of the handler
     */
    private static final String HANDLER_PROPERTY_NAME_PERROR =
            "com.nokia.flexi.logging.SyslogHandler.perror";

    /**
     * Name of the property that holds "log to pid" option of the handler
     */
    private static final String HANDLER_PROPERTY_NAME_PID =
            "com.nokia.flexi.logging.SyslogHandler.pid";

    /**
     * Name of the property that holds ident (tag) of the log message
     */
    private static final String HANDLER_PROPERTY_NAME_IDENT =
            "com.nokia.flexi.logging.SyslogHandler.ident";

    /** Write to the console if sending fails */ 
    protected static final int LOG_CONS =0x02;

    /** Open the log immediately */ 
    protected static final int LOG_NDELAY =0x08;
    
    /** Log goes to stderr */
    protected static final int LOG_PERROR =0x20;

    /** Log process id in log */
    protected static final int LOG_PID =0x01;

    /** Default options: NDELAY=0x08 and PID=0x01 */
    private static final int LOG_DEFAULT =LOG_NDELAY|LOG_PID;

    /** Log alert level of syslog */ 
    private static final int HANDLER_LOG_ALERT = 1;

    /** Log critical level of syslog */ 
    private static final int HANDLER_LOG_CRIT = 2;

    /** Log error level of syslog */ 
    private static final int HANDLER_LOG_ERR = 3;

    /** Log warning level of syslog */ 
    private static final int HANDLER_LOG_WARNING = 4;

    /** Log information level of syslog */
    private static final int HANDLER_LOG_INFO = 6;

    /** Log debug level of syslog */
    private static final int HANDLER_LOG_DEBUG = 7;
    
    /** Kernel */
    private static final int LOG_KERN    = 0x00;

    /** Normal user processes */
    private static final int LOG_USER    = 0x01<<3;

    /** Mail  */
    private static final int LOG_MAIL    = 0x02<<3;

    /** System daemons */
    private static final int LOG_DAEMON  = 0x03<<3;

    /** Authorization */ 
    private static final int LOG_AUTH    = 0x04<<3;

    /** syslogd only */
    private static final int LOG_SYSLOG  = 0x05<<3;

    /** Line printer */
    private static final int LOG_LPR     = 0x06<<3;

    /** Usenet */
    private static final int LOG_NEWS    = 0x07<<3;

    /** Uucp */
    private static final int LOG_UUCP    = 0x08<<3;

    /** Cron */
    private static final int LOG_CRON    = 0x09<<3;

    /** Private authorization */
    private static final int LOG_AUTHPRIV= 0x0A<<3;

    /** FTP */
    private static final int LOG_FTP     = 0x0B<<3;

    /** Reserved for local use 0 */
    private static final int LOG_LOCAL0  = 0x10<<3;

    /** Reserved for local use 1 */
    private static final int LOG_LOCAL1  = 0x11<<3;

    /** Reserved for local use 2 */
    private static final int LOG_LOCAL2  = 0x12<<3;

    /** Reserved for local use 3 this is default value*/
    private static final int LOG_LOCAL3  = 0x13<<3;

    /** Reserved for local use 4 */
    private static final int LOG_LOCAL4  = 0x14<<3;

    /** Reserved for local use 5 */
    private static final int LOG_LOCAL5  = 0x15<<3;

    /** Reserved for local use 6 */
    private static final int LOG_LOCAL6  = 0x16<<3;

    /** Reserved for local use 7 */
    private static final int LOG_LOCAL7  = 0x17<<3;

    /** Maximum ident length */
    private static final int MAXIMUM_IDENT_LENGTH = 32;

    /** Default ident name */
    private static final String DEFAULT_LOG_IDENT="JLog";

    /**
     *  Facility value given at construction
     */
    private int givenFacility=0;

    /**
     *  Option value given at construction
     */
    private int givenOption=0;

    /**
     *  The available facility values
     */
    private static final int[] FACILITY_VALUES={
        LOG_KERN,
        LOG_USER,
        LOG_MAIL,
        LOG_DAEMON,
        LOG_AUTH,
        LOG_SYSLOG,
        LOG_LPR,
        LOG_NEWS,
        LOG_UUCP,
        LOG_CRON,
        LOG_AUTHPRIV,
        LOG_FTP,
        LOG_LOCAL0,
        LOG_LOCAL1,
        LOG_LOCAL2,
        LOG_LOCAL3,
        LOG_LOCAL4,
        LOG_LOCAL5,
        LOG_LOCAL6,
        LOG_LOCAL7
    };

    /**
     *  The available facility names, in the order of FACILITY_VALUES
     */
    private static final String[] FACILITY_NAMES={
        "kern",
        "user",
        "mail",
        "daemon",
        "auth",
        "syslog",
        "lpr",
        "news",
        "uucp",
        "cron",
        "authpriv",
        "ftp",
        "local0",
        "local1",
        "local2",
        "local3",
        "local4",
        "local5",
        "local6",
        "local7"
    };

    /** Lowest character allowed by the ABNF rule VCHAR (space included) */
    private static final int ALLOWED_ABNF_VCHAR_MIN = 32;

    /** Highest character allowed by the ABNF rule VCHAR */
    private static final int ALLOWED_ABNF_VCHAR_MAX = 126;

    /*
     * ***************************************************************
     *
     * Public methods
     *
     * ***************************************************************
     */

    /**
     * Constructor of the class sets the default values of the handler
     * using properties of the LogManager class. For setting the values
     * the following attributes are used:
     *
     * <br>Level of the implementation (also known as default level)
     *      or com.nokia.flexi.logging.SyslogHandler.defaultLevel property
     *
     * <br>Facility value
     *      or com.nokia.flexi.logging.SyslogHandler.facility property
     *
     * <br>Option value  for CONS, NDELAY, PERROR, PID
     *      or com.nokia.flexi.logging.SyslogHandler.cons,
     *      com.nokia.flexi.logging.SyslogHandler.ndelay,
     *      com.nokia.flexi.logging.SyslogHandler.perror,
     *      com.nokia.flexi.logging.SyslogHandler.pid properties
     *
     * <br>Ident (tag) of the handler
     * or com.nokia.flexi.logging.SyslogHandler.ident property
     *
     *
     * All of these properties should be set properly if any has wrong value
     * exception vill be thrown. If some of the above properties is
     * not found in the LogManager configuration we use the default values
     * of the attribute.
     *
     *
     * The option properties accept only "true" or "false" (case insensitive);
     * if nothing set then default value will be used.
     * The facility property accepts a facility name (for example "user")
     * or its numeric value.
     *
     * @throws IllegalArgumentException if property value is incorrect
     * so the attribute can not be set properly
     */
    public  SyslogHandler()throws IllegalArgumentException{
        /**
         * Local variable holds value of the property
         * "com.nokia.flexi.logging.SyslogHandler.implClassName"
         */
        String implClassName=LogManager.getLogManager(
                ).getProperty(HANDLER_PROPERTY_NAME_IMPL);
        /**
         * Local variable holds value of the property
         * "com.nokia.flexi.logging.SyslogHandler.defaultLevel"
         */
        String defaultLevel=LogManager.getLogManager(
                ).getProperty(HANDLER_PROPERTY_NAME_DEFAULT_LEVEL);
        /**
         * Local variable holds value of the property
         * "com.nokia.flexi.logging.SyslogHandler.facility"
         * */
        String facility=LogManager.getLogManager(
                ).getProperty(HANDLER_PROPERTY_NAME_FACILITY);
        /**
         * Local variable holds value of the property
         * "com.nokia.flexi.logging.SyslogHandler.cons"
         */
        String cons=
            LogManager.getLogManager(
                    ).getProperty(HANDLER_PROPERTY_NAME_CONS);
        /**
         * Local variable holds value of the property
         * "com.nokia.flexi.logging.SyslogHandler.ndelay"
         */
        String ndelay=
            LogManager.getLogManager(
                    ).getProperty(HANDLER_PROPERTY_NAME_NDELAY);
        /**
         * Local variable holds value of the property
         * "com.nokia.flexi.logging.SyslogHandler.perror"
         */
        String perror=
            LogManager.getLogManager(
                    ).getProperty(HANDLER_PROPERTY_NAME_PERROR);
        /**
         * Local variable holds value of the property
         * "com.nokia.flexi.logging.SyslogHandler.pid"
         */
        String pid=
            LogManager.getLogManager(
                    ).getProperty(HANDLER_PROPERTY_NAME_PID);
        /**
         * Local variable holds value of the property
         * "com.nokia.flexi.logging.SyslogHandler.ident"
         */
        String ident=
            LogManager.getLogManager(
                    ).getProperty(HANDLER_PROPERTY_NAME_IDENT);
        /**
         * Setting level of the implementation to the one that is
         * gotten from the LogManager
         */
        if (defaultLevel!=null){
            // Level here is the package class, not java.util.logging.Level. An unparsable name
            // throws out of the constructor before any implementation is chosen.
            this.setLevel(Level.parse(defaultLevel));
        }

        /**
         * Checking and setting the implementation
         * Leaving if exception thrown
         */
        checkImpl(implClassName);

        /**
        * Get the facility from the configuration
        */
        if(facility==null){
            // With no facility configured, local3 is used: 0x13<<3 = 152. It is stored already
            // shifted, so publish can OR the severity straight into it.
            givenFacility=LOG_LOCAL3;
        }else{
            // Throws IllegalArgumentException for an unknown name or number, so a bad facility
            // stops construction before openlog is reached.
            givenFacility=checkFacility(facility);
        }

        /**
        * Init option flags
        */
        boolean consBool=false;
        // These starting values are always overwritten below. The real defaults are the
        // assignments in the null branches.
        boolean ndelayBool=false;
        boolean perrorBool=false;
        boolean pidBool=false;

        /**
        * Get the cons from the configuration
        * and setting its value
        */
        if(cons==null){
            // With the option unset, cons is off, ndelay is on, perror is off and pid is on. This
            // matches LOG_DEFAULT (0x09 = NDELAY 0x08 | PID 0x01).
            consBool=false;
        }else{
            consBool=checkOption(cons);
        }

        /**
        * Get the ndelay from the configuration
        * and setting its value
        */
        if(ndelay==null){
            // With ndelay on by default, the socket implementation creates its DatagramSocket
            // inside openlog instead of on the first message.
            ndelayBool=true;
        }else{
            ndelayBool=checkOption(ndelay);
        }

        /**
        * Get the perror from the configuration
        * and setting its value
        */
        if(perror==null){
            perrorBool=false;
        }else{
            perrorBool=checkOption(perror);
        }

        /**
        * Get the pid from the configuration
        * and setting its value
        */
        if(pid==null){
            // Pid is on by default. Set the property to "false" to clear the 0x01 bit.
            pidBool=true;
        }else{
            pidBool=checkOption(pid);
        }

        /**
        * Create the constructor parameter value for option parameter
        */
        givenOption=createOptionValue(
                    consBool, ndelayBool, perrorBool, pidBool);

        /**
        * Get the ident from the configuration
        * and leave if there is value and use if is not using default value
        */
        if(ident==null){
            // The default ident is not passed through checkIdent. A configured ident must be at
            // most 32 characters, all in the range 32..126.
            ident=DEFAULT_LOG_IDENT;
        }else{
            checkIdent(ident);
        }
        // An open failure is reported to the ErrorManager and not thrown, so the handler is still
        // built. With the socket implementation, publish can still open the socket later.
        try{
            // Runs last, after the implementation, facility, option and ident have all been
            // checked.
            implType.openlog(ident,givenOption,givenFacility);
        }catch (SyslogException e) {
            getErrorManager().error("SyslogHandler.Fail to open log ",
                                    e,ErrorManager.OPEN_FAILURE);
        }
    }
    /**
     * Constructor of the class sets the default values of the handler
     * using input parameter.
     *
     *
     * The facility parameter accepts a facility name (for example "user")
     * or its numeric value.
     *
     * @throws IllegalArgumentException if property value is incorrect
     * so the attribute can not be set properly
     */

    public  SyslogHandler(String implClassName,String facility, String ident,
            boolean cons, boolean perror,boolean pid,
            boolean ndelay)throws IllegalArgumentException{
        // Unlike the no-argument constructor, a null facility or ident is not given a default
        // here. Both are passed on to checkFacility and checkIdent as they are.
        checkImpl(implClassName);
        /**
        * Create the constructor parameter value for option parameter
        */
        int option=createOptionValue(cons, ndelay, perror, pid);
        // The ident is checked before openlog, so an illegal ident throws without opening
        // anything.
        checkIdent(ident);
        this.givenFacility=checkFacility(facility);
        this.givenOption=option;
        try {
            implType.openlog(ident,option,givenFacility);
        }catch (SyslogException e) {
            // An open failure is reported and not thrown, as in the other constructors.
            getErrorManager().error("SyslogHandler.Fail to open log ",
                                    e,ErrorManager.OPEN_FAILURE);
        }
    }

    /**
     * Constructor to use special socket implementation.
     *
     * @throws IllegalArgumentException if property value is incorrect
     * so the attribute can not be set properly
     *
     * Host name must not be null and
     * port number value should be in the range 0-65535, otherwise exception will be thrown.
     *
     * The facility parameter accepts a facility name (for example "user")
     * or its numeric value.
     */
    public SyslogHandler(String facility, String ident,
            boolean cons, boolean perror,boolean pid,
            boolean ndelay,InetAddress hostName,int portNumber
            )throws IllegalArgumentException
            {
        //Syslog c api can not be used here
        implType=new SyslogSocket(hostName,portNumber);
        /**
        * Create the constructor parameter value for option parameter
        */
        int option=createOptionValue(cons, ndelay, perror, pid);

        // The host and port are checked by the SyslogSocket constructor above, which runs before
        // any option or ident validation.
        checkIdent(ident);

        /**
        * Get the facility from the parameter
        */
        this.givenFacility=checkFacility(facility);
        // These fields are kept on the handler because publish ORs givenFacility into every
        // priority.
        this.givenOption=option;
        try{

            implType.openlog(ident,option,givenFacility);

        }catch (SyslogException e) {
            // An open failure (socket creation with ndelay) is only reported. syslog retries
            // creating the socket when it is still null.
            getErrorManager().error("SyslogHandler.Fail to open log ",
                                    e,ErrorManager.OPEN_FAILURE);
        }
    }

    /**
     * Publishes the record to syslog.
     *
     * If the record is not loggable according to isLoggable method of the
     * java.util.logging.Handler the log will not take place.
     * Otherwise the level is converted to the appropriate syslog severity,
     * the record is formatted and sent with the configured facility.
     *
     * @param record the record to be published
     *
     * @see    java.util.logging.Handler
     */

    public void publish(LogRecord record){
        // A null record is reported to the ErrorManager and never thrown, so logging calls cannot
        // fail because of the handler.
        if (record!=null){

            // isLoggable applies the handler level and filter before any formatting work is done.
            if(isLoggable(record)){
                // A record without a level is sent with severity 0. For example, local3 gives
                // priority 152.
                int level=0;
                if(record.getLevel()!=null){
                    /**
                    * Converting to level according to class documentation
                    */
                    level=convertLevel(record.getLevel());
                }
                /**
                * Use configured formatter if it has one, create default if it has none
                */
                Formatter formatter=getFormatter();
                // A configured formatter takes priority. The lazily created SimpleFormatter is
                // reused across calls.
                if(formatter==null){
                    formatter=getOwnFormatter();
                }
                // Characters outside 32..126, including the newline SimpleFormatter writes, become
                // '.', so a multi-line record is sent as a single line.
                StringBuffer logMessage=formatCorrectFormat(formatter.format(record));

                try{
                    // The priority is severity | facility. For example, ERR 3 | local3 152 = 155,
                    // which the socket writes as "<155>".
                    implType.syslog(level|givenFacility,
                                logMessage.toString(),null);
                }catch (SyslogException e) {
                    // A send failure is reported only. The record is dropped, and later records
                    // are still attempted.
                    getErrorManager().error("SyslogHandler.Fail to perform log ",
                                            e,ErrorManager.WRITE_FAILURE);
                }
            }
        }else{
            // The null record itself is not dropped silently. It is reported with a null
            // exception.
            getErrorManager().error("SyslogHandler.publish: LogRecord is null",

                                    null,ErrorManager.GENERIC_FAILURE);
        }
    }

    /**
     * Closes the syslog implementation of the current handler
     *
     */
    public void close(){
        try{
            // closelog is not guarded against a null implType. It is always set once a constructor
            // returns.
            implType.closelog();
        }catch (SyslogException e) {
            getErrorManager().error("SyslogHandler.Close log ",e,ErrorManager.CLOSE_FAILURE
                                  );
        }
    }

    /**
     * Flush nothing to do this is part of the interface there is no need to flush stuff
     *
     */
    public void flush() {

    }

    /*
     * ***************************************************************
     *
     * Private methods
     *
     * ***************************************************************
     */

    /**
     * Checking and setting the implementation of the handler
     * throwing IllegalArgumentException if impelmentation class name is incorrect
     *
     * @param implClassName implementation class name
     *
     * @throws IllegalArgumentException if implementation class name is incorrect
     */
    private void checkImpl(
        String implClassName)throws IllegalArgumentException{
        // With no class name, the UDP socket implementation is used. Its host and port come from
        // its own LogManager properties and default to the local host and 514.
        if(implClassName==null){
            implType=new SyslogSocket();
        }else{
            try {
                // The named class must be public, have a no-argument constructor and implement
                // SyslogWrapper.
                implType=
                    (SyslogWrapper)Class.forName(implClassName).newInstance();
            } catch (ExceptionInInitializerError e) {
                // Every loading, linking, access and instantiation failure is rethrown as
                // IllegalArgumentException carrying the property name, so the constructor only
                // declares that one type.
                throw new IllegalArgumentException(
                    HANDLER_PROPERTY_NAME_IMPL
                    +"Invalid property value, "+e);
            } catch (LinkageError e) {
                throw new IllegalArgumentException(
                    HANDLER_PROPERTY_NAME_IMPL
                    +"Invalid property value, "+e);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(
                    HANDLER_PROPERTY_NAME_IMPL
                    +"Invalid property value, "+e);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(
                    HANDLER_PROPERTY_NAME_IMPL
                    +"Invalid property value, "+e);
            } catch (InstantiationException e) {
                throw new IllegalArgumentException(
                    HANDLER_PROPERTY_NAME_IMPL
                    +"Invalid property value, "+e);
            } catch (SecurityException e) {
                throw new IllegalArgumentException(
                    HANDLER_PROPERTY_NAME_IMPL
                    +"Invalid property value, "+e);
            }
        }
    }
    /**
     * Mapping logging levels to syslog severities
     * _________
     *
     * Alert: above Level.MAJOR
     * Critical: above Level.MINOR
     * Error: above java.util.logging.Level.WARNING
     * Warning: above java.util.logging.Level.INFO
     * Info: above Level.DEBUG
     * Debug: everything else
     *
     * @return the syslog severity code
     *
     */
    private int convertLevel(java.util.logging.Level level){
        // The checks run from the highest threshold down, and each one uses a strict greater-than.
        // A level equal to WARNING therefore maps to Warning (4), not Error.
        int syslogLevelCode=HANDLER_LOG_DEBUG;
        // The package Level.MAJOR is compared by intValue, so its threshold must lie above WARNING
        // for the order of these branches to hold.
        if(level.intValue()>Level.MAJOR.intValue()){
            syslogLevelCode=HANDLER_LOG_ALERT;
        }else if(level.intValue()>Level.MINOR.intValue()){
            syslogLevelCode=HANDLER_LOG_CRIT;
        }else if(level.intValue()>java.util.logging.Level.WARNING.intValue()){
            syslogLevelCode=HANDLER_LOG_ERR;
        }else if(level.intValue()>java.util.logging.Level.INFO.intValue()){
            syslogLevelCode=HANDLER_LOG_WARNING;
        }else if(level.intValue()>Level.DEBUG.intValue()){
            syslogLevelCode=HANDLER_LOG_INFO;
        }else{
            syslogLevelCode=HANDLER_LOG_DEBUG;
        }
        return syslogLevelCode;
    }


    /**
     * Creates the Facility value accoriding to the
     * correct facility string
     *
     * @param facility the numeric value or the name of the facility
     *
     * @return the facility value
     *
     * @throws IllegalArgumentException if the facility is unknown
     */
    private int checkFacility(String facility
         )throws IllegalArgumentException{

        // A numeric string must equal one of the shifted values. For example, "8" is user and "1"
        // is rejected. Any other string is matched case-sensitively against FACILITY_NAMES.
        boolean success=false;
        int indexFacility=0;
        int value=0;
        try{
            // A null facility makes parseInt throw NumberFormatException, and the name loop then
            // fails equals, so null ends as "Incorrect facility name".
            value=Integer.parseInt(facility);
            for(int i=0;i<FACILITY_VALUES.length;i++){
                if (value==FACILITY_VALUES[i]){
                    indexFacility=i;
                    success=true;
                    break;
                }
            }

            // This exception is thrown inside the try block but is not a NumberFormatException, so
            // it propagates and is not retried as a name.
            if (!success){
                throw new IllegalArgumentException(
                    HANDLER_PROPERTY_NAME_FACILITY
                    +" Incorrect facility value.");
            }
        }catch(NumberFormatException e){
            for(int i=0;i<FACILITY_NAMES.length;i++){
                if (FACILITY_NAMES[i].equals(facility)){
                    indexFacility=i;
                    success=true;
                    break;
                }
            }

            if (!success){
                throw new IllegalArgumentException(
                    HANDLER_PROPERTY_NAME_FACILITY
                    +" Incorrect facility name.");
            }
        }
        // FACILITY_VALUES and FACILITY_NAMES must stay in the same order, because a name is
        // translated through its index.
        return FACILITY_VALUES[indexFacility];
    }

    /**
     * Create the option value for constructor parameter option
     *
     */
    private int createOptionValue(boolean cons,boolean ndelay,
                                     boolean perror,boolean pid){
        // Starts from 0x09 and then explicitly sets or clears each of the four bits. The result
        // depends only on the four arguments, never on the default.
        int option=LOG_DEFAULT;
        //If is set then leave as it is if not set the option to 0 to implement the or operation
        if (cons){
            option=option|LOG_CONS;
        }else{
            // The masks use 0xFF, which also clears any bits above 0xFF. All options defined here
            // fit within the low byte.
            option=option&(0xFF-LOG_CONS);
        }
        if (ndelay){
            option=option|LOG_NDELAY;
        }else{
            option=option&(0xFF-LOG_NDELAY);
        }
        if (perror){
            option=option|LOG_PERROR;
        }else{
            option=option&(0xFF-LOG_PERROR);
        }
        if (pid){
            option=option|LOG_PID;
        }else{
            option=option&(0xFF-LOG_PID);
        }

        return option;
    }

    /**
     * Gets the value of the option parameter
     *
     * @param option String value given
     *
     * @returns true if it is true
     *
     * @throws IllegalArgumentException if value is not equals to true or false
     * string
     */
    private boolean checkOption(String option
         )throws IllegalArgumentException{
        boolean result=false;
        // The comparison is case-insensitive, so "TRUE" and "False" are accepted. Surrounding
        // spaces are not trimmed and cause a rejection. A null option is never passed in, because
        // callers check for null first.
        if(option.toLowerCase().equals(
                Boolean.TRUE.toString().
                toLowerCase())){
            result=true;
        }else if(option.toLowerCase().equals(
                Boolean.FALSE.toString().
                toLowerCase())){
            result=false;
        }else{
            throw new IllegalArgumentException(
                "Incorrect value given: true or false strings is only accepted");
        }
        return result;
    }
    /**
     * Checks whether the ident(tag) string doesn'nt contain disallowed
     * character defined in A.6. of the syslog c api
     *
     * @param ident the string of the ident
     *
     * @throws IllegalArgumentException if ident string is not allowed
     */
    private void checkIdent(
        String ident)throws IllegalArgumentException{
        //Checking ident length and validation
        if (ident.length()>MAXIMUM_IDENT_LENGTH){
            throw new IllegalArgumentException(
                HANDLER_PROPERTY_NAME_IDENT+" Value is too long");
        }else{
            // Space (32) is allowed, while tabs, control characters and anything above '~' are
            // rejected, so a non-ASCII ident fails.
            for (int i=0;i<ident.length();i++){
                //Not including in the allowed range of the ABNF rule VCHAR
                if((ident.charAt(i)<ALLOWED_ABNF_VCHAR_MIN)
                        ||(ident.charAt(i)>ALLOWED_ABNF_VCHAR_MAX)){
                    throw new IllegalArgumentException(
                        HANDLER_PROPERTY_NAME_IDENT+" Illegal character found");
                }
            }
        }
    }
    /**
     * Creates the correct format for syslog A.5.
     * Replace not allowed character with a dot
     * according to the syslog documentation A.5.
     *
     * @param origMsg given message from java
     *
     * @return formated according  to A.5 message
     */
    private StringBuffer formatCorrectFormat(
        String origMsg){
        // A null message would throw here. A formatter is expected to return a non-null string.
        StringBuffer msg=new StringBuffer(origMsg);
        for (int i=0;i<msg.length();i++){
            //Not including in the allowed range of the ABNF rule VCHAR
            if((msg.charAt(i)<ALLOWED_ABNF_VCHAR_MIN)
                    ||(msg.charAt(i)>ALLOWED_ABNF_VCHAR_MAX)){
                // Replacing characters in place keeps the length unchanged, so the socket's
                // 1024-character truncation still counts the original characters.
                msg.setCharAt(i, '.');
            }
        }
        return msg;
    }
    /**
     * Returns the syslog implementation in use
     *
     */
    public SyslogWrapper getImplType(){
        return this.implType;
    }
    /**
     * Gets the own formatter, creating a SimpleFormatter if there is none
     * yet; used when no formatter is associated with this Handler.
     */
    private Formatter getOwnFormatter(){
        // Created lazily on first use and then reused for the life of the handler.
        if(myFormatter==null){
            myFormatter=new SimpleFormatter();
        }
        return myFormatter;
    }
}
