/*
 * A JUnit rule that starts the in-process ActiveMQ broker before the tests and stops it after
 * them. Asking for port 0 lets the broker choose a free port, and the port actually bound is read
 * back from its first transport connector. url gives the tcp address for plain ActiveMQ clients,
 * and properties gives the map a provider connection expects. When used as a @ClassRule, all tests
 * of a class share one broker and its destinations.
 */
package com.talvotro.jms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.talvotro.stubs.InProcessBroker;

import org.junit.rules.ExternalResource;

/**
 * The in-process ActiveMQ broker that the stand-in clients work on, on a free localhost port.
 */
public class TestBroker extends ExternalResource
{
    private org.apache.activemq.broker.BrokerService broker;
    private int port;

    @Override
    protected void before() throws Exception {
        broker = InProcessBroker.start(0);
        // The broker was started with port 0, so the real port is known only from the connector's
        // connect URI after startup.
        port = broker.getTransportConnectors().get(0).getConnectUri().getPort();
    }

    @Override
    protected void after() {
        try {
            broker.stop();
        } catch (Exception e) {
            // ExternalResource.after cannot throw checked exceptions, so a failed stop is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "tcp://localhost:" + port;
    }

    /**
     * A new mutable map on every call lets a test replace one entry, such as Port, without
     * changing what other tests get.
     */
    public Map<String,String> properties() {
        Map<String,String> properties = new HashMap<String,String>();
        properties.put("Host", "localhost");
        properties.put("Port", String.valueOf(port));
        properties.put("ConnectionFactory", "jms/ConnectionFactory");
        properties.put("Username", "browser");
        properties.put("Password", "secret");
        return properties;
    }

    /**
     * The destinations of the connection as "TYPE name".
     */
    public static List<String> names(JmsConnection connection) throws JmsBrowserException {
        return connection.getDestinations().stream().map(d -> d.type + " " + d.name).collect(Collectors.toList());
    }
}
