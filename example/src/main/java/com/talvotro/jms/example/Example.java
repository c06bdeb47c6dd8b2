/*
 * Runs one provider end to end for a host program: it creates the JmsConnectionService named by
 * the first argument through its no-argument constructor, collects the remaining Key=Value
 * arguments, picks a free local port and starts a matching server there. It then prints the
 * service's display name and the libraries it needs, opens a connection, sends one text message to
 * the queue example, and prints every destination with its message count. The connection is closed
 * before the server, and the server is stopped even when a browser call fails.
 */
package com.talvotro.jms.example;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.JmsDestination;
import com.talvotro.jms.LibraryDependency;
import com.talvotro.jms.hornetq_2_1_1.HornetQConnectionService;
import com.talvotro.jms.webspheremq_7_5_0.WebSphereMqConnectionService;
import com.talvotro.stubs.InProcessBroker;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.core.config.Configuration;
import org.hornetq.core.config.impl.ConfigurationImpl;
import org.hornetq.core.remoting.impl.netty.NettyAcceptorFactory;
import org.hornetq.core.server.HornetQServers;
import org.hornetq.jms.server.impl.JMSServerManagerImpl;

/**
 * Does the host program's part for one provider, as README tells. Arguments: the
 * JmsConnectionService class name, then Key=Value connection properties; Host and Port point at
 * what it starts.
 */
public class Example
{
    public static void main(String[] args) throws Exception {
        JmsConnectionService service = (JmsConnectionService)Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Map<String,String> properties = new HashMap<String,String>();
        for ( int i = 1; i < args.length; i++ )
            properties.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        // Binding port 0 lets the system pick a free port, and the socket is closed at once so the
        // server can bind that port. Port and Host are put after the arguments, so they replace
        // any values given there.
        try (ServerSocket socket = new ServerSocket(0)) {
            properties.put("Port", String.valueOf(socket.getLocalPort()));
        }
        properties.put("Host", "localhost");

        // The server has to run before the connection opens; one AutoCloseable covers stopping all
        // three kinds that start returns.
        AutoCloseable server = start(service, properties.get("Port"));
        try {
            System.out.println(service.getDisplayName());
            List<LibraryDependency> libraries = service.getNotIncludedLibraryNames(System.getProperty("os.name"), System.getProperty("os.arch"));
            System.out.println("Libraries to supply:");
            // The service may return null instead of a list, and then nothing follows the heading.
            // A native library also shows its platform, as in '  name (win64)'.
            if ( libraries != null )
                for ( LibraryDependency library : libraries )
                    System.out.println("  " + library.name + (library.platform == null ? "" : " (" + library.platform + ")"));

            JmsConnection connection = service.createConnection(properties);
            connection.open();
            try {
                // The queue example is the one created on the HornetQ server below. In the
                // listing, a connection built on AbstractJmsConnection prints null as the count of
                // a topic.
                connection.sendMessage(connection.createTextMessage("Hello"), new JmsDestination(JmsDestination.DestinationType.QUEUE, "example"));
                for ( JmsDestination dest : connection.getDestinations() )
                    System.out.println(dest.type + " " + dest.name + ": " + connection.getMessageCount(dest));
            } finally {
                connection.close();
            }
        } catch ( JmsBrowserException e ) {
            // Only JmsBrowserException is reported here; any other exception still stops the
            // server in the finally block and then leaves main.
            System.out.println("Failed: " + e.getMessage());
        } finally {
            server.close();
        }
    }

    /**
     * An embedded HornetQ server with the queue for HornetQ, nothing for WebSphere MQ, whose queue
     * manager cannot run here, and the in-process ActiveMQ broker of the stand-ins for the others.
     */
    private static AutoCloseable start(JmsConnectionService service, String port) throws Exception {
        // Persistence and security are off, so nothing is stored and no credentials are checked;
        // the Netty acceptor listens on localhost at the chosen port.
        if ( service instanceof HornetQConnectionService ) {
            Configuration configuration = new ConfigurationImpl();
            configuration.setPersistenceEnabled(false);
            configuration.setSecurityEnabled(false);
            configuration.getAcceptorConfigurations().add(new TransportConfiguration(NettyAcceptorFactory.class.getName(),
                    Map.<String,Object>of("host", "localhost", "port", port)));
            JMSServerManagerImpl server = new JMSServerManagerImpl(HornetQServers.newHornetQServer(configuration));
            server.start();
            // The queue that main sends to is created only after the server has started.
            server.createQueue(false, "example", null, false);
            return server::stop;
        }
        if ( service instanceof WebSphereMqConnectionService )
            return () -> {};
        // Every other service gets the in-process broker on the same port, and the broker's stop
        // becomes the close action.
        return InProcessBroker.start(Integer.parseInt(port))::stop;
    }
}
