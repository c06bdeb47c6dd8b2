/*
 * Supplies the JMS behaviour that providers share, over one connection and one session created at
 * open. open runs preOpen, creates the connection with the Username and Password properties,
 * creates a non-transacted auto-acknowledge session, starts the connection and then runs postOpen.
 * close runs preClose and then closes the connection. The operations on a JmsDestination branch on
 * its type into protected per-queue and per-topic methods. Listing and queue counts are left to
 * subclasses; purging queues and creating destinations use plain JMS. Topic purging, deletion and
 * durable subscriptions throw unless a subclass overrides them. Every operation uses the shared
 * session, so open has to succeed first.
 */
package com.talvotro.jms;

import com.talvotro.jms.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * The plain JMS part of every provider: one connection with one session. The provider fills in
 * the hooks; what plain JMS cannot do throws unless the provider overrides it.
 */
public abstract class AbstractJmsConnection<F extends ConnectionFactory, C extends Connection, S extends Session>
implements JmsConnection
{
    /** How long purging waits for a further message before the queue counts as empty. */
    private static final long PURGE_RECEIVE_TIMEOUT = 1000;

    /**
     * The factory is set at construction; connection and session stay null until open and are
     * visible to subclasses for provider-specific calls.
     */
    protected F factory;
    protected C connection;
    protected S session;

    /**
     * Kept from construction and passed to each hook, so a provider can read its own keys at open
     * time.
     */
    private final Map<String,String> properties;

    protected AbstractJmsConnection(F factory, Map<String,String> properties) throws JmsBrowserException {
        this.factory = factory;
        this.properties = properties;
    }

    /**
     * The casts to C and S are unchecked under erasure, so a mismatched type would only fail where
     * a subclass uses the field.
     */
    @SuppressWarnings("unchecked")
    public void open() throws JmsBrowserException {
        preOpen(properties);
        try {
            // A missing Username or Password is passed as null.
            connection = (C)factory.createConnection(properties.get("Username"), properties.get("Password"));
            session = (S)connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Delivery does not begin until start, so without it the receive calls in purgeQueue
            // would return null and listeners would get nothing.
            connection.start();
        } catch (JMSException e) {
            throw new JmsBrowserException("error opening connection.", e);
        }
        // postOpen runs only after the connection, session and start have succeeded, because a
        // JMSException leaves the method first.
        postOpen(properties);
    }

    /**
     * preClose runs while the connection is still open. The null check lets close run when open
     * was never called or failed before connecting, and a JMSException from close is ignored.
     * Closing the connection also closes the session and its producers and consumers.
     */
    public void close() {
        preClose();
        try {
            if ( connection != null )
                connection.close();
        } catch (JMSException e) {
        }
    }

    /**
     * Unlike postOpen and preClose, this hook is optional and does nothing by default.
     */
    protected void preOpen(Map<String,String> properties) throws JmsBrowserException {
    }

    protected abstract void postOpen(Map<String,String> properties) throws JmsBrowserException;

    protected abstract void preClose();

    protected abstract List<JmsDestination> getQueues() throws JmsBrowserException;

    protected abstract List<JmsDestination> getTopics() throws JmsBrowserException;

    protected abstract Integer getQueueMessageCount(String name) throws JmsBrowserException;

    public List<JmsDestination> getDestinations() throws JmsBrowserException {
        // Queues come first and topics after; copying into a new list leaves the subclass's queue
        // list unchanged.
        List<JmsDestination> result = new ArrayList<JmsDestination>(getQueues());
        result.addAll(getTopics());
        return result;
    }

    /**
     * A topic holds no count of its own, so it gives null.
     */
    public Integer getMessageCount(JmsDestination dest) throws JmsBrowserException {
        return isQueue(dest) ? getQueueMessageCount(dest.name) : null;
    }

    public void purgeDestination(JmsDestination dest) throws JmsBrowserException {
        // Any type other than QUEUE, including a null type, takes the topic branch.
        if ( isQueue(dest) ) purgeQueue(dest.name); else purgeTopic(dest.name);
    }

    public void createDestinationOnServer(JmsDestination dest) throws JmsBrowserException {
        if ( isQueue(dest) ) createQueueOnServer(dest.name); else createTopicOnServer(dest.name);
    }

    public void deleteDestinationOnServer(JmsDestination dest) throws JmsBrowserException {
        if ( isQueue(dest) ) deleteQueueOnServer(dest.name); else deleteTopicOnServer(dest.name);
    }

    private static boolean isQueue(JmsDestination dest) {
        return dest.type == JmsDestination.DestinationType.QUEUE;
    }

    /**
     * Receives and drops every message of the queue.
     */
    protected void purgeQueue(String name) throws JmsBrowserException {
        try {
            MessageConsumer consumer = session.createConsumer(createDestination(new JmsDestination(JmsDestination.DestinationType.QUEUE, name)));
            while ( consumer.receive(PURGE_RECEIVE_TIMEOUT) != null );
            consumer.close();
        } catch (JMSException e) {
            throw new JmsBrowserException("error purging queue " + name + ".", e);
        }
    }

    protected void purgeTopic(String name) throws JmsBrowserException {
        // Providers that can purge topics override this; by default it throws with the provider's
        // display name.
        throw notSupported("purging topics");
    }

    /**
     * Dynamic creation: a producer on the destination makes the server create it.
     */
    protected void createQueueOnServer(String name) throws JmsBrowserException {
        createDynamically(new JmsDestination(JmsDestination.DestinationType.QUEUE, name));
    }

    protected void createTopicOnServer(String name) throws JmsBrowserException {
        createDynamically(new JmsDestination(JmsDestination.DestinationType.TOPIC, name));
    }

    private void createDynamically(JmsDestination dest) throws JmsBrowserException {
        try {
            // The producer is closed right away; whether the destination now exists is up to the
            // server.
            session.createProducer(createDestination(dest)).close();
        } catch (JMSException e) {
            throw new JmsBrowserException("error creating destination " + dest.name + ".", e);
        }
    }

    protected void deleteQueueOnServer(String name) throws JmsBrowserException {
        // Deletion needs provider-specific administration, so both delete methods throw unless
        // overridden.
        throw notSupported("deleting queues");
    }

    protected void deleteTopicOnServer(String name) throws JmsBrowserException {
        throw notSupported("deleting topics");
    }

    protected int getSubscriberMessageCount(JmsDurableSubscription<?> sub) throws JmsBrowserException {
        throw notSupported("durable subscriptions");
    }

    /**
     * The public method delegates so that a provider overrides only the protected count; by
     * default both throw.
     */
    public int getMessageCount(JmsDurableSubscription<?> sub) throws JmsBrowserException {
        return getSubscriberMessageCount(sub);
    }

    public List<JmsDurableSubscription<?>> getDurableSubscriptions(String topicName) throws JmsBrowserException {
        throw notSupported("durable subscriptions");
    }

    public void purgeSubscriberMessages(JmsDurableSubscription<?> sub) throws JmsBrowserException {
        throw notSupported("durable subscriptions");
    }

    private JmsBrowserException notSupported(String what) {
        // The exception is returned, not thrown, so callers write 'throw notSupported(...)' and
        // the compiler sees that the branch ends. The message reads like 'Name does not support
        // deleting queues.'.
        return new JmsBrowserException(getConnectionService().getDisplayName() + " does not support " + what + ".");
    }

    public Message createTextMessage(String text) throws JmsBrowserException {
        try {
            // The message belongs to the shared session and is meant for sendMessage on this same
            // connection.
            return session.createTextMessage(text);
        } catch (JMSException e) {
            throw new JmsBrowserException("error creating text message.", e);
        }
    }

    public void sendMessage(Message message, JmsDestination dest) throws JmsBrowserException {
        try {
            // A producer is made for each send and closed after it, with the producer's default
            // delivery settings.
            MessageProducer producer = session.createProducer(createDestination(dest));
            producer.send(message);
            producer.close();
        } catch (JMSException e) {
            throw new JmsBrowserException("error sending message to " + dest.name + ".", e);
        }
    }

    public void addMessageListener(JmsDestination dest, final JmsDestinationListener listener) throws JmsBrowserException {
        try {
            // No handle to the consumer is kept, so it keeps receiving until the connection
            // closes. The listener gets the destination as translated from the message, which may
            // be null, and if reading that destination throws, the error is logged and the
            // listener is not called.
            session.createConsumer(createDestination(dest)).setMessageListener(message -> {
                try {
                    listener.onMessage(translateDestination(message.getJMSDestination()), message);
                } catch (JMSException e) {
                    LogUtil.logError("error reading the destination of a message.", e);
                }
            });
        } catch (JMSException e) {
            throw new JmsBrowserException("error listening on " + dest.name + ".", e);
        }
    }

    /**
     * Gives null for a destination that is neither a queue nor a topic, or whose name cannot be
     * read.
     */
    public JmsDestination translateDestination(Destination dest) {
        try {
            // Queue is tested before Topic, and names are taken exactly as the provider reports
            // them, with no prefix removed.
            if ( dest instanceof Queue )
                return new JmsDestination(JmsDestination.DestinationType.QUEUE, ((Queue)dest).getQueueName());
            if ( dest instanceof Topic )
                return new JmsDestination(JmsDestination.DestinationType.TOPIC, ((Topic)dest).getTopicName());
        } catch (JMSException e) {
            LogUtil.logError("error translating destination.", e);
        }
        return null;
    }

    public Destination createDestination(JmsDestination dest) throws JmsBrowserException {
        try {
            // The name is handed to the session unchanged, so any provider-specific naming has to
            // be in dest.name.
            return isQueue(dest) ? session.createQueue(dest.name) : session.createTopic(dest.name);
        } catch (JMSException e) {
            throw new JmsBrowserException("error creating destination " + dest.name + ".", e);
        }
    }

    public Destination createDestination(Destination dest) throws JmsBrowserException {
        // Rebuilds a destination from another session or provider by its type and name, so the
        // result belongs to this session.
        return createDestination(translateDestination(dest));
    }
}
