package com.nokia.flexi.logging;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A plain text formatter, which inserts a log record and its message and parameters in a formatted form to a string.
 */
public class SimpleParameterFormatter extends SimpleFormatter {

    /* System specific line separator. */
    private final String myLineSeparator = System.getProperty("line.separator");
    /* Local formatting characters. */
    private static final String MY_PROPERTY_SEPARATOR = ", ";
    /**
     * Goes between the formatted record and the first parameter.
     */
    private static final String MY_MESSAGE_SEPARATOR = " ";

    /** 
     * {@inheritDoc}
     */
    public synchronized String format(LogRecord record) {
        // Built per call; synchronized because SimpleFormatter state is shared between threads.
        StringBuffer buffer = new StringBuffer();
        
        // The last line separator is removed so the parameters continue the same line.
        buffer.append(super.format(record));

        /* Remove line separator character. */
        int idx = buffer.lastIndexOf(myLineSeparator);
        if(idx != -1) {
            // Only the last separator is removed, so a message that spans several lines keeps its
            // inner breaks.
            buffer.delete(idx, idx + myLineSeparator.length());
        }
        Object [] paramA = record.getParameters();
        
        // An empty parameter array still appends the separating space.
        if(paramA != null) {
            buffer.append(MY_MESSAGE_SEPARATOR);
            for(int i=0; i<paramA.length; i++) {
                if(i != 0) {
                    buffer.append(MY_PROPERTY_SEPARATOR);
                }
                /* If the value of the parameter is null, just append the value "null". */
                buffer.append(paramA[i] != null ? paramA[i].toString() : "null");
            }
        }
        /* Put back the removed line separator. */
        if(idx != -1) {
            // Restored only if one was removed, so output keeps the super format's line ending.
            buffer.append(myLineSeparator);
        }
        return buffer.toString();
    }

}
