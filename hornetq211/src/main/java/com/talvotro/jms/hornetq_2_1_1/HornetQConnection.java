/*
 * Connects to HornetQ 2.1 by building a Netty connector factory from Host and Port and handing it
 * to AbstractJmsConnection. The base class does the plain JMS work of opening, sending, listening
 * and purging. This class answers the lists of queues and topics and the queue depths by sending
 * management requests to the hornetq.management queue on the connection that open created, so open
 * must succeed before any of these calls. It adds no open or close steps and reports no optional
 * feature bits.
 */
package com.talvotro.jms.hornetq_2_1_1;

import com.talvotro.jms.AbstractJmsConnection;
import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.JmsDestination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueRequestor;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.core.management.ResourceNames;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.api.jms.management.JMSManagementHelper;
import org.hornetq.core.remoting.impl.netty.NettyConnectorFactory;
import org.hornetq.core.remoting.impl.netty.TransportConstants;
import org.hornetq.jms.client.HornetQConnectionFactory;

/**
 * Browses HornetQ 2.1 through its Netty connector. Queues, topics and queue depths are asked of
 * the server with management messages; everything else is plain JMS.
 */
public class HornetQConnection
extends AbstractJmsConnection<HornetQConnectionFactory, Connection, Session>
{
    /**
     * A single client-side reference to the server's management address, shared by every instance;
     * it does not depend on a connection.
     */
    private static final Queue managementQueue = HornetQJMSClient.createQueue("hornetq.management");

    public HornetQConnection(Map<String,String> properties) throws JmsBrowserException {
        // createFactory is static because the factory has to exist before the super constructor
        // runs; no network contact happens until open.
        super(createFactory(properties), properties);
    }

    /**
     * Only Host and Port go into the transport parameters, and both are passed as the strings from
     * the map. Username and Password are read later, when the base class opens the connection.
     */
    private static HornetQConnectionFactory createFactory(Map<String,String> properties) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put(TransportConstants.HOST_PROP_NAME, properties.get("Host"));
        params.put(TransportConstants.PORT_PROP_NAME, properties.get("Port"));
        return HornetQJMSClient.createConnectionFactory(new TransportConfiguration(NettyConnectorFactory.class.getName(), params));
    }

    public JmsConnectionService getConnectionService() {
        return new HornetQConnectionService();
    }

    public long getSupportedFeatures() {
        // Zero sets no bit, so this provider reports none of the optional operations.
        return 0L;
    }

    protected void postOpen(Map<String,String> properties) throws JmsBrowserException {
    }

    protected void preClose() {
    }

    protected List<JmsDestination> getQueues() throws JmsBrowserException {
        return askDestinations(JmsDestination.DestinationType.QUEUE, "queueNames");
    }

    protected List<JmsDestination> getTopics() throws JmsBrowserException {
        return askDestinations(JmsDestination.DestinationType.TOPIC, "topicNames");
    }

    /**
     * The server replies with an Object array of names, and each name is cast to String in the
     * order given. For example, asking JMS_SERVER for queueNames on a server with one queue
     * hq.queue gives a single QUEUE hq.queue.
     */
    private List<JmsDestination> askDestinations(JmsDestination.DestinationType type, String attribute) throws JmsBrowserException {
        List<JmsDestination> result = new ArrayList<JmsDestination>();
        for ( Object name : (Object[])askServer(ResourceNames.JMS_SERVER, attribute) )
            result.add(new JmsDestination(type, (String)name));
        return result;
    }

    protected Integer getQueueMessageCount(String name) throws JmsBrowserException {
        // The resource name is the JMS queue prefix followed by the queue name; the reply is a
        // Number and is narrowed to int.
        return ((Number)askServer(ResourceNames.JMS_QUEUE + name, "messageCount")).intValue();
    }

    /**
     * Reads one attribute of a server resource with a management message, through a session of
     * its own that is closed afterwards.
     */
    private Object askServer(String resource, String attribute) throws JmsBrowserException {
        try {
            // A QueueRequestor needs a QueueSession, but the base class keeps only a plain
            // Session, so a separate session is made from the connection cast to QueueConnection.
            QueueSession requestSession = ((QueueConnection)connection).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            QueueRequestor requestor = new QueueRequestor(requestSession, managementQueue);
            try {
                Message request = requestSession.createMessage();
                JMSManagementHelper.putAttribute(request, resource, attribute);
                // request blocks until the reply arrives on the requestor's temporary queue, and
                // getResult extracts the attribute value from that reply.
                return JMSManagementHelper.getResult(requestor.request(request));
            } finally {
                // Closing the session in finally also ends the requestor's consumer, whether or
                // not the request succeeded.
                requestSession.close();
            }
        } catch ( Exception e ) {
            // Any failure, including one from creating the session, is wrapped with the attribute
            // and resource it was asking about.
            throw new JmsBrowserException("error reading " + attribute + " of " + resource + ".", e);
        }
    }
}
