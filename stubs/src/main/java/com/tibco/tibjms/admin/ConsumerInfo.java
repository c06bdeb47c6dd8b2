/*
 * Stand-in for TIBCO EMS's admin API (tibjmsadmin.jar): a consumer of a destination.
 */
package com.tibco.tibjms.admin;

public class ConsumerInfo
{
    private final String destinationName;
    private final String durableName;
    private final long connectionID;

    ConsumerInfo(String destinationName, String durableName, long connectionID) {
        this.destinationName = destinationName;
        this.durableName = durableName;
        this.connectionID = connectionID;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getDurableName() {
        return durableName;
    }

    public long getConnectionID() {
        return connectionID;
    }
}
