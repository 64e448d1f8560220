/*
 * Runs one page of a principal search and turns the matching principals into PrincipalDTO objects.
 * performExecute chooses among four searches on PrincipalAdministration: group members when a
 * group GUID is set, unregistered principals, registered or system-filtered principals, or all
 * principals. The last three each have a variant scoped to a security domain when a domain GUID is
 * given. A search context ID is generated on the first run if none is set, passed to every paged
 * search, and copied back in copyResult, so the same command object keeps that ID across calls
 * until reset or setSearchContextId changes it. Both execute overloads clear the previous page
 * before delegating to the base class.
 */
package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.InvalidSessionException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.IterativeSearchException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;

public class SearchPrincipalsIterativeCommand extends TargetableCommand {
  private static final long serialVersionUID = -3236935682441382937L;
  
  /**
   * Identifies the paged search; null makes the next performExecute generate a fresh ID, and reset
   * returns it to null.
   */
  private String searchContextId = null;
  private String securityDomainGuid = null;
  private String identitySourceGuid = null;
  private Filter filter = Filter.empty();
  /**
   * Both filters default to Filter.empty(). A non-empty systemFilter alone routes the search to
   * the registered path, while combined with onlyUnregistered it skips the search and leaves an
   * empty result.
   */
  private Filter systemFilter = Filter.empty();
  /** Restrict to registered principals */
  private boolean onlyRegistered = false;
  /** Restrict to unregistered principals */
  private boolean onlyUnregistered = false;
  /** Also search the security domains below the specified security domain */
  private boolean searchSubDomains = true;

  /**
   * Page size handed to every search; isReadyToCallExecute and the NumberRangeValidator on
   * getLimit both reject values below 1, so the default 0 must be replaced before execution.
   */
  private int limit = 0;

  /**
   * When non-null this takes precedence over both registration flags and selects the member
   * search; reset leaves it unchanged, as it does attributeMask and the two flags.
   */
  private String groupGuid = null;

  /** Array of strings containing all of the extra attributes that should be
   * included in a retrieved Principal object.
   */
  private String[] attributeMask = null;
  
  /**
   * Result of the last run; each execute clears it first, so a run that throws leaves null rather
   * than the previous page.
   */
  private PrincipalDTO[] principals = null;
  
  protected byte getTxOption() {
    return 2;
  }

  protected byte getCmdCategory() {
    return 66;
  }
  
  @Override
  public void execute() throws CommandException, SystemException {
    this.principals = null;
    super.execute();
  }

  @Override
  public void execute(CommandTarget commandTarget) throws CommandException, SystemException {
    this.principals = null;
    super.execute(commandTarget);
  }

