/*
 * Connects to a WebSphere MQ queue manager as a client using the Host, Port and Client Channel
 * properties, and answers administrative questions through PCF commands. The constructor sets host
 * and port on the inherited JMS factory. postOpen then opens a PCF agent, so opening fails if the
 * queue manager cannot be reached over that channel. Listing queues and topics, purging and
 * counting each open their own short-lived PCFMessageAgent with the same three settings and
 * disconnect it in a finally block, so no agent is shared between calls. Listing failures are
 * printed and leave the list as built so far, while purge and count failures surface as
 * JmsBrowserException.
 */
package com.talvotro.jms.webspheremq_7_5_0;

import static com.ibm.mq.constants.MQConstants.*;

import com.ibm.mq.MQException;
import com.ibm.mq.jms.MQConnection;
import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.mq.jms.MQSession;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.talvotro.jms.AbstractJmsConnection;
import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.JmsDestination;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WebSphereMqConnection extends
		AbstractJmsConnection<MQConnectionFactory, MQConnection, MQSession> {

	/**
	 * Kept from the properties so that each PCF call can open its own agent; the JMS factory
	 * receives only host and port.
	 */
	private String host;
	private String channel;
	private int port;

	@Override
	public JmsConnectionService getConnectionService() {
		return new WebSphereMqConnectionService();
	}

	public WebSphereMqConnection(Map<String, String> properties)
			throws JmsBrowserException {
		super(new MQConnectionFactory(), properties);

		this.host = properties.get("Host");
		// Integer.parseInt throws NumberFormatException if Port is missing or not numeric, so
		// construction stops before the factory is configured.
		this.port = Integer.parseInt(properties.get("Port"));
		this.channel = properties.get("Client Channel");

		factory.setHostName(host);

		try {
			// setPort can throw, so the error is wrapped in JmsBrowserException with the rejected
			// port in the message.
			factory.setPort(port);
		} catch (Exception e) {
			throw new JmsBrowserException(
					"error setting websphere mq port to " + port + ".", e);
		}
	}

	@Override
	public long getSupportedFeatures() {
		// Reports no supported features as a zero value.
		return 0L;
	}

	@Override
	protected void preOpen(Map<String, String> properties)
			throws JmsBrowserException {
	}

	@Override
	protected void postOpen(Map<String, String> properties)
			throws JmsBrowserException {
		try {
			// The agent is created only so that an MQException is raised here when the host, port
			// and channel do not lead to a reachable queue manager.
			new PCFMessageAgent(host, port, channel);
		} catch (MQException e) {
			throw new JmsBrowserException(
					"error getting websphere mq connection.", e);
		}
	}

	@Override
	protected void preClose() {
		factory = null;
	}

	/**
	 * Asks the queue manager for the names of all local queues, using the wildcard name filter,
	 * and turns each name into a QUEUE destination. Only the first PCF response is read. Names
	 * come back padded, hence the trim, so "ORDERS   " becomes "ORDERS".
	 */
	public List<JmsDestination> getQueues() {
		List<JmsDestination> list = new LinkedList<JmsDestination>();

		PCFMessageAgent agent = null;
		try {

			agent = new PCFMessageAgent(host, port, channel);

			// create the request message: inquire names of all local queues
			PCFMessage request = new PCFMessage(MQCMD_INQUIRE_Q_NAMES);
			request.addParameter(MQCA_Q_NAME, "*");
			// Restricts the inquiry to local queues, so alias, remote and model queues are left
			// out.
			request.addParameter(MQIA_Q_TYPE, MQQT_LOCAL);

			// send request message and get array of response messages
			PCFMessage[] responses = agent.send(request);

			// get queue names from first response message
			String[] names = (String[]) responses[0].getParameterValue(MQCACF_Q_NAMES);

			for (String name : names)
				list.add(new JmsDestination(JmsDestination.DestinationType.QUEUE, name.trim()));
		} catch (Exception mqe) {
			// Any failure, including an empty response array, is only printed, and the caller
			// still gets the list collected so far.
			System.err.println(mqe);
		} finally {
			if (agent != null) {
				try {
					// Disconnect errors are ignored so they do not replace the result or an
					// earlier exception.
					agent.disconnect();
				} catch (MQException e) {
				}
			}
		}
		return list;
	}

	/**
	 * Follows the same pattern as getQueues, but inquires topic object names with the wildcard and
	 * yields TOPIC destinations.
	 */
	public List<JmsDestination> getTopics() {
		List<JmsDestination> list = new LinkedList<JmsDestination>();

		PCFMessageAgent agent = null;

		try {
			agent = new PCFMessageAgent(host, port, channel);

			// create the request message: inquire names of all topics
			PCFMessage request = new PCFMessage(MQCMD_INQUIRE_TOPIC_NAMES);
			request.addParameter(MQCA_TOPIC_NAME, "*");

			// send request message and get array of response messages
			PCFMessage[] responses = agent.send(request);

			// get topic names from first response message
			String[] names = (String[]) responses[0].getParameterValue(MQCACF_TOPIC_NAMES);

			for (String name : names)
				list.add(new JmsDestination(JmsDestination.DestinationType.TOPIC, name.trim()));
		} catch (Exception mqe) {
			System.err.println(mqe);
		} finally {
			if (agent != null) {
				try {
					agent.disconnect();
				} catch (MQException e) {
				}
			}
		}

		return list;
	}

	/**
	 * Sends a clear-queue command for the named queue, which removes its messages in one
	 * administrative step instead of consuming them through JMS. Any failure, including the queue
	 * manager rejecting the command, is rethrown with the queue name.
	 */
	@Override
	protected void purgeQueue(String name) throws JmsBrowserException {
		PCFMessageAgent agent = null;
		try {

			agent = new PCFMessageAgent(host, port, channel);

			// create the request message: clear the queue
			PCFMessage request = new PCFMessage(MQCMD_CLEAR_Q);
			request.addParameter(MQCA_Q_NAME, name);

			// send request message
			agent.send(request);
		} catch (Exception mqe) {
			throw new JmsBrowserException("error purging queue " + name + ".",
					mqe);
		} finally {
			if (agent != null) {
				try {
					agent.disconnect();
				} catch (MQException e) {
				}
			}
		}
	}

	/**
	 * Reads the current-depth attribute of the named local queue from the first response instead
	 * of browsing, so the count costs one round trip whatever the queue size. A missing response
	 * or a value that is not an Integer ends as JmsBrowserException, and the agent is still
	 * disconnected after the return value is computed.
	 */
	@Override
	protected Integer getQueueMessageCount(String name)
			throws JmsBrowserException {
		PCFMessageAgent agent = null;
		try {

			agent = new PCFMessageAgent(host, port, channel);

			// create the request message: inquire the local queue
			PCFMessage request = new PCFMessage(MQCMD_INQUIRE_Q);
			request.addParameter(MQCA_Q_NAME, name);
			request.addParameter(MQIA_Q_TYPE, MQQT_LOCAL);

			// send request message and get array of response messages
			PCFMessage[] responses = agent.send(request);

			// current queue depth from first response message
			return (Integer) responses[0].getParameterValue(MQIA_CURRENT_Q_DEPTH);

		} catch (Exception mqe) {
			throw new JmsBrowserException("error counting messages in queue "
					+ name + ".", mqe);
		} finally {
			if (agent != null) {
				try {
					agent.disconnect();
				} catch (MQException e) {
				}
			}
		}
	}

}
