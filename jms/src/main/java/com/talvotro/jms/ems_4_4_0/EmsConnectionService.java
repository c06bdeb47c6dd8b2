/*
 * Describes the TIBCO EMS provider. It hands the caller's property map straight to
 * EmsConnection.createInstance, names two client jars the provider needs but does not bundle, and
 * supplies the label shown to users.
 */
package com.talvotro.jms.ems_4_4_0;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.JmsConnection;
import com.talvotro.jms.JmsConnectionService;
import com.talvotro.jms.LibraryDependency;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EmsConnectionService
implements JmsConnectionService
{
    public JmsConnection createConnection(Map<String,String> properties) throws JmsBrowserException {
        return EmsConnection.createInstance(properties);
    }

    /**
     * The os and arch arguments are ignored, so every platform gets the same two jars, and each
     * call builds a new list.
     */
    public List<LibraryDependency> getNotIncludedLibraryNames(String os,String arch) {
        LinkedList<LibraryDependency> l = new LinkedList<LibraryDependency>();
        l.add(new LibraryDependency("tibjms.jar"));
        l.add(new LibraryDependency("tibjmsadmin.jar"));

        return l;
    }

    public String getDisplayName() {
        return "TIBCO EMS (v4,v5,v6)";
    }

}
