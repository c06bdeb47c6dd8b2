/*
 * Logs errors, with their throwable, at SEVERE level on the java.util.logging logger
 * com.talvotro.jms.
 */
package com.talvotro.jms.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil
{
    private static final Logger logger = Logger.getLogger("com.talvotro.jms");

    public static void logError(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }
}
