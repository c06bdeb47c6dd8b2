/*
 * Stand-in for TIBCO EMS's client connection (tibjms.jar): an ActiveMQ client connection.
 */
package com.tibco.tibjms;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;
import org.apache.activemq.util.IdGenerator;

public class TibjmsConnection extends ActiveMQConnection
{
    protected TibjmsConnection(Transport transport, IdGenerator clientIdGenerator, IdGenerator connectionIdGenerator, JMSStatsImpl stats) throws Exception {
        super(transport, clientIdGenerator, connectionIdGenerator, stats);
    }
}
