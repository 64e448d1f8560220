/*
 * Shared base for reports that list principals matching optional user ID, first name and last name
 * filters. The constructor fetches the administration beans once. `validate` checks that the
 * security domain exists and that the filter values are of accepted classes. `generateReport`
 * searches either one identity source or each identity source under the domain's root, collects
 * the results in a sorted set, and writes one nine-column row per principal. Subclasses supply the
 * search itself plus the subtitle and description text.
 */
package com.rsa.ims.report;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportBase;
import com.rsa.ims.reportframework.Util;
import com.rsa.reportframework.common.OperatorOperand;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.ReportHelper;
import com.rsa.reportframework.common.ReportKey;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

public abstract class PrincipalSearchReportBase extends AbstractLogReport
{
    /**
     * Set once in the constructor and available to subclasses, including inside
     * `searchPrincipals`.
     */
    protected SecurityDomainAdministration secDomAdmin;

    protected IdentitySourceAdministration idsrcAdmin;

    protected PrincipalAdministration principalAdmin;

    protected ReportHelper reportHelper;

    protected static final String DOMAIN_ID = "USER_DOMAIN_ID";

    protected static final String IDENTITYSRC_ID = "IDENTITYSRC_ID";

    protected static final String USER_ID = "USER_ID";

    protected static final String FIRST_NAME = "USER_FIRST_NAME";

    protected static final String LAST_NAME = "USER_LAST_NAME";

    private static final String TABLE_NAME = "IMS_REPORT_PRINCIPAL";

    protected PrincipalSearchReportBase()
    {
        secDomAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
        idsrcAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
        principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
        reportHelper = new ReportHelper();
    }

    public byte generateReport() throws Exception
    {
        ReportDTO reportInfo = getReportDTO();
        Locale locale = reportInfo.retrieveLocale();
        GUID domainID = (GUID) getParameterValue(DOMAIN_ID);
        // Optional: when null, every identity source returned for the domain's root is searched.
        GUID idsrcID = (GUID) getParameterValue(IDENTITYSRC_ID);
        Object userID = getParameterValue(USER_ID);
        Object firstName = getParameterValue(FIRST_NAME);
        Object lastName = getParameterValue(LAST_NAME);

        /* ignore case when sorting */
        Collator collator = Collator.getInstance(locale);
        // Secondary strength still tells apart accents while treating case differences as equal.
        collator.setStrength(Collator.SECONDARY);
        // A TreeSet keeps one entry per comparator-equal value, so principals that
        // `PrincipalComparator` reports as equal, for example the same principal returned by two
        // searches, appear only once.
        TreeSet sorter = new TreeSet(new PrincipalComparator(reportHelper, collator));
        // Built once from the three optional values and reused for each identity source searched.
        Filter userIDFilter = Util.makeUserFilter(userID, firstName, lastName);

        if (idsrcID == null)
        {
            GUID rootID = secDomAdmin.getSecurityDomainRootId(domainID);
            IdentitySource[] idsrcs = idsrcAdmin.getIdentitySources(rootID, true);
            for (IdentitySource i : idsrcs)
            {
                GUID idsrc = i.getGuid();
                Principal[] principals = searchPrincipals(domainID, idsrc, userIDFilter);
                for (Principal p : principals)
                {
                    sorter.add(p);
                }
            }
        }
        else
        {
            Principal[] principals = searchPrincipals(domainID, idsrcID, userIDFilter);
            for (Principal p : principals)
            {
                sorter.add(p);
            }
        }

        // Written only after all searches finish, so a search exception stops the report before
        // any output is produced.
        writeTitleSubTitleDescription(reportInfo.getName(), getSubtitle(locale), getDescription(locale));

        final String enabled = getI18NString(ReportKey.ENABLED.getName());
        final String disabled = getI18NString(ReportKey.DISABLED.getName());
        final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (reportInfo.getTimeZone() != null)
        {
            // Without a report time zone the format uses the JVM default zone.
            fmt.setTimeZone(TimeZone.getTimeZone(reportInfo.getTimeZone()));
        }
        // `writeReport` takes the principals in sorted order and turns each into a row through
        // this serializer.
        return writeReport(sorter, new ReportBase.RowSerializer<Principal>()
        {
            public String[] convertToStrings(Principal p)
            {
                Date expDate = p.getExpirationDate();

                // Column order is user ID, first name, last name, email, status, identity source,
                // security domain, last update and expiry. A missing expiration date gives a null
                // cell, while the last update date is formatted directly.
                return new String[] { p.getUserID(), p.getFirstName(), p.getLastName(), p.getEmail(),
                        (p.isEnabled() ? enabled : disabled),
                        reportHelper.getIdentitySourceNameByGUID(p.getIdentitySource()),
                        Util.trimString(reportHelper.getFullSecurityDomainNameByGUID(p.getSecurityDomain()), 512),
                        fmt.format(p.getLastUpdatedOn()), (expDate == null ? null : fmt.format(expDate)) };
            }
        });

    }

    /**
     * Returns principals in the given domain and identity source that match the filter; called
     * once per identity source searched.
     */
    protected abstract Principal[] searchPrincipals(GUID domainID, GUID idsrcID, Filter userIDFilter)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    protected abstract String getSubtitle(Locale locale);

    protected abstract String getDescription(Locale locale);

    /**
     * Rejects an unknown security domain by wrapping the DataNotFoundException from the lookup,
     * then checks the three user filter inputs.
     */
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException
    {
        GUID domainID = (GUID) getParameterValue(DOMAIN_ID);
        try
        {
            secDomAdmin.lookup(domainID);
        }
        catch (DataNotFoundException dnfe)
        {
            throw new InvalidArgumentException(dnfe);
        }

        Object[] userIDFields = new Object[] { getParameterValue(USER_ID), getParameterValue(FIRST_NAME),
                getParameterValue(LAST_NAME), };

        for (Object o : userIDFields)
        {
            // Each filter value may be null, a String or an OperatorOperand; any other class fails
            // validation.
            if (o != null && !(o instanceof String || o instanceof OperatorOperand))
            {
                throw new InvalidArgumentException("UserID is of unknown class", "INVALID_OBJECT_TYPE",
                        new String[] { userIDFields.toString(), o.getClass().toString() });
            }
        }
    }

    public String getReportTableName()
    {
        return TABLE_NAME;
    }

}
