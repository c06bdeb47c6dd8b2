/*
 * Stand-in for TIBCO EMS's admin API (tibjmsadmin.jar), which no registry serves: it works on the
 * in-process ActiveMQ broker that listens at the URL, as the EMS server's admin would.
 */
package com.tibco.tibjms.admin;

import com.talvotro.stubs.InProcessBroker;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TopicSubscriber;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.broker.region.DurableTopicSubscription;
import org.apache.activemq.broker.region.Queue;
import org.apache.activemq.broker.region.Topic;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.security.SimpleAuthenticationPlugin;

public class TibjmsAdmin
{
    /** How long purging a durable waits for a further message before it counts as empty. */
    private static final long PURGE_RECEIVE_TIMEOUT = 1000;

    private final String url;
    private final String username;
    private final String password;
    private final BrokerService broker;

    /**
     * This stub only finds the in-process broker by the port of the URL and never checks username
     * or password, which it keeps just for the connection that purges durables; TIBCO's admin
     * class connects to the server and logs in when it is constructed.
     */
    public TibjmsAdmin(String url, String username, String password) throws TibjmsAdminException {
        this.url = url;
        this.username = username;
        this.password = password;
        try {
            broker = InProcessBroker.at(url);
        } catch ( IOException e ) {
            throw new TibjmsAdminException("no server at " + url, e);
        }
    }

    public QueueInfo[] getQueues() throws TibjmsAdminException {
        return infos(true).toArray(new QueueInfo[0]);
    }

    public TopicInfo[] getTopics() throws TibjmsAdminException {
        return infos(false).toArray(new TopicInfo[0]);
    }

    private List<DestinationInfo> infos(boolean queues) {
        List<DestinationInfo> result = new ArrayList<DestinationInfo>();
        for ( Map.Entry<ActiveMQDestination, Destination> e : InProcessBroker.destinations(broker).entrySet() ) {
            String name = e.getKey().getPhysicalName();
            long count = InProcessBroker.pendingCount(e.getValue());
            if ( e.getKey().isQueue() == queues )
                result.add(queues ? new QueueInfo(name, count) : new TopicInfo(name, count));
        }
        return result;
    }

    /**
     * Null when there is no such queue.
     */
    public QueueInfo getQueue(String name) throws TibjmsAdminException {
        Destination queue = InProcessBroker.destinations(broker).get(new ActiveMQQueue(name));
        return queue == null ? null : new QueueInfo(name, InProcessBroker.pendingCount(queue));
    }

    public void purgeQueue(String name) throws TibjmsAdminException {
        try {
            ((Queue)existing(new ActiveMQQueue(name))).purge();
        } catch ( TibjmsAdminException e ) {
            throw e;
        } catch ( Exception e ) {
            throw new TibjmsAdminException("error purging queue " + name, e);
        }
    }

    /**
     * Purges the pending messages of every durable subscriber of the topic.
     */
    public void purgeTopic(String name) throws TibjmsAdminException {
        for ( DurableTopicSubscription sub : ((Topic)existing(new ActiveMQTopic(name))).getDurableTopicSubs().values() )
            purge(sub);
    }

    public void createQueue(QueueInfo info) throws TibjmsAdminException {
        create(new ActiveMQQueue(info.getName()));
    }

    public void createTopic(TopicInfo info) throws TibjmsAdminException {
        create(new ActiveMQTopic(info.getName()));
    }

    public void destroyQueue(String name) throws TibjmsAdminException {
        destroy(new ActiveMQQueue(name));
    }

    public void destroyTopic(String name) throws TibjmsAdminException {
        destroy(new ActiveMQTopic(name));
    }

    /**
     * The durable subscribers of the topic; connectionID, username and flags are not used as
     * filters, and the only consumers listed are durable ones.
     */
    public ConsumerInfo[] getConsumers(Long connectionID, String username, DestinationInfo destination, boolean durable, int flags) throws TibjmsAdminException {
        List<ConsumerInfo> result = new ArrayList<ConsumerInfo>();
        for ( DurableTopicSubscription sub : ((Topic)existing(new ActiveMQTopic(destination.getName()))).getDurableTopicSubs().values() ) {
            // ActiveMQ connection ids end in the number of the connection: ID:host-port-time-n:number
            String connection = sub.getConsumerInfo().getConsumerId().getConnectionId();
            result.add(new ConsumerInfo(destination.getName(), sub.getSubscriptionKey().getSubscriptionName(),
                    Long.parseLong(connection.substring(connection.lastIndexOf(':') + 1))));
        }
        return result.toArray(new ConsumerInfo[0]);
    }