  @Override
  protected void performExecute() throws InsufficientPrivilegeException, 
      InvalidArgumentException, DataNotFoundException, InvalidSessionException,
      IterativeSearchException {

    try {
      // Generated once per search; later runs of the same object reuse the ID because copyResult
      // copies it back from the executed instance.
      if (this.searchContextId == null) {
        this.searchContextId = UniqueIDGenerator.generate();
      }

      PrincipalAdministration pa = (PrincipalAdministration)ComponentUtils
          .getBean("PrincipalAdministration");
      AuthenticatorAdministration authAdmin = (AuthenticatorAdministration)ComponentUtils
          .getBean("AuthenticatorAdministration");

      // Starts empty so that the skipped case (onlyUnregistered with a non-empty system filter)
      // still produces a zero-length PrincipalDTO array instead of null.
      Principal[] principalObjects = new Principal[0];
      
      // Branch order sets precedence: group GUID, then onlyUnregistered, then onlyRegistered or a
      // system filter, else all principals. For example, with both registration flags true the
      // unregistered branch is taken.
      if ( null != groupGuid ) {
        
        principalObjects = pa.searchMemberPrincipalsPaged(this.searchContextId, 
            GUID.parse(this.securityDomainGuid), searchSubDomains, GUID.parse(this.identitySourceGuid),
            GUID.parse(groupGuid), this.filter, this.systemFilter, this.limit, attributeMask);
        
      } else if ( this.onlyUnregistered ) {
        // only return unregistered principals
        // note: this parameter can not be used with an explicit system filter
        if ( this.systemFilter.checkEmpty() ) {
          // The domain-scoped call also receives searchSubDomains; the call without a domain
          // searches by identity source only.
          if (null != this.securityDomainGuid) {
            principalObjects = pa.searchUnregisteredPaged(this.searchContextId, GUID.parse(this.securityDomainGuid), searchSubDomains, GUID.parse(this.identitySourceGuid),
                this.filter, this.limit, attributeMask);
          } else { // no security domain given
            principalObjects = pa.searchUnregisteredPaged(this.searchContextId, 
                GUID.parse(this.identitySourceGuid), this.filter, this.limit,
                attributeMask);
          }
        }
      } else if ( this.onlyRegistered || !this.systemFilter.checkEmpty() ) {
        // only return registered principals or principals filtered by system attribute
        // note: this parameter can be used in combination with an explicit system filter
        if (null != this.securityDomainGuid) {
          // Reached for onlyRegistered or any non-empty system filter; apart from the member
          // search, this is the only branch that passes systemFilter to the search.
          principalObjects = pa.searchRegisteredPaged(this.searchContextId, GUID
            .parse(this.securityDomainGuid), searchSubDomains, GUID.parse(this.identitySourceGuid), this.filter, this.systemFilter,
            this.limit, attributeMask);
        }
        else { // no security domain given
            principalObjects = pa.searchRegisteredPaged(
                this.searchContextId, GUID.parse(this.identitySourceGuid),
                this.filter, this.systemFilter, this.limit, attributeMask);
        }
      } else {
        // return all principals
        if (null != this.securityDomainGuid) {
          // Here the system filter is empty by the branch conditions, so only the ordinary filter
          // is passed.
          principalObjects = pa.searchPaged(this.searchContextId, GUID
              .parse(this.securityDomainGuid), searchSubDomains, GUID.parse(this.identitySourceGuid), this.filter, this.limit,
              attributeMask);
        }
        else { 
        	// no security domain given
          principalObjects = pa.searchPaged(this.searchContextId, GUID.parse(this.identitySourceGuid),
              this.filter, this.limit, attributeMask);
        }
      }

      // get proxied authenticators
      AuthenticatorDTO[] proxiedAuthenticatorDTOs = null;
      // Lacking the privilege to list proxied authenticators does not fail the command: an empty
      // array is used and the principals are still converted.
      try {
        proxiedAuthenticatorDTOs = Converter.convert(authAdmin.getEnabledProxiedAuthenticators());
      } catch (com.rsa.common.InsufficientPrivilegeException e) {
        proxiedAuthenticatorDTOs = new AuthenticatorDTO[0];
      }
      
      // convert internal object to data object
      this.principals = new PrincipalDTO[principalObjects.length];
      // Every principal is converted with the same authenticator array, keeping the order the
      // search returned.
      for (int i = 0; i < principalObjects.length; i++) {
        this.principals[i] = Converter.convert(principalObjects[i],proxiedAuthenticatorDTOs );
      }
    } catch (com.rsa.common.InsufficientPrivilegeException e) {
      // Each internal exception is mapped to its command-layer counterpart; a GUID string that
      // cannot be parsed becomes InvalidArgumentException with code INVALID_GUID.
      throw new InsufficientPrivilegeException(e);
    } catch (GUID.UnknownGUIDTypeException e) {
      throw new InvalidArgumentException(e.getMessage(),"INVALID_GUID");
    }catch (com.rsa.common.InvalidArgumentException e) {
      throw new InvalidArgumentException(e);
    } catch (com.rsa.common.DataNotFoundException e) {
      throw new DataNotFoundException(e);
    } catch (com.rsa.common.IterativeSearchException e) {
      throw new IterativeSearchException(e);
    }
  }

  /**
   * True only when limit is at least 1 and both filter and identitySourceGuid are non-null;
   * securityDomainGuid and groupGuid stay optional.
   */
  protected boolean isReadyToCallExecute() {
    return (this.limit > 0 && this.filter != null && this.identitySourceGuid != null);
  }

