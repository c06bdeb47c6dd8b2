/*
 * Stand-in for TIBCO EMS's admin API (tibjmsadmin.jar): a user of the server.
 */
package com.tibco.tibjms.admin;

public class UserInfo
{
    private final String name;

    UserInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
