package com.rsa.admin;

import com.rsa.admin.data.ParsedTrustDTO;
import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.admin.TrustPackage;
import com.rsa.ims.admin.TrustPackageHandler;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.security.utils.X509CertificateUtils;
import com.rsa.security.SecurityContext;

import java.io.ByteArrayInputStream;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.UUID;

/**
 * Command to parse a trust package.
 *
 */
public final class ParseTrustPackageCommand extends TargetableCommand {

	/**
	 * Serial UID for serialization.
	 */
	private static final long serialVersionUID = -5479955963012341410L;
	
	/**
	 * File contents (the trust package) to parse.
	 */
	private byte[] fileContents = null;
	/**
	 * Any trust attributes.
	 */
	private TrustDTO defaultTrust = null;
	/**
	 * Parsed trust
	 */
	private ParsedTrustDTO parsedTrust = null;

	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#getCmdCategory()
	 */
	@Override
	protected byte getCmdCategory() {
		return 66;
	}
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#getTxOption()
	 */
	@Override
	protected byte getTxOption() {
		return 0;
	}
	
	
	/**
	 * Entry-point for executing the command.
	 * @throws DuplicateDataException If the resource already exists.
	 * @throws InsufficientPrivilegeException if insufficient privilege to perform operation.
	 * @throws InvalidArgumentException if any of the arguments are invalid.
	 * @throws DataNotFoundException if any resource is not found.
	 * @throws CommandException when handling the command.
	 * @throws SystemException if any system level problem occurrs.
	 */ 
	@Override
	public void execute() throws DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, 
		DataNotFoundException, CommandException, SystemException {
		super.execute();
	}
	
	/**
	 * Method to execute the command.
	 * 
	 * @param cmdTarget the command target.
	 * 
	 * @throws CommandException if any error occurs during execution
	 * @throws SystemException if any error occurs during execution
	 * @throws DuplicateDataException If the resource already exists.
	 * @throws InsufficientPrivilegeException if insufficient privilege to perform operation.
	 * @throws InvalidArgumentException if any of the arguments are invalid.
	 * @throws DataNotFoundException if any resource is not found.
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws DuplicateDataException, InsufficientPrivilegeException, 
		InvalidArgumentException, DataNotFoundException, CommandException, SystemException {
		super.execute(cmdTarget);
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, 
		DataNotFoundException {
		Executive.performExecute(this);
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// Only the parsed result is carried back from the executed copy; the input bytes and
		// default trust stay as this instance set them.
		ParseTrustPackageCommand results = (ParseTrustPackageCommand) tc;
		this.parsedTrust = results.parsedTrust;		
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// The trust package bytes are the only required input; a missing default trust is replaced
		// by an empty TrustDTO during execution.
		if(this.fileContents != null) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	@Override
	public void reset() {
		// Clears the parsed result too, so a reused command never exposes the output of an earlier
		// run.
		this.defaultTrust = null;
		this.fileContents = null;
		this.parsedTrust = null;
	}
	
	/**
	 * Sets the trust attributes for this trust.
	 * @param defaultTrust the trust attributes.
	 */
	public void setDefaultTrust(TrustDTO defaultTrust) {
		this.defaultTrust = defaultTrust;
	}
	
	/**
	 * Returns the trust attributes.
	 * @return trust attributes.
	 */
	public TrustDTO getDefaultTrust() {
		return defaultTrust;
	}
	
	/**
	 * Returns file contents to be parsed.
	 * @return file contents to be parsed.
	 */
	public byte[] getFileContents() {
		return fileContents;
	}
	
	/**
	 * Sets the serialized trust package.
	 * @param fileContents the raw byte[] for trust package file.
	 */
	public void setFileContents(byte[] fileContents) {
		this.fileContents = fileContents;
	}
	
	/**
	 * The parsed trust package.
	 * @return The parsed trust.
	 */
	public ParsedTrustDTO getParsedTrust() {
		return parsedTrust;
	}
	
