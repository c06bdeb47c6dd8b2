/*
 * The contract a host program uses for one server connection. In AbstractJmsConnection, open must
 * succeed before the other calls, and close ends the connection. Destinations are identified by
 * JmsDestination and converted to and from JMS Destination objects. Durable subscriptions and
 * topic purging may throw JmsBrowserException when the provider lacks them.
 */
package com.talvotro.jms;

import java.util.List;

import javax.jms.Destination;
import javax.jms.Message;

/**
 * What the host does on a connection to one message server.
 */
public interface JmsConnection
{
    void open() throws JmsBrowserException;

    void close();

    JmsConnectionService getConnectionService();

    /**
     * The optional operations that this provider supports, as bits.
     */
    long getSupportedFeatures();

    List<JmsDestination> getDestinations() throws JmsBrowserException;

    /**
     * Returns Integer rather than int so that a destination without a count, such as a topic in
     * AbstractJmsConnection, can give null.
     */
    Integer getMessageCount(JmsDestination dest) throws JmsBrowserException;

    void purgeDestination(JmsDestination dest) throws JmsBrowserException;

    void createDestinationOnServer(JmsDestination dest) throws JmsBrowserException;

    void deleteDestinationOnServer(JmsDestination dest) throws JmsBrowserException;

    Message createTextMessage(String text) throws JmsBrowserException;

    void sendMessage(Message message, JmsDestination dest) throws JmsBrowserException;

    void addMessageListener(JmsDestination dest, JmsDestinationListener listener) throws JmsBrowserException;

    /**
     * Gives null instead of throwing when the destination cannot be translated.
     */
    JmsDestination translateDestination(Destination dest);

    Destination createDestination(JmsDestination dest) throws JmsBrowserException;

    /**
     * Converts a destination from any source into one of this connection's session.
     */
    Destination createDestination(Destination dest) throws JmsBrowserException;

    List<JmsDurableSubscription<?>> getDurableSubscriptions(String topicName) throws JmsBrowserException;

    /**
     * Returns int, because a subscription always has a count when it is supported at all.
     */
    int getMessageCount(JmsDurableSubscription<?> sub) throws JmsBrowserException;

    void purgeSubscriberMessages(JmsDurableSubscription<?> sub) throws JmsBrowserException;
}
