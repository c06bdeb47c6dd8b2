/*
 * Adapts a TIBCO EMS server to AbstractJmsConnection: the JMS factory handles messaging, while a
 * separate TibjmsAdmin connection lists destinations, users, groups and durables, counts and
 * purges messages, and creates or destroys queues and topics. createInstance builds the factory
 * from the Host and Port properties, and postOpen opens the admin connection on the same address
 * using Username and Password. The tibjmsadmin field is the state shared by every admin method, so
 * those methods work only after postOpen has assigned it and before preClose closes it. Listing
 * methods print admin errors and return what they gathered, while the others wrap failures in
 * JmsBrowserException.
 */
package com.talvotro.jms.ems_4_4_0;

import com.talvotro.jms.AbstractJmsConnection;
import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.JmsDestination;
import com.talvotro.jms.JmsDurableSubscription;
import com.talvotro.jms.log.LogUtil;
import com.tibco.tibjms.TibjmsConnection;
import com.tibco.tibjms.TibjmsConnectionFactory;
import com.tibco.tibjms.admin.ConsumerInfo;
import com.tibco.tibjms.admin.DurableInfo;
import com.tibco.tibjms.admin.GroupInfo;
import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;
import com.tibco.tibjms.admin.TopicInfo;
import com.tibco.tibjms.admin.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jms.Session;

