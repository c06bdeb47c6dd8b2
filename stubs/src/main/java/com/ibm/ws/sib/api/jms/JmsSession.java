/*
 * Stand-in for IBM WebSphere SIB's JMS client (com.ibm.ws.sib.client.thin.jms_7.0.0.jar): a SIB
 * session.
 */
package com.ibm.ws.sib.api.jms;

import javax.jms.Session;

public interface JmsSession extends Session
{
}
