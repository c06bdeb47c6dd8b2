/*
 * Runs WeblogicConnectionService connections against the shared broker, with a connection for each
 * test and the ConnectionFactory property from TestBroker. It checks that a message sent to a
 * plain queue name reaches a listener that reports that same name, that a created topic and a
 * sent-to queue are listed and the queue counted and purged, how a WebLogic destination object is
 * translated, and that open fails for an unbound factory name or a non-numeric port.
 */
package com.talvotro.jms.oracle_weblogic_10_3_0;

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

import weblogic.jms.common.DestinationImpl;

public class WeblogicConnectionTest
{
    @ClassRule
    public static TestBroker broker = new TestBroker();

    private JmsConnection connection;

    @Before
    public void open() throws Exception {
        connection = new WeblogicConnectionService().createConnection(broker.properties());
        connection.open();
    }

    @After
    public void close() {
        connection.close();
    }

    @Test
    public void prefixedNamesReachThePlainQueue() throws Exception {
        JmsDestination queue = new JmsDestination(DestinationType.QUEUE, "wl.queue");
        BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        connection.addMessageListener(queue, (dest, message) -> received.add(dest.type + " " + dest.name));
        connection.sendMessage(connection.createTextMessage("hello"), queue);
        // The listener is expected to report the plain name wl.queue, the same name that was used
        // to send.
        assertEquals("QUEUE wl.queue", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void listsCountsAndPurgesAQueue() throws Exception {
        JmsDestination queue = new JmsDestination(DestinationType.QUEUE, "wl.counted");
        // The topic has to be created explicitly for the listing, while the queue comes into being
        // through the send.
        connection.createDestinationOnServer(new JmsDestination(DestinationType.TOPIC, "wl.topic"));
        connection.sendMessage(connection.createTextMessage("one"), queue);
        // containsAll, because destinations from the other tests are on the same broker.
        assertTrue(names(connection).containsAll(java.util.List.of("QUEUE wl.counted", "TOPIC wl.topic")));
        assertEquals(Integer.valueOf(1), connection.getMessageCount(queue));
        connection.purgeDestination(queue);
        assertEquals(Integer.valueOf(0), connection.getMessageCount(queue));
    }

    @Test
    public void translatesAWeblogicDestination() {
        // The test expects type QUEUE and the name './wl.queue' exactly as this destination object
        // carries it.
        JmsDestination dest = connection.translateDestination(new DestinationImpl("wl.queue", true));
        assertEquals(DestinationType.QUEUE, dest.type);
        assertEquals("./wl.queue", dest.name);
    }

    @Test
    public void anUnboundFactoryOrAPortThatIsNoNumberFailsToOpen() throws Exception {
        // Each pair replaces one property in a fresh map, so every case fails for one reason only;
        // fail names the property that still let open succeed.
        for ( String[] property : new String[][] { { "ConnectionFactory", "jms/Unbound" }, { "Port", "t3" } } ) {
            Map<String,String> properties = broker.properties();
            properties.put(property[0], property[1]);
            try {
                new WeblogicConnectionService().createConnection(properties).open();
                fail(property[0]);
            } catch (JmsBrowserException expected) {
            }
        }
    }
}
