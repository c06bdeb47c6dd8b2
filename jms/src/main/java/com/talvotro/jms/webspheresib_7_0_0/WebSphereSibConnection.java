/*
 * Connects to a WebSphere service integration bus through JNDI over IIOP instead of building a
 * factory directly. preOpen creates an InitialContext from Host and Port and looks up the
 * connection factory named by the ConnectionFactory property. That context is shared state.
 * Listing queues and topics scans its root bindings by class name, and counting looks the queue up
 * there and browses it with the inherited session. preClose closes the context, so these methods
 * depend on being called between open and close.
 */
package com.talvotro.jms.webspheresib_7_0_0;

import com.ibm.websphere.sib.api.jms.JmsConnectionFactory;
import com.ibm.ws.sib.api.jms.JmsSession;
import com.talvotro.jms.AbstractJmsConnection;
import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.JmsDestination;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class WebSphereSibConnection
		extends
		AbstractJmsConnection<JmsConnectionFactory, Connection, JmsSession> {

	private InitialContext context;

	@Override
	public JmsConnectionService getConnectionService() {
		return new WebSphereSibConnectionService();
	}

	public WebSphereSibConnection(Map<String, String> properties)
			throws JmsBrowserException {
		// No factory exists yet; preOpen sets it from the JNDI lookup.
		super(null, properties);
	}

	@Override
	public long getSupportedFeatures() {
		return 0L;
	}

	@Override
	protected void preOpen(Map<String, String> properties)
			throws JmsBrowserException {
		try {
			String url = "iiop://" + properties.get("Host") + ":"
					+ properties.get("Port");
			Properties connProps = new Properties();
			connProps.put("java.naming.factory.initial",
					"com.ibm.websphere.naming.WsnInitialContextFactory");
			connProps.put("com.ibm.CORBA.ORBInit",
					"com.ibm.ws.sib.client.ORB");
			connProps.put("java.naming.factory.url.pkgs",
					"com.ibm.websphere.naming:org.jnp.interfaces");
			connProps.put("java.naming.provider.url", url);

			context = new InitialContext(connProps);
			factory = (JmsConnectionFactory) context.lookup(properties
					.get("ConnectionFactory"));
		} catch (NamingException e) {
			throw new JmsBrowserException("", e);
		}
	}

	@Override
	protected void postOpen(Map<String, String> properties)
			throws JmsBrowserException {
	}

	@Override
	protected void preClose() {
		factory = null;
		// Close errors are ignored, and the context is closed only if preOpen got far enough to
		// create it.
		try {
			if (context != null)
				context.close();
		} catch (NamingException e) {
		}
	}

	/**
	 * Lists only the root of the JNDI namespace, so queues bound in subcontexts are not found. A
	 * binding counts as a queue only when its class name exactly matches the SIB queue
	 * implementation. Errors are printed, and the list gathered so far is returned.
	 */
	protected List<JmsDestination> getQueues() {
		List<JmsDestination> queues = new LinkedList<JmsDestination>();
		try {
			NamingEnumeration<NameClassPair> list = context.list("");
			while (list.hasMoreElements()) {
				NameClassPair nameClassPair = list.nextElement();
				if (nameClassPair.getClassName().equals(
						"com.ibm.ws.sib.api.jms.impl.JmsQueueImpl")) {
					queues.add(new JmsDestination(JmsDestination.DestinationType.QUEUE, nameClassPair
							.getName()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return queues;
	}

	/**
	 * Runs the same root scan as getQueues but matches the SIB topic implementation class, and a
	 * NameNotFoundException is dropped silently.
	 */
	protected List<JmsDestination> getTopics() {
		List<JmsDestination> topics = new ArrayList<JmsDestination>();
		try {
			NamingEnumeration<NameClassPair> list = context.list("");
			while (list.hasMoreElements()) {
				NameClassPair nameClassPair = list.nextElement();
				if (nameClassPair.getClassName().equals(
						"com.ibm.ws.sib.api.jms.impl.JmsTopicImpl")) {
					topics.add(new JmsDestination(JmsDestination.DestinationType.TOPIC, nameClassPair
							.getName()));
				}
			}
		} catch (NameNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topics;
	}

	/**
	 * Counts by browsing: every message is enumerated once without being consumed, so the cost
	 * grows with queue depth. An open session is required for createBrowser.
	 */
	@Override
	protected Integer getQueueMessageCount(String name)
			throws JmsBrowserException {
		try {
			Queue queue = (Queue) context.lookup(name);
			QueueBrowser qb = session.createBrowser(queue);
			try {
				Enumeration<?> en = qb.getEnumeration();
				int i = 0;
				while (en.hasMoreElements()) {
					en.nextElement();
					i++;
				}
				return i;
			} finally {
				// Closes the browser even if enumeration fails, and that failure then becomes a
				// JmsBrowserException.
				qb.close();
			}
		} catch (Exception e) {
			throw new JmsBrowserException("error counting messages in queue "
					+ name + ".", e);
		}
	}

}
