/*
 * Starts one HornetQ server for the whole class on a free localhost port, with the queue hq.queue
 * and the topic hq.topic, and drives it through HornetQConnectionService. One test lists, counts,
 * purges and listens on a single connection, in an order that keeps the listener from taking
 * messages that the counts depend on. The other test expects open to fail on a port where no
 * server listens. Server state is shared by both tests.
 */
package com.talvotro.jms.hornetq_2_1_1;

import static org.junit.Assert.*;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;
import com.talvotro.jms.JmsDestination;
import com.talvotro.jms.JmsDestination.DestinationType;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.core.config.Configuration;
import org.hornetq.core.config.impl.ConfigurationImpl;
import org.hornetq.core.remoting.impl.netty.NettyAcceptorFactory;
import org.hornetq.core.server.HornetQServers;
import org.hornetq.jms.server.impl.JMSServerManagerImpl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Against an embedded HornetQ 2.1.1 server on a free localhost port, with a queue and a topic.
 */
public class HornetQConnectionTest
{
    private static JMSServerManagerImpl server;
    private static String port;

    @BeforeClass
    public static void startServer() throws Exception {
        // freePort closes its probe socket before returning, so the port is free when the acceptor
        // binds it just after.
        port = String.valueOf(freePort());
        Configuration configuration = new ConfigurationImpl();
        configuration.setPersistenceEnabled(false);
        configuration.setSecurityEnabled(false);
        // The acceptor uses the same port string that the tests later pass as the Port property.
        configuration.getAcceptorConfigurations().add(new TransportConfiguration(NettyAcceptorFactory.class.getName(),
                Map.<String,Object>of("host", "localhost", "port", port)));
        server = new JMSServerManagerImpl(HornetQServers.newHornetQServer(configuration));
        server.start();
        server.createQueue(false, "hq.queue", null, false);
        server.createTopic(false, "hq.topic");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void listsCountsListensAndPurges() throws Exception {
        // No Username or Password is given, so open passes null for both; this works because
        // security is disabled on this server.
        JmsConnection connection = new HornetQConnectionService().createConnection(Map.of("Host", "localhost", "Port", port));
        connection.open();
        try {
            List<String> names = connection.getDestinations().stream().map(d -> d.type + " " + d.name).collect(Collectors.toList());
            // An exact comparison holds because the server has only these two destinations and
            // getDestinations lists queues before topics.
            assertEquals(List.of("QUEUE hq.queue", "TOPIC hq.topic"), names);

            JmsDestination queue = new JmsDestination(DestinationType.QUEUE, "hq.queue");
            connection.sendMessage(connection.createTextMessage("one"), queue);
            connection.sendMessage(connection.createTextMessage("two"), queue);
            // Two sends give a count of 2; purging receives both and then waits out its timeout,
            // so the count returns to 0.
            assertEquals(Integer.valueOf(2), connection.getMessageCount(queue));
            connection.purgeDestination(queue);
            assertEquals(Integer.valueOf(0), connection.getMessageCount(queue));

            BlockingQueue<String> received = new LinkedBlockingQueue<String>();
            // The listener is added last because its consumer stays open until close and would
            // take messages that the count checks above depend on.
            connection.addMessageListener(queue, (dest, message) -> received.add(dest.type + " " + dest.name));
            connection.sendMessage(connection.createTextMessage("three"), queue);
            // poll returns null after 10 seconds without delivery, so a missing message fails the
            // assertion instead of hanging the test.
            assertEquals("QUEUE hq.queue", received.poll(10, TimeUnit.SECONDS));
        } finally {
            connection.close();
        }
    }

    @Test(expected = JmsBrowserException.class)
    public void openingWhereNothingListensFails() throws Exception {
        // The port comes from a probe socket that was just closed, so nothing listens there; the
        // base open wraps the JMSException in JmsBrowserException.
        new HornetQConnectionService().createConnection(Map.of("Host", "localhost", "Port", String.valueOf(freePort()))).open();
    }
}
