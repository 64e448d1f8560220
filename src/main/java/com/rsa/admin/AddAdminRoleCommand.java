/*
 * Builds the role from the DTO set through setAdminRole by converting it with Converter. The
 * result goes to the add method of the AdminRoleAdministration bean, and the returned GUID is kept
 * in typed string form in guid. isReadyToCallExecute asks only for a non-null DTO, while
 * getAdminRole carries the CompositeValidator and NullValidator annotations. copyResult takes guid
 * from another AddAdminRoleCommand, and reset clears both the role and any earlier result.
 * Business exceptions are rewrapped as command-layer types, and GUID type failures become
 * InvalidArgumentException with code INVALID_GUID.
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
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * AddAdminRoleCommand is a concrete command class that persists a new admin role
 * built from an AdminRoleDTO. After the command has been executed, the GUID of
 * the new admin role is available from getGuid().
 */
public final class AddAdminRoleCommand extends TargetableCommand {

    private final static long serialVersionUID = -3945658531076213417L;

    /**
     * Input role; null until setAdminRole is called or after reset.
     */
    private AdminRoleDTO adminRole = null;
    /**
     * Output slot: holds the typed GUID string of the created role after a successful run, and can
     * also be overwritten through setGuid.
     */
    private String guid = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
        throws DuplicateDataException,
            InsufficientPrivilegeException,
            InvalidArgumentException,
            CommandException,
            SystemException {
        // Delegates unchanged; only the throws clause differs from the base class.
        super.execute();
    }

    public void execute( CommandTarget cmdTarget )
        throws DuplicateDataException,
            InsufficientPrivilegeException,
            InvalidArgumentException,
            CommandException,
            SystemException {
        super.execute( cmdTarget );
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
        throws DuplicateDataException,
            InsufficientPrivilegeException,
            InvalidArgumentException {
        AdminRoleAdministration roleAdmin =
                (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
        try {
            // Conversion, add and getTypedGuid all sit inside the try, so any
            // UnknownGUIDTypeException raised along the way lands in the last catch.
            AdminRole role = Converter.convert( this.adminRole );
            GUID result = roleAdmin.add( role );
            // The typed string form is what getGuid returns to callers.
            this.guid = result.getTypedGuid();
        } catch( SystemException se ) {
            // SystemException passes through unwrapped, ahead of the business catches.
            throw se;
        } catch( com.rsa.common.InsufficientPrivilegeException ipe ) {
            throw new InsufficientPrivilegeException( ipe );
        } catch( com.rsa.common.DuplicateDataException doe ) {
            throw new DuplicateDataException( doe );
        } catch( com.rsa.common.InvalidArgumentException iae ) {
            throw new InvalidArgumentException( iae );
        } catch( GUID.UnknownGUIDTypeException ugte ) {
            // The GUID failure has no same-named command exception, so it becomes an invalid
            // argument with code INVALID_GUID.
            throw new InvalidArgumentException( ugte.getMessage(), "INVALID_GUID" );
        }
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(TargetableCommand)
     */
    protected void copyResult( TargetableCommand tc ) {
        // The cast requires tc to be an AddAdminRoleCommand; any other type raises
        // ClassCastException.
        AddAdminRoleCommand results = (AddAdminRoleCommand) tc;
        this.guid = results.getGuid();
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // Only the presence of the DTO is checked here; its fields are not inspected.
        if (this.adminRole != null) { return true; }
        return false;
    }

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
        this.adminRole = null;
        // Clearing guid as well keeps a result from an earlier run from showing on a reused
        // command.
        this.guid = null;
    }

    public String getGuid() {
        return this.guid;
    }

    /**
     * Before executing this command, a valid new AdminRoleDTO must be
     * set for this parameter.
     * @param roleDTO
     */
    public void setAdminRole( AdminRoleDTO roleDTO ) {
        this.adminRole = roleDTO;
    }

    /**
     * Gets the admin role that will be used during the add operation
     */
    @CompositeValidator(excludeFields = "")
    @NullValidator
    public AdminRoleDTO getAdminRole() {
        return this.adminRole;
    }

    /**
     * Writes the result slot directly; a later successful run replaces this value.
     */
    public void setGuid( String id ) {
        this.guid = id;
    }
}
