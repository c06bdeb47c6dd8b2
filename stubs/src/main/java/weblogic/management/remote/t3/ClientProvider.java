/*
 * Stand-in for Oracle WebLogic's JMX client (wljmxclient.jar), which no registry serves: the
 * connector for t3://host:port answers getAttribute for the runtime MBeans of the in-process
 * ActiveMQ broker that listens on that port, as one JMS server holding all its queues and topics.
 * Any other MBean call is unsupported.
 */
package weblogic.management.remote.t3;

import com.talvotro.stubs.InProcessBroker;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQDestination;

public class ClientProvider implements JMXConnectorProvider
{
    public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String,?> environment) throws IOException {
        BrokerService broker = InProcessBroker.at("t3://" + serviceURL.getHost() + ":" + serviceURL.getPort());
        return (JMXConnector)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { JMXConnector.class, MBeanServerConnection.class },
                (proxy, method, args) -> {
                    switch ( method.getName() ) {
                    // connect and close do nothing here, unlike a real JMX connector, which opens
                    // and closes a link to the remote server. getMBeanServerConnection returns
                    // this same proxy.
                    case "connect":
                    case "close":
                        return null;
                    case "getMBeanServerConnection":
                        return proxy;
                    case "getAttribute":
                        return getAttribute(broker, (ObjectName)args[0], (String)args[1]);
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static Object getAttribute(BrokerService broker, ObjectName name, String attribute) throws Exception {
        // The answer depends only on the attribute asked for; the MBean name is ignored except by
        // DestinationType, Name and MessagesCurrentCount. Those three read the key properties that
        // the Destinations case wrote into each name.
        switch ( attribute ) {
        case "ServerRuntime":
            return new ObjectName("com.bea:Type=ServerRuntime");
        case "JMSRuntime":
            return new ObjectName("com.bea:Type=JMSRuntime");
        case "JMSServers":
            return new ObjectName[] { new ObjectName("com.bea:Type=JMSServerRuntime") };
        case "Destinations":
            List<ObjectName> result = new ArrayList<ObjectName>();
            for ( ActiveMQDestination d : InProcessBroker.destinations(broker).keySet() )
                result.add(new ObjectName("com.bea:Type=JMSDestinationRuntime,DestinationType=" + (d.isQueue() ? "Queue" : "Topic")
                        + ",Name=" + ObjectName.quote(d.getPhysicalName())));
            return result.toArray(new ObjectName[0]);
        case "DestinationType":
            return name.getKeyProperty(attribute);
        case "Name":
            return ObjectName.unquote(name.getKeyProperty(attribute));
        case "MessagesCurrentCount":
            String destinationName = ObjectName.unquote(name.getKeyProperty("Name"));
            for ( Map.Entry<ActiveMQDestination, Destination> e : InProcessBroker.destinations(broker).entrySet() )
                if ( e.getKey().getPhysicalName().equals(destinationName)
                        && e.getKey().isQueue() == "Queue".equals(name.getKeyProperty("DestinationType")) )
                    return InProcessBroker.pendingCount(e.getValue());
            throw new AttributeNotFoundException(name + " is gone");
        default:
            throw new AttributeNotFoundException(attribute);
        }
    }
}
