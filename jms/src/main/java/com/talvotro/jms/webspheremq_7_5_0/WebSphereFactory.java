/*
 * Holds a connection-property map and builds a new WebSphere MQ connection from it on every call
 * to create.
 */
package com.talvotro.jms.webspheremq_7_5_0;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;

import java.util.Map;

public class WebSphereFactory {

	private Map<String, String> properties;

	public WebSphereFactory(Map<String, String> properties) {
		this.properties = properties;
	}

	public JmsConnection create() throws JmsBrowserException {
		return new WebSphereMqConnection(properties);
	}

}
