/*
 * Checked exception thrown by connection operations, with a message and optionally the JMS or
 * other cause.
 */
package com.talvotro.jms;

public class JmsBrowserException extends Exception
{
    private static final long serialVersionUID = 1L;

    public JmsBrowserException(String message) {
        super(message);
    }

    public JmsBrowserException(String message, Throwable cause) {
        super(message, cause);
    }
}
