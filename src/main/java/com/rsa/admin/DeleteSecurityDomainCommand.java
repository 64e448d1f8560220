/*
 * Deletes one security domain named by a GUID string. performExecute parses the string and
 * confirms that the domain exists. It then removes the domain's policy associations through a
 * separate dispatcher bean, and deletes the domain last. The two public execute overloads only
 * forward to the inherited path. isReadyToCallExecute depends only on whether setGuid has supplied
 * a non-null value. Library-layer exceptions are rewrapped as the command-layer types of the same
 * name, and a string that GUID.parse rejects becomes an InvalidArgumentException with the
 * INVALID_GUID code.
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
 * Command to support deleting a Security Domain.
 */
public final class DeleteSecurityDomainCommand extends TargetableCommand {

    static final long serialVersionUID = 7431924333202988325L;
    /**
     * String form of the domain's GUID; null until setGuid is called and null again after reset.
     */
    private String guid = null;

    public DeleteSecurityDomainCommand() {
    }

    public void execute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException, CommandException,
            SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException {
        try {
            SecurityDomainAdministration secDomAdmin =
                (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");

            GUID key = GUID.parse(this.guid);

            // The lookup result is not used; the call serves as a check, and if it throws, neither
            // deletion below runs.
            secDomAdmin.lookup(key);

            SecurityDomainPolicyAssociationDispatcher policyManager = ( SecurityDomainPolicyAssociationDispatcher) ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
            // Policies are deleted before the domain, so a failure here leaves the domain itself
            // in place.
            policyManager.deletePoliciesForSecurityDomain(key);

            secDomAdmin.delete(key);
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.DataNotFoundException de) {
            throw new DataNotFoundException(de);
        } catch (GUID.UnknownGUIDTypeException exc) {
            // The parser's own message is kept, paired with the INVALID_GUID code.
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.ObjectInUseException re) {
            throw new ObjectInUseException(re);
        } catch (com.rsa.common.InvalidArgumentException ie) {
            throw new InvalidArgumentException(ie);
        }
    }
    
    protected boolean hasReturnResult() {
        return false;
    }

    protected boolean isReadyToCallExecute() {
        
        // Only null is refused; an empty or malformed string passes here and is left for
        // GUID.parse to reject during execution.
        if(this.guid == null) {
            return false;
        }
        
        return true;
    }

    public void reset() {
        this.guid = null;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String id) {
        this.guid = id;
    }
}