  /* (non-Javadoc)
  * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
  */
  protected void copyResult(TargetableCommand command) {
    // Copies the page and the context ID from the executed instance so the caller's object holds
    // the ID the search used.
    SearchPrincipalsIterativeCommand cmd = (SearchPrincipalsIterativeCommand) command;
    this.principals = cmd.principals;
    this.searchContextId = cmd.searchContextId;
  }
  
  /**
   * Clears the search inputs and result for a new search, and restores searchSubDomains to its
   * default of true.
   */
  public void reset () { 
    this.searchContextId = null; 
    this.filter = Filter.empty(); 
    this.systemFilter = Filter.empty();
    this.limit = 0; 
    this.principals = null; 
    this.securityDomainGuid = null;
    this.identitySourceGuid = null;
    this.searchSubDomains = true;
  }
  
  // Setter and getter
  public void setSearchContextId(String searchContextId) {
    // A non-null ID set here is passed to the search as is instead of generating one.
    this.searchContextId = searchContextId;
  }

  public String getSearchContextId() {
    return this.searchContextId;
  }

  public void setFilter(Filter filter) {
    this.filter = filter;
  }

  public void setSystemFilter(Filter systemFilter) {
    this.systemFilter = systemFilter;
  }

  public final void setOnlyRegistered(boolean onlyRegistered) {
    this.onlyRegistered = onlyRegistered;
  }

  public final void setOnlyUnregistered(boolean onlyUnregistered) {
    this.onlyUnregistered = onlyUnregistered;
  }

  /**
   * @param limit
   *            The limit to set.
   */
  public void setLimit(int limit) {
    this.limit = limit;
  }

  /**
   * @return Returns the principals.
   */
  public PrincipalDTO[] getPrincipals() {
    return principals;
  }

  /**
   * @return Returns the identitySourceGuid.
   */
  @NullValidator
  public String getIdentitySourceGuid() {
    return identitySourceGuid;
  }

  /**
   * @param identitySourceGuid
   *            The identitySourceGuid to set.
   */
  public void setIdentitySourceGuid(String identitySourceGuid) {
    this.identitySourceGuid = identitySourceGuid;
  }

  /**
   * @return Returns the securityDomainGuid.
   */
  public String getSecurityDomainGuid() {
    return securityDomainGuid;
  }

  /**
   * @param securityDomainGuid
   *            The securityDomainGuid to set.
   */
  public void setSecurityDomainGuid(String securityDomainGuid) {
    this.securityDomainGuid = securityDomainGuid;
  }

  /**
   * @param principals
   */
  public void setPrincipals(PrincipalDTO[] principals) {
    this.principals = principals;
  }

  @NullValidator
  public Filter getFilter() {
    return filter;
  }

  public Filter getSystemFilter() {
    return systemFilter;
  }

  /**
   * @return Returns the limit.
   */
  @NumberRangeValidator(minimumValue = 1)
  public int getLimit() {
    return limit;
  }

  public final boolean isOnlyRegistered() {
    return onlyRegistered;
  }
  
  public final boolean isOnlyUnregistered() {
    return onlyUnregistered;
  }

  /**
   * @return Returns the search restriction.
   */
  public boolean isSearchSubDomains() {
    return searchSubDomains;
  }

  /**
   * @param searchSubDomains
   *            The search restriction.
   */
  public void setSearchSubDomains(boolean searchSubDomains) {
    this.searchSubDomains = searchSubDomains;
  }

  /**
   * @return Returns the array of strings.
   */
  public String[] getAttributeMask() {
    return attributeMask;
  }

  /**
   * @param attributeMask
   *            The array of strings.
   */
  public void setAttributeMask(String[] attributeMask) {
    this.attributeMask = attributeMask;
  }
  
  public String getGroupGuid() {
    return groupGuid;
  }

  public void setGroupGuid(String groupGuid) {
    this.groupGuid = groupGuid;
  }  
}
