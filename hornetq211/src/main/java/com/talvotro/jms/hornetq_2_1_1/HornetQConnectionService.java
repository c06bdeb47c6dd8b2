/*
 * Implements JmsConnectionService for HornetQ by building a HornetQConnection from a property map
 * and reporting a fixed display name.
 */
package com.talvotro.jms.hornetq_2_1_1;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.LibraryDependency;

import java.util.List;
import java.util.Map;

public class HornetQConnectionService implements JmsConnectionService {

	public JmsConnection createConnection(Map<String, String> properties)
					throws JmsBrowserException {
		// Each call makes a new connection and passes the map straight through, so any
		// JmsBrowserException the constructor throws reaches the caller.
		return new HornetQConnection(properties);
	}

	public String getDisplayName() {
		return "HornetQ (v2.1)";
	}

	public List<LibraryDependency> getNotIncludedLibraryNames(String os, String arch) {
		// Ignores os and arch and gives null for every platform.
		return null;
	}
}
