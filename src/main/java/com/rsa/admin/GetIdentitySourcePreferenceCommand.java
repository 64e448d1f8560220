/*
 * Fetches the identity source preferences from the IdentitySourceAdministration bean and stores
 * them, converted to a DTO, in a field that callers read after execution. Both execute overloads
 * delegate to the base class, and performExecute does the lookup and conversion.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourcePreferenceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * GetIdentitySourcePreferenceCommand.java
 *
 */
public final class GetIdentitySourcePreferenceCommand extends TargetableCommand
{
    private static final long serialVersionUID = -5407873991024741219L;

    /**
     * Null until performExecute succeeds, and null again after reset or a failed run.
     */
    private IdentitySourcePreferenceDTO identitySourcePreferences = null;

    /**
     * @param identitySourcePreferences the identitySourcePreferences to set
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
    public void execute() throws InsufficientPrivilegeException,
                                 CommandException, SystemException
    {
        super.execute();
    }

    @Override
    public void execute(final CommandTarget cmdTarget)
        throws InsufficientPrivilegeException, CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    /**
     * Clears the stored result, so getIdentitySourcePreferences returns null until the next
     * successful run.
     */
    public void reset()
    {
        this.identitySourcePreferences = null;
    }

    @Override
    protected void performExecute()
      throws CommandException, SystemException
    {
        // Cleared first so that if the bean lookup, the fetch or the conversion throws, the field
        // stays null rather than holding an earlier run's preferences.
        identitySourcePreferences = null;

        IdentitySourceAdministration identitySrcAdm = (IdentitySourceAdministration)
        ComponentUtils.getBean("IdentitySourceAdministration");

        try
        {
           this.identitySourcePreferences = Converter.convert(
                                        identitySrcAdm.getIdentitySourcePreferences());
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            // The administration layer's privilege exception is rewrapped as the command package's
            // type of the same simple name, with the original as cause.
            throw new InsufficientPrivilegeException(e);
        }
    }

}
