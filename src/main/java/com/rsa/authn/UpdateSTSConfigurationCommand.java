package com.rsa.authn;

import com.rsa.authn.data.STSConfigurationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ValidationException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidCertificateException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.STSConfigurationAdministration;
import com.rsa.riat.authn.STSConfigurationConverter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * @file
 * The command for STS Configuration Update
 */

public class UpdateSTSConfigurationCommand extends TargetableCommand
{
	/**
	 * No-argument constructor; the DTO stays null until setSTSConfiguration is called, and
	 * doValidate reports that as a failure.
	 */
	public UpdateSTSConfigurationCommand()
	{
	}

	
	/**
	 * The DTO is held by reference. Later changes the caller makes to it are seen when the command
	 * executes.
	 */
	public UpdateSTSConfigurationCommand(STSConfigurationDTO dto)
	{
		stsConfigurationDTO = dto;
	}


	/**
	 * Overriding superclass's execute method only to refine what type of
	 * exceptions the implementation class might throw.
	 */
	public void execute() throws InvalidArgumentException, CommandException, SystemException
	{
		super.execute();
	}


	/**
	 * Overriding superclass's execute method only to refine what type of
	 * exceptions the implementation class might throw.
	 */
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, CommandException, SystemException
	{
		super.execute(cmdTarget);
	}


	/**
	 * Retrieve the STS configuration data.
	 * 
	 * @return STSConfigurationDTO the STS configuration data.
	 */
	public STSConfigurationDTO getSTSConfiguration()
	{
		return stsConfigurationDTO;
	}


	/**
	 * Returns true if this command type may return an object such as a
	 * GuidDTO, PrincipalDTO, etc., and false if not.
	 * 
	 * @return false, as this command does not return a result.
	 */
	protected boolean hasReturnResult()
	{
		return false;
	}


	/**
	 * Performs the client side validation of the command fields.
	 * 
	 * @throws ValidationException if field contains invalid values.
	 */
	protected void doValidate() throws ValidationException
	{
		// Failures are collected rather than thrown one at a time, so a single ValidationException
		// reports every problem found in the DTO.
		Collection<NameValuePair> failures = new ArrayList<NameValuePair>();

		//
		// STSConfigurationDTO cannot be null.
		//
		if (null == stsConfigurationDTO)
		{
			addFailure(failures, "STS Config Data", "Please provide the STS Config Data to be updated.");
		}
		else
		{
			// A null issuer means "leave unchanged", not "invalid". Only a non-null issuer is
			// checked for length and URI syntax.
			boolean issuerSet = stsConfigurationDTO.getIssuer() != null;
			if (issuerSet)
			{
				try
				{
					String issuerURI = stsConfigurationDTO.getIssuer();
					// An empty issuer is recorded here, and the URI parse below still runs. A
					// syntax error in the same value then adds a second failure with the same
					// label.
					if (issuerURI.length() < 1)
						addFailure(failures, "Issuer URI", "Issuer URI is invalid.");
					new URI(issuerURI);
				}
				catch (URISyntaxException exp)
				{
					addFailure(failures, "Issuer URI", "Issuer URI is invalid.");
				}
			}

			// A signing key counts as supplied only with a private key and a non-empty certificate
			// chain. A key without a chain, or with a zero-length chain, is treated as not set.
			boolean keySet = stsConfigurationDTO.getSigningPrivateKey() != null && stsConfigurationDTO.getSigningCertificateChain() != null && stsConfigurationDTO.getSigningCertificateChain().length > 0;
			long toleranceFactor = stsConfigurationDTO.getToleranceFactor();
			// Zero is the "not supplied" value for the tolerance factor, so zero itself can never
			// be sent as an update.
			boolean toleranceSet = 0L != toleranceFactor;
			// Negative values are rejected. For example, -5 adds a failure, while 0 is skipped and
			// 30 passes.
			if (toleranceSet && 0L > toleranceFactor)
				addFailure(failures, "Tolerance Factor", "Tolerance factor should be a positive value.");

			// The update must change at least one of issuer, signing key or tolerance. A DTO with
			// all three unset is rejected even if its other fields are filled.
			if (!issuerSet && !keySet && !toleranceSet)
				addFailure(failures, "Issuer URI/Certifcate/Tolerance Factor", "Either of Issuer URI or Certifcate or Tolerance Factor should be provided.");
		}

		// The failure list is copied into an array sized to the number of failures, so the
		// exception carries one entry per problem found.
		if (failures.size() > 0)
			throw new ValidationException(failures.toArray(new NameValuePair[failures.size()]));
	}


	/**
	 * Adds one label/message pair to the failure list. The label names the field shown to the
	 * client.
	 */
	private static void addFailure(Collection<NameValuePair> failures, String label, String msg)
	{
		NameValuePair failure = new NameValuePair(label, msg);
		failures.add(failure);
	}

    
	/**
	 * Updates the STS configuration and remaps the server side exceptions
	 * to command exceptions.
	 * 
	 * @throws CommandException
	 * @throws SystemException
	 */
	protected void performExecute() throws CommandException, SystemException
	{
		// Both collaborators are looked up by bean name on every execution. The names must match
		// the registered component names.
		STSConfigurationAdministration stsAdministration = (STSConfigurationAdministration) ComponentUtils.getBean("STSConfigurationAdministration");
		STSConfigurationConverter stsConfigurationConverter = (STSConfigurationConverter) ComponentUtils.getBean("STSConfigurationConverter");
		try
		{
			// Conversion happens inside the try block, so argument or certificate errors raised
			// while converting are remapped just like those from update.
			STSConfiguration stsConfiguration = stsConfigurationConverter.toSTSConfiguration(stsConfigurationDTO);
			stsAdministration.update(stsConfiguration);
		}
		catch (InsufficientPrivilegeException exc)
		{
			// Server-side exceptions are wrapped in their command-layer counterparts of the same
			// name, so clients only see command exception types.
			throw new com.rsa.command.exception.InsufficientPrivilegeException(exc);
		}
		catch (com.rsa.common.InvalidArgumentException ide)
		{
			throw new InvalidArgumentException(ide);
		}
		catch (InvalidCertificateException ice)
		{
			throw new com.rsa.command.exception.InvalidCertificateException(ice);
		}
		catch (ConcurrentUpdateException e)
		{
			throw new com.rsa.command.exception.ConcurrentUpdateException(e);
		}
	}


	/**
	 * Reset all member fields of the command.
	 */
	public void reset()
	{
		// Clears the DTO so the command instance can be reused. A reset command fails validation
		// until a new DTO is set.
		stsConfigurationDTO = null;
	}


	/**
	 * Set the STSConfigurationDTO object.
	 * 
	 * @param stsConfiguration the STSConfigurationDTO object.
	 */
	@NullValidator
	public void setSTSConfiguration(STSConfigurationDTO stsConfiguration)
	{
		stsConfigurationDTO = stsConfiguration;
	}


    //
    // Instance Data
    //
    /** Serialized form version number. */
    private static final long          serialVersionUID = 7929815518736262L;

    // Serializable
    /** The STS configuration data. */
    private STSConfigurationDTO             stsConfigurationDTO = null;
}
