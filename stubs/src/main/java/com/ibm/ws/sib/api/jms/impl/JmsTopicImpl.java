/*
 * Stand-in for IBM WebSphere SIB's JMS client (com.ibm.ws.sib.client.thin.jms_7.0.0.jar): a SIB
 * topic, bound in JNDI under its name; an ActiveMQ topic underneath.
 */
package com.ibm.ws.sib.api.jms.impl;

import org.apache.activemq.command.ActiveMQTopic;

public class JmsTopicImpl extends ActiveMQTopic
{
    public JmsTopicImpl(String name) {
        super(name);
    }
}
