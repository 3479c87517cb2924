package com.nokia.flexi.logging;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

/**
 * AsyncHandler provides asynchronous Logging to reduce the
 * cost of logging for an application thread.  AsyncHandler creates
 * a thread to pass the log msg through to wrapped target handler.
 */
public class AsyncHandler extends Handler {
    /**
     * Records waiting for the buffer thread, oldest first. It is guarded by this handler's
     * monitor.
     */
    private LinkedList buffer;
    /**
     * The buffer's upper limit. Every constructor rejects values below 1.
     */
    private int maxBufferSize;
    private BufferThread bufferThread;
    private ShutdownThread shutdownThread;
    private boolean stopped;
    private Handler targetHandler;
    /**
     * True from the moment the buffer thread takes a record until the target handler has finished
     * with it. This lets flush wait for a record that has left the buffer but is not yet
     * published.
     */
    private boolean recordInUse;

    private static final String HANDLER_PROPERTY_NAME_BUFFER_SIZE =
       "com.nokia.flexi.logging.AsyncHandler.bufferSize";
    private static final String HANDLER_PROPERTY_NAME_TARGET_HANDLER = 
       "com.nokia.flexi.logging.AsyncHandler.target";
    private static final String HANDLER_PROPERTY_NAME_DEFAULT_LEVEL = 
       "com.nokia.flexi.logging.AsyncHandler.defaultLevel";   
    
    /**
     * Creates an AsyncHandler.
     * Configuration is by means of logging 
     * property settings.
     * <ul><LI><code>AsyncHandler.bufferSize</code> is specified by 
     * an integer that defines the maximum number of log records 
     * in buffer.</LI>
     * <LI><code>AsyncHandler.target</code> specifies the name of 
     * a target Handler class.</LI>
     * <LI><code>AsyncHandler.defaultLevel</code> specifies the default 
     * level for the <code>Handler</code> (defaults to 
     * <code>java.util.logging.Level.ALL</code>).</LI>
     * </ul>
     *
     * @exception IllegalArgumentException If configuration settings
     * are missing or incorrect.
     * @exception SecurityException If a security manager is present, 
     * and the caller doesn't have control logging Permission.     
     */   
    public AsyncHandler() throws IllegalArgumentException {
        super();        
        // A missing property gives parseInt a null, which throws NumberFormatException. That
        // exception is itself an IllegalArgumentException.
        maxBufferSize = Integer.parseInt(LogManager.getLogManager()
           .getProperty(HANDLER_PROPERTY_NAME_BUFFER_SIZE));
        if (maxBufferSize < 1) {
            throw new IllegalArgumentException("AsyncHandler buffer size must "
               + "be at least 1");
        }
        String className = LogManager.getLogManager()
           .getProperty(HANDLER_PROPERTY_NAME_TARGET_HANDLER);       
        String levelName = LogManager.getLogManager()
           .getProperty(HANDLER_PROPERTY_NAME_DEFAULT_LEVEL); 
        // This resolves to this package's Level, so the custom names such as MAJOR or DEBUG are
        // accepted as well as the standard ones.
        if (levelName != null) {
            setLevel(Level.parse(levelName));
        }      
        targetHandler = createTargetHandler(className);
        initialise();
        recordInUse = false;
    }
        
    /**
     * Creates an AsyncHandler with the target handler 
     * specified by the class name.    
     *
     * @param maxBufferSize maximum number of log records in the buffer     
     * @param className the name of the class to be instantiated as
     * the target handler
     * @exception IllegalArgumentException If buffer size less than 1,
     * or cannot instantiate target handler.
     * @exception SecurityException If a security manager is present, 
     * and the caller doesn't have control logging Permission.     
     */   
    public AsyncHandler(int maxBufferSize, String className)
           throws IllegalArgumentException {
       super();
       this.maxBufferSize = maxBufferSize;
       if (this.maxBufferSize < 1) {
           throw new IllegalArgumentException("AsyncHandler buffer size must "
              + "be at least 1");
       }
       targetHandler = createTargetHandler(className);
       initialise();
    }   

