/*
 * Stand-in for Oracle WebLogic's JMS client (wljmsclient.jar): an ActiveMQ client connection
 * factory whose connections are JMSConnection instances.
 */
package weblogic.jms.client;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;

public class JMSConnectionFactory extends ActiveMQConnectionFactory
{
    public JMSConnectionFactory(String url) {
        super(url);
    }

    @Override
    protected ActiveMQConnection createActiveMQConnection(Transport transport, JMSStatsImpl stats) throws Exception {
        return new JMSConnection(transport, getClientIdGenerator(), getConnectionIdGenerator(), stats);
    }
}
