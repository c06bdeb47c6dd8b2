/*
 * Stand-in for Oracle WebLogic's JNDI client (wlthint3client.jar), which no registry serves: the
 * context for t3://host:port holds, under jms/ConnectionFactory, a connection factory for the
 * in-process ActiveMQ broker at tcp://host:port.
 */
package weblogic.jndi;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.jndi.ReadOnlyContext;

import weblogic.jms.client.JMSConnectionFactory;

public class WLInitialContextFactory implements InitialContextFactory
{
    public Context getInitialContext(Hashtable<?,?> environment) throws NamingException {
        String url = (String)environment.get(Context.PROVIDER_URL);
        Map<String,Object> bindings = new HashMap<String,Object>();
        bindings.put("jms/ConnectionFactory", new JMSConnectionFactory("tcp" + url.substring(url.indexOf(':'))));
        return new ReadOnlyContext(environment, bindings);
    }
}
