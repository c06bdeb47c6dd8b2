/*
 * Runs EmsConnectionService connections against the broker shared by the class, opening a fresh
 * connection before each test and closing it after. Because the broker and its destinations
 * persist across tests, each test uses its own destination names and checks listings with
 * contains. The tests cover sending, listing, counting and purging a queue; a listener on a topic;
 * creating and deleting both kinds of destination; counting and purging a durable subscription,
 * including through a topic purge; and the errors for an unknown queue and an unreachable port.
 */
package com.talvotro.jms.ems_4_4_0;

import static com.talvotro.jms.TestBroker.names;
import static org.junit.Assert.*;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;
import com.talvotro.jms.JmsDestination;
import com.talvotro.jms.JmsDestination.DestinationType;
import com.talvotro.jms.JmsDurableSubscription;
import com.talvotro.jms.TestBroker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class EmsConnectionTest
{
    @ClassRule
    public static TestBroker broker = new TestBroker();

    private JmsConnection connection;

    @Before
    public void open() throws Exception {
        connection = new EmsConnectionService().createConnection(broker.properties());
        connection.open();
    }

    @After
    public void close() {
        connection.close();
    }

    @Test
    public void sendsListsCountsAndPurgesAQueue() throws Exception {
        JmsDestination queue = new JmsDestination(DestinationType.QUEUE, "ems.queue");
        connection.sendMessage(connection.createTextMessage("one"), queue);
        connection.sendMessage(connection.createTextMessage("two"), queue);
        // contains instead of equals, because destinations from the other tests are on the same
        // broker.
        assertTrue(names(connection).contains("QUEUE ems.queue"));
        assertEquals(Integer.valueOf(2), connection.getMessageCount(queue));
        connection.purgeDestination(queue);
        assertEquals(Integer.valueOf(0), connection.getMessageCount(queue));
    }

    @Test
    public void listenerGetsTheMessageWithItsDestination() throws Exception {
        JmsDestination topic = new JmsDestination(DestinationType.TOPIC, "ems.listened");
        BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        // A topic delivers only to subscribers that already exist, so the listener has to be
        // registered before the send or the message is missed; poll gives null after 10 seconds
        // and fails the check.
        connection.addMessageListener(topic, (dest, message) -> received.add(dest.type + " " + dest.name));
        connection.sendMessage(connection.createTextMessage("hello"), topic);
        assertEquals("TOPIC ems.listened", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void createsAndDeletesQueuesAndTopics() throws Exception {
        // The queue and the topic use the same name, and each is deleted before the next type is
        // created, so the absence check sees only its own type.
        for ( DestinationType type : DestinationType.values() ) {
            JmsDestination dest = new JmsDestination(type, "ems.created");
            connection.createDestinationOnServer(dest);
            assertTrue(names(connection).contains(type + " ems.created"));
            connection.deleteDestinationOnServer(dest);
            assertFalse(names(connection).contains(type + " ems.created"));
        }
    }

    @Test
    public void countsAndPurgesDurableSubscriptionsAndTopics() throws Exception {
        // A plain ActiveMQ client with a client id registers the durable subscription durable and
        // then disconnects, so the broker keeps messages for it without an active consumer.
        Connection other = new ActiveMQConnectionFactory(broker.url()).createConnection();
        other.setClientID("other");
        Session session = other.createSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createDurableSubscriber(session.createTopic("ems.topic"), "durable").close();
        other.close();

        JmsDestination topic = new JmsDestination(DestinationType.TOPIC, "ems.topic");
        // Sent after the subscription exists, so the subscription holds exactly one message.
        connection.sendMessage(connection.createTextMessage("kept"), topic);
        List<JmsDurableSubscription<?>> subs = connection.getDurableSubscriptions("ems.topic");
        assertEquals(1, subs.size());
        assertEquals("ems.topic", subs.get(0).topic);
        assertEquals("durable", subs.get(0).name);
        assertEquals(1, connection.getMessageCount(subs.get(0)));
        connection.purgeSubscriberMessages(subs.get(0));
        assertEquals(0, connection.getMessageCount(subs.get(0)));

        // The test expects purging the topic to also empty the subscription's held messages, which
        // means this provider supports topic purging.
        connection.sendMessage(connection.createTextMessage("purged with the topic"), topic);
        connection.purgeDestination(topic);
        assertEquals(0, connection.getMessageCount(subs.get(0)));
    }

    @Test(expected = JmsBrowserException.class)
    public void countingAnUnknownQueueFails() throws Exception {
        // An unknown queue is expected to throw, not to report a count of 0.
        connection.getMessageCount(new JmsDestination(DestinationType.QUEUE, "ems.unknown"));
    }

    @Test
    public void openingWhereNothingListensFails() throws Exception {
        Map<String,String> properties = broker.properties();
        // Port 1 is set on a fresh copy of the properties; open is expected to throw
        // JmsBrowserException, and reaching fail means it did not.
        properties.put("Port", "1");
        try {
            new EmsConnectionService().createConnection(properties).open();
            fail();
        } catch (JmsBrowserException expected) {
        }
    }
}
