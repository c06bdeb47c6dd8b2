/*
 * Stand-in for IBM WebSphere SIB's JMS client (com.ibm.ws.sib.client.thin.jms_7.0.0.jar): a SIB
 * queue, bound in JNDI under its name; an ActiveMQ queue underneath.
 */
package com.ibm.ws.sib.api.jms.impl;

import org.apache.activemq.command.ActiveMQQueue;

public class JmsQueueImpl extends ActiveMQQueue
{
    public JmsQueueImpl(String name) {
        super(name);
    }
}
