package com.rsa.ims.report;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Principal;
import com.rsa.reportframework.common.ReportKey;

import java.util.Locale;

/**
 * This report shows the disabled principals within the specified domain
 * that match the given filter.
 */
public class DisabledPrincipalsReport extends PrincipalSearchReportBase {

    @Override
    protected Principal[] searchPrincipals(final GUID queryOwner, final GUID targetRealmID,
        final Filter regexFilter) throws InsufficientPrivilegeException, InvalidArgumentException,
        DataNotFoundException {
        
        // We always want to filter by disabled principals.
        final Filter disabledFilter = Filter.equal("ENABLE_FLAG", Boolean.FALSE.booleanValue());
        
        // Integer.MAX_VALUE means the number of results is not limited, so every matching disabled
        // principal is returned.
        Principal[] searchResults = principalAdmin.searchRegistered(queryOwner, true, targetRealmID, regexFilter, 
            disabledFilter, Integer.MAX_VALUE, null);
        
        return searchResults;
    } // protected Principal[] searchPrincipals()

    @Override
    protected String getSubtitle(final Locale locale) {
        return getDefaultReportSubtitle();
    } // protected String getSubtitle(final Locale locale)
    
    @Override
    protected String getDescription(final Locale locale) {
        GUID domainID = (GUID) getParameterValue("USER_DOMAIN_ID");
        
        // The description names the full path of the security domain given by the USER_DOMAIN_ID
        // parameter.
        return getI18NString(ReportKey.DISABLED_PRINCIPAL_DESC.getName(), reportHelper.getFullSecurityDomainNameByGUID(domainID));
    } // protected String getDescription(final Locale locale)
}
