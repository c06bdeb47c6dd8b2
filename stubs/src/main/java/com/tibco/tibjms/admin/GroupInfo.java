/*
 * Stand-in for TIBCO EMS's admin API (tibjmsadmin.jar): a group of the server.
 */
package com.tibco.tibjms.admin;

public class GroupInfo
{
    private final String name;

    GroupInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
