/*
 * Returns the enabled authenticators as DTOs, drawn either from all enabled ones or, when
 * proxiesOnly is set, from the enabled proxied ones. If excludedIdentitySourceGuid is set, the
 * identity source is looked up. Every authenticator whose index equals 0 (for a SQL source) or 1
 * (otherwise) is then removed from the list. The surviving entries are converted one by one, in
 * list order, into the authenticators array. isReadyToCallExecute always returns true, so the
 * command can run with no inputs set.
 */
package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  Command that returns the enabled authenticators
 */

public final class GetAuthenticatorsCommand extends TargetableCommand
{
    /**
     * Defaults to false, meaning all enabled authenticators are considered.
     */
    private boolean proxiesOnly;
    /**
     * Null means no authenticator is filtered out.
     */
    private String excludedIdentitySourceGuid;
    private AuthenticatorDTO[] authenticators;
    private static final long serialVersionUID = 4069771192951407890L;

    public GetAuthenticatorsCommand()
    {
    }


    @Override
    protected byte getTxOption()
    {
        return 0;
    }


    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }


    public void execute()
            throws DataNotFoundException, InvalidArgumentException, CommandException
    {
        super.execute();
    }


    public void execute(CommandTarget target)
            throws DataNotFoundException, InvalidArgumentException, CommandException
    {
        super.execute(target);
    }


    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        AuthenticatorAdministration authenticatorAdministration =
            (AuthenticatorAdministration)
            ComponentUtils.getBean( "AuthenticatorAdministration" );

        List returnedAuthenticators;

        try
        {
            if (proxiesOnly)
            {
                returnedAuthenticators =
                    authenticatorAdministration.getEnabledProxiedAuthenticators();
            }
            else
            {
                returnedAuthenticators =
                    authenticatorAdministration.getEnabledAuthenticators();
            }

            if (excludedIdentitySourceGuid != null)
            {
                //the authenticator at this index is left out: 0 for a SQL
                //identity source, 1 otherwise
                int passwordIndex;
                IdentitySourceAdministration identitySourceAdministration =
                (IdentitySourceAdministration) ComponentUtils.getBean(
                        "IdentitySourceAdministration");

                // An unknown GUID surfaces as a DataNotFoundException from the lookup and is
                // rethrown in its command form below.
                if (identitySourceAdministration.lookup(GUID.parse(excludedIdentitySourceGuid)).isSQL())
                    passwordIndex = 0;
                else
                    passwordIndex = 1;

                // Filtering builds a new list, so the list returned by the administration bean is
                // not modified.
                List filterList = new ArrayList();

                // Every authenticator with the excluded index is dropped, not just the first. For
                // example, indices 0, 1 and 2 with a non-SQL source leave 0 and 2.
                for (int i = 0; i < returnedAuthenticators.size(); i++)
                {
                    Authenticator authenticator = (Authenticator)returnedAuthenticators.get(i);
                    if (authenticator.getIndex() != passwordIndex)
                        filterList.add(authenticator);
                }

                returnedAuthenticators = filterList;
            }
        }
        catch (InsufficientPrivilegeException ipe)
        {
            // The privilege exception from either authenticator query is rewrapped as the
            // command-level type.
            throw new com.rsa.command.exception.InsufficientPrivilegeException( ipe );
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
            throw new InvalidArgumentException( e.getMessage(), "INVALID_GUID" );
        }
        catch (com.rsa.common.DataNotFoundException dataex)
        {
            throw new DataNotFoundException( dataex );
        }

        // Conversion runs outside the try block, so it happens only when fetching and filtering
        // succeeded. The array keeps the list's order and length.
        authenticators =
            new AuthenticatorDTO[ returnedAuthenticators.size() ];
        for (int i=0; i<returnedAuthenticators.size(); i++)
             authenticators[ i ] =
                Converter.convert(
                    (Authenticator) returnedAuthenticators.get( i ) );

    }

    protected boolean isReadyToCallExecute()
    {
        // No field is required; both inputs have usable defaults of false and null.
        return true;
    }


    /**
     * Copies the authenticators array of the target command into this command
     * object.  The instance of the target command is assumed to be of type
     * GetAuthenticatorsCommand.
     */
    protected void copyResult( TargetableCommand targetableCommand )
    {
       authenticators= ((GetAuthenticatorsCommand)targetableCommand).authenticators;
    }


    protected boolean hasReturnResult()
    {
        return true;
    }


    /**
     * Unlike some sibling commands, reset also returns proxiesOnly to its default, so a reused
     * instance starts with no filtering at all.
     */
    public void reset()
    {
        proxiesOnly = false;
        authenticators = null;
        excludedIdentitySourceGuid = null;
    }


    /*
     *  Setters and getters.
     */

    public boolean isProxiesOnly()
    {
        return proxiesOnly;
    }

    public void setProxiesOnly(boolean proxiesOnly)
    {
        this.proxiesOnly = proxiesOnly;
    }

    public AuthenticatorDTO[] getAuthenticators()
    {
        return authenticators;
    }

    public void setAuthenticators( AuthenticatorDTO authenticators[] )
    {
        this.authenticators = authenticators;
    }


    public String getExcludedIdentitySourceGuid()
    {
        return excludedIdentitySourceGuid;
    }


    public void setExcludedIdentitySourceGuid( String excludedIdentitySourceGuid )
    {
        this.excludedIdentitySourceGuid = excludedIdentitySourceGuid;
    }

}
