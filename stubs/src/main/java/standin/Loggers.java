// Stand-in for the server's log output: java.util.logging loggers that print "[Name] message" to standard output.
package standin;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class Loggers {
    private Loggers() {
    }

    public static synchronized Logger create(String name) {
        Logger logger = Logger.getLogger("standin." + name);
        if (logger.getHandlers().length == 0) {
            logger.setUseParentHandlers(false);
            SimpleFormatter formatter = new SimpleFormatter();
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    // Only WARNING and above get a level prefix, as in "[Name] SEVERE: text", and
                    // throwables print to standard output.
                    String level = record.getLevel().intValue() >= Level.WARNING.intValue() ? record.getLevel().getName() + ": " : "";
                    synchronized (System.out) {
                        System.out.println("[" + name + "] " + level + formatter.formatMessage(record));
                        if (record.getThrown() != null) {
                            record.getThrown().printStackTrace(System.out);
                        }
                    }
                }

                @Override
                public void flush() {
                    System.out.flush();
                }

                @Override
                public void close() {
                }
            });
        }
        return logger;
    }
}
