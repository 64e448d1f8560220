/*
 * Adds an STS policy. The STSPolicyDTO is turned into a RuntimeSTSPolicy by the STSPolicyConverter
 * bean and handed to the STSPolicyAdministration bean. The typed GUID of the returned policy is
 * kept as the command's result. The command is ready only when the policy and its realm GUID are
 * both non-null. Lower-layer privilege, argument and duplicate exceptions are rewrapped as their
 * command-layer counterparts.
 */
package com.rsa.authn;

import com.rsa.authn.data.STSPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.riat.authn.STSPolicyAdministration;
import com.rsa.riat.authn.STSPolicyConverter;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;

public final class AddSTSPolicyCommand extends TargetableCommand
{
	private static final long serialVersionUID = -7168158390504583297L;
	/**
	 * Input policy, set by the constructor or setSTSPolicy and cleared by reset.
	 */
	private STSPolicyDTO stsPolicy;
	/**
	 * Result GUID string. It is written by performExecute on success or by copyResult, and is
	 * otherwise null.
	 */
	private String guid;
	
	public AddSTSPolicyCommand() {
		super( );
	}
	
	// Constructor to set the STS policy object
	public AddSTSPolicyCommand( STSPolicyDTO dto )
	{
		super( );
		stsPolicy = dto;
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult( TargetableCommand tc )
	{
		// Throws ClassCastException if tc is not an AddSTSPolicyCommand. Only the GUID is taken
		// over; this instance keeps its own policy.
		AddSTSPolicyCommand result = (AddSTSPolicyCommand) tc;
		guid = result.guid;
	}
	
	// Override to add declared exceptions.
	@Override
	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException, CommandException, SystemException
	{
		super.execute( );
	}
	
	// Override to add declared exceptions.
	@Override
	public void execute( CommandTarget cmdTarget ) throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException, CommandException, SystemException
	{
		super.execute( cmdTarget );
	}
	
	public String getGuid( )
	{
		return guid;
	}

	@CompositeValidator( excludeFields = "" )
	public STSPolicyDTO getSTSPolicy( )
	{
		return stsPolicy;
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.Command#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute( )
	{
		// Both conditions must hold, so a DTO without a realm GUID counts as not ready.
		return ( ( stsPolicy != null ) && ( stsPolicy.getRealmGuid() != null ) );
	}
	
	@Override
	protected void performExecute( ) throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException
	{
		// Beans are fetched by name on each call rather than stored in fields.
		STSPolicyAdministration stsPolicyAdministration = (STSPolicyAdministration) ComponentUtils.getBean("STSPolicyAdministration");
		STSPolicyConverter policyConverter = (STSPolicyConverter) ComponentUtils.getBean("STSPolicyConverter");
		
		try
		{
			RuntimeSTSPolicy rtPolicy = policyConverter.toRuntimePolicy( stsPolicy );
			// guid is assigned only after both conversion and add succeed, so a failed run leaves
			// the previous value in place.
			guid = stsPolicyAdministration.add( rtPolicy ).getTypedGuid( );
		}
		catch ( com.rsa.common.InsufficientPrivilegeException e )
		{
			// The original exception becomes the cause of the command-layer exception thrown to
			// the caller.
			throw new InsufficientPrivilegeException( e );
		}
		catch ( com.rsa.common.InvalidArgumentException e )
		{
			throw new InvalidArgumentException( e );
		}
		catch ( com.rsa.common.DuplicateDataException e )
		{
			throw new DuplicateDataException( e );
		}
	}
	
	public void reset( )
	{
		// Input and result are both cleared, leaving the instance as if built with the no-argument
		// constructor.
		stsPolicy = null;
		guid = null;
	}
	
	public void setGuid( String guid )
	{
		this.guid = guid;
	}
	
	public void setSTSPolicy( STSPolicyDTO stsPolicy )
	{
		this.stsPolicy = stsPolicy;
	}
}
