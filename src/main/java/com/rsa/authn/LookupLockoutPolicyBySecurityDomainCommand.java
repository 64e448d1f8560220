/*
 * Looks up the lockout policy of one security domain, given as a GUID string, and holds it as a
 * DTO. A caller supplies the GUID through the constructor or setter and calls one of the execute
 * methods, which defer to TargetableCommand. performExecute fetches the administration and
 * converter beans by name, does the lookup, turns lower-level exceptions into command exceptions,
 * and stores the converted policy for getLockoutPolicy.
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
 * This class represents looking up a lockout policy by security domain command.
 */
public final class LookupLockoutPolicyBySecurityDomainCommand
    extends
    TargetableCommand
{
    final static long serialVersionUID = 5011533247398818469L;

    /**
     * Input of the command; while it is null isReadyToCallExecute reports false.
     */
    private String securityDomainGuid;

    /**
     * Result of the command; it stays null until performExecute, copyResult or the setter fills
     * it.
     */
    private LockoutPolicyDTO lockoutPolicy;

    /**
     * constructor
     */
    public LookupLockoutPolicyBySecurityDomainCommand()
    {
        super();
    }

    /**
     * constructor with initialization parameter
     * 
     * @param argSecurityDomainGuid
     */
    public LookupLockoutPolicyBySecurityDomainCommand(String argSecurityDomainGuid)
    {
        super();
        this.securityDomainGuid = argSecurityDomainGuid;
    }

    protected byte getTxOption()
    {
        return 0;
    }

    protected byte getCmdCategory()
    {
        return 66;
    }

    public void execute()
        throws InvalidArgumentException,
            DataNotFoundException,
            InsufficientPrivilegeException,
            CommandException,
            SystemException
    {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget)
        throws InvalidArgumentException,
            DataNotFoundException,
            InsufficientPrivilegeException,
            CommandException,
            SystemException
    {
        super.execute(cmdTarget);
    }

    /**
     * Looks up a lockout policy by security domain GUID.
     * 
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     */
    protected void performExecute()
        throws InvalidArgumentException,
            DataNotFoundException,
            InsufficientPrivilegeException
    {
        LockoutPolicyAdministration lockoutPolicyAdmin = (LockoutPolicyAdministration) ComponentUtils.getBean("LockoutPolicyAdministration");
        PolicyConverter policyConverter = (PolicyConverter) ComponentUtils.getBean("PolicyConverter");
        RuntimeLockoutPolicy rtPolicy = null;

        try
        {
            // GUID.parse can throw UnknownGUIDTypeException on a string it cannot read, and that
            // becomes an InvalidArgumentException with code INVALID_GUID. Each com.rsa.common
            // exception from the lookup is wrapped in the command-package exception of the same
            // name, so callers see only the exceptions this method declares.
            rtPolicy = lockoutPolicyAdmin.lookupBySecurityDomain(GUID.parse(this.securityDomainGuid));
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        }
        catch (com.rsa.common.DataNotFoundException e)
        {
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.InvalidArgumentException e)
        {
            throw new InvalidArgumentException(e);
        }
        // This is reached only after a lookup that threw nothing, so rtPolicy has been assigned by
        // then.
        this.lockoutPolicy = policyConverter.toPolicyDTO(rtPolicy);
    }

    protected boolean isReadyToCallExecute()
    {
        // Only checks for null, so an empty or malformed string still counts as ready and fails
        // later in GUID.parse with INVALID_GUID.
        return (this.securityDomainGuid != null);
    }

    protected void copyResult(TargetableCommand tc)
    {
        // The cast assumes tc is the same command type, and any other type throws
        // ClassCastException. Only the looked-up policy is copied; this instance keeps its own
        // GUID.
        LookupLockoutPolicyBySecurityDomainCommand result = (LookupLockoutPolicyBySecurityDomainCommand) tc;

        this.lockoutPolicy = result.lockoutPolicy;
    }

    public void reset()
    {
        // Clears both input and result, so a reused instance reports not ready until a new GUID is
        // set.
        this.securityDomainGuid = null;
        this.lockoutPolicy = null;
    }

    /**
     * @param argSecurityDomainGuid
     */
    public void setSecurityDomainGuid(String argSecurityDomainGuid)
    {
        this.securityDomainGuid = argSecurityDomainGuid;
    }

    /**
     * @return securityDomainGuid
     */
    public String getSecurityDomainGuid()
    {
        return this.securityDomainGuid;
    }

    /**
     * @return lockout policy
     */
    public LockoutPolicyDTO getLockoutPolicy()
    {
        return this.lockoutPolicy;
    }

    /**
     * @param dto
     */
    public void setLockoutPolicy(LockoutPolicyDTO dto)
    {
        this.lockoutPolicy = dto;
    }
}
