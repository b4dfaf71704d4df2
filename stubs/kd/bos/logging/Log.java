/*
 * Stand-in for the platform: a logger whose messages fill their {} placeholders with the arguments
 * in order, written through java.util.logging.
 */
package kd.bos.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String msg, Object... args) {
        log(Level.FINE, msg, args);
    }

    public void info(String msg, Object... args) {
        log(Level.INFO, msg, args);
    }

    public void warn(String msg, Object... args) {
        log(Level.WARNING, msg, args);
    }

    public void error(Throwable throwable) {
        logger.logp(Level.SEVERE, logger.getName(), null, String.valueOf(throwable), throwable);
    }

    private void log(Level level, String msg, Object[] args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = msg.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(msg, from, at).append(arg instanceof Object[] ? Arrays.deepToString((Object[]) arg) : arg);
            from = at + 2;
        }
        logger.logp(level, logger.getName(), null, text.append(msg.substring(from)).toString());
    }
}
