/*
 * Stand-in for TIBCO EMS's admin API (tibjmsadmin.jar): a durable subscription with its pending
 * messages.
 */
package com.tibco.tibjms.admin;

public class DurableInfo
{
    private final long pendingMessageCount;

    DurableInfo(long pendingMessageCount) {
        this.pendingMessageCount = pendingMessageCount;
    }

    public long getPendingMessageCount() {
        return pendingMessageCount;
    }
}
