/*
 * Stand-in support, not a vendor class: starts and finds the in-process ActiveMQ broker that the
 * stand-ins for the TIBCO EMS, Oracle WebLogic and IBM WebSphere SIB clients work on, and lists its
 * destinations.
 */
package com.talvotro.stubs;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQDestination;

public final class InProcessBroker
{
    /**
     * A broker without persistence, JMX or advisories, listening on localhost at port (0: a free
     * one).
     */
    public static BrokerService start(int port) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setAdvisorySupport(false);
        broker.addConnector("tcp://localhost:" + port);
        broker.start();
        return broker;
    }

    /**
     * The broker of this JVM that listens on the port of url (scheme://host:port).
     */
    public static BrokerService at(String url) throws IOException {
        int port = URI.create(url).getPort();
        try {
            for ( BrokerService broker : BrokerRegistry.getInstance().getBrokers().values() )
                for ( TransportConnector connector : broker.getTransportConnectors() )
                    if ( connector.getConnectUri().getPort() == port )
                        return broker;
        } catch ( Exception e ) {
            throw new IOException(e);
        }
        throw new IOException("no broker listens at " + url);
    }

    /**
     * The broker's queues and topics, temporary ones left out.
     */
    public static Map<ActiveMQDestination, Destination> destinations(BrokerService broker) {
        Map<ActiveMQDestination, Destination> result = new LinkedHashMap<ActiveMQDestination, Destination>();
        for ( Map.Entry<ActiveMQDestination, Destination> e : broker.getRegionBroker().getDestinationMap().entrySet() )
            if ( !e.getKey().isTemporary() )
                result.put(e.getKey(), e.getValue());
        return result;
    }

    public static long pendingCount(Destination destination) {
        return destination.getDestinationStatistics().getMessages().getCount();
    }
}
