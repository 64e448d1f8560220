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
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * Command to search for realms based on a filter.  A realm is defined as a pairing
 * of a top level Security Domain and the Identity Sources attached to that Security
 * Domain.  This command will search for a set of realms based on a {@link Filter}.
 * To get an unfiltered list of realms you can use an Filter.empty() object.
 *
 */
public class SearchRealmsCommand extends TargetableCommand {

  private static final long serialVersionUID = 8866549242817566091L;

  private int limit = 0;

  /**
   * Name attribute name used for filters.
   */
  
  @Deprecated
  public static final String NAME_ATTRIBUTE = "name";

  /**
   * Description attribute name used for filters.
   */
  @Deprecated
  public static final String DESCRIPTION_ATTRIBUTE = "description";

  /**
   * LastModifiedOn attribute name used for filters.
   */
  @Deprecated
  public static final String LAST_MODIFIED_ON = "LAST_UPDATED_ON";
  
  /**
   * LastModifiedBy attribute name used for filters.
   */
  @Deprecated
  public static final String LAST_MODIFIED_BY = "LAST_UPDATED_BY";

  // Need to be set before execute
  private Filter filter = Filter.empty();

  private RealmDTO[] realms = null;
    
  /*
   * (non-Javadoc)
   * @see com.rsa.command.Command#getTxOption()
   */
  protected byte getTxOption() {
    return 0;
  }


  /*
   * (non-Javadoc)
   * @see com.rsa.command.Command#getCmdCategory()
   */
  protected byte getCmdCategory() {
    return 66;
  }
  
  @Override
  public void execute() throws InvalidArgumentException, DataNotFoundException,
      InsufficientPrivilegeException, CommandException, SystemException {
      super.execute();
  }

  @Override
  public void execute(CommandTarget target) throws InvalidArgumentException,
      DataNotFoundException, InsufficientPrivilegeException,
      CommandException, SystemException {
	    super.execute(target);
  }
  
  /*
   * (non-Javadoc)
   * @see com.rsa.command.Command#performExecute()
   */
  protected void performExecute() throws InvalidArgumentException, DataNotFoundException, 
      InsufficientPrivilegeException {

    try {
      SecurityDomainAdministration sa = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
      IdentitySourceAdministration idsa = (IdentitySourceAdministration)ComponentUtils.getBean("IdentitySourceAdministration");
      SecurityDomainPolicyAssociationDispatcher pada = (SecurityDomainPolicyAssociationDispatcher)ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
      
      // Only top-level security domains are searched. The filter and limit apply to those domains,
      // not to their identity sources.
      SecurityDomain[] topLevelSecurityDomains =
          sa.searchTopLevel(this.filter, this.limit);
      
      // There is one realm per top-level domain, in the order the search returned them.
      realms = new RealmDTO[topLevelSecurityDomains.length];
      
      for (int i = 0; i < topLevelSecurityDomains.length; i++) {
        SecurityDomainDTO securityDomainDTO = 
            SecurityDomainConverter.getCmdDTO(topLevelSecurityDomains[i]);
        
        // Policies are fetched with a separate call for each domain, so the cost grows with the
        // number of domains found.
        securityDomainDTO.setPolicies(PolicyTypeGuidPairHelper.convert(pada.getPoliciesForSecurityDomain(topLevelSecurityDomains[i].getKey()).getPolicies()));
        
        // Only identity sources attached to this top-level domain are included. An empty array
        // still gives a realm with no sources.
        IdentitySource[] identitySources = idsa.getIdentitySources(topLevelSecurityDomains[i].getKey());
        IdentitySourceDTO[] identitySourceDTOs = new IdentitySourceDTO[identitySources.length];
        for (int j = 0; j < identitySources.length; j++) {
          identitySourceDTOs[j] = Converter.convert(identitySources[j]);
        }
        
        RealmDTO realmDTO = new RealmDTO();
        realmDTO.setIdentitySources(identitySourceDTOs);
        realmDTO.setTopLevelSecurityDomain(securityDomainDTO);
        
        realms[i] = realmDTO;
      }
      
    } catch (com.rsa.common.InvalidArgumentException e) {
      throw new InvalidArgumentException(e);
    } catch (com.rsa.common.DataNotFoundException e) {
      throw new DataNotFoundException(e);
    } catch (com.rsa.common.InsufficientPrivilegeException e) {
      throw new InsufficientPrivilegeException(e);
    }
  }
 
  /*
   * (non-Javadoc)
   * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
   */
  protected boolean isReadyToCallExecute() {
    // Only the filter is checked. A limit of 0 still passes, and the value is given to
    // searchTopLevel as it stands.
    return (null != this.filter);
  }

  /* (non-Javadoc)
  * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
  */
  protected void copyResult(TargetableCommand command) {
    SearchRealmsCommand cmd = (SearchRealmsCommand) command;
    // The limit is copied back along with the realms. The filter is not.
    this.realms = cmd.getRealms();
    this.limit = cmd.getLimit();
    
  }
  
  /*
   * Resets the state of the command .
   */
  public void reset() {
    // The filter becomes an empty filter rather than null, so a reset command still passes
    // isReadyToCallExecute.
    this.realms = null;
    this.limit = 0;
    this.filter = Filter.empty();
  }

  
  /**
   * @return Returns the limit.
   */
  public int getLimit() {
    return limit;
  }
  
  /**
   * @param limit The limit to set.
   */
  public void setLimit(int limit) {
    this.limit = limit;
  }
  
  /**
   * @return Returns the realms.
   */
  public RealmDTO[] getRealms() {
    return realms;
  }
  
  /**
   * @param realms The realms that were found.
   */
  public void setRealms(RealmDTO[] realms) {
    this.realms = realms;
  }
  
  /**
   * @return Filter.
   */
  @NullValidator
  public Filter getFilter() {
    return filter;
  }
  
  /**
   * Sets the {@link Filter}.
   * @param filter the filter to use for the search.
   */
  public void setFilter(Filter filter) {
    this.filter = filter;
  }

}
