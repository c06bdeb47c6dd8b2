/*
 * Stand-in for TIBCO EMS's client (tibjms.jar), which no registry serves: its connections are
 * ActiveMQ client connections to the in-process broker at the tcp://host:port URL.
 */
package com.tibco.tibjms;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;

public class TibjmsConnectionFactory extends ActiveMQConnectionFactory
{
    public TibjmsConnectionFactory(String url) {
        super(url);
    }

    @Override
    protected ActiveMQConnection createActiveMQConnection(Transport transport, JMSStatsImpl stats) throws Exception {
        return new TibjmsConnection(transport, getClientIdGenerator(), getConnectionIdGenerator(), stats);
    }
}
