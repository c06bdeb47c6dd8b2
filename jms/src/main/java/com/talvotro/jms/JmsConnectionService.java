package com.talvotro.jms;

import java.util.List;
import java.util.Map;

/**
 * One per message server type; the host loads it and creates its connections.
 */
public interface JmsConnectionService
{
    JmsConnection createConnection(Map<String,String> properties) throws JmsBrowserException;

    /**
     * The libraries that the user has to supply for this os and arch.
     */
    List<LibraryDependency> getNotIncludedLibraryNames(String os, String arch);

    String getDisplayName();
}
