/*
 * Applies attribute modifications to one group in an identity source through the
 * GroupAdministration component. Callers set an UpdateGroupDTO holding the group GUID, its row
 * version and the modifications, plus the identity source GUID, then call execute. Execute defers
 * to the inherited TargetableCommand logic, and the work itself sits in performExecute. That
 * method parses both GUIDs and converts each ModificationDTO into a business Modification, turning
 * an owner GUID into its id. It then passes the converted modifications, together with the row
 * version, to update. Nothing is returned, and business-layer exceptions are rethrown as their
 * command-layer counterparts.
 */
package com.rsa.admin;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.admin.data.UpdateGroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.regex.Pattern;

/**
 * Applies a set of attribute modifications to a group.
 * <p>
 * The Modifications contain the name of the attribute to modify and the new value
 * for it.
 */
public final class UpdateGroupCommand extends TargetableCommand
{
	private static final long serialVersionUID = 3101785904824706689L;

	/**
	 * Character-check pattern shared by all instances and compiled on first use by
	 * hasInvalidCharacters.
	 */
	private static Pattern regexExp = null;

	/**
	 * Group GUID, row version and the modifications to apply.
	 */
	private UpdateGroupDTO groupModification = null;
    /**
     * GUID string of the identity source the group belongs to; parsed in performExecute.
     */
    private String identitySourceGuid = null;

    public UpdateGroupCommand()
    {
    }

    public void execute() throws ConcurrentUpdateException, InsufficientPrivilegeException,DataNotFoundException,
    		InvalidArgumentException, DuplicateDataException, CommandException, SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget cmdTarget)  throws ConcurrentUpdateException, InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException, DuplicateDataException, CommandException, SystemException
	{
		super.execute(cmdTarget);
	}

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws ConcurrentUpdateException, InsufficientPrivilegeException,
                                                    DataNotFoundException, InvalidArgumentException,
                                                    DuplicateDataException
    {
        GroupAdministration groupAdmin = (GroupAdministration)( ComponentUtils.getBean(
                "GroupAdministration") );

        try
        {
            // Both GUIDs are parsed before any modification is converted, so a malformed one fails
            // with INVALID_GUID before update is reached.
            GUID key = GUID.parse(this.groupModification.getGuid());
            GUID identKey = GUID.parse(this.identitySourceGuid);

            // A parse that yields null for either key is reported with the code INSUFFICIENT_DATA.
            if ((key == null) || (identKey == null) || (this.groupModification == null))
            {
                throw new InvalidArgumentException("GUID required.", "INSUFFICIENT_DATA");
            }

            ModificationDTO[] modCmds = this.groupModification.getModifications();
            // The business array has the same length as the DTO array and is filled index for
            // index.
            Modification [] modBizs = new Modification[modCmds.length];
            for( int i = 0, j = modCmds.length; i < j; i++)
            {
            	// the owner is passed as a GUID string and stored by its id
            	if ("OWNER_ID".equals( modCmds[i].getName()) )
            	{
            		// Only the first value is read, as a GUID string; for OWNER_ID with values
            		// [ownerGuidString] the Modification carries guid.getId() instead of the
            		// string, and any further values are dropped.
            		GUID guid = GUID.parse((String)modCmds[i].getValues()[0]);
                    modBizs[i] = new Modification(modCmds[i].getOperation(), modCmds[i].getName(), guid.getId());
            	}
            	else
            	{
            		// Every other attribute keeps its operation, name and values as given.
            		modBizs[i] = new Modification(modCmds[i].getOperation(), modCmds[i].getName(), modCmds[i].getValues());
            	}
            }

            // The row version from the DTO is passed along with the keys; a concurrent-update
            // failure from this call is rethrown as the command-layer ConcurrentUpdateException.
            groupAdmin.update(identKey, this.groupModification.getRowVersion(), key, modBizs);
        }
        catch (com.rsa.common.InsufficientPrivilegeException exc)
        {
            throw new InsufficientPrivilegeException(exc);
        }
        catch (com.rsa.common.ConcurrentUpdateException cex)
        {
            throw new ConcurrentUpdateException(cex);
        }
        catch (com.rsa.common.DataNotFoundException dex)
        {
            throw new DataNotFoundException(dex);
        }
        catch (com.rsa.common.InvalidArgumentException iaex)
        {
            throw new InvalidArgumentException(iaex);
        }
        catch (com.rsa.common.DuplicateDataException dex)
        {
            throw new DuplicateDataException(dex);
        }
        catch (GUID.UnknownGUIDTypeException exc)
        {
            throw new InvalidArgumentException(exc.getMessage(),"INVALID_GUID");
        }
    }

    protected boolean isReadyToCallExecute()
    {
        // Ready only when the DTO, its GUID, a non-empty modifications array and the identity
        // source GUID are all present; an empty modifications array gives false.
        if ((this.groupModification == null) || (this.groupModification.getGuid() == null)
                                               || (this.groupModification.getModifications() == null)
                                               || (this.groupModification.getModifications().length == 0)
                                               || (this.identitySourceGuid == null))
        {
            return false;
        }
        return true;
    }

    protected boolean hasReturnResult()
    {
        return false;
    }

    public void reset()
    {
        // Clears only the group modification; identitySourceGuid keeps its value.
        this.groupModification = null;
    }

    /**
     * @return the command that contains all the changes to the group.
     */
    @CompositeValidator( excludeFields="" )
    public UpdateGroupDTO getGroupModification()
    {
        return this.groupModification;
    }

    /**
     * Set the command that contains all the changes to be made to the group.
     *
     * @param aGroupMod the command to make the changes to the group.
     */
    public void setGroupModification(UpdateGroupDTO aGroupMod)
    {
        this.groupModification = aGroupMod;
    }

    @GUIDValidator public String getIdentitySourceGuid()
    {
        return this.identitySourceGuid;
    }

    /**
     * @param aTypeGuid the guid of the identity source of the group.
     */
    public void setIdentitySourceGuid(String aTypeGuid)
    {
        this.identitySourceGuid = aTypeGuid;
    }

    /**
     * Checks the modification values for the characters:
     * < > & % `
     *
     * @return True if an exceptional character was found.
     */
    private boolean hasInvalidCharacters()
    {
        // Compiles the pattern once and keeps it in the static field for later calls.
        if (UpdateGroupCommand.regexExp == null)
        {
            UpdateGroupCommand.regexExp = Pattern.compile("^[^<>&%`]*$");
        }

        // Returns false when there are no modifications at all.
        if ((this.groupModification.getModifications() != null) && (this.groupModification.getModifications().length > 0))
        {
            for( int mod=0, modLen = this.groupModification.getModifications().length; mod < modLen; mod++ )
            {
                ModificationDTO modification = this.groupModification.getModifications()[mod];

                for( int i = 0, j = modification.getValues().length; i < j; i++ )
                {
                    // The pattern matches only strings made entirely of characters outside the
                    // listed set, so "Sales" matches while "R&D" does not and yields true; null
                    // values are skipped.
                    if ((modification.getValues()[i] != null) && (!regexExp.matcher(modification.getValues()[i].toString()).matches()))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
