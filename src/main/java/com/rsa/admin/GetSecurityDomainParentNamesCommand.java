/*
 * Fetches the names of the domains above a given security domain. The GUID string, from the
 * constructor or setSecurityDomain, is parsed in performExecute and passed to the
 * SecurityDomainAdministration bean's getParentNames, and the returned array is kept in
 * parentNames. copyResult takes that array from another instance, and reset clears both the input
 * and the result.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * This admin command retrieves the names for all of the parent domains when
 * given the GUID of a security domain.
 * 
 */

public class GetSecurityDomainParentNamesCommand extends
        TargetableCommand {
    private static final long serialVersionUID = -2319724593817144880L;

    /**
     * String form of the target domain's GUID; the command reports itself ready only when this is
     * non-null.
     */
    private String securityDomain;

    /**
     * Result array as returned by getParentNames; null before execution and after reset.
     */
    private String[] parentNames;

    /**
     * Default constructor.
     */
    public GetSecurityDomainParentNamesCommand() {
    }

    /**
     * A convenient constructor.
     * 
     * @param guid Security domain GUID in String form.
     */
    public GetSecurityDomainParentNamesCommand(String guid) {
        this.securityDomain = guid;
    }

    @Override
    protected void performExecute() throws DataNotFoundException,
            InvalidArgumentException {
        SecurityDomainAdministration secDomAdmin = (SecurityDomainAdministration) ComponentUtils
                .getBean("SecurityDomainAdministration");
        try {
            parentNames = secDomAdmin.getParentNames(GUID
                    .parse(securityDomain));
        }
        catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.InvalidArgumentException e) {
            // A library InvalidArgumentException raised by the lookup itself, as opposed to a
            // parse failure, is wrapped rather than replaced.
            throw new InvalidArgumentException(e);
        }
        catch (GUID.UnknownGUIDTypeException e) {
            // GUID parse failures lose their message and become the fixed text "Invalid GUID."
            // with code INVALID_GUID.
            throw new InvalidArgumentException("Invalid GUID.",
                    "INVALID_GUID");
        }

    }

    @Override
    public void execute() throws DataNotFoundException,
            InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget ct) throws DataNotFoundException,
            InvalidArgumentException, CommandException, SystemException {
        super.execute(ct);
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Any non-null string counts as ready; its format is only checked by GUID.parse during
        // execution.
        if (this.securityDomain != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // Copies the array reference only; the input GUID of tc is not taken over.
        this.parentNames = ((GetSecurityDomainParentNamesCommand) tc).parentNames;
    }

    @Override
    public void reset() {
        securityDomain = null;
        parentNames = null;

    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    public String getSecurityDomain() {
        return this.securityDomain;
    }

    public void setSecurityDomain(String securityDomain) {
        this.securityDomain = securityDomain;
    }

    public String[] getParentNames() {
        return parentNames;
    }

    public void setParentNames(String[] parentNames) {
        // Replaces the stored result directly; a later successful execution overwrites it again.
        this.parentNames = parentNames;
    }
}
