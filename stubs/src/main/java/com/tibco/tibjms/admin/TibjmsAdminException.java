/*
 * Stand-in for TIBCO EMS's admin API (tibjmsadmin.jar): an admin call that failed.
 */
package com.tibco.tibjms.admin;

public class TibjmsAdminException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TibjmsAdminException(String message, Throwable cause) {
        super(message, cause);
    }
}
