// Stand-in for the host installer's type: a log, handed on to java.util.logging.
package com.bea.plateng.common.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private Logger _logger;

    Log(Logger logger) {
        _logger = logger;
    }

    public void debug(Object message) {
        log(Level.FINE, message, null);
    }

    public void info(Object message) {
        log(Level.INFO, message, null);
    }

    public void warn(Object message) {
        log(Level.WARNING, message, null);
    }

    public void warn(Object message, Throwable t) {
        log(Level.WARNING, message, t);
    }

    public void error(Object message, Throwable t) {
        log(Level.SEVERE, message, t);
    }

    // names the logging class as the source, not this one
    private void log(Level level, Object message, Throwable t) {
        _logger.logp(level, _logger.getName(), null, String.valueOf(message), t);
    }
}