public class EmsConnection
extends AbstractJmsConnection<TibjmsConnectionFactory, TibjmsConnection, Session>
{
    public static JmsConnection createInstance(Map<String,String> properties) throws JmsBrowserException {
        String url = "tcp://" + properties.get("Host") + ":" + properties.get("Port");
        TibjmsConnectionFactory f = new TibjmsConnectionFactory(url);

        return new EmsConnection(f,properties);
    }

    /**
     * Private, so instances come only through createInstance, which hands in a factory already
     * pointed at the server.
     */
    private EmsConnection(TibjmsConnectionFactory factory,Map<String,String> properties) throws JmsBrowserException 
    {
        super(factory,properties);
    }

    public long getSupportedFeatures() 
    {
        return 31L;
    }

    public JmsConnectionService getConnectionService() {
        return new EmsConnectionService();
    }

    /**
     * Null until postOpen succeeds. Admin calls made earlier dereference null; the listing methods
     * catch only TibjmsAdminException, so that NullPointerException reaches their callers, while
     * the purge and count methods that catch Exception wrap it in JmsBrowserException.
     */
    private TibjmsAdmin tibjmsadmin;

    /**
     * Opens a separate admin connection to the same host and port as the JMS factory. A failure
     * here aborts opening.
     */
    protected void postOpen(Map<String,String> properties) throws JmsBrowserException {
        // Built the same way as in createInstance, so the admin and JMS connections reach the same
        // server only while the two expressions stay alike.
        String url = "tcp://" + properties.get("Host") + ":" + properties.get("Port");
        String username = properties.get("Username");
        String password = properties.get("Password");
        try {
            tibjmsadmin = new TibjmsAdmin(url, username, password);
        } catch ( TibjmsAdminException ex ) {
            throw new JmsBrowserException("error opening ems server connection",ex);
        }
    }

    /**
     * The null check covers the case where postOpen never assigned the admin connection. Close
     * errors are ignored so shutdown continues.
     */
    protected void preClose() {
        try {
            if ( tibjmsadmin != null )
                tibjmsadmin.close();
        } catch (TibjmsAdminException ex) {
        }
    }

    /**
     * Each queue that passes the name filter becomes one QUEUE entry in server order; the list is
     * built fresh on every call.
     */
    protected List<JmsDestination> getQueues() {
        List<JmsDestination> result = new ArrayList<JmsDestination>();
        try {
            for ( QueueInfo info : tibjmsadmin.getQueues() ) {
                // Names starting with "$" or ">" are left out, so only plain destination names are
                // listed.
                if ( info.getName().startsWith("$") || info.getName().startsWith(">") ) continue;
                result.add(new JmsDestination(JmsDestination.DestinationType.QUEUE, info.getName()));
            }
        } catch (TibjmsAdminException ex) {
            // Admin errors are printed, not thrown, so callers get whatever was collected before
            // the failure, possibly an empty list.
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Same name filter and error handling as getQueues, producing TOPIC entries.
     */
    protected List<JmsDestination> getTopics() {
        List<JmsDestination> topics = new ArrayList<JmsDestination>();
        try {
            for ( TopicInfo info : tibjmsadmin.getTopics() ) {
                if ( info.getName().startsWith("$") || info.getName().startsWith(">") ) continue;
                topics.add(new JmsDestination(JmsDestination.DestinationType.TOPIC, info.getName()));
            }
        } catch (TibjmsAdminException ex) {
            ex.printStackTrace();
        }
	   return topics;
    }

    /**
     * User names go through the same name filter and each becomes a JmsDestination entry, so
     * callers receive users in the same shape as destinations.
     */
    protected List<JmsDestination> getUsers() {
        List<JmsDestination> result = new ArrayList<JmsDestination>();
        try {
            for ( UserInfo info : tibjmsadmin.getUsers() ) {
                if ( info.getName().startsWith("$") || info.getName().startsWith(">") ) continue;
                result.add(new JmsDestination(JmsDestination.DestinationType.QUEUE, info.getName()));
            }
        } catch (TibjmsAdminException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Mirrors getUsers for groups, with the same filter and printed-error behaviour.
     */
    protected List<JmsDestination> getGroups() {
        List<JmsDestination> result = new ArrayList<JmsDestination>();
        try {
            for ( GroupInfo info : tibjmsadmin.getGroups() ) {
                if ( info.getName().startsWith("$") || info.getName().startsWith(">") ) continue;
                result.add(new JmsDestination(JmsDestination.DestinationType.QUEUE, info.getName()));
            }
        } catch (TibjmsAdminException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    protected void purgeQueue(String name) throws JmsBrowserException {
        // Catches every exception, including runtime ones, so callers only ever see
        // JmsBrowserException.
        try {
        	tibjmsadmin.purgeQueue(name);
        } catch ( Exception e ) {
            throw new JmsBrowserException("error purging queue " + name + ".",e);
        }
    }

    /**
     * Same wrapping as purgeQueue: any exception, including a null admin connection, surfaces as
     * JmsBrowserException.
     */
    protected void purgeTopic(String name) throws JmsBrowserException {
        try {
        	tibjmsadmin.purgeTopic(name);
        } catch ( Exception e ) {
            throw new JmsBrowserException("error purging topic " + name + ".",e);
        }
    }

    /**
     * A queue the admin cannot find, or an unopened admin connection, ends in an exception caught
     * below. The long pending count is narrowed to int, so a count above Integer.MAX_VALUE would
     * not come through intact.
     */
    protected Integer getQueueMessageCount(String name) throws JmsBrowserException {
        try {
            return (int)tibjmsadmin.getQueue(name).getPendingMessageCount();
        } catch (Exception e) {
            throw new JmsBrowserException("error getting message count of queue " + name + ".",e);
        }
    }

	/**
	 * Only TibjmsAdminException is wrapped here, so runtime failures such as a null admin
	 * connection pass through unchanged.
	 */
	public List<JmsDurableSubscription<?>> getDurableSubscriptions (
			String topicName)
			throws JmsBrowserException {
		try {
			TopicInfo topic = new TopicInfo(topicName);
			// Each returned consumer becomes one subscription entry; an empty result gives an
			// empty list, not null.
			ConsumerInfo[] result = tibjmsadmin.getConsumers(null, null, topic, true, 0);
			
			List<JmsDurableSubscription<?>> list = new ArrayList<JmsDurableSubscription<?>>(result.length);
			
			for (ConsumerInfo ci : result) {
				// The connection ID is carried as its decimal string; the last field is left null.
				list.add(new JmsDurableSubscription<String>(
						ci.getDestinationName(),
						ci.getDurableName(), 
						Long.toString(ci.getConnectionID()), 
						null
						));
			}
			return list;
		} catch (TibjmsAdminException e) {
			throw new JmsBrowserException("error getting durable subscriptions.", e);
		}
	}

	protected int getSubscriberMessageCount(JmsDurableSubscription<?> sub) throws JmsBrowserException
	{
		try {
			// The durable is looked up by name alone. A missing durable is reported as an
			// exception rather than a count of zero.
			DurableInfo di = tibjmsadmin.getDurable(sub.name, null);
			if (di == null) throw new JmsBrowserException("unable to count messages for subscriber " + sub.name);
			
			// Narrowed from long to int in the same way as the queue message count.
			return (int)di.getPendingMessageCount();
		} catch (TibjmsAdminException e) {
			throw new JmsBrowserException("error getting message count", e);
		}
	}
	
    /**
     * Uses the same name-only durable lookup as getSubscriberMessageCount. Only admin exceptions
     * are wrapped.
     */
    public void purgeSubscriberMessages(JmsDurableSubscription<?> sub) throws JmsBrowserException
    {
        try {
            tibjmsadmin.purgeDurable(sub.name, null);
        } catch ( TibjmsAdminException e ) {
            throw new JmsBrowserException("error purging messages for subscriber " + sub.name + ".",e);                                                 
        }
    }

    @Override
    protected void createQueueOnServer(String name) throws JmsBrowserException {
    	// An admin-side creation failure is only logged; the base class creation runs afterwards
    	// whether this step succeeded or not.
    	try {
			QueueInfo qi = new QueueInfo(name);
			tibjmsadmin.createQueue(qi);
		} catch (TibjmsAdminException e) {
			LogUtil.logError("Queue creating failed. Trying dynamic creation.", e);
		}    	
    	
        // Runs after the admin attempt in both outcomes, so an existing queue or refused creation
        // still leads to the base class creation path.
        super.createQueueOnServer(name);
    }

    @Override
    protected void createTopicOnServer(String name) throws JmsBrowserException {
    	try {
			TopicInfo ti = new TopicInfo(name);
			tibjmsadmin.createTopic(ti);
		} catch (TibjmsAdminException e) {
			LogUtil.logError("Topic creating failed. Trying dynamic creation.", e);
		}    	
        super.createTopicOnServer(name);
    }
    
    /**
     * Unlike creation, a failure here is thrown at once and there is no base class fallback.
     */
    protected void deleteQueueOnServer(String name) throws JmsBrowserException {
    	try {
			tibjmsadmin.destroyQueue(name);
		} catch (TibjmsAdminException e) {
			throw new JmsBrowserException("Deleting queue " + name + " failed.", e);
		}
    }

    /**
     * Same behaviour as deleteQueueOnServer, applied to topics.
     */
    protected void deleteTopicOnServer(String name) throws JmsBrowserException {
    	try {
			tibjmsadmin.destroyTopic(name);
		} catch (TibjmsAdminException e) {
			throw new JmsBrowserException("Deleting topic " + name + " failed.", e);
		}
    }

}