    /**
     * The durable of that name, and of that client id when one is given; null when there is none.
     */
    public DurableInfo getDurable(String durableName, String clientID) throws TibjmsAdminException {
        DurableTopicSubscription sub = findDurable(durableName, clientID);
        return sub == null ? null : new DurableInfo(sub.getPendingQueueSize());
    }

    public void purgeDurable(String durableName, String clientID) throws TibjmsAdminException {
        DurableTopicSubscription sub = findDurable(durableName, clientID);
        if ( sub == null )
            throw new TibjmsAdminException("no durable " + durableName, null);
        purge(sub);
    }

    /**
     * There is no separate admin connection to release.
     */
    public void close() throws TibjmsAdminException {
    }

    /**
     * The users of the broker's simple authentication, none without it.
     */
    public UserInfo[] getUsers() throws TibjmsAdminException {
        List<UserInfo> result = new ArrayList<UserInfo>();
        SimpleAuthenticationPlugin authentication = authentication();
        if ( authentication != null )
            for ( String user : authentication.getUserPasswords().keySet() )
                result.add(new UserInfo(user));
        return result.toArray(new UserInfo[0]);
    }

    /**
     * The groups of the broker's simple authentication, none without it.
     */
    public GroupInfo[] getGroups() throws TibjmsAdminException {
        Set<String> names = new LinkedHashSet<String>();
        SimpleAuthenticationPlugin authentication = authentication();
        if ( authentication != null )
            for ( Set<Principal> groups : authentication.getUserGroups().values() )
                for ( Principal group : groups )
                    names.add(group.getName());
        List<GroupInfo> result = new ArrayList<GroupInfo>();
        for ( String name : names )
            result.add(new GroupInfo(name));
        return result.toArray(new GroupInfo[0]);
    }

    private SimpleAuthenticationPlugin authentication() {
        if ( broker.getPlugins() != null )
            for ( BrokerPlugin plugin : broker.getPlugins() )
                if ( plugin instanceof SimpleAuthenticationPlugin )
                    return (SimpleAuthenticationPlugin)plugin;
        return null;
    }

    private Destination existing(ActiveMQDestination destination) throws TibjmsAdminException {
        Destination result = InProcessBroker.destinations(broker).get(destination);
        if ( result == null )
            throw new TibjmsAdminException("no such destination: " + destination.getPhysicalName(), null);
        return result;
    }

    private void create(ActiveMQDestination destination) throws TibjmsAdminException {
        try {
            broker.getRegionBroker().addDestination(broker.getAdminConnectionContext(), destination, true);
        } catch ( Exception e ) {
            throw new TibjmsAdminException("error creating " + destination.getPhysicalName(), e);
        }
    }

    private void destroy(ActiveMQDestination destination) throws TibjmsAdminException {
        existing(destination);
        try {
            broker.getRegionBroker().removeDestination(broker.getAdminConnectionContext(), destination, 0);
        } catch ( Exception e ) {
            throw new TibjmsAdminException("error destroying " + destination.getPhysicalName(), e);
        }
    }

    private DurableTopicSubscription findDurable(String durableName, String clientID) {
        for ( Destination destination : InProcessBroker.destinations(broker).values() )
            if ( destination instanceof Topic )
                for ( DurableTopicSubscription sub : ((Topic)destination).getDurableTopicSubs().values() )
                    if ( sub.getSubscriptionKey().getSubscriptionName().equals(durableName)
                            && (clientID == null || sub.getSubscriptionKey().getClientId().equals(clientID)) )
                        return sub;
        return null;
    }

    /**
     * Drops the durable's pending messages by receiving them under its client id and name.
     */
    private void purge(DurableTopicSubscription sub) throws TibjmsAdminException {
        try {
            Connection connection = new ActiveMQConnectionFactory(url).createConnection(username, password);
            try {
                connection.setClientID(sub.getSubscriptionKey().getClientId());
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                TopicSubscriber subscriber = session.createDurableSubscriber((javax.jms.Topic)sub.getConsumerInfo().getDestination(),
                        sub.getSubscriptionKey().getSubscriptionName());
                connection.start();
                while ( subscriber.receive(PURGE_RECEIVE_TIMEOUT) != null );
            } finally {
                connection.close();
            }
        } catch ( JMSException e ) {
            throw new TibjmsAdminException("error purging durable " + sub.getSubscriptionKey().getSubscriptionName(), e);
        }
    }
}
