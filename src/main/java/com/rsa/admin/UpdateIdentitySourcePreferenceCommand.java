package com.rsa.admin;

import com.rsa.admin.data.IdentitySourcePreferenceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Stores a new identity source preference order, as read before with
 * {@link GetIdentitySourcePreferenceCommand} and changed by the caller.
 */
public final class UpdateIdentitySourcePreferenceCommand extends TargetableCommand
{
    private static final long serialVersionUID = 3318805429604916507L;

    /**
     * Null until set; reset returns it to null.
     */
    private IdentitySourcePreferenceDTO identitySourcePreferences = null;

    /**
     * @param identitySourcePreferences the identitySourcePreferences to store
     */
    public void setIdentitySourcePreferences(final IdentitySourcePreferenceDTO identitySourcePreferences)
    {
        this.identitySourcePreferences = identitySourcePreferences;
    }

    /**
     * @return the identitySourcePreferences
     */
    public IdentitySourcePreferenceDTO getIdentitySourcePreferences()
    {
        return this.identitySourcePreferences;
    }

    @Override
    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException,
        ConcurrentUpdateException, CommandException, SystemException
    {
        super.execute();
    }

    @Override
    public void execute(final CommandTarget cmdTarget) throws InsufficientPrivilegeException,
        InvalidArgumentException, ConcurrentUpdateException, CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    public void reset()
    {
        this.identitySourcePreferences = null;
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only the DTO and its preference list are checked here; anything else is left to the
        // conversion and the service.
        return (this.identitySourcePreferences != null)
            && (this.identitySourcePreferences.getIsPrefList() != null);
    }

    @Override
    protected boolean hasReturnResult()
    {
        return false;
    }

    /**
     * Empty because the command returns no result, so there is nothing to copy back.
     */
    @Override
    protected void copyResult(TargetableCommand tc)
    {
    }

    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        IdentitySourceAdministration identitySrcAdm = (IdentitySourceAdministration)
            ComponentUtils.getBean("IdentitySourceAdministration");

        try
        {
            // The DTO is converted and stored in one call; a GUID that fails to parse during
            // conversion ends as INVALID_GUID.
            identitySrcAdm.updateIdentitySourcePreferences(Converter.convert(this.identitySourcePreferences));
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.InvalidArgumentException e)
        {
            throw new InvalidArgumentException(e);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.ConcurrentUpdateException e)
        {
            throw new ConcurrentUpdateException(e);
        }
    }
}
