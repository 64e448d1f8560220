/*
 * Builds a RealmDTO for one top-level security domain: the domain with its policies, plus the
 * identity sources attached to it. performExecute parses the GUID, looks up the domain, rejects it
 * if it is not top-level, converts it and attaches its policy pairs, then converts each identity
 * source into the realm. copyResult copies the realm from another instance of this command into
 * this one. reset returns the fields to their defaults, including excludeRTSources back to true.
 * Business-layer exceptions are mapped to the command-layer exception of the same kind.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.RealmDTO;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * <P>
 * Warning - Clients of this class should <b>not</b> create a direct dependency on this class. This class is only
 * exposed for use by CMD.
 * <P>
 */
public final class LookupRealmCommand extends TargetableCommand
{
  private static final long serialVersionUID = -146712216772062645L;

  private String guid = null;
  private RealmDTO realm = null;
  /**
   * Passed straight to getIdentitySources to choose which sources are listed; it defaults to true,
   * and reset restores that default.
   */
  private boolean excludeRTSources = true;
  
  /**
   * Constructor.
   */
  public LookupRealmCommand()
  {
    super();
  }

  /**
   * {@inheritDoc}
   */
  protected byte getTxOption()
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  protected byte getCmdCategory()
  {
    return 66;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, CommandException, SystemException
  {
    super.execute();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(CommandTarget pTarget) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, CommandException, SystemException
  {
    super.execute(pTarget);
  }

  /**
   * {@inheritDoc}
   */
  protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
  {
    try
    {
      SecurityDomainAdministration sdAdmin =
          (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
      SecurityDomainPolicyAssociationDispatcher policyManager =
          (SecurityDomainPolicyAssociationDispatcher) ComponentUtils
          .getBean("SecurityDomainPolicyAssociationDispatcher");
      
      // The parsed key is reused for the domain lookup, the policy lookup and the identity source
      // query; an unparsable guid becomes INVALID_GUID before any lookup.
      final GUID key = GUID.parse(this.guid);
      
      // realm is replaced with a fresh DTO before the lookup, so if the lookup or the top-level
      // check fails, realm holds this empty DTO rather than an earlier result.
      this.realm = new RealmDTO();
      
      final SecurityDomain bizDTO = sdAdmin.lookup(key);
      // Only a top-level domain forms a realm. A child domain is rejected with code
      // TOPLEVEL_SECURITY_DOMAIN_REQ, carrying the requested GUID and the domain name as
      // parameters; this is already the command-layer type, so none of the catches below rewrap
      // it.
      if (!bizDTO.isTopLevel())
      {
        Object[] params = { this.guid, bizDTO.getName() };
        throw new InvalidArgumentException("Not a toplevel security domain",
            "TOPLEVEL_SECURITY_DOMAIN_REQ", params);
      }
      
      final SecurityDomainDTO sd = SecurityDomainConverter.getCmdDTO(bizDTO);
      
      // Policies come from a separate dispatcher rather than from the converted domain, and are
      // converted into type and GUID pairs before being set on sd.
      final SecurityDomainPoliciesDTO policyDTO = policyManager.getPoliciesForSecurityDomain(key);
      sd.setPolicies(PolicyTypeGuidPairHelper.convert(policyDTO.getPolicies()));
     
      this.realm.setTopLevelSecurityDomain(sd);

      // identity sources
      IdentitySourceAdministration identSrcAdmin =
          (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
      IdentitySource[] src = identSrcAdmin.getIdentitySources(key, this.excludeRTSources);
      // The output array matches the source length and keeps its order, element i converted from
      // src[i]; a realm with no identity sources gets an empty array.
      IdentitySourceDTO[] target = new IdentitySourceDTO[src.length];
      for (int i = 0; i < src.length; i++)
      {
        target[i] = Converter.convert(src[i]);
      }
      this.realm.setIdentitySources(target);

    }
    catch (com.rsa.common.InsufficientPrivilegeException exc)
    {
      throw new InsufficientPrivilegeException(exc);
    }
    catch (com.rsa.common.DataNotFoundException exc)
    {
      throw new DataNotFoundException(exc);
    }
    catch (com.rsa.common.InvalidArgumentException exc)
    {
      throw new InvalidArgumentException(exc);
    }
    catch (GUID.UnknownGUIDTypeException exc)
    {
      throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
    }
  }

  protected void copyResult(TargetableCommand pTC)
  {
    // The cast requires a LookupRealmCommand; any other type raises ClassCastException. Only the
    // realm is copied.
    final LookupRealmCommand result = (LookupRealmCommand) pTC;
    this.realm = result.getRealm();
  }

  /**
   * {@inheritDoc}
   */
  protected boolean isReadyToCallExecute()
  {
    // Ready whenever guid is non-null; its format is checked only when performExecute parses it.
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
	  this.guid = null;
	  this.realm = null;
	  this.excludeRTSources = true;
  }

  /**
   * @return The realm found by this command.
   */
  public RealmDTO getRealm()
  {
    return this.realm;
  }

  /**
   * @param pRealm The newly found realm found by this command.
   */
  public void setRealm(RealmDTO pRealm)
  {
    this.realm = pRealm;
  }

  @GUIDValidator
  public String getGuid()
  {
    return this.guid;
  }

  public void setGuid(String topLevelGuid)
  {
    this.guid = topLevelGuid;
  }
  
  public boolean isExcludeRTSources()
  {
    return excludeRTSources;
  }

  public void setExcludeRTSources(boolean excludeRTSources)
  {
    this.excludeRTSources = excludeRTSources;
  }

}
