/*
 * Deletes every stored UI preference of one principal, named by a GUID string. The execute
 * overloads only hand off to the TargetableCommand base, and isReadyToCallExecute tells that base
 * whether a non-blank GUID has been set. performExecute parses the GUID, calls delete on the
 * PrincipalPreferencesAdmin bean, and converts each com.rsa.common exception into the command
 * exception of the same name.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalPreferencesAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Delete command to delete all UI preferences for the given principal.
 *
 */
public class DeleteAdminConsolePreferencesCommand extends TargetableCommand {
    
    /** generated serial version UID. **/
    static final long serialVersionUID = 7132246386825274724L;

    /**
     * Starts as null and is returned to null by reset. A null or blank value makes the command not
     * ready.
     */
    private String principalGuid = null;
    
    /**
     * Default constructor.
     */
    public DeleteAdminConsolePreferencesCommand() {
        super();
    }
    
    /**
     * {@inheritDoc}
     */
    public void execute() throws SystemException,
                                 CommandException,
                                 InsufficientPrivilegeException,
                                 DataNotFoundException,
                                 InvalidArgumentException {
        super.execute();
    }
    
    /**
     * {@inheritDoc}
     */
    public void execute(CommandTarget target) throws SystemException,
                                                     CommandException,
                                                     InsufficientPrivilegeException,
                                                     DataNotFoundException,
                                                     InvalidArgumentException {
        super.execute(target);
    }
    
    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws SystemException,
                                           InsufficientPrivilegeException,
                                           DataNotFoundException,
                                           InvalidArgumentException {
        // The administration service is fetched by bean name on each execution.
        PrincipalPreferencesAdministration admination =
            (PrincipalPreferencesAdministration) 
            ComponentUtils.getBean("PrincipalPreferencesAdmin");
        
        try {
            // A GUID string of unknown type fails in GUID.parse and is reported as
            // InvalidArgumentException with code INVALID_GUID, so nothing is deleted.
            admination.delete(GUID.parse(principalGuid));
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    /**
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        // The command produces no result object.
        return false;
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        if (principalGuid == null) {
            return false;
        }
        
        // Whitespace alone is treated as unset. For example, "  " trims to "" and the method
        // returns false.
        if (principalGuid.trim().equals("")) {
            return false;
        }
        
        return true;
    }

    /**
     * Clears the principal guid.
     */
    public void reset() {
        this.principalGuid = null;
    }
    
    /**
     * @return the guid of the Principal
     */
    public String getPrincipalGuid() {
        return principalGuid;
    }

    /**
     * @param principalGuid the guid of the Principal to set
     */
    public void setPrincipalGuid(String principalGuid) {
        this.principalGuid = principalGuid;
    }
}
