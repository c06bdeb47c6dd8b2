/*
 * Describes the WebSphere SIB provider: its display name, connection creation through
 * WebSphereSibFactory, and three thin-client jars that must be supplied separately.
 */
package com.talvotro.jms.webspheresib_7_0_0;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.LibraryDependency;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WebSphereSibConnectionService implements JmsConnectionService {

	public JmsConnection createConnection(Map<String, String> properties)
			throws JmsBrowserException {
		return new WebSphereSibFactory(properties).create();
	}

	/**
	 * Returns the same three jars whatever os and arch are, because no native libraries are
	 * listed.
	 */
	public List<LibraryDependency> getNotIncludedLibraryNames(String os,
			String arch) {
		LinkedList<LibraryDependency> libraries = new LinkedList<LibraryDependency>();

		libraries.add(new LibraryDependency("com.ibm.ws.orb_7.0.0.jar"));
		libraries.add(new LibraryDependency("com.ibm.ws.ejb.thinclient_7.0.0.jar"));
		libraries.add(new LibraryDependency("com.ibm.ws.sib.client.thin.jms_7.0.0.jar"));

		return libraries;
	}

	public String getDisplayName() {
		return "IBM Websphere SIB (v7)";
	}

}
