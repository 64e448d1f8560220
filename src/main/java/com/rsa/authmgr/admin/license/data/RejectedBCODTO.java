/*
 * Serializable pair of a license UID and the CommandException that explains why that license was
 * rejected; Converter fills it through the no-argument constructor and the setters.
 */
package com.rsa.authmgr.admin.license.data;

import com.rsa.command.CommandException;

import java.io.Serializable;

public class RejectedBCODTO implements Serializable {

    private static final long serialVersionUID = -824087528990702552L;

    private String licenseUID;
    private CommandException exception;

    /**
     * Both fields start null until a setter assigns them.
     */
    public RejectedBCODTO() {
        licenseUID = null;
        exception = null;
    }
    
    /**
     * Sets both values in one step, storing the given references as they are.
     */
    public RejectedBCODTO (String licenseUID, CommandException exception) {
        this.licenseUID = licenseUID;
        this.exception = exception;
    }
    
    public String getLicenseUID() {
        return licenseUID;
    }

    public void setLicenseUID(String licenseUID) {
        this.licenseUID = licenseUID;
    }

    /**
     * @return the commandException
     */
    public CommandException getException() {
        return exception;
    }

    /**
     * @param commandException
     *            the commandException to set
     */
    public void setException(CommandException commandException) {
        this.exception = commandException;
    }

}
