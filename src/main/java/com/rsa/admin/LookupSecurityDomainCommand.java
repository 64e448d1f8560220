/*
 * Looks up one security domain by GUID and returns it as a SecurityDomainDTO with its policy
 * associations attached. performExecute parses the GUID, looks up the business domain, converts
 * it, then fetches its policies from a separate dispatcher and sets them on the DTO. The base
 * class runs performExecute, and copyResult carries the domain from another instance of this
 * command into this one. Business-layer exceptions are rethrown as the command-layer exception of
 * the same kind, and an unparsable GUID becomes an INVALID_GUID argument error.
 */
package com.rsa.admin;

import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.components.ComponentUtils;

/**
 * <P>
 * Warning - Clients of this class should <b>not</b> create a direct dependency on this class. This class is only
 * exposed for use by CMD.
 * <P>
 */
public final class LookupSecurityDomainCommand extends TargetableCommand
{
  private static final long serialVersionUID = 4232443139348271270L;

  /**
   * String form of the domain GUID; it must be non-null for the command to be ready, and its
   * format is checked only when parsed.
   */
  private String guid = null;

  /**
   * Lookup result: null until performExecute or copyResult sets it, and cleared by reset.
   */
  private SecurityDomainDTO securityDomain = null;

  /**
   * Constructor.
   */
  public LookupSecurityDomainCommand()
  {
    super();
  }

  /** {@inheritDoc} */
  @Override
  protected byte getTxOption()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  protected byte getCmdCategory()
  {
    return 66;
  }

  /** {@inheritDoc} */
  @Override
  public void execute() throws DataNotFoundException, InsufficientPrivilegeException,
      InvalidArgumentException, CommandException, SystemException
  {
    super.execute();
  }

  /** {@inheritDoc} */
  @Override
  public void execute(CommandTarget pTarget) throws DataNotFoundException,
      InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException
  {
    super.execute(pTarget);
  }

  /**
   * {@inheritDoc}
   */
  protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, 
                                         InvalidArgumentException
  {
    try
    {
      final SecurityDomainAdministration sdAdmin =
          (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
      final SecurityDomainPolicyAssociationDispatcher policyManager =
          (SecurityDomainPolicyAssociationDispatcher) ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");

      // The parsed key serves both the domain lookup and the policy lookup; an unparsable guid
      // fails here, before any lookup.
      final GUID key = GUID.parse(this.guid);

      final SecurityDomain bizDTO = sdAdmin.lookup(key);
      // The field is set before the policies are fetched, so if the policy lookup fails,
      // securityDomain keeps the converted domain without policies.
      this.securityDomain = SecurityDomainConverter.getCmdDTO(bizDTO);

      final SecurityDomainPoliciesDTO policyDTO=policyManager.getPoliciesForSecurityDomain(key);
      // Policies are converted into type and GUID pairs before being attached to the DTO.
      this.securityDomain.setPolicies(PolicyTypeGuidPairHelper.convert(policyDTO.getPolicies()));
      
    }
    catch (com.rsa.common.InsufficientPrivilegeException exc)
    {
      // Each catch wraps the com.rsa.common exception in the com.rsa.command.exception type of the
      // same name.
      throw new InsufficientPrivilegeException(exc);
    }
    catch (com.rsa.common.DataNotFoundException exc)
    {
      throw new DataNotFoundException(exc);
    }
    catch (GUID.UnknownGUIDTypeException exc)
    {
      throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
    }
    catch (com.rsa.common.InvalidArgumentException e)
    {
      throw new InvalidArgumentException(e);
    }
    
  }

  /**
   * {@inheritDoc}
   */
  protected void copyResult(TargetableCommand pTc)
  {
    // The cast requires a LookupSecurityDomainCommand; any other type raises ClassCastException.
    // Only the domain is copied, not the GUID.
    final LookupSecurityDomainCommand result = (LookupSecurityDomainCommand) pTc;
    this.securityDomain = result.getSecurityDomain();
  }

  /** {@inheritDoc} */
  @Override
  protected boolean hasReturnResult()
  {
    // Returns true because the command produces a result, the security domain, for copyResult to
    // carry back.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isReadyToCallExecute()
  {
    // Ready whenever guid is non-null, even an empty string.
    if (this.guid == null)
    {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset()
  {
    this.securityDomain = null;
    this.guid = null;
  }

  /**
   * @return The security domain found by this command.
   */
  public SecurityDomainDTO getSecurityDomain()
  {
    return this.securityDomain;
  }

  /**
   * @param pSd
   *          The newly found security domain found by this command.
   */
  public void setSecurityDomain(SecurityDomainDTO pSd)
  {
    this.securityDomain = pSd;
  }

  /**
   * @return The security domain GUID for lookup.
   */
  public String getGuid()
  {
    return this.guid;
  }

  /**
   * @param pId
   *          The security domain GUID for lookup.
   */
  public void setGuid(String pId)
  {
    this.guid = pId;
  }

}
