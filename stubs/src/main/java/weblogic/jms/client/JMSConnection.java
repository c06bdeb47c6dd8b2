/*
 * Stand-in for Oracle WebLogic's JMS client (wljmsclient.jar): an ActiveMQ client connection whose
 * sessions read WebLogic's "./NAME", the destination NAME of the current server, as NAME.
 */
package weblogic.jms.client;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;
import org.apache.activemq.util.IdGenerator;

public class JMSConnection extends ActiveMQConnection
{
    private static final String CURRENT_SERVER = "./";

    protected JMSConnection(Transport transport, IdGenerator clientIdGenerator, IdGenerator connectionIdGenerator, JMSStatsImpl stats) throws Exception {
        super(transport, clientIdGenerator, connectionIdGenerator, stats);
    }

    @Override
    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
        checkClosedOrFailed();
        ensureConnectionInfoSent();
        return new ActiveMQSession(this, getNextSessionId(), transacted ? Session.SESSION_TRANSACTED : acknowledgeMode, isDispatchAsync(), isAlwaysSessionAsync()) {
            @Override
            public Queue createQueue(String name) throws JMSException {
                return super.createQueue(onCurrentServer(name));
            }

            @Override
            public Topic createTopic(String name) throws JMSException {
                return super.createTopic(onCurrentServer(name));
            }
        };
    }

    /**
     * Only the "./" prefix is stripped. A name such as "Server/NAME" goes to ActiveMQ unchanged as
     * one destination name, whereas WebLogic would resolve NAME on the JMS server named Server.
     */
    private static String onCurrentServer(String name) {
        return name.startsWith(CURRENT_SERVER) ? name.substring(CURRENT_SERVER.length()) : name;
    }
}
