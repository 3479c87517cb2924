package com.nokia.flexi.logging;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.LogManager;

/**
 * A UDP syslog client. It assembles "<PRI>timestamp ident[java]:message" itself, so the priority
 * must already contain the facility.
 */
public class SyslogSocket implements SyslogWrapper{

    /**
     * Minimum port number accepted
     */
    private static final int PORT_MIN_VALUE=0;

    /**
     * Maximum port number accepted
     */
    private static final int PORT_MAX_VALUE=65535;
    /**
     * Name of the property that holds host name of the socket handler
     */
    private static final String HANDLER_PROPERTY_SOCKET_HOST_NAME=
        "com.nokia.flexi.logging.SyslogHandler.socketHostName";

    /**
     * Name of the property that holds port number of the socket handler
     * accepts only integer value
     */
    private static final String HANDLER_PROPERTY_SOCKET_PORT_NUMBER=
        "com.nokia.flexi.logging.SyslogHandler.socketPortNumber";
    /**
     * A.3 time format
     */
    private static final String DEFAULT_DATE_FORMAT = "MMM dd HH:mm:ss";

    /**
     * Hold the recived ident field 
     */
    private String recivedIdent=null;

    /**
     * Hold the recived option field 
     */
    private int recivedOption=0;

    /**
     * Hold the recived facility field 
     */
    private int recivedFacility=0;

    /**
     * Hold the socket
     */
    private DatagramSocket datagramSocket=null;

    /**
     * Hold the length value  of the string
     */
    private static final int MAXIMUM_STRING_LENGTH=1024;

    /**
     * Hold the standard port number
     */
    private static final int SYSLOG_PORT=514;

    /**
     * The address of the host
     */
    private InetAddress myAdd=null;
    /**
     * The port number of the socket/host
     */
    private int myPort=-1;
    /**
     * Try to get a host
     *
     * @throws IllegalArgumentException
     * If host or port can not be gotten
     */
    public SyslogSocket( 
                       )throws IllegalArgumentException{
        // Both getters read LogManager properties. A bad host or port throws
        // IllegalArgumentException from the constructor.
        this.myAdd=getHost(
                           );
        this.myPort=getPort(
                            );
    }
    /**
     * Get a host from parameter
     *
     * @param hostName InetAddress
     * @param portNumber int
     *
     * @throws IllegalArgumentException
     * If correct host and port is not given
     */
    public SyslogSocket(
        InetAddress hostName, int portNumber)throws IllegalArgumentException{
        if(hostName!=null){
            // Port 0 is accepted by this range check.
            if(portNumber>=PORT_MIN_VALUE&&portNumber<=PORT_MAX_VALUE){
                this.myAdd=hostName;
                this.myPort=portNumber;
            }else{
                throw new IllegalArgumentException("Port value is incorrect");
            }
        }else{
            throw new IllegalArgumentException("Host name was null");
        }
    }

    /**
     * open a socket and init the values 
     *
     * @param ident String specifying message tag
     * @param logOption Syslog logging option (LOG_CONS, LOG_NDELAY etc)
     * @param facility Syslog facility (LOG_USER etc)
     * @throws SyslogException if unable to open syslog
     */

    public void openlog(String ident, int logOption, int facility
         )throws SyslogException{
        // The values are stored for syslog to use, because UDP has no session. Only the NDELAY bit
        // changes what openlog itself does.
        recivedIdent=ident;
        recivedOption=logOption;
        recivedFacility=facility;
        //Open the socket imediatelly
        if((recivedOption&(SyslogHandler.LOG_NDELAY))==SyslogHandler.LOG_NDELAY
                &&datagramSocket==null){
            // Without NDELAY, the socket is created on the first syslog call instead. A socket
            // that is already open is kept.
            try {
                datagramSocket = new DatagramSocket();
            } catch (SocketException e) {
                throw new SyslogException("JLog: Could not create socket "+e);
            }
        }

    }

    /**
     * Write the message to a socket 
     *
     * @param priority Syslog priority (eg. LOG_DEBUG)
     * @param format the message text
     * @param args not used
     * @throws SyslogException if unable to send the message
     */

    public void syslog(int priority, String format, Object[] args
         )throws SyslogException{
        //Create A.5 Format
        StringBuffer msg=formatPRI(priority);
        // The timestamp uses the local time zone of the JVM and includes no year.
        msg.append(formatDate(new Date()));
        msg.append(" ");
        msg.append(recivedIdent);
        // With PID set, the literal "[java]" is written after the ident.
        if((recivedOption&(SyslogHandler.LOG_PID))==SyslogHandler.LOG_PID){
            msg.append("[").append("java").append("]");
        }
        msg.append(":").append(format);

		//If needed to truncate A.4 length limit
		if(msg.length()>MAXIMUM_STRING_LENGTH){
			// The length is truncated to 1024 characters before encoding, so a multi-byte platform
			// charset can yield a packet longer than 1024 bytes.
			msg.setLength(MAXIMUM_STRING_LENGTH);
		}
        //Do nothing if syslog is open again in other way it is already open
        if (datagramSocket==null){
            // This creates the socket lazily when openlog ran without NDELAY, or after an earlier
            // open failed.
            try {
                datagramSocket = new DatagramSocket();
            } catch (SocketException e) {
                throw new SyslogException("JLog: Could not create socket "+e);
            }
        }
        // getBytes() uses the platform default charset. Messages from SyslogHandler are already
        // limited to ASCII 32..126.
        byte[] msgBytes=msg.toString().getBytes();
        DatagramPacket packet=new DatagramPacket(msgBytes,msgBytes.length,
                this.myAdd,this.myPort);
        if (datagramSocket!=null){
            try {
            	
                datagramSocket.send(packet);
                // The stderr copy is written only after a successful send, so a failed packet
                // never reaches stderr through this path.
                if((recivedOption&(SyslogHandler.LOG_PERROR))==SyslogHandler.LOG_PERROR){
                	System.err.println("Jlog:"+msg.toString());
                }
            } catch (IOException e) {
                // With CONS set, the failure and the full message go to stdout before the
                // exception is thrown.
                if((recivedOption&(SyslogHandler.LOG_CONS))==SyslogHandler.LOG_CONS){
                    //Computer console, but consider stdout
                    System.out.println("JLog: An error has happend while sending"+e);
                    System.out.println();
                    System.out.println(msg.toString());
                }
                throw new SyslogException("JLog: Sending packet has failed "+e);
            }
        }
    }

