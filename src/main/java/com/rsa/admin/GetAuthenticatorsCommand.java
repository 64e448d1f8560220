/*
 * Lists the enabled authenticators, either all of them or only the proxied ones, optionally drops
 * those whose index matches a given identity source, and returns the rest as AuthenticatorDTO
 * values. The caller sets proxiesOnly and, if wanted, excludedIdentitySourceGuid, then calls
 * execute. No input is required, so isReadyToCallExecute always returns true. performExecute picks
 * the source list, filters it, converts each entry with Converter, and stores the array that
 * getAuthenticators and copyResult expose.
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
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

public final class GetAuthenticatorsCommand extends TargetableCommand
{
	private static final long serialVersionUID = 4069771192951407890L;

	/**
	 * When true only proxied authenticators are fetched; false after reset.
	 */
	private boolean proxiesOnly;

    /**
     * Optional; when non-null the identity source it names decides which authenticator index is
     * removed from the result.
     */
    private String  excludedIdentitySourceGuid;

    private AuthenticatorDTO[] authenticators;
    
    protected byte getTxOption()
    {
        return 0;
    }

    protected byte getCmdCategory()
    {
        return 66;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute()
     */
    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException
    {
        super.execute();
    }

	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget cmdTarget) throws DataNotFoundException, InvalidArgumentException, CommandException
	{
		super.execute(cmdTarget);
	}

    protected void performExecute() throws CommandException, SystemException
    { 
    	AuthenticatorAdministration bizTier = (AuthenticatorAdministration) ComponentUtils.getBean("AuthenticatorAdministration");

        List<Authenticator> list;

        try
        {
            
            // Chooses between the two business-tier listings; either way only enabled
            // authenticators are returned.
            if ( this.proxiesOnly )
            {
                list = bizTier.getEnabledProxiedAuthenticators();
            }
            else
            {
                list = bizTier.getEnabledAuthenticators();
            }
            
            if ( this.excludedIdentitySourceGuid != null )
            {
                IdentitySourceAdministration idsrcAdmin = (IdentitySourceAdministration)ComponentUtils.getBean("IdentitySourceAdministration");

                // The string is parsed and the identity source looked up only when an exclusion
                // was requested.
                IdentitySource idsrc = idsrcAdmin.lookup(GUID.parse(this.excludedIdentitySourceGuid));

                // Index to drop is 0 when the identity source is SQL and 1 otherwise; for example,
                // with a SQL source and authenticators indexed 0, 1 and 2, only those indexed 1
                // and 2 are kept.
                int badPuppyIndex = (idsrc.isSQL() ? 0 : 1);
                
                List<Authenticator> newList = new ArrayList<Authenticator>();

                for ( int i=0; i<list.size(); ++i )
                {
                    Authenticator auth = list.get(i);

                    if ( auth.getIndex() != badPuppyIndex )
                    {
                        newList.add(auth);
                    }
                }
                // The filtered copy replaces the local reference, leaving the list returned by the
                // business tier unmodified.
                list = newList;
            }
        }
        catch(InsufficientPrivilegeException ipe)
        {
            // Business-tier privilege and not-found exceptions become their command-layer types;
            // an unparseable GUID is reported under the INVALID_GUID code.
            throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
        }
        catch(GUID.UnknownGUIDTypeException uide)
        {
            throw new com.rsa.command.exception.InvalidArgumentException(uide.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.DataNotFoundException dnfe)
        {
            throw new com.rsa.command.exception.DataNotFoundException(dnfe);
        }

        // Conversion runs outside the try, so an exception from Converter is not translated by the
        // handlers above; an empty list gives a zero-length array.
        this.authenticators = new AuthenticatorDTO[list.size()];
        
        for(int i = 0; i < list.size(); i++)
        {
        	this.authenticators[i] = Converter.convert(list.get(i));
        }
    }

    protected boolean isReadyToCallExecute()
    {
        return true;
    }
    
    protected void copyResult(TargetableCommand targetableCommand)
    {
        GetAuthenticatorsCommand results = (GetAuthenticatorsCommand) targetableCommand;
        // Shares the other instance's array reference; entries are not copied.
        this.authenticators = results.authenticators;
    }

    protected boolean hasReturnResult()
    {
        return true;
    }

	public void reset()
	{
        // Restores the defaults: all enabled authenticators, no exclusion, no result.
        this.proxiesOnly = false;
        this.authenticators = null;
        this.excludedIdentitySourceGuid = null;
	}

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

    public void setAuthenticators(AuthenticatorDTO[] authenticators)
    {
        this.authenticators = authenticators;
    }

    public String getExcludedIdentitySourceGuid()
    {
        return excludedIdentitySourceGuid;
    }

    public void setExcludedIdentitySourceGuid(String excludedIdentitySourceGuid)
    {
        this.excludedIdentitySourceGuid = excludedIdentitySourceGuid;
    }
}
