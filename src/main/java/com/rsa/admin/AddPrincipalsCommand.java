/*
 * Adds a batch of principals through the PrincipalAdministration bean and returns their new GUIDs.
 * performExecute first rejects a batch larger than the bean's maximum. It then handles principals
 * in array order: it converts each DTO, requires a security domain and an identity source, checks
 * any supplied password against the new-user policy, and adds the principal, storing the GUID at
 * the same index. Business-layer exceptions are rethrown as command exceptions. copyResult takes
 * the guids array from the given command, and reset clears both arrays for pooling.
 */
package com.rsa.admin;

import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Adds the specified principals to their security domains and identity
 * sources. Each principal must name a security domain and an identity source;
 * a principal with a password has to satisfy the password policy for new
 * users. There is an upper bound on the number of principals that can be
 * added via each invocation of this command.
 * <p>
 * The GUIDs of the added principals are returned through {@link #getGuids()}.
 */

public final class AddPrincipalsCommand extends TargetableCommand
{
	private static final long serialVersionUID = -4775039624532777362L;
	/**
	 * Input principals; guids is the output and is filled by performExecute at the same indexes as
	 * this array.
	 */
	private PrincipalDTO[] principals = null;
    private String[] guids = null;

    @Override
    public void execute()
    throws
        CommandException,
        InsufficientPrivilegeException,
        InvalidArgumentException,
        DuplicateDataException,
        DataNotFoundException,
        ObjectInUseException
    {
        super.execute();
    }

    @Override
    public void execute( CommandTarget cmdTarget )
    throws
        CommandException,
        InsufficientPrivilegeException,
        InvalidArgumentException,
        DuplicateDataException,
        DataNotFoundException,
        ObjectInUseException
    {
        super.execute( cmdTarget );
    }

    @Override
    protected void performExecute()
    throws
        CommandException
    {
        com.rsa.ims.admin.PrincipalAdministration principalAdmin =
            (com.rsa.ims.admin.PrincipalAdministration)
            ComponentUtils.getBean( "PrincipalAdministration" );
        // Equality passes: with a maximum of 100, a batch of 100 proceeds and a batch of 101 is
        // rejected before any principal is converted or added.
        if(principals.length > principalAdmin.getMaxBatchSize()){
        	throw new InvalidArgumentException(
                    "Too many principals to add. Limit:"  + principalAdmin.getMaxBatchSize(),
                    "COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString(principalAdmin.getMaxBatchSize()));
        }

		try {
            // A new array is allocated on each run. If principal i fails, principals 0 to i-1 have
            // already been passed to add, and the exception leaves guids only partly filled.
            guids =  new String[principals.length];
            for ( int i = 0; i < principals.length; i++ )
            {
                Principal principal = Converter.convert( principals[i] );

                // These checks use the converted Principal, not the DTO. They run before the
                // password check, so a principal missing either reference never reaches the policy
                // evaluator.
                if ( principal.getSecurityDomain() == null )
                {
                    throw new InvalidArgumentException(
                            "Security Domain is null",
                            "INSUFFICIENT_DATA" );
                }
                if ( principal.getIdentitySource() == null )
                {
                    throw new InvalidArgumentException(
                            "Identity Source is null",
                            "INSUFFICIENT_DATA" );
                }

                if (principal.getPassword() != null ){
					Object policyEval  = ComponentUtils.getBean( "PolicyEvaluator" );
					com.rsa.ims.admin.PasswordValidator pEval =
					(com.rsa.ims.admin.PasswordValidator) policyEval;

					// The policy check reads the password and expiry flag from the DTO and parses
					// its security domain GUID string; a malformed string ends in the INVALID_GUID
					// error below.
					PolicyEvaluationResponse response = pEval.adminCheckPasswordPolicyNewUser( GUID.parse(principals[i].getSecurityDomainGuid() ), null,
											   principals[i].getPassword(),
					                           principals[i].isPasswordExpired(),
					                           0
					                          );
					
					// The response's reason key and message parameters are passed through, so the
					// caller learns which policy rule failed.
					if ( ! response.isPolicySatisfied() ) {
						throw new InvalidArgumentException( "Password policy not satisfied", response.getReasonKey(), response.getMessageParameters() );
					}
				}                

                // The GUID is stored at the input's index, so guids[i] belongs to principals[i].
                guids[i] = principalAdmin.add(
                		GUID.parse(principals[i].getSecurityDomainGuid()),
                		GUID.parse(principals[i].getIdentitySourceGuid()),
                		principal).getTypedGuid();
            }
        }
        catch ( com.rsa.common.InsufficientPrivilegeException ipe )
        {
            // Each com.rsa.common exception is wrapped in the command exception of the same name,
            // so callers of execute see only command-layer types.
            throw new InsufficientPrivilegeException( ipe );
        }
        catch ( com.rsa.common.InvalidArgumentException ide )
        {
            throw new InvalidArgumentException( ide );
        }
        catch ( com.rsa.common.DuplicateDataException doe )
        {
            throw new DuplicateDataException( doe );
        }
        catch( GUID.UnknownGUIDTypeException ugex )
        {
            throw new InvalidArgumentException( ugex.getMessage(), "INVALID_GUID" );
        }
        catch ( com.rsa.common.DataNotFoundException e )
        {
            throw new DataNotFoundException( e );
        }
        catch ( com.rsa.common.ObjectInUseException e )
        {
            throw new ObjectInUseException( e );
        }
    }//performExecute

    @Override
    protected void copyResult( TargetableCommand tc )
    {
        AddPrincipalsCommand results = (AddPrincipalsCommand)tc;
        // Copies the array reference from the given command into this one; the elements are
        // shared, not copied.
        guids = results.getGuids();
    }

    @Override
    protected boolean hasReturnResult()
    {
        return true;
    }

    @Override
	protected boolean isReadyToCallExecute() {
		// performExecute reads principals.length without a null check, so a null or empty array
		// has to be refused here.
		if ((principals == null) || (principals.length < 1))
			return false;

		return true;

	}

    @Override
    public void reset()
    {
        principals = null;
        guids = null;
    }

    @CompositeValidator(excludeFields = "")
	public PrincipalDTO[] getPrincipals() {
		return principals;
	}

	public void setPrincipals(PrincipalDTO[] argPrincipalDTOs) {
		this.principals = argPrincipalDTOs;
	}

    public String[] getGuids()
    {
        return guids;
    }

    public void setGuids( String[] argPrincipalGuids )
    {
        guids = argPrincipalGuids;
    }
}
