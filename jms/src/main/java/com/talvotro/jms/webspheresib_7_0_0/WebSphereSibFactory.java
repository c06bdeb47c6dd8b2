/*
 * Holds a connection-property map and builds a new WebSphere SIB connection from it on every call
 * to create.
 */
package com.talvotro.jms.webspheresib_7_0_0;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;

import java.util.Map;

public class WebSphereSibFactory {

	private Map<String, String> properties;

	public WebSphereSibFactory(Map<String, String> properties) {
		this.properties = properties;
	}

	public JmsConnection create() throws JmsBrowserException {
		return new WebSphereSibConnection(properties);
	}

}
