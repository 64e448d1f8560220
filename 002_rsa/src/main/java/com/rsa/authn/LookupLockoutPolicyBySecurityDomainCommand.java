/*
 * Looks up the lockout policy of one security domain and keeps it as a transfer object for the
 * caller to read. The domain GUID arrives as a string through the constructor or setter.
 * performExecute fetches the administration and converter beans by name, parses the string, looks
 * up the runtime policy and converts it. Each of the four exceptions caught from the lookup call
 * is rethrown as the command exception of the same kind. copyResult takes only the policy from
 * another instance, and reset clears both fields so the object can be reused.
 */
package com.rsa.authn;

import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * <p>This command is used to retrieve a lockout policy by security domain guid.
 * 
 * <p><b>Input parameters:</b><br>
 * securityDomainGuid
 * 
 * <p><b>Output parameters:</b><br>
 * lockoutPolicy
 */
public final class LookupLockoutPolicyBySecurityDomainCommand extends TargetableCommand {
	static final long serialVersionUID = 5011533247398818469L;
	
	/**
	 * Input: the domain GUID in string form, parsed only when performExecute runs.
	 */
	private String securityDomainGuid;
	/**
	 * Output: null until performExecute, copyResult or setLockoutPolicy assigns it.
	 */
	private LockoutPolicyDTO lockoutPolicy;
	
	public LookupLockoutPolicyBySecurityDomainCommand() { }
	
	public LookupLockoutPolicyBySecurityDomainCommand(String argSecurityDomainGuid) {
		this.securityDomainGuid = argSecurityDomainGuid;
	}
	
	protected byte getTxOption() {
		return 0;
	}

	protected byte getCmdCategory() {
		return 66;
	}

    public void execute() throws InvalidArgumentException, 
                                  DataNotFoundException, 
                                  InsufficientPrivilegeException, 
                                  CommandException, 
                                  SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, 
                                                        DataNotFoundException, 
                                                        InsufficientPrivilegeException, 
                                                        CommandException, 
                                                        SystemException {
        super.execute(cmdTarget);
    }
	
	/**
	 * Both beans are fetched by name on every run and cast to their types, so a bean of another
	 * type under either name fails with a ClassCastException.
	 */
	protected void performExecute() throws InvalidArgumentException,
                                                DataNotFoundException,
                                                com.rsa.command.exception.InsufficientPrivilegeException {
        // Retrieve the component admin class.
        LockoutPolicyAdministration lockoutPolicyAdmin = 
            (LockoutPolicyAdministration)ComponentUtils.getBean("LockoutPolicyAdministration");

        // Retrieve the converter class
        PolicyConverter policyConverter = 
        	(PolicyConverter)ComponentUtils.getBean("PolicyConverter");

        // Retrieve the lockout policy from the component admin class
        RuntimeLockoutPolicy rtPolicy = null;
        try {
        	// A string that GUID.parse cannot classify raises UnknownGUIDTypeException, which is
        	// surfaced below as an argument error with the INVALID_GUID key and no message
        	// arguments.
        	rtPolicy = lockoutPolicyAdmin.lookupBySecurityDomain(GUID.parse(securityDomainGuid));
        }
        catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID", new Object[] {});
        }
        catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e1) {
            throw new InsufficientPrivilegeException(e1);
        } catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}

        // Reached only when the lookup returned without throwing; the field is overwritten with
        // the converted policy.
        this.lockoutPolicy = policyConverter.toPolicyDTO(rtPolicy);
	}

	protected boolean isReadyToCallExecute() {
		// Any non-null string counts as ready, including an empty one; its format is checked only
		// by GUID.parse during execution.
		return securityDomainGuid != null;
	}

	protected void copyResult(TargetableCommand tc) {
		// The cast fails if another command type is passed; only the policy is copied, and this
		// instance keeps its own GUID.
		LookupLockoutPolicyBySecurityDomainCommand result = (LookupLockoutPolicyBySecurityDomainCommand)tc;
		
		this.lockoutPolicy = result.lockoutPolicy;
	}

	/**
	 * Clears input and output alike, so a GUID must be set again before the next run.
	 */
	public void reset() {
		securityDomainGuid = null;
		lockoutPolicy = null;
	}

	public void setSecurityDomainGuid(String argSecurityDomainGuid) {
		this.securityDomainGuid = argSecurityDomainGuid;
	}

	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}
	
	public LockoutPolicyDTO getLockoutPolicy() {
		return lockoutPolicy;
	}
	
	public void setLockoutPolicy(LockoutPolicyDTO dto) {
		this.lockoutPolicy = dto;
	}
}
