/*
 * Searches security domains by filter, limit, optional base domain and scope, and returns them as
 * SecurityDomainDTO objects with their policy assignments attached. performExecute resolves the
 * search base ("*" or null means no base GUID), defaults or checks the scope, and runs the search
 * on SecurityDomainAdministration. It then converts each domain and fetches its policies from the
 * policy association dispatcher. copyResult brings back the DTOs and the limit from the executed
 * instance, and reset restores every field to its default.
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
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.components.ComponentUtils;

/**
 * <code>SearchSecurityDomainCommand</code> is a command to search for
 * {@link com.rsa.ims.admin.SecurityDomain Security Domains}.
 */
public class SearchSecurityDomainCommand extends TargetableCommand
{
  /**
   * Passed unchanged to the search; unlike filter, isReadyToCallExecute does not check it, so the
   * default 0 also reaches the search.
   */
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

  /**
   * The two accepted scope values, matched ignoring case; any other non-null scope is rejected
   * before searching.
   */
  @Deprecated
  public static final String SEARCH_SCOPE_ONE_LEVEL = "one-level";
  @Deprecated 
  public static final String SEARCH_SCOPE_SUB = "sub";
  
  private Filter filter = Filter.empty();

  // "*" or null searches from the top
  private String searchBase = null;
  
  /**
   * Defaults to sub; reset and a null value at execution time both restore it.
   */
  private String searchScope = SEARCH_SCOPE_SUB;
  
  private SecurityDomainDTO[] securityDomains = null;

	private static final long serialVersionUID = 4595114897912494629L;

  /*
   * (non-Javadoc)
   * @see com.rsa.command.Command#getTxOption()
   */
  protected byte getTxOption()
  {
    return 0;
  }

  /** (non-Javadoc)
   * @see com.rsa.command.Command#getCmdCategory()
   */
  protected byte getCmdCategory()
  {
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
  protected void performExecute()
      throws InvalidArgumentException, DataNotFoundException,
      InsufficientPrivilegeException
  {
    // Both bean lookups happen before the try, so the exception mapping below does not cover them.
    SecurityDomainAdministration sa =
        (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
    
    SecurityDomainPolicyAssociationDispatcher pada =
        (SecurityDomainPolicyAssociationDispatcher)ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");    
    try
    {
      GUID searchBaseGuid = null;
      // For example, a searchBase of "*" leaves the GUID null and the search starts from the top;
      // any other string must parse as a GUID or the command fails with INVALID_GUID.
      if (null != searchBase && !searchBase.equals("*"))
      {
        searchBaseGuid = GUID.parse(searchBase);
      }
      
      // A null scope is written back to the field, so getSearchScope returns "sub" after the run.
      if (null == searchScope)
      {
        searchScope = SEARCH_SCOPE_SUB;
      }
      else if (!(searchScope.equalsIgnoreCase(SEARCH_SCOPE_ONE_LEVEL)) &&
               !(searchScope.equalsIgnoreCase(SEARCH_SCOPE_SUB)))
      {
        // An unknown scope such as "base" stops the command here, before any search runs.
        throw new InvalidArgumentException("Invalid search scope", "SEARCH_INVALID_SCOPE"); //$NON-NLS-1$
      }
      
      // This local array shadows the field; the field receives only the converted DTOs.
      SecurityDomain[] securityDomains =
          sa.search(this.filter, limit, searchBaseGuid, searchScope);

      this.securityDomains = new SecurityDomainDTO[securityDomains.length];

      // Each domain found costs one extra policy lookup, so the work grows with the result count
      // up to the limit.
      for (int i = 0; i < securityDomains.length; i++) {
        this.securityDomains[i] =
            SecurityDomainConverter.getCmdDTO(securityDomains[i]);
        
        SecurityDomainPoliciesDTO policiesForSecurityDomain = pada.getPoliciesForSecurityDomain(securityDomains[i].getKey());

        this.securityDomains[i].setPolicies(PolicyTypeGuidPairHelper.convert(policiesForSecurityDomain.getPolicies()));
      }

    } catch (GUID.UnknownGUIDTypeException e) {
      throw new InvalidArgumentException(e.getMessage(),"INVALID_GUID");
    } catch (com.rsa.common.DataNotFoundException e) {
      throw new DataNotFoundException(e);
    } catch (com.rsa.common.InsufficientPrivilegeException e) {
      throw new InsufficientPrivilegeException(e);
    } catch (com.rsa.common.InvalidArgumentException e) {
      throw new InvalidArgumentException(e);
    }
  }
 
  /* (non-Javadoc)
  * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
  */
  protected void copyResult(TargetableCommand command) {
    // Only the DTOs and the limit are copied back; searchBase and searchScope on the caller's
    // object stay as they were set.
    SearchSecurityDomainCommand cmd = (SearchSecurityDomainCommand) command;
    this.securityDomains = cmd.getSecurityDomains();
    this.limit = cmd.getLimit();
  }

  /**
   * Only the filter is required; searchBase and searchScope may be null because performExecute
   * handles both.
   */
  protected boolean isReadyToCallExecute() {
    return (null != this.filter);
  }
  
  /*
   * Resets the state of the command .
   */
  public void reset()
  {
    this.limit = 0;
    this.securityDomains = null;
    this.filter = Filter.empty();
    this.searchBase = null;
    this.searchScope = SEARCH_SCOPE_SUB;
  }

  /**
   * @return Returns the securityDomains.
   */
  public SecurityDomainDTO[] getSecurityDomains()
  {
    return securityDomains;
  }
  
  /**
   * @param securityDomains The securityDomains to set.
   */
  public void setSecurityDomains(SecurityDomainDTO[] securityDomains)
  {
    this.securityDomains = securityDomains;
  }
  
  /**
   * @return the limit.
   */
  public int getLimit()
  {
    return limit;
  }

  
  /**
   * @param limit The new limit.
   */
  public void setLimit(int limit)
  {
    this.limit = limit;
  }
  
  /**
   * @return Filter.
   */
  public Filter getFilter()
  {
    return filter;
  }
  
  /**
   * Sets the {@link Filter}.
   * @param filter the filter to use for the search.
   */
  public void setFilter(Filter filter)
  {
    this.filter = filter;
  }
  public String getSearchScope() {
    return searchScope;
  }

  
  public void setSearchScope(String searchScope) {
    this.searchScope = searchScope;
  }
  
  public String getSearchBase() {
    return searchBase;
  }

  
  public void setSearchBase(String searchBase) {
    this.searchBase = searchBase;
  }

}
