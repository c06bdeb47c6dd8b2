/*
 * Callback for addMessageListener, receiving the translated destination, possibly null, and the
 * raw message.
 */
package com.talvotro.jms;

import javax.jms.Message;

public interface JmsDestinationListener
{
    void onMessage(JmsDestination destination, Message message);
}
