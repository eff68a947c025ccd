// Stand-in for the platform's log factory; not the platform's code.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs go to java.util.logging. */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void error(Throwable t) {
                logger.log(Level.SEVERE, String.valueOf(t), t);
            }

            @Override
            public void error(String message, Throwable t) {
                logger.log(Level.SEVERE, message, t);
            }
        };
    }
}
