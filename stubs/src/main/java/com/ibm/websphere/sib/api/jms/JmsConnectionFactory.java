/*
 * Stand-in for IBM WebSphere SIB's JMS client (com.ibm.ws.sib.client.thin.jms_7.0.0.jar), which
 * no registry serves: an ActiveMQ client connection factory whose sessions are JmsSession
 * instances.
 */
package com.ibm.websphere.sib.api.jms;

import com.ibm.ws.sib.api.jms.JmsSession;

import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.command.SessionId;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;

/**
 * In WebSphere this type is an interface. Here it is a class built from a tcp broker URL, with
 * only ActiveMQ's factory settings and none specific to SIB.
 */
public class JmsConnectionFactory extends ActiveMQConnectionFactory
{
    public JmsConnectionFactory(String url) {
        super(url);
    }

    @Override
    protected ActiveMQConnection createActiveMQConnection(Transport transport, JMSStatsImpl stats) throws Exception {
        return new ActiveMQConnection(transport, getClientIdGenerator(), getConnectionIdGenerator(), stats) {
            @Override
            public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
                checkClosedOrFailed();
                ensureConnectionInfoSent();
                return new SibSession(this, getNextSessionId(), transacted ? Session.SESSION_TRANSACTED : acknowledgeMode, isDispatchAsync(), isAlwaysSessionAsync());
            }
        };
    }

    private static class SibSession extends ActiveMQSession implements JmsSession
    {
        SibSession(ActiveMQConnection connection, SessionId id, int acknowledgeMode, boolean asyncDispatch, boolean sessionAsyncDispatch) throws JMSException {
            super(connection, id, acknowledgeMode, asyncDispatch, sessionAsyncDispatch);
        }
    }
}
