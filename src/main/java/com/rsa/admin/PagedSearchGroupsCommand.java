/*
 * Runs a paged group search in one identity source and security domain, reusing the filter, system
 * filter, sub-domain flag and GUIDs inherited from SearchGroupsCommand. Readiness needs an
 * identity source GUID, a filter and a request whose sort field is either absent or NAME in any
 * letter case. performExecute resolves the search service, parses both GUIDs, stores the service's
 * PagedSearchResult and maps library exceptions to command exceptions. copyResult and reset deal
 * with the paged result alongside the inherited state.
 */
package com.rsa.admin;

import com.rsa.admin.data.search.PagedSearchRequest;
import com.rsa.admin.data.search.PagedSearchResult;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.LDAPDataNotFoundException;
import com.rsa.ims.admin.identity.GroupSearchAdministration;
import com.rsa.ims.components.ComponentUtils;

public class PagedSearchGroupsCommand extends SearchGroupsCommand
{
    
    private static final long serialVersionUID = -3803662646081011808L;

    private PagedSearchRequest request;
    
    private PagedSearchResult result;
    
    /**
     * will call the groupSearchAdmin to do standard search.
     * search it to include sub domains or not
     * it will search with the input filter, add system filter
     * as well as allow for optional sorting and paging.
     *
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException,
            InvalidConfigurationException
    {
        GroupSearchAdministration groupSearchAdmin;
        GUID identSrcKey;
        GUID sdKey;
        
        // Repeats a readiness condition so that this method on its own rejects a missing identity
        // source with its own message key.
        if (getIdentitySourceGuid() == null) {
            throw new InvalidArgumentException("PagedSearchGroupsCommand requires IdentitySource guid",
                "SEARCH_MISSING_IDENTITY_SOURCE");
        }
        
        try {
            groupSearchAdmin = (GroupSearchAdministration) ComponentUtils.getBean("GroupSearchAdministration");
            identSrcKey = GUID.parse(getIdentitySourceGuid());
            // Both GUIDs are parsed before the search starts, so a malformed one fails with
            // INVALID_GUID before any search runs.
            sdKey = GUID.parse(getSecurityDomainGuid());
            result = groupSearchAdmin.searchPaged(sdKey, isSearchSubDomains(), identSrcKey, 
                    getFilter(), getSystemFilter(), request);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException dex) {
            throw new DataNotFoundException(dex);
        } catch(GUID.UnknownGUIDTypeException uex) {
            throw new InvalidArgumentException(uex.getMessage(),
                    "INVALID_GUID");            
        } catch(LDAPDataNotFoundException ldnf) {
            // Missing LDAP data is reported as a configuration problem and keeps the original
            // message, key and parameters.
            throw new InvalidConfigurationException(ldnf.getMessage(), ldnf.getMessageKey(), ldnf.getParameters());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand tc)
    {
        PagedSearchGroupsCommand search = (PagedSearchGroupsCommand)tc;
        // Only the search result is copied; the request stays as this instance has it.
        result = search.result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute()
    {   
        // With a filter and identity source set, a sort field of "name" or none passes, while
        // "email" makes the command not ready.
        if (getIdentitySourceGuid() != null && getFilter() != null &&
                request != null && validateSortFieldName(request.getSortFieldName())) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        // Inherited fields are cleared first, then the paged request and result.
        super.reset();
        request = null;
        result = null;
    }

    /**
     * @return the request
     */
    public PagedSearchRequest getRequest()
    {
        return request;
    }

    /**
     * @param request the request to set
     */
    public void setRequest(PagedSearchRequest request)
    {
        this.request = request;
    }

    /**
     * @return the result
     */
    public PagedSearchResult getResult()
    {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult(PagedSearchResult result)
    {
        this.result = result;
    }
    
    // check for valid sort field with value
    private boolean validateSortFieldName(String sortFieldName)
    {
        // The allowed names are rebuilt on every call, and only NAME is accepted, compared without
        // regard to case.
        final String[] VALID_NAMEs = new String[] {"NAME"};
        
        if (sortFieldName == null) {
            // No sort field counts as valid.
            return true;
        }
        
        for (String name : VALID_NAMEs) {
            if (name.equalsIgnoreCase(sortFieldName)) {
                return true;
            }
        }
        
        return false;
    }
}
