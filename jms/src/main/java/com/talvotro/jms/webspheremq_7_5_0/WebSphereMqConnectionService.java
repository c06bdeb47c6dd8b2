/*
 * Describes the WebSphere MQ provider to the rest of the program: its display name, connection
 * creation through WebSphereFactory, and the client libraries that must be supplied separately.
 */
package com.talvotro.jms.webspheremq_7_5_0;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.LibraryDependency;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WebSphereMqConnectionService implements JmsConnectionService {

	public JmsConnection createConnection(Map<String, String> properties)
			throws JmsBrowserException {
		return new WebSphereFactory(properties).create();
	}

	/**
	 * Always returns the ten jars. On Windows it adds the two native DLLs from the matching
	 * folder, win32 for x86 and win64 for amd64. Any other os or arch value, for example Linux on
	 * amd64, gets only the jars.
	 */
	public List<LibraryDependency> getNotIncludedLibraryNames(String os,
			String arch) {
		LinkedList<LibraryDependency> libraries = new LinkedList<LibraryDependency>();

		libraries.add(new LibraryDependency("com.ibm.mq.commonservices.jar"));
		libraries.add(new LibraryDependency("com.ibm.mq.headers.jar"));
		libraries.add(new LibraryDependency("com.ibm.mq.jar"));
		libraries.add(new LibraryDependency("com.ibm.mq.jmqi.jar"));
		libraries.add(new LibraryDependency("com.ibm.mq.pcf.jar"));
		libraries.add(new LibraryDependency("com.ibm.mqjms.jar"));
		libraries.add(new LibraryDependency("connector.jar"));
		libraries.add(new LibraryDependency("dhbcore.jar"));
		libraries.add(new LibraryDependency("fscontext.jar"));
		libraries.add(new LibraryDependency("providerutil.jar"));

		// os and arch must not be null, because startsWith and equals are called on them.
		if (os.startsWith("Windows")) {
			if (arch.equals("x86")) {
				libraries.add(new LibraryDependency("mqjbnd.dll", "win32"));
				libraries.add(new LibraryDependency("mqjexitstub02.dll", "win32"));
			}
			if (arch.equals("amd64")) {
				libraries.add(new LibraryDependency("mqjbnd.dll", "win64"));
				libraries
						.add(new LibraryDependency("mqjexitstub02.dll", "win64"));
			}
		}

		return libraries;
	}

	public String getDisplayName() {
		return "IBM Websphere MQ (v7)";
	}

}