    /**
     * Creates an AsyncHandler with specific target handler.
     *
     * @param maxBufferSize maximum number of log records in the buffer     
     * @param targetHandler the Handler to be set as the target handler
     * @exception IllegalArgumentException If buffer size less than 1
     * @exception SecurityException If a security manager is present, 
     * and the caller doesn't have control logging Permission.     
     */   
    public AsyncHandler(int maxBufferSize, Handler targetHandler)
           throws IllegalArgumentException {
       super();
       this.maxBufferSize = maxBufferSize;
       if (this.maxBufferSize < 1) {
           throw new IllegalArgumentException("AsyncHandler buffer size must "
              + "be at least 1");
       }
       this.targetHandler = targetHandler;
       initialise();
    }   

    /**
     * Creates the target handler with the 
     * specified class name.
     */
    private Handler createTargetHandler(String className) 
            throws IllegalArgumentException {      
        Handler handler = null;
        try {
            // This needs a public no-argument constructor. A null className makes Class.forName
            // throw NullPointerException, which is reported like the other failures below.
            handler = (Handler)Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            System.err.println("AsyncHandler: specified target handler cannot"
               + " be instantiated, class not found.");
            throw new IllegalArgumentException("AsyncHandler target handler "
               + "creation failed: " + e);
        } catch (IllegalAccessException e) {
            System.err.println("AsyncHandler: specified target handler cannot"
               + " be instantiated, constructor not available.");
            throw new IllegalArgumentException("AsyncHandler target handler "
               + "creation failed: " + e);
        } catch (InstantiationException e) {
            System.err.println("AsyncHandler: specified target handler cannot"
               + " be instantiated, instantiation failed.");
            throw new IllegalArgumentException("AsyncHandler target handler "
               + "creation failed: " + e);
        } catch (ExceptionInInitializerError e) {
            System.err.println("AsyncHandler: specified target handler cannot"
               + " be instantiated, exception in constructor.");
            throw new IllegalArgumentException("AsyncHandler target handler "
               + "creation failed: " + e);
        } catch (ClassCastException e) {
            System.err.println("AsyncHandler: specified target handler cannot"
               + " be instantiated, not a Handler.");
            throw new IllegalArgumentException("AsyncHandler target handler "
               + "creation failed: " + e);
        } catch (NullPointerException e) {
            System.err.println("AsyncHandler: specified target handler cannot"
               + " be instantiated, class name not set.");
            throw new IllegalArgumentException("AsyncHandler target handler "
               + "creation failed: " + e);
        }
        return handler;
    }
                      
    public Handler getTargetHandler() {
       return targetHandler;
    }
         
    /**
     * Initialises the buffer and thread.
     */
    private void initialise() {
        buffer = new LinkedList();
        bufferThread = new BufferThread(this);
        // The worker is a daemon and will not keep the JVM alive. The hook closes the handler at
        // exit so that queued records are drained first. close removes it again.
        shutdownThread = new ShutdownThread(this);
        Runtime.getRuntime().addShutdownHook(shutdownThread);        
        // This must come before start(). Thread.setDaemon throws IllegalThreadStateException on a
        // thread that is already running.
        bufferThread.setDaemon(true);
        bufferThread.start();
    }
              
    @Override
      public void flush() {
        // This blocks until the buffer is empty and no record is still being published. Only then
        // does the target flush see every record queued so far.
        waitForBufferEmpty();
        if (targetHandler != null) {
           try {
                targetHandler.flush();
            } 
            catch (Exception e) {
               getErrorManager().error("Target handler failed", e, ErrorManager.WRITE_FAILURE);
            }            
            catch (Throwable e){
               getErrorManager().error("Target handler failed: " 
                  + e.getMessage(), null, ErrorManager.WRITE_FAILURE);
            }
        }   
    }
   
