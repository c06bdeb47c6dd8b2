/*
 * Stand-in for TIBCO EMS's admin API (tibjmsadmin.jar): a queue with its pending messages.
 */
package com.tibco.tibjms.admin;

public class QueueInfo extends DestinationInfo
{
    public QueueInfo(String name) {
        this(name, 0);
    }

    QueueInfo(String name, long pendingMessageCount) {
        super(name, pendingMessageCount);
    }
}
