/*
 * Stand-in for IBM WebSphere's JNDI client (com.ibm.ws.ejb.thinclient_7.0.0.jar), which no
 * registry serves: the context for iiop://host:port holds, at the time of each lookup or list, a
 * connection factory for the in-process ActiveMQ broker at tcp://host:port under
 * jms/ConnectionFactory, and each of the broker's queues and topics under its own name.
 */
package com.ibm.websphere.naming;

import com.ibm.websphere.sib.api.jms.JmsConnectionFactory;
import com.ibm.ws.sib.api.jms.impl.JmsQueueImpl;
import com.ibm.ws.sib.api.jms.impl.JmsTopicImpl;
import com.talvotro.stubs.InProcessBroker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.jndi.ReadOnlyContext;

public class WsnInitialContextFactory implements InitialContextFactory
{
    public Context getInitialContext(Hashtable<?,?> environment) throws NamingException {
        String url = (String)environment.get(Context.PROVIDER_URL);
        return new ReadOnlyContext(environment) {
            private static final long serialVersionUID = 1L;

            @Override
            public Object lookup(String name) throws NamingException {
                return current().lookup(name);
            }

            @Override
            @SuppressWarnings("rawtypes")
            public NamingEnumeration list(String name) throws NamingException {
                return current().list(name);
            }

            private Context current() throws NamingException {
                Map<String,Object> bindings = new HashMap<String,Object>();
                bindings.put("jms/ConnectionFactory", new JmsConnectionFactory("tcp" + url.substring(url.indexOf(':'))));
                try {
                    for ( ActiveMQDestination d : InProcessBroker.destinations(InProcessBroker.at(url)).keySet() )
                        bindings.put(d.getPhysicalName(), d.isQueue() ? new JmsQueueImpl(d.getPhysicalName()) : new JmsTopicImpl(d.getPhysicalName()));
                } catch ( IOException e ) {
                    NamingException ne = new ServiceUnavailableException(e.getMessage());
                    ne.setRootCause(e);
                    throw ne;
                }
                return new ReadOnlyContext(environment, bindings);
            }
        };
    }
}
