/*
 * Runs WebSphereSibConnectionService against the TestBroker class rule, opening a fresh connection
 * from the broker's properties before each test and closing it after. The first test sends to a
 * queue, creates a topic, lists, counts and purges, then listens on the queue. The others check
 * that deleting a destination is refused with a fixed message, and that counting an unknown queue
 * or opening through a factory name bound to nothing throws JmsBrowserException.
 */
package com.talvotro.jms.webspheresib_7_0_0;

import static com.talvotro.jms.TestBroker.names;
import static org.junit.Assert.*;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;
import com.talvotro.jms.JmsDestination;
import com.talvotro.jms.JmsDestination.DestinationType;
import com.talvotro.jms.TestBroker;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class WebSphereSibConnectionTest
{
    @ClassRule
    public static TestBroker broker = new TestBroker();

    private JmsConnection connection;

    @Before
    public void open() throws Exception {
        connection = new WebSphereSibConnectionService().createConnection(broker.properties());
        connection.open();
    }

    @After
    public void close() {
        connection.close();
    }

    @Test
    public void sendsListsCountsListensAndPurges() throws Exception {
        JmsDestination queue = new JmsDestination(DestinationType.QUEUE, "sib.queue");
        connection.sendMessage(connection.createTextMessage("one"), queue);
        connection.sendMessage(connection.createTextMessage("two"), queue);
        connection.createDestinationOnServer(new JmsDestination(DestinationType.TOPIC, "sib.topic"));
        // containsAll lets the broker hold other destinations besides these two.
        assertTrue(names(connection).containsAll(java.util.List.of("QUEUE sib.queue", "TOPIC sib.topic")));
        // Two sends went to the queue, so the count is 2 before the purge and 0 after it.
        assertEquals(Integer.valueOf(2), connection.getMessageCount(queue));
        connection.purgeDestination(queue);
        assertEquals(Integer.valueOf(0), connection.getMessageCount(queue));

        BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        connection.addMessageListener(queue, (dest, message) -> received.add(dest.type + " " + dest.name));
        connection.sendMessage(connection.createTextMessage("three"), queue);
        // The listener records the destination it was called for, so seeing "QUEUE sib.queue"
        // within 10 seconds shows the third message reached it through addMessageListener; a
        // timeout gives null and fails the assert.
        assertEquals("QUEUE sib.queue", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void plainJmsCannotDeleteDestinations() {
        try {
            connection.deleteDestinationOnServer(new JmsDestination(DestinationType.QUEUE, "sib.queue"));
            fail();
        } catch (JmsBrowserException expected) {
            assertEquals("IBM Websphere SIB (v7) does not support deleting queues.", expected.getMessage());
        }
    }

    @Test(expected = JmsBrowserException.class)
    public void countingAnUnknownQueueFails() throws Exception {
        connection.getMessageCount(new JmsDestination(DestinationType.QUEUE, "sib.unknown"));
    }

    @Test(expected = JmsBrowserException.class)
    public void anUnboundFactoryFailsToOpen() throws Exception {
        Map<String,String> properties = broker.properties();
        // properties() must return a map that allows put, or this line throws before open is
        // reached and the expected JmsBrowserException never comes.
        properties.put("ConnectionFactory", "jms/Unbound");
        new WebSphereSibConnectionService().createConnection(properties).open();
    }
}
