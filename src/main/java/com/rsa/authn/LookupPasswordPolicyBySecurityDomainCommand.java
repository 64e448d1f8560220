/*
 * Finds the password policy that applies to a security domain and returns it as a
 * PasswordPolicyDTO. The GUID given is the domain's, not the policy's. It is passed to
 * PasswordPolicyAdministration.lookupBySecurityDomain inside performExecute, which an execute call
 * leads to. The runtime policy that comes back is turned into a DTO by the PolicyConverter bean
 * and kept for getPasswordPolicy. copyResult carries that DTO over from another instance, and
 * reset clears both the domain GUID and the result.
 */
package com.rsa.authn;

import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * Returns the PasswordPolicy that is defined for the security domain with the guid provided
 */
public final class LookupPasswordPolicyBySecurityDomainCommand extends TargetableCommand {
	static final long serialVersionUID = 5011533247398818469L;

	/**
	 * GUID of the security domain whose policy is wanted. A null value keeps the command from
	 * being ready.
	 */
	private String securityDomainGuid = null;

	/**
	 * Converted policy for the domain. It is null until a run, copyResult or the setter assigns
	 * it.
	 */
	private PasswordPolicyDTO passwordPolicy = null;

	public LookupPasswordPolicyBySecurityDomainCommand() {
	}

	public LookupPasswordPolicyBySecurityDomainCommand(
	                String argSecurityDomainGuid) {
		this.securityDomainGuid = argSecurityDomainGuid;
	}

	protected byte getTxOption() {
		return 0;
	}

	protected byte getCmdCategory() {
		return 66;
	}

	public void execute() throws InvalidArgumentException,
	                DataNotFoundException, InsufficientPrivilegeException,
	                CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget cmdTarget)
	                throws InvalidArgumentException, DataNotFoundException,
	                InsufficientPrivilegeException, CommandException,
	                SystemException {
		super.execute(cmdTarget);
	}

	protected void performExecute() throws InvalidArgumentException,
	                DataNotFoundException, InsufficientPrivilegeException {
		PasswordPolicyAdministration passwordPolicyAdmin = (PasswordPolicyAdministration) ComponentUtils
		                .getBean("PasswordPolicyAdministration");
		PolicyConverter policyConverter = (PolicyConverter) ComponentUtils
		                .getBean("PolicyConverter");

		RuntimePasswordPolicy rtPolicy = null;
		try {
			// The domain GUID is parsed here, inside the try. A string of unknown GUID type
			// therefore surfaces as InvalidArgumentException with key "INVALID_GUID" rather than
			// as the parse exception.
			rtPolicy = passwordPolicyAdmin
			                .lookupBySecurityDomain(GUID.parse(securityDomainGuid));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(
			                e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
		passwordPolicy = new PasswordPolicyDTO();
		passwordPolicy = policyConverter.toPolicyDTO(rtPolicy);
	}

	/**
	 * Only null is rejected. Any non-null string, even an empty one, counts as ready.
	 */
	protected boolean isReadyToCallExecute() {
		if (securityDomainGuid == null) {
			return false;
		}
		return true;
	}

	protected void copyResult(TargetableCommand tc) {
		// tc must be this same class or the cast fails. Only the policy DTO is copied, not the
		// domain GUID.
		LookupPasswordPolicyBySecurityDomainCommand result = (LookupPasswordPolicyBySecurityDomainCommand) tc;
		passwordPolicy = result.passwordPolicy;
	}

	/**
	 * Resets input and output together, so a reused command needs setSecurityDomainGuid before it
	 * runs again.
	 */
	public void reset() {
		securityDomainGuid = null;
		passwordPolicy = null;
	}

	public void setSecurityDomainGuid(String argSecurityDomainGuid) {
		this.securityDomainGuid = argSecurityDomainGuid;
	}

	public String getSecurityDomainGuid() {
		return this.securityDomainGuid;
	}

	public PasswordPolicyDTO getPasswordPolicy() {
		return this.passwordPolicy;
	}

	public void setPasswordPolicy(PasswordPolicyDTO dto) {

		this.passwordPolicy = dto;
	}
}
