/*
 * Describes the WebLogic provider. createConnection builds a WeblogicConnection directly from the
 * property map, getNotIncludedLibraryNames returns the same three WebLogic client jars in a new
 * list whatever the os and arch, and getDisplayName supplies the label shown to users.
 */
package com.talvotro.jms.oracle_weblogic_10_3_0;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.LibraryDependency;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WeblogicConnectionService
implements JmsConnectionService
{
    public List<LibraryDependency> getNotIncludedLibraryNames(String os,String arch) {
        LinkedList<LibraryDependency> l = new LinkedList<LibraryDependency>();
        l.add(new LibraryDependency("wljmsclient.jar"));
        l.add(new LibraryDependency("wljmxclient.jar"));
        l.add(new LibraryDependency("wlthint3client.jar"));
        return l; 
    }

    public JmsConnection createConnection(Map<String,String> properties) throws JmsBrowserException {
        return new WeblogicConnection(properties);
    }

    public String getDisplayName() {
        return "Oracle Weblogic JMS (v10)";
    }

}
