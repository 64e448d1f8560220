/*
 * Deletes one security domain named by a GUID string. The method parses the GUID and looks the
 * domain up, then removes the policies associated with the domain through the policy dispatcher,
 * and only then deletes the domain. Parsing and lookup come first, so a bad or unknown GUID stops
 * the command before anything is removed. Unlike the realm command, it makes no top-level or
 * membership checks. Checked exceptions are rewrapped as the command-layer exceptions of the same
 * name.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.components.ComponentUtils;

/**
 * Executes the deletion of a security domain in the context of an admin session.
 *
 */
public final class DeleteSecurityDomainCommand extends TargetableCommand {

    /**
     * Holds the raw GUID string until performExecute parses it. Readiness checks only for null, so
     * an empty or malformed string gets as far as GUID.parse and fails there as INVALID_GUID.
     */
    private String guid = null;
    static final long serialVersionUID = 7431924333202988325L;

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute()
     */
    public void execute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException, CommandException, SystemException {
        super.execute();        
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget target) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException, CommandException, SystemException {
        super.execute(target);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException {
        try {
            SecurityDomainAdministration bean = 
                (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
            
            // The parsed GUID is reused for the lookup, the policy delete and the domain delete,
            // so the string is parsed only once.
            final GUID guid = GUID.parse(this.guid);
            
            // The returned domain is discarded. The call runs before any deletion, so any
            // exception it raises ends the command with the policies still in place.
            bean.lookup(guid);
            
            final SecurityDomainPolicyAssociationDispatcher policyDispatcher = (SecurityDomainPolicyAssociationDispatcher) 
            	ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
            
            // Associated policies are deleted before the domain itself.
            policyDispatcher.deletePoliciesForSecurityDomain(guid);
            
            bean.delete(guid);
        } catch (com.rsa.common.InsufficientPrivilegeException ex) {
            throw new InsufficientPrivilegeException(ex);
        } catch (com.rsa.common.DataNotFoundException ex) {
            throw new DataNotFoundException(ex);
        } catch (GUID.UnknownGUIDTypeException e) {
            // Raised only by GUID.parse above.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.ObjectInUseException e) {
            throw new ObjectInUseException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * Indicates that the command has all the parameters required to execute.
     * 
     * @return	True if the GUID is set; false otherwise.
     */
    protected boolean isReadyToCallExecute() {
        // Only null counts as not ready.
        if (null == this.guid) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.CommandBean#reset()
     */
    public void reset() {
        this.guid = null;
    }
    
    /**
     * Retrieves the security domain GUID.
     * 
     * @return The security domain GUID
     */
    public String getGuid() {
        return this.guid;
    }

    /**
     * Sets the security domain GUID.
     * 
     * @param guid
     *            The security domain GUID
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

}
