/*
 * Stand-in for TIBCO EMS's admin API (tibjmsadmin.jar): a topic with its pending messages.
 */
package com.tibco.tibjms.admin;

public class TopicInfo extends DestinationInfo
{
    public TopicInfo(String name) {
        this(name, 0);
    }

    TopicInfo(String name, long pendingMessageCount) {
        super(name, pendingMessageCount);
    }
}
