/*
 * Stand-in for TIBCO EMS's admin API (tibjmsadmin.jar): a destination with its pending messages.
 */
package com.tibco.tibjms.admin;

public abstract class DestinationInfo
{
    private final String name;
    private final long pendingMessageCount;

    protected DestinationInfo(String name, long pendingMessageCount) {
        this.name = name;
        this.pendingMessageCount = pendingMessageCount;
    }

    public String getName() {
        return name;
    }

    public long getPendingMessageCount() {
        return pendingMessageCount;
    }
}
