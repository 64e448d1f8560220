package com.rsa.authmgr.admin.principalmgt;

import com.rsa.authmgr.admin.principalmgt.converter.Converter;
import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalAliasDTO;
import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalDTO;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command class to update a principal.
 */
public class UpdateAMPrincipalCommand extends TargetableCommand
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2040360763511341250L;

    /**
     * Dto that has the information of the updated principal
     */
    private AMPrincipalDTO amp;
    /**
     * Null leaves the principal's stored aliases as they are. A non-null array replaces them all,
     * so an empty array removes every alias.
     */
    private AMPrincipalAliasDTO[] principalAliasDTOs;

    /**
     * Default constructor
     */
    public UpdateAMPrincipalCommand()
    {
    }

    /**
     * Constructor that takes an amp argument
     * 
     * @param amp
     */
    public UpdateAMPrincipalCommand(AMPrincipalDTO amp)
    {
        // Only amp is set here. The aliases stay null, meaning unchanged, until
        // setPrincipalAliasDTOs is called.
        this.amp = amp;
    }

    /**
     * hasReturnResult
     * 
     * States whether there is a return result for this command
     * 
     * @return boolean
     * 
     */
    protected boolean hasReturnResult()
    {
        // The update yields nothing to copy back to the caller. The outcome is reported only
        // through the exceptions thrown by Executive.
        return false;
    }

    /**
     * readyToCallExecute
     * 
     * Implementation of guard callback. Returns true if this command is ready
     * to be processed.
     * 
     * @return boolean
     */
    protected boolean isReadyToCallExecute()
    {
        // A GUID is required because execute looks up the existing principal by it; without one
        // there is nothing to update.
        if (amp != null && amp.getGuid() != null)
        {
            return true;
        }

        return false;
    }

    /**
     * performExecute
     * 
     * Performs the action for this command. This method is called from the
     * execute method.
     * 
     * @throws CommandException
     * @throws SystemException
     */
    protected void performExecute() throws CommandException, SystemException
    {
        // All data access is kept in the nested Executive class, which reads the command's fields
        // directly.
        Executive.execute(this);
    }

    public void reset()
    {
        // Both amp and principalAliasDTOs are cleared.
        this.amp = null;
        this.principalAliasDTOs = null;
    }

    /**
     * getAmp - returns AMPrincipalDTO
     * 
     * @return AMPrincipalDTO
     */
    public AMPrincipalDTO getAmp()
    {
        return amp;
    }

    /**
     * setAmp Sets Dto amp
     * 
     * @param amp
     */
    public void setAmp(AMPrincipalDTO amp)
    {
        this.amp = amp;
    }

    public void setPrincipalAliasDTOs(AMPrincipalAliasDTO[] principalAliasDTOs)
    {
        this.principalAliasDTOs = principalAliasDTOs;
    }

    public AMPrincipalAliasDTO[] getPrincipalAliasDTOs()
    {
        return principalAliasDTOs;
    }

    /**
     * Executive class for handling all the operation on the DAL
     */
    private static final class Executive
    {
        public static void execute(UpdateAMPrincipalCommand cmd)
                throws CommandException, SystemException
        {
            // The administration component is fetched by its bean name on each run rather than
            // held by the command.
            AMPrincipalAdministration ampAdmin = (AMPrincipalAdministration) ComponentUtils
                    .getBean("AMPrincipalAdministration");

            AMPrincipal dalAmp;
            try
            {
                // Bad passcodes are cleared before the lookup below, so this takes effect even if
                // the later update fails with a concurrent-update or duplicate-data error.
                if (cmd.amp.isClearBadPasscodes())
                {
                    // Clear the bad passcodes.
                    try
                    {
                        // This runs only when the flag is set. Its two store failures are both
                        // reported as SystemException, outside the command-exception mapping
                        // below.
                        ampAdmin.clearBadPasscodes(cmd.amp);
                    }
                    catch (UnexpectedDataStoreException e)
                    {
                        throw new SystemException(
                                "Unable to clear Bad passcodes for principal");
                    }
                    catch (ObjectInUseException e)
                    {
                        throw new SystemException(
                                "Unable to clear Bad passcodes for principal");
                    }
                }

                // This only changes the incoming DTO; the null password reaches storage through
                // the conversion and update that follow.
                if (cmd.amp.isClearWindowsLoginPassword())
				{
					// Clear the windows password
					cmd.amp.setWindowsPassword(null);
				}

                // The stored principal is looked up fresh by GUID. isReadyToCallExecute has
                // already ensured amp and its GUID are non-null.
                dalAmp = ampAdmin.lookup(GUID.parse(cmd.getAmp().getGuid()));

                // The untouched copy is taken before the DTO values are merged into dalAmp, so
                // update() receives both the before and after state; moving this below the
                // conversion would make both arguments carry the new values.
                AMPrincipal oldAmp = Converter.cloneForUpdate(dalAmp);
                // When given a non-null principal, convertCmdDTO2DalDTO writes into it and returns
                // the same object. newAmpData and dalAmp are therefore one instance, and oldAmp
                // alone keeps the prior values.
                AMPrincipal newAmpData = Converter.convertCmdDTO2DalDTO(cmd
                        .getAmp(), dalAmp);
                // Aliases are applied on top of the already-converted principal.
                // principalAliasDTOs is never checked here; reset() clears it between uses of
                // this command.
                newAmpData = Converter
                        .convertCommandAliasesDTOToPrincipalDomainDTO(cmd
                                .getPrincipalAliasDTOs(), newAmpData);

                // Stale or conflicting data is reported by update() as ConcurrentUpdateException
                // or DuplicateDataException, and each is mapped below.
                ampAdmin.update(newAmpData, oldAmp);

            }
            catch (GUID.UnknownGUIDTypeException unknownGUID)
            {
                // A GUID string of unknown type, whether the principal's, a RADIUS profile's or an
                // alias's, surfaces as an invalid argument with code INVALID_GUID.
                throw new InvalidArgumentException(unknownGUID.getMessage(),
                        "INVALID_GUID", (Object[]) null);
            }
            catch (InsufficientPrivilegeException priv)
            {
                // Each checked exception from the common layer is rewrapped as the command-layer
                // exception of the same name, with the cause kept.
                throw new com.rsa.command.exception.InsufficientPrivilegeException(
                        priv);
            }
            catch (DataNotFoundException notfound)
            {
                throw new com.rsa.command.exception.DataNotFoundException(
                        notfound);
            }
            catch (ConcurrentUpdateException concurrent)
            {
                throw new com.rsa.command.exception.ConcurrentUpdateException(
                        concurrent);
            }
            catch (DuplicateDataException dup)
            {
                throw new com.rsa.command.exception.DuplicateDataException(dup);
            }
            catch (com.rsa.common.InvalidArgumentException invalidArg)
            {
                throw new InvalidArgumentException(invalidArg);
            }
        }
    }
}
