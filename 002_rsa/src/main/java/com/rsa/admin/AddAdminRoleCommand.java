/*
 * Creates an admin role from an AdminRoleDTO and keeps the GUID assigned to it. The DTO is
 * converted with Converter.convert and passed to the AdminRoleAdministration component. The typed
 * GUID of the returned object is stored in guid, which getGuid exposes and copyResult copies from
 * another instance of this command. Both execute overloads only call the TargetableCommand
 * versions, and component exceptions are rewrapped in the com.rsa.command.exception types of the
 * same name.
 */
package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

public final class AddAdminRoleCommand extends TargetableCommand {
    private AdminRoleDTO adminRole = null;

    private String guid = null;

     public AddAdminRoleCommand() {
         super();
     }

    private static final long serialVersionUID = -3945658531076213417L;

    public void execute() throws DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget target) throws DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException {
        AdminRoleAdministration admin = ((AdminRoleAdministration) ComponentUtils
            .getBean("AdminRoleAdministration"));

        try {
            // guid is assigned only when add returns. On any exception it keeps its earlier value,
            // so reset clears it before the instance is reused.
            this.guid = admin.add(Converter.convert(adminRole)).getTypedGuid();
        } catch (SystemException se) {
            // system exceptions are rethrown unchanged
            throw se;
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.DuplicateDataException de) {
            throw new DuplicateDataException(de);
        } catch (com.rsa.common.InvalidArgumentException ie) {
            throw new InvalidArgumentException(ie);
        } catch (GUID.UnknownGUIDTypeException e) {
            // An unknown GUID type met during conversion or GUID typing is reported as an invalid
            // argument with the INVALID_GUID key and the original message.
            throw new InvalidArgumentException(e.getMessage(),
                "INVALID_GUID");
        }
    }

    protected void copyResult(TargetableCommand command) {
        // The cast assumes the other command is an AddAdminRoleCommand. Any other command type
        // throws ClassCastException.
        guid = ((AddAdminRoleCommand) command).getGuid();
    }

    protected boolean isReadyToCallExecute() {
        // Only the presence of the role DTO is checked here. Its fields are left to the validator
        // annotations on getAdminRole and to the component.
        return (adminRole != null);
    }

    public void reset() {
        // Input and output are cleared together, so a reused instance never reports the GUID of an
        // earlier role.
        adminRole = null;
        guid = null;
    }

    /**
     * Returns the guid.
     * 
     * @return Returns the guid.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Setter for property adminRole.
     * 
     * @param adminRole
     *            New value of property adminRole.
     */
    public void setAdminRole(AdminRoleDTO adminRole) {
        this.adminRole = adminRole;
    }

    /**
     * Getter for property adminRole.
     * 
     * @return Value of property adminRole.
     */
    @CompositeValidator(excludeFields = "")
    @NullValidator
    public AdminRoleDTO getAdminRole() {
        return adminRole;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