    /**
     * Close the udp log 
     *
     * @throws SyslogException if unable to close syslog
     */

    public void closelog()	throws SyslogException {
        if (datagramSocket!=null){
            // The closed socket is reset to null, so a later syslog call creates a new one.
            datagramSocket.close();
            datagramSocket=null;
        }
    }
    /**
     * Adds the prefix (Priority in UDP) accoriding to the A.1 annex of the syslog
     *
     * @param priority the integer value of the priority that is put before
     *
     * @return the StringBuffer that will send to the other host
     */
    private StringBuffer formatPRI(int priority){
        StringBuffer data=new StringBuffer();
        // For example, priority 155 becomes "<155>". The value is written in decimal and not
        // range-checked.
        data.append("<");
        data.append(priority);
        data.append(">");
        return data;
    }
    /**
     * Creates a format according to STRANDAR-ABNF-A.3 (time-stamp)like
     * Mmm dd hh:mm:ss no 0 are allowed (tif the date is less then 10 use space instead of 0) 
     *
     * @param date date of the creation
     *
     * @return the formatted date in a defile format 
     */
    private StringBuffer formatDate(Date date){
        SimpleDateFormat format = null;
        try{
            format = (SimpleDateFormat)DateFormat.getDateInstance(
                    DateFormat.SHORT, Locale.ENGLISH);
            // The pattern "MMM dd HH:mm:ss" yields "Jan 05 13:04:09". The leading day digit is at
            // index 4.
            format.applyLocalizedPattern(DEFAULT_DATE_FORMAT);
        } catch (Exception e){
        }
        // If setting up the format throws, format stays null, and this call then throws
        // NullPointerException.
        String dateString = format.format(date);
        StringBuffer data=new StringBuffer(dateString);
        // Only a leading zero in the day is replaced. For example, "Jan 05" becomes "Jan  5",
        // while hours, minutes and seconds keep their zeros.
        if(data.charAt(4)=='0'){
            data.replace(4,5," ");
        }
        return data;
    }
    /**
     * Get a host from properties if there is none use the local host 
     *
     * @throws IllegalArgumentException
     * If incorrect value was given except the host is null
     */
    private InetAddress getHost(
         )throws IllegalArgumentException{
        // Only resolves the host when myAdd is still null, so a host set by the parameter
        // constructor is never overridden by the property.
        if (this.myAdd==null){
            //Get the host name from the configuration
            String hostName=
                LogManager.getLogManager(
                  ).getProperty(HANDLER_PROPERTY_SOCKET_HOST_NAME
                                );
            InetAddress myAdd= null;
            try {
                // With no host property, the local host is used, and "localhost" is the fallback
                // if that lookup returns null.
                if(hostName==null){
                    //it has an exception in case it does not have local address
                    myAdd=InetAddress.getLocalHost();
                    if(myAdd==null){
                        myAdd=InetAddress.getByName("localhost");
                    }
                }else{
                    //get the address of the given host name
                    myAdd=InetAddress.getByName(hostName);
                }
            }catch (UnknownHostException e) {
                // A lookup failure becomes IllegalArgumentException, so the handler constructor
                // fails instead of logging to an unknown host.
                throw new IllegalArgumentException(
                    HANDLER_PROPERTY_SOCKET_HOST_NAME
                    +" Incorrect host name");

            }
            this.myAdd=myAdd;
        }
        return this.myAdd;
    }
    /**
     * Gets a port number from properties if there is none use 514 port address
     *
     * @throws IllegalArgumentException
     * If incorrect value was given at all
     */
    private int getPort(
         )throws IllegalArgumentException{
        // -1 marks the port as not yet set, because 0 is a valid value within the accepted range.
        if (this.myPort==-1){
            int port=0;
            //Get the port number from the configuration
            String portNumber=
                LogManager.getLogManager(
                  ).getProperty(HANDLER_PROPERTY_SOCKET_PORT_NUMBER
                                );
            if (portNumber==null){
                port=SYSLOG_PORT;
            }else{
                try{
                    port=Integer.parseInt(portNumber);
                    // This exception is not a NumberFormatException, so it passes through the
                    // catch below unchanged.
                    if (port<PORT_MIN_VALUE||port>PORT_MAX_VALUE){
                        throw new IllegalArgumentException(
                            HANDLER_PROPERTY_SOCKET_PORT_NUMBER+" Incorrect value");
                    }
                }catch(NumberFormatException e){
                    // A non-numeric value is reported with the property name, just like an
                    // out-of-range value.
                    throw new IllegalArgumentException(
                        HANDLER_PROPERTY_SOCKET_PORT_NUMBER
                        +" Incorrect number format"
                        );
                }
            }
            this.myPort=port;
        }
        return this.myPort;
    }
}