    @Override
    public synchronized void close() {
        // The stopped check makes repeated calls (explicit close, finalize, shutdown hook) do
        // nothing after the first one.
        if (!isStopped()) {
            // The flush must come before stopped is set. Otherwise the buffer thread would exit
            // with records still queued. The wait inside releases this monitor, so the worker can
            // keep taking records while close holds it.
            flush();
            stopped = true;   
            // This wakes a buffer thread that is blocked in getFromBuffer so it can see stopped
            // and exit.
            this.notifyAll();            
            try {
                Runtime.getRuntime().removeShutdownHook(shutdownThread);
            }
            catch (IllegalStateException e) {
                // The JVM is already shutting down, and this may be the hook itself.
            }
            if (targetHandler != null) {
                try {
                    targetHandler.close();
                } 
                catch (Exception e) {
                    getErrorManager().error("Target handler failed", e, ErrorManager.GENERIC_FAILURE);
                }            
                catch (Throwable e){
                    getErrorManager().error("Target handler failed: "
                        + e.getMessage(), null, ErrorManager.GENERIC_FAILURE);
                }
            }   
        }         
    }   
    
    @Override
    public void publish(LogRecord record) {
        if (record != null) {
            if (isLoggable(record)) {
                putToBuffer(record);
            }
        }
        else {
            getErrorManager().error("AsyncHandler.publish: LogRecord is null", 
               null, ErrorManager.GENERIC_FAILURE); 
        }
    }   

    /*    
     * Calls the target handler to do actual publishing.
     */ 
    private void publishToTarget(LogRecord record) {
        if (targetHandler != null) {
            try {
                targetHandler.publish(record);
            } 
            catch (Exception e) {
               getErrorManager().error("Target handler failed", e, ErrorManager.FORMAT_FAILURE);
            }            
            catch (Throwable e){
                getErrorManager().error("Target handler failed: " 
                   + e.getMessage(), null, ErrorManager.FORMAT_FAILURE);
            }
        }
        // Clearing the flag and notifying releases any flush or close waiting in
        // waitForBufferEmpty.
        synchronized (this) {
            recordInUse = false;
            this.notifyAll();
        }        
    }   

    /**
     * Returns stopped flag
     */
      boolean isStopped() {
         return stopped;
      }
   
    private synchronized void putToBuffer(LogRecord record) {
        // After close no buffer thread is left to take a record, so it is not queued.
        if (stopped) {
            return;
        }
        // A full buffer drops the record and reports it instead of blocking the logging thread.
        // For example, with bufferSize 100 and 100 queued records, the 101st is lost.
        if (buffer.size() < maxBufferSize) {
            buffer.addLast(record);
            this.notifyAll();
        }
        else {
            getErrorManager().error("Buffer is full", 
               null, ErrorManager.FORMAT_FAILURE); 
        }
    }

    /**
     * This blocks until a record arrives or the handler stops. It returns null only after stop.
     */
    private synchronized LogRecord getFromBuffer() {
        LogRecord retVal = null;
        while (retVal == null && !stopped) {
          try {
              retVal = (LogRecord)buffer.removeFirst();
              // The flag is set inside the same monitor as the removal, so a waiter never sees an
              // empty buffer with the record not yet marked in use.
              recordInUse = true;
              this.notifyAll();
          } 
          catch (NoSuchElementException e) {
              try {
                wait();
              } 
              catch (InterruptedException e1) {}
          }
        }
        return retVal;
    }
        
    protected void finalize() throws Throwable {
        close();
    }   
    
    /**
     * Wait for the buffer to be empty for flush or close.
     */
    private synchronized void waitForBufferEmpty() {
        // Both conditions are needed. An empty buffer alone can still mean the last record is
        // being published.
        while (!buffer.isEmpty() || recordInUse) {
            try {
                wait();
            } 
            catch (InterruptedException e) {}
        }         
    }
    
    /**
     * Buffer thread that waits for buffer items and logs them.
     */
    private static class BufferThread extends Thread {
        private AsyncHandler handler;
        BufferThread(AsyncHandler h) {
            handler =  h;
        }
        public void run() {
            // The loop exits once close sets stopped. A null record only happens at that point.
            while (!handler.isStopped()) {
                LogRecord record = handler.getFromBuffer();
                if (record != null) {
                    handler.publishToTarget(record);
                }
            }
        }                
    }
        
    /**
     * Shutdown hook that closes the handler.
     */
    private static class ShutdownThread extends Thread {
        private AsyncHandler handler;
        ShutdownThread(AsyncHandler h) {
            handler =  h;
        }
        public void run() {
            try {
                handler.close();
            }
            catch (Throwable e) {}
        }                
    }
    
}
