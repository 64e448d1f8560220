/*
 * Creates a realm as a top-level security domain linked to the given identity sources, then
 * creates that realm's default policies. performExecute converts the realm's domain DTO, clears
 * its key and marks it top level, and parses each identity source GUID. It then validates the
 * arguments with the create-domain audit action, adds the domain, and passes the returned key to
 * the policy dispatcher. The new GUID is stored only after all of these steps succeed. copyResult
 * copies that GUID from the given command, and isReadyToCallExecute checks the realm, its domain,
 * the domain's name and a non-empty identity source array.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.RealmDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.auditsys.AdminActionKey;

import java.util.ArrayList;
import java.util.Collection;

/**
 * AddRealm Command creates a realm: a top-level security domain that is
 * associated with the given identity sources.
 * <p>
 * After the top-level security domain has been added, the default policies
 * for the new realm are created. The GUID of the new realm is returned through
 * {@link #getGuid()}.
 */

public final class AddRealmCommand extends TargetableCommand
{
	private static final long serialVersionUID = 9196671150254667816L;
	/**
	 * Input realm; guid is the output and stays null until performExecute completes.
	 */
	private RealmDTO realm = null;
    private String guid = null;

    @Override
    public void execute()
    throws
        InsufficientPrivilegeException,
        DuplicateDataException,
        InvalidArgumentException,
        DataNotFoundException,
        CommandException,
        SystemException
    {
        super.execute();
    }

    @Override
    public void execute( CommandTarget cmdTarget )
    throws
        InsufficientPrivilegeException,
        DuplicateDataException,
        InvalidArgumentException,
        DataNotFoundException,
        CommandException,
        SystemException
    {
        super.execute( cmdTarget );
    }




    @Override
    protected void performExecute()
    throws
        InsufficientPrivilegeException,
        DuplicateDataException,
        InvalidArgumentException,
        DataNotFoundException
    {
        SecurityDomain bizDTO = null;
        com.rsa.ims.admin.SecurityDomainAdministration secDomAdmin =
            (com.rsa.ims.admin.SecurityDomainAdministration)
            ComponentUtils.getBean( "SecurityDomainAdministration" );
        SecurityDomainPolicyAssociationDispatcher policyManager =
              ( SecurityDomainPolicyAssociationDispatcher )
              ComponentUtils.getBean( "SecurityDomainPolicyAssociationDispatcher" );

        try {

            bizDTO = SecurityDomainConverter.getBizDTO( realm.getTopLevelSecurityDomain() );
   	        // The key is cleared and the top-level flag is forced, so whatever the DTO carried in
   	        // these two fields has no effect on the add.
   	        bizDTO.setKey( null );
	        bizDTO.setTopLevel( true );
            IdentitySourceDTO[] cmdDTOs = realm.getIdentitySources();
            // The list is sized to the identity source count. Each entry is parsed from its DTO's
            // GUID string, and one unparseable string aborts the command with INVALID_GUID before
            // anything is validated or added.
            Collection<GUID> identSrcCollection = new ArrayList<GUID>( cmdDTOs.length );

            for( int i=0; i<cmdDTOs.length; i++ )
            {
                identSrcCollection.add( GUID.parse( cmdDTOs[ i ].getGuid() ) );
            }
            // Validation is a separate step with the create-security-domain action key, and it
            // runs before the add, so argument errors surface before addTopLevelDomain is called.
            secDomAdmin.validateTopLevelDomainArgs( bizDTO,
                                                    identSrcCollection,
                                                    com.rsa.ims.logging.auditsys.AdminActionKey.CREATE_SECURITY_DOMAIN );

            GUID addKey =
            secDomAdmin.addTopLevelDomain
                (
                    bizDTO,
                    identSrcCollection
                );
           //  create the default policies for the new realm
            policyManager.createDefaultsForRealm( addKey );

            // guid is assigned last. If createDefaultsForRealm throws, the domain has already been
            // added, but this command reports no GUID.
            guid = addKey.getTypedGuid();
        }
        catch ( com.rsa.common.InsufficientPrivilegeException ipe )
        {
            throw new InsufficientPrivilegeException( ipe );
        }
        catch ( com.rsa.common.DuplicateDataException dpe )
        {
            throw new DuplicateDataException( dpe );
        }
        catch ( com.rsa.common.InvalidArgumentException exc )
        {
            throw new InvalidArgumentException( exc );
        }
        catch ( GUID.UnknownGUIDTypeException exc )
        {
            // A bad identity source GUID is reported as an invalid argument with the INVALID_GUID
            // key, not as a GUID type error.
            throw new InvalidArgumentException( exc.getMessage(), "INVALID_GUID" );
        }
        catch ( com.rsa.common.DataNotFoundException exc )
        {
            throw new DataNotFoundException( exc );
        }
    }//performExecute()

    @Override
    protected void copyResult( TargetableCommand tc )
    {
        // Copies the GUID from the given command into this one; the cast assumes tc is an
        // AddRealmCommand.
        AddRealmCommand result = (AddRealmCommand)tc;
        guid = result.getGuid();

    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        // These checks refuse a missing realm, a missing top-level domain or domain name, and a
        // null or empty identity source array; the individual identity source entries are not
        // checked here.
        if ( realm == null )
        {
            return false;
        }

        if ( realm.getTopLevelSecurityDomain() == null )
        {
            return false;
        }

        if ( realm.getTopLevelSecurityDomain().getName() == null )
        {
            return false;
        }

        if((realm.getIdentitySources() == null) || (realm.getIdentitySources().length == 0 ))
        {
            return false;
        }

        return true;
    }

    // Clear the command's data; used for pooling
    @Override
    public void reset()
    {
        // Clears both input and output, so a pooled instance carries neither into its next use.
        realm = null;
        guid = null;
    }

    /**
     * Gets the RealmDTO.
     *
     * @return RealmDTO
     **/
    @CompositeValidator( excludeFields = "" )
    @NullValidator
    public RealmDTO getRealm()
    {
        return realm;
    }

    /**
     * Sets the RealmDTO value.
     *
     * @param argRealm RealmDTO
     **/
    public void setRealm( RealmDTO argRealm )
    {
        realm = argRealm;
    }

    /**
     * Returns the ID string of the top-level realm.
     *
     * @return Top-level realm's ID string.
     **/
    public String getGuid()
    {
        return guid;
    }

    /**
     * Sets the ID string of the top-level realm.
     *
     * @param id Top-level realm's ID string.
     **/
    public void setGuid( String id )
    {
        guid = id;
    }

}//AddRealmCommand