	/**
	 * Sets the parsed trust package.
	 * @param parsedTrust the parsed trust package.
	 */
	public void setParsedTrust(ParsedTrustDTO parsedTrust) {
		this.parsedTrust = parsedTrust;
	}
	
	
	/**
	 * Executive class.
	 * 
	 *
	 */
	private static final class Executive {
		/**
		 * Perform the execute call.
		 * @param cmd the command.
		 * @throws InvalidArgumentException if any argument is invalid.
		 * @throws DataNotFoundException if a key or data is not found.
		 */
		private static void performExecute(final ParseTrustPackageCommand cmd) throws InvalidArgumentException, 
			DataNotFoundException {
			// The three components are looked up on every run rather than held in fields, so the
			// serialized command carries none of them.
			TrustPackageHandler trustPackageHandler = 
				(TrustPackageHandler) ComponentUtils.getBean("TrustPackageHandler");
			final RegistrationService registry = 
				(RegistrationService) ComponentUtils.getBean("Registry");
			final TrustAdministration trustAdmin = 
				(TrustAdministration) ComponentUtils.getBean("TrustAdministration");
			
			try {
				TrustDTO defaultTrust = cmd.getDefaultTrust();
				// Without a default trust, parsing starts from an empty TrustDTO, so only the
				// values the package itself supplies end up in the result.
				if (defaultTrust == null) {
					defaultTrust = new TrustDTO();
				}
				Trust bizTrust = Converter.convert(defaultTrust);
				
				ByteArrayInputStream bais = new ByteArrayInputStream(cmd.getFileContents());
				TrustPackage trustPackage = trustPackageHandler.parse(bais);
				// toTrust fills bizTrust in place, so the package values are merged onto the
				// caller's defaults before the trust is converted back for the result.
				trustPackageHandler.toTrust(trustPackage, bizTrust);
				
				X509Certificate trustedRealmCertificate = trustPackage.getRootCertificate();
 				
				ParsedTrustDTO parsedTrust = new ParsedTrustDTO();
				// The fingerprint of the package's root certificate is returned as the
				// confirmation code for the trusted realm.
				String trustedRealmCode = X509CertificateUtils.getFingerprint(trustedRealmCertificate);
				parsedTrust.setTrustedRealmConfirmationCode(trustedRealmCode);
				parsedTrust.setTrust(Converter.convert(bizTrust));
				
				// The deployment lookup runs as the system subject, not the caller, and any lookup
				// failure inside it is turned into a null result.
				X509Certificate currentRealmCertificate = (X509Certificate) 
					SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedAction<Object>() {
						@Override
						public Object run() {
							try {
								UUID deploymentUUID = registry.getDeploymentUUID();
								return trustAdmin.lookupDeploymentRootCertificate(deploymentUUID);
							}
							catch (com.rsa.common.DataNotFoundException e){
								return null;
							}
							catch (com.rsa.common.InsufficientPrivilegeException e) {
								return null;
							}
							catch (com.rsa.common.InvalidArgumentException e) {
								return null;
							}
						}
				});
				
				// A null here covers both a deployment with no root certificate and a failed
				// lookup; either way parsing fails and no parsed trust is set.
				if (currentRealmCertificate == null) {
					throw new com.rsa.common.DataNotFoundException("No valid trust package found.", 
						"TRUST_NO_REALM_CERT");
				}
				
				String currentRealmCode = X509CertificateUtils.getFingerprint(currentRealmCertificate);
				parsedTrust.setCurrentRealmConfirmationCode(currentRealmCode);
				
				// The result is set only after both confirmation codes are computed, so a failure
				// at any step leaves the parsed trust unset.
				cmd.setParsedTrust(parsedTrust);
			}
			catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			}
			catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			}
			catch (GUID.UnknownGUIDTypeException e) {
				throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
			}				
		}
	}

}
