/*
 * Connects a JMS browser to a WebLogic server through two channels: JNDI over t3, to look up the
 * connection factory by name, and a JMX connection to the runtime MBean server, to list
 * destinations and read message counts. preOpen builds the t3 URL from the Host and Port
 * properties and then calls initConnection. Listing walks server runtime, JMS runtime, JMS servers
 * and destinations, and caches each matching name's ObjectName in the queues or topics map, which
 * getQueueMessageCount later reads. Destination names going to sending, purging, listeners and
 * destination creation get a "./" prefix unless they already have it, and preClose closes both
 * channels and clears their fields.
 */
package com.talvotro.jms.oracle_weblogic_10_3_0;

import com.talvotro.jms.AbstractJmsConnection;
import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.JmsDestination;
import com.talvotro.jms.JmsDestination.DestinationType;
import com.talvotro.jms.JmsDestinationListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import weblogic.jms.client.JMSConnection;
import weblogic.jms.client.JMSConnectionFactory;
import weblogic.jms.common.DestinationImpl;

public class WeblogicConnection 
extends AbstractJmsConnection<JMSConnectionFactory,JMSConnection,Session>
{
    public JmsConnectionService getConnectionService() {
        return new WeblogicConnectionService();
    }
    
    public long getSupportedFeatures() {
        return 0;
    }

    public WeblogicConnection(Map<String,String> properties) throws JmsBrowserException {
        super(null,properties);
    }

    protected void preOpen(Map<String,String> properties) throws JmsBrowserException {
        String url = "t3://" + properties.get("Host") + ":" + properties.get("Port");
        String factoryName = properties.get("ConnectionFactory");

        // url looks like t3://hostname:port
        int seperatorIndex = url.lastIndexOf(':');
        String hostname = url.substring(5,seperatorIndex);
        String portString = url.substring(seperatorIndex + 1);

        try {
            Properties h = new Properties();
            h.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
            h.put(Context.PROVIDER_URL, url);
            // The context is kept in a field so preClose can close it.
            context = new InitialContext(h);

            factory = (JMSConnectionFactory)context.lookup(factoryName);

            // The JMX connection reuses the host and port of the JNDI URL, and the username and
            // password go only to JMX, not to the JNDI context.
            initConnection(hostname, portString, properties.get("Username"), properties.get("Password"));                
        } catch ( NamingException ex ) {
            throw new JmsBrowserException("error getting weblogic context",ex);
        }
    }

    protected void postOpen(Map<String,String> properties) throws JmsBrowserException {

    }

    /**
     * Each close has its own try block, so a failure closing the connector still lets the context
     * close; both failures are ignored.
     */
    protected void preClose() {
        try {
            if ( connector != null )
                connector.close();
        } catch (IOException ex) {
        }

        try {
            if ( context != null )
                context.close();
        } catch (NamingException ex) {
        }

        mbeanConnection = null;
        connector = null;
        context = null;
    }

    /**
     * Map each destination name to its MBean ObjectName; each call to getQueues or getTopics
     * refills the matching map.
     */
    private Map<String,ObjectName> queues = new HashMap<String,ObjectName>();
    private Map<String,ObjectName> topics = new HashMap<String,ObjectName>();

    private MBeanServerConnection mbeanConnection;
    private JMXConnector connector;
    /**
     * Entry point for every MBean lookup in getJmsServers.
     */
    private static final ObjectName runtimeService;
    private InitialContext context;

    static {
        try {
            runtimeService = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
        } catch (MalformedObjectNameException e) {
            // The name is a fixed literal, so a parse failure stops class loading instead of being
            // handled.
            throw new AssertionError(e.getMessage());
        }    
    }

    /**
     * Follows three MBean attributes in order: RuntimeService to ServerRuntime, then JMSRuntime,
     * then the JMSServers array. It needs mbeanConnection, so initConnection must have run and
     * preClose must not have.
     */
    public ObjectName[] getJmsServers() throws Exception {
        ObjectName serverRuntime = (ObjectName)mbeanConnection.getAttribute(runtimeService,"ServerRuntime");
        ObjectName jmsRuntime = (ObjectName)mbeanConnection.getAttribute(serverRuntime,"JMSRuntime");
        return (ObjectName[])mbeanConnection.getAttribute(jmsRuntime,"JMSServers");
    }
    
    public void initConnection(String hostname, String portString, String username, String password) throws JmsBrowserException {
        try {
            String protocol = "t3";
            int port = Integer.parseInt(portString);
            String jndiroot = "/jndi/";
            String mserver = "weblogic.management.mbeanservers.runtime";
            JMXServiceURL serviceURL = new JMXServiceURL(protocol, hostname, port, jndiroot + mserver);

            Hashtable<String,Object> h = new Hashtable<String,Object>();
            h.put(Context.SECURITY_PRINCIPAL, username);
            h.put(Context.SECURITY_CREDENTIALS, password);
            // Lets JMXConnectorFactory find the connector provider for the t3 protocol in this
            // package.
            h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
            h.put("jmx.remote.x.request.waiting.timeout", new Long(3000));

            this.connector = JMXConnectorFactory.connect(serviceURL, h);
            this.mbeanConnection = connector.getMBeanServerConnection();            
        } catch ( Exception ex ) {
            throw new JmsBrowserException("error initiating weblogic connection",ex);
        }
    }

    /**
     * Filters the destinations by their DestinationType attribute against weblogicType. The store
     * is cleared first, so names gone from the server drop out. If any attribute read fails, the
     * error is printed and the names collected so far are returned as a partial list. If the same
     * name occurs on two JMS servers, both appear in the list, but the map keeps only the later
     * ObjectName.
     */
    private List<JmsDestination> getWeblogicDestinations(JmsDestination.DestinationType jmsbrowserType, String weblogicType, Map<String,ObjectName> store) {
        List<JmsDestination> dests = new LinkedList<JmsDestination>();
        store.clear();

        try {
            for ( ObjectName jmsServer : getJmsServers() ) {
                for ( ObjectName destination : (ObjectName[])mbeanConnection.getAttribute(jmsServer,"Destinations") ) {
                    String type = (String)mbeanConnection.getAttribute(destination,"DestinationType");
                    if ( weblogicType.equals(type) ) {
                        String name = (String)mbeanConnection.getAttribute(destination,"Name");
                        dests.add(new JmsDestination(jmsbrowserType,name));
                        store.put(name,destination);
                    }
                }
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return dests;
    }

    protected List<JmsDestination> getQueues() {
        return getWeblogicDestinations(JmsDestination.DestinationType.QUEUE,"Queue",queues);
    }

    protected List<JmsDestination> getTopics() {
        return getWeblogicDestinations(JmsDestination.DestinationType.TOPIC,"Topic",topics);
    }

    protected Integer getQueueMessageCount(String name) throws JmsBrowserException {
        try {
            // Relies on a prior getQueues call. An unknown name yields a null ObjectName, the
            // lookup throws, and the catch below rethrows it.
            ObjectName on = queues.get(name);
            // The Long is narrowed with intValue, so a count above Integer.MAX_VALUE would wrap.
            Long cnt = (Long)mbeanConnection.getAttribute(on,"MessagesCurrentCount");
            return cnt.intValue();
        } catch ( Exception e ) {
            throw new JmsBrowserException("error counting messages in queue " + name + ".", e);
        }
    }

    @Override
    public JmsDestination translateDestination(Destination dest) {
        // WebLogic's own destination class is read directly, and anything that is not a queue is
        // treated as a topic; other Destination types go to the superclass.
        if ( dest instanceof DestinationImpl ) {
            DestinationImpl wlImpl = (DestinationImpl)dest;
            DestinationType type = wlImpl.isQueue() ? DestinationType.QUEUE : DestinationType.TOPIC;
            return new JmsDestination(type,specialNameHandling(wlImpl.getName()));
        } else {
            return super.translateDestination(dest);
        }
    }

    /**
     * specialNameHandling does nothing on names that already carry the prefix: "orders" becomes
     * "./orders", and "./orders" stays as it is. A null name throws NullPointerException.
     */
    private String destPrefix = "./";
    private String specialNameHandling(String in) {
        if ( in.startsWith(destPrefix) )
            return in;
        else
            return destPrefix + in;
    }

    private JmsDestination specialNameHandling(JmsDestination dest) {
        return new JmsDestination(dest.type,specialNameHandling(dest.name));
    }

    /**
     * Uses the inherited session, so the connection must be open. Types other than QUEUE and TOPIC
     * return null instead of throwing.
     */
    public Destination createDestination(JmsDestination dest) throws JmsBrowserException {
        try {
            switch ( dest.type ) {
            case QUEUE       : return session.createQueue(specialNameHandling(dest.name));
            case TOPIC       : return session.createTopic(specialNameHandling(dest.name));
            default          : return null;
            }
        } catch (JMSException e) {
            throw new JmsBrowserException("error creating weblogic destination." ,e);            
        }
    }

    public Destination createDestination(Destination dest) throws JmsBrowserException {
        try {
            // Queue is tested first, so an object that is both a Queue and a Topic is created as a
            // queue.
            if ( dest instanceof Queue )
                return session.createQueue(specialNameHandling(((Queue)dest).getQueueName()));
            else if ( dest instanceof Topic )
                return session.createTopic(specialNameHandling(((Topic)dest).getTopicName()));
            else 
                return null;
        } catch (JMSException e) {
            throw new JmsBrowserException("error creating weblogic destination." ,e);            
        }
    }

    /**
     * This override and the two below only add the prefix before delegating, so a queue listed as
     * "orders" reaches the superclass as "./orders".
     */
    @Override
    public void sendMessage(Message message, JmsDestination dest) throws JmsBrowserException {
        super.sendMessage(message, specialNameHandling(dest));
    }
    
    @Override
    public void purgeDestination(JmsDestination dest) throws JmsBrowserException {
        super.purgeDestination(specialNameHandling(dest));
    }
    
    @Override
    public void addMessageListener(JmsDestination dest, JmsDestinationListener listener) throws JmsBrowserException {
        super.addMessageListener(specialNameHandling(dest), listener);
    }
}
