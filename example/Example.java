import java.util.logging.Logger;

import com.nokia.flexi.logging.Level;

/** Logs a few records through the handlers that logging.properties wires up. */
public class Example {
    public static void main(String[] args) {
        Logger logger = Logger.getLogger("example");
        logger.log(Level.MAJOR, "Disk almost full");
        // The message uses only {0}, so the second parameter never appears in the formatted text.
        logger.log(Level.MINOR, "Request took {0} ms", new Object[] {1200, "GET /"});
        logger.info("Done");
    }
}
