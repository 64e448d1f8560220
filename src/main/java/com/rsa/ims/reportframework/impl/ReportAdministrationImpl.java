package com.rsa.ims.reportframework.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.jdbc.DatasourceUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.extensions.PluginChangeEvent;
import com.rsa.ims.extensions.PluginManager;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.ims.reportframework.ReportBase;
import com.rsa.ims.reportframework.Util;
import com.rsa.ims.reportframework.dal.ReportAccess;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.reportframework.common.FileDownloadData;
import com.rsa.reportframework.common.Parameter;
import com.rsa.reportframework.common.ParameterValue;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.ReportExtensionManager;
import com.rsa.reportframework.common.ReportMetaData;
import com.rsa.reportframework.common.ReportQuery;
import com.rsa.reportframework.common.ReportQueryBase;
import com.rsa.reportframework.common.ReportQuerySummary;
import com.rsa.reportframework.common.ReportTemplate;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Default implementation of report administration interface.
 * <p>
 * Handles authorization, logging and data access. This does not cover the logic which involves
 * report creation and report generation.
 */
public class ReportAdministrationImpl implements ReportAdministration, ReportExtensionManager, ApplicationListener {
    
    /**
     * Most public methods check this for null first and throw IllegalStateException when it was
     * never set.
     */
    private ReportAccess reportAccess;
    
    private Authorization authorization;
    
    private BatchJobProcessor batchProcessor;
    
    private IMSCacheManager cache;
    
    private AuditLog auditLog = AuditLogFactory.getLog(ReportAdministrationImpl.class);
    
    /**
     * This is used only by searchReportQuery, to expand a given domain into its related domains.
     */
    private SecurityDomainAdministration securityDomainAdministration = null;
    
    /**
     * HashMap to hold localized reports templates.
     */
    private HashMap<String, ReportTemplate []> localizedTemplates = new HashMap<String, ReportTemplate []>();
    
    /**
     * Cached raw templates. Note: Do not return this back to client since they may modify and cause havoc!
     */
    private ReportTemplate [] rawTemplates = null;
    
    /**
     * Name of the templates.
     */
    private volatile HashMap<GUID, String> templateIdNameMap = null;
    
    public SecurityDomainAdministration getSecurityDomainAdministration() {
        return securityDomainAdministration;
    }
    
    public void setSecurityDomainAdministration(
            SecurityDomainAdministration securityDomainAdministration) {
        this.securityDomainAdministration = securityDomainAdministration;
    }
    
    /**
     * This is set only through setTransactionManager, and it is used to run a dropped report's SQL
     * batch.
     */
    private TransactionTemplate transactionTemplate;
    
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        // REQUIRES_NEW gives each script run its own transaction, apart from any transaction the
        // caller has open.
        transactionTemplate = new TransactionTemplate(transactionManager);
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }
    
    // DB connection properties
    private String dbDba;
    /**
     * The DBA settings are filled by initialize() and used only to run the GRANT for a new report
     * table.
     */
    private String dbPassword;
    /**
     * This is the schema in which the synonym for a new report table is created.
     */
    private String dbUser;
    private String dbUrl;
    
    public ReportAdministrationImpl() {
        super();
    }
    
    /**
     * Adds a report query to the system.
     * 
     * @param query
     *            The report query to be added.
     * @throws InsufficientPrivilegeException
     *             If user does not have privilege.
     * @throws InvalidArgumentException
     *             If invalid arguments are provided.
     * @throws DuplicateDataException
     *             If data is not unique.
     * 
     * @return The GUID associated with the newly added query.
     */
    public GUID addReportQuery(ReportQuery query)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DuplicateDataException, SystemException, DataNotFoundException {
        if (reportAccess == null) {
            throw new IllegalStateException("Reporting Framework component is not initialized properly");
        }
        
        // Permission is checked against the owner domain the caller supplied, before the principal
        // fields are stamped on the query.
        checkPermission(query, "CREATE", AdminActionKey.CREATE_REPORT_QUERY);
        // The current principal is cast to RSAPrincipal, so any other principal type ends in
        // ClassCastException.
        RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        query.setPrincipal(principal.getGuid());
        query.setPrincipalName(principal.getName());
        query.setLastUpdatedBy(principal.getName());
        query.setLastUpdatedOn(new Date());
        
        // The stored template name comes from the raw template map; it is null when the template
        // ID is unknown.
        query.setTemplateName(getTemplatesMap().get(query.getTemplateID()));
        // The returned GUID comes from the data layer. The audit entry below is written only after
        // the insert has succeeded.
        GUID queryGuid = reportAccess.addReportQuery(query);
        
        logAudit(AdminActionKey.CREATE_REPORT_QUERY, query);
        
        return queryGuid;
    }
    
    /**
     * Deletes a report query from the system.
     * 
     * @param queryID
     *            GUID of the query to be deleted
     * @throws InsufficientPrivilegeException
     *             If user does not have privilege.
     * @throws DataNotFoundException
     *             If the specified query cannot be found in the system.
     * @throws InvalidArgumentException
     *             If invalid arguments are provided.
     * @throws ObjectInUseException
     *             If the query is still in use.
     */
    public void deleteReportQuery(GUID queryID) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, ObjectInUseException {
        if (reportAccess == null) {
            throw new IllegalStateException("Reporting Framework component is not initialized properly");
        }
        
        // The query is read without an auth check so its stored owner domain, not one supplied by
        // the caller, decides the DELETE permission.
        ReportQuery query = internalLookupReportQuery(queryID, false, false);
        checkPermission(query, "DELETE", AdminActionKey.DELETE_REPORT_QUERY);
        // An InsufficientPrivilegeException from the check above means nothing is deleted, flushed
        // or audited as a success.
        reportAccess.deleteReportQuery(queryID);
        
        // The cache entry is flushed only after the database delete returns, so a failed delete
        // leaves the cached copy in place.
        cache.flushEntry(queryID.getId());
        
        logAudit(AdminActionKey.DELETE_REPORT_QUERY, query);
    }
    
    /**
     * Looks up a specific report query
     * 
     * @param queryID
     *            GUID of the query to be retrieved.
     * @param locale
     *            the Locale used for localizing the data
     * @throws DataNotFoundException
     *             If the specified query cannot be found in the system.
     * @throws InsufficientPrivilegeException
     *             If user does not have privilege.
     * @return The found query.
     */
    public ReportQuery lookupReportQuery(GUID queryID, Locale locale)
            throws InsufficientPrivilegeException, DataNotFoundException {
        // The cached query is cloned before parameter display texts are written into it, so the
        // shared cache entry is not changed.
        ReportQuery query = (ReportQuery) internalLookupReportQuery(queryID, true, false).clone();
        
        // The template lookup throws DataNotFoundException when the query's template ID is unknown
        // in this locale's template list.
        ReportTemplate reportTemplate = lookupReportTemplate(query.getTemplateID(), locale);
        query.setTemplateName(reportTemplate.getName());
        
        Parameter[] templateParams = reportTemplate.getInputParams();
        ParameterValue[] paramValues = query.getParameterValues();
        
        // A query with no parameter values is returned with only its template name localized.
        if (paramValues != null) {
            for (int i = 0; i < paramValues.length; i++) {
                // A parameter value whose ID matches no template parameter keeps its current
                // display text.
                for (int j = 0; j < templateParams.length; j++) {
                    if (templateParams[j].getGuid().equals(paramValues[i].getParameterID())) {
                        paramValues[i].setDisplayText(templateParams[j].getDisplayText());
                        break;
                    }
                }
            }
        }
        
        return query;
    }
    
    /**
     * Internal method to look up report query with or without authorization and logging.
     */
    private ReportQuery internalLookupReportQuery(GUID queryID, boolean doAuth,
            boolean doLog) throws InsufficientPrivilegeException,
            DataNotFoundException {
        // queryID must not be null, since its ID is read before any lookup and serves as the cache
        // key.
        String id = queryID.getId();
        // The flag starts true, so any exception before the put leads to cancelUpdate in the
        // finally block. This includes the uninitialized-component check.
        boolean updateFailed = true;
        ReportQuery query = null;
        
        try {
            // On a cache miss the cache throws and expects either put or cancelUpdate for this
            // key; the finally block cancels if the database read fails, so no update is left
            // open.
            query = (ReportQuery) cache.get(id);
        } catch (IMSCacheEntryNeedsRefreshException needsRefresh) {
            try {
                if (reportAccess == null) {
                    throw new IllegalStateException("Reporting Framework component is not initialized properly");
                }
                
                query = reportAccess.lookupReportQuery(queryID);
                // The cache stores the object the data layer returned, so later lookups share this
                // same instance.
                cache.put(id, query);
                updateFailed = false;
            } finally {
                if (updateFailed) {
                    cache.cancelUpdate(id);
                }
            }
        }
        
        // The cache holds one shared query object for all users, so permission is checked each
        // time, after the lookup and never cached.
        if (doAuth) {
            // This means that we must check the permission.
            checkPermission(query, "READ", AdminActionKey.READ_REPORT_QUERY);
        }
        
        if (doLog) {
            logAudit(AdminActionKey.READ_REPORT_QUERY, query);
        }
        
        return query;
    }
    
    /**
     * Returns list of all queries currently in the system.
     * 
     * @param locale
     *            the Locale used to localize the query template name
     * @return An array of report query summaries of all the query currently defined to the system
     */
    public ReportQuerySummary[] getReportQueries(Locale locale) {
        // There is no READ permission check or audit here. Visibility is limited only by the
        // domain list passed to the data layer.
        if (reportAccess == null) {
            throw new IllegalStateException("Reporting Framework component is not initialized properly");
        }
        
        // System and super admins get a null domain list, which is passed as-is to the data layer.
        GUID[] domains = authorization.isSystemOrSuperAdmin() ? null : authorization.getVisibleDomains("REPORT_QUERY");
        ReportQuerySummary[] summary = reportAccess.getReportQueries(domains);
        
        if (summary != null) {
            for (int i = 0; i < summary.length; i++) {
                try {
                    // One summary with an unknown template ID fails the whole listing with
                    // SystemException.
                    ReportTemplate reportTemplate = lookupReportTemplate(summary[i].getTemplateID(), locale);
                    summary[i].setTemplateName(reportTemplate.getName());
                } catch (DataNotFoundException e) {
                    // Need to carry out proactive fix to DB if this message shows in logs.
                    throw new SystemException(e);
                }
            }
        }
        
        return summary;
    }
    
    /**
     * Returns list of all queries under specified domain matching specified filter.
     * 
     * @param domainID
     *            GUID of domain
     * @param filter
     *            optional filter for search. If above is specified, only corresponding attributes
     *            will be checked, otherwise everything is matched.
     * @param maxResults
     *            maximum number of matching results to be returned.
     * @param locale
     *            the Locale used to localize the query template name
     * @throws SystemException
     *             if there is any error in search: filter too big or too complicated, etc.
     * @throws UnexpectedDataStoreException
     *             if datastore error is encountered.
     * 
     * @return An array of report query summaries of all the query currently defined.
     */
    public ReportQuerySummary[] searchReportQuery(GUID domainID, Filter filter,
            int maxResults, Locale locale) throws SystemException, UnexpectedDataStoreException {
        GUID[] domainIDs = null;
        
        if (domainID == null) {
            // With no domain given, the search covers every domain visible to the caller for
            // REPORT_QUERY.
            domainIDs = authorization.getVisibleDomains("REPORT_QUERY");
        } else {
            // With a given domain, the search covers its related domains, cut down to those
            // visible for REPORT_QUERY.
            Collection<GUID> childDomains = securityDomainAdministration.trustedGetRelations(domainID);
            domainIDs = authorization.filterVisibleDomains("REPORT_QUERY",
                    childDomains.toArray(new GUID[0]));
        }
        
        // Returns an empty array when no domain is visible, rather than running a search with no
        // owner condition.
        if (domainIDs.length == 0) {
            return new ReportQuerySummary[0];
        }
        
        List<ReportQuerySummary> queryList = new ArrayList<ReportQuerySummary>();
        
        // Limit number of domain ID's in query
        final int maxDomains = 20;
        
        // Domain IDs are searched in groups of 20 to keep each OR filter small; for 45 domains,
        // extra is 1 and searches is 2 + 1 = 3.
        int extra = domainIDs.length % maxDomains != 0 ? 1 : 0;
        int searches = domainIDs.length / maxDomains + extra;
        
        for (int i = 0; i < searches; i++) {
            // NOT(empty) is used as the starting term for the OR chain, and each owner condition
            // is ORed onto it.
            Filter localFilter = Filter.not(Filter.empty());
            // The group for index i covers domains i*20 up to i*20+19, capped at the array end.
            // For 45 domains the third group covers indexes 40 to 44.
            for (int j = i * maxDomains; j < (i + 1) * maxDomains && j < domainIDs.length; j++) {
                localFilter = Filter.or(localFilter,
                        Filter.equal("OWNER", domainIDs[j].getId()));
            }
            if (filter != null) {
                localFilter = Filter.and(filter, localFilter);
            }
            // Each group asks only for the rows still missing, so the total never goes past
            // maxResults as long as the data layer keeps to the limit it is given.
            queryList.addAll(reportAccess.searchReportQuery(localFilter, maxResults - queryList.size()));
            
            // The search stops once maxResults is reached, so the remaining domain groups are not
            // searched.
            if (queryList.size() >= maxResults) {
                break;
            }
        }
        
        ReportQuerySummary[] summary = queryList.toArray(new ReportQuerySummary[queryList.size()]);
        
        // One unknown template ID fails the whole search with SystemException, not just that row.
        for (int i = 0; i < summary.length; i++) {
            try {
                ReportTemplate reportTemplate = lookupReportTemplate(summary[i].getTemplateID(), locale);
                summary[i].setTemplateName(reportTemplate.getName());
            } catch (DataNotFoundException e) {
                // Need to carry out pro-active fix to DB if this message shows in logs.
                throw new SystemException(e);
            }
        }
        
        return summary;
    }
    
    /**
     * Updates a report query.
     * 
     * @param queryData
     *            The data that defines the report query
     * @throws InsufficientPrivilegeException
     *             If user does not have privilege.
     * @throws InvalidArgumentException
     *             If invalid arguments are provided.
     * @throws DataNotFoundException
     *             If data is not found.
     */
    public void updateReportQuery(ReportQuery queryData)
            throws InsufficientPrivilegeException, DuplicateDataException,
            InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {
        if (reportAccess == null) {
            throw new IllegalStateException("Reporting Framework component is not initialized properly");
        }
        
        // UPDATE is first checked against the new owner domain; if the owner changes, the check
        // below also needs UPDATE in the old domain.
        checkPermission(queryData, "UPDATE", AdminActionKey.UPDATE_REPORT_QUERY);
        
        // The stored record is read without a permission check or audit. It supplies the old owner
        // and name for the checks below.
        ReportQuery dbRecord = internalLookupReportQuery(queryData.getGuid(), false, false);
        // The run-as check uses the principal in the submitted data, not the one in the stored
        // record.
        if (queryData.isRunAs()) {
            RSAPrincipal currentPrincipal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
            // A run-as query may only be saved by the principal it names; anyone else is refused
            // even with UPDATE rights.
            if (!queryData.getPrincipal().equals(currentPrincipal.getGuid())) {
                // User is not allowed to change the run as user.
                 throw new InsufficientPrivilegeException("", "", null);
            }
        }
        // Moving the query to another domain also needs permission in the original domain.
        if (!queryData.getOwner().equals(dbRecord.getOwner())) {
            checkPermission(dbRecord, "UPDATE", AdminActionKey.UPDATE_REPORT_QUERY);
        }
        // As in addReportQuery, the template name is null when the template ID is unknown.
        queryData.setTemplateName(getTemplatesMap().get(queryData.getTemplateID()));
        queryData.setLastUpdatedBy(SecurityContext.getCurrentPrincipal().getName());
        queryData.setLastUpdatedOn(new Date());
        // The flag tells the data layer whether the name stayed the same.
        reportAccess.updateReportQuery(queryData, dbRecord.getName().equals(queryData.getName()));
        
        // The cache entry is flushed only after the database update returns, so a failed update
        // leaves the cached copy in place.
        cache.flushEntry(queryData.getGuid().getId());
        
        logAudit(AdminActionKey.UPDATE_REPORT_QUERY, queryData);
    }
    
    /**
     * @param reportAccess
     *            the raw data access layer to set
     */
    public void setReportAccess(ReportAccess reportAccess) {
        this.reportAccess = reportAccess;
    }
    
    /*
     * Setter injection.
     */
    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }
    
    /**
     * The component implementing batchProcessor interface.
     * 
     * @param batchProcessor
     *            to set
     */
    public void setBatchProcessor(BatchJobProcessor batchProcessor) {
        this.batchProcessor = batchProcessor;
    }
    
    /**
     * Sets IMS cache manager.
     * 
     * @param cache
     *            to set.
     */
    public void setCache(IMSCacheManager cache) {
        this.cache = cache;
    }
    
    /**
     * Check permission against specified query, given the action.
     * 
     * Logs the failure and throws InsufficientPrivilegeException when access is denied.
     * 
     * @param query
     *            the query to check
     * @param action
     *            the action
     * @param adminActionKey
     *            the admin action key, must conform to action.
     * @throws InsufficientPrivilegeException
     *             if user doesn't have sufficient privilege.
     */
    private void checkPermission(ReportQueryBase query, String action,
            AdminActionKey adminActionKey) throws InsufficientPrivilegeException {
        // Access is checked for the REPORT_QUERY admin resource within the query's owner domain. A
        // null owner is passed through unchanged.
        ResourceData data = new ResourceData();
        data.setAdminResource("REPORT_QUERY");
        data.setSecurityDomain(query.getOwner());
        
        // A denial is audited before the exception is thrown; if that audit write fails,
        // AuditLogFailureException is thrown in place of InsufficientPrivilegeException.
        if (!authorization.checkAccess(action, data)) {
            if (!auditLog.logAdminEvent(adminActionKey, Result.FAIL,
                    ReasonKey.INSUFFICIENT_PRIVILEGE, prepareLogParams(query), null)) {
                throw new AuditLogFailureException();
            }
            throw new InsufficientPrivilegeException(
                    "Requested " + action + " on report query unauthorized",
                    "INSUFFICIENT_PRIVILEGE", null);
        }
    }
    
    /**
     * Logs an administration event for audit purposes.
     * 
     * @param adminActionKey
     *            admin action key.
     * @param query
     *            The relevant report query
     * @throws AuditLogFailureException
     *             if the audit event cannot be logged.
     */
    private void logAudit(AdminActionKey adminActionKey, ReportQueryBase query)
            throws AuditLogFailureException {
        // A failed audit write is an error; the action it describes has already been done by then
        // and is not undone here.
        if (!auditLog.logAdminEvent(adminActionKey, prepareLogParams(query))) {
            throw new AuditLogFailureException();
        }
    }
    
    /**
     * Prepare data for auditing from specified query data.
     * 
     * @param query
     *            the query data to use.
     * @return the result.
     */
    private DomainObjectDetails prepareLogParams(final ReportQueryBase query) {
        // Returns null for a null query; this happens when a lookup fails before query is set and
        // the failure is logged.
        if (query == null) {
            return null;
        }
        
        // The anonymous object holds the query reference and reads its fields only when a getter
        // is called. The audit therefore sees the query's fields at logging time, not at the
        // moment this object was made.
        return new DomainObjectDetails() {
            
            public String getName() {
                return query.getName();
            }
            
            public DomainObjectType getType() {
                return DomainObjectType.REPORT_QUERY;
            }
            
            public String getId() {
                // A query that has not been stored yet may have no GUID, for example when CREATE
                // is denied in addReportQuery. In that case the audit entry carries a null ID.
                return query.getGuid() == null ? null : query.getGuid().getId();
            }
            
            public String getIdentitySourceId() {
                return null;
            }
            
            public String getSecurityDomainId() {
                return query.getOwner() == null ? null : query.getOwner().getId();
            }
            
        };
    }

    /**
     * Used when only a class name is known, so the ID and domain fields are null.
     */
    private DomainObjectDetails prepareLogParams(final String name) {

        // This is used when only a class name is known, so the ID and domain fields are null.
        return new DomainObjectDetails() {

            public String getName() {
                return name;
            }

            public DomainObjectType getType() {
                return DomainObjectType.REPORT_QUERY;
            }

            public String getId() {
                return null;
            }

            public String getIdentitySourceId() {
                return null;
            }

            public String getSecurityDomainId() {
                return null;
            }

        };
    }

    /**
     * Returns list of all templates currently available.
     * 
     * @param locale
     *            the Locale to user for localizing the output
     * @return All localized templates currently defined to the RSA Enterprise Identity Manager
     */
    public ReportTemplate[] getReportTemplates(Locale locale) {
        // This public form always clones, so callers can change the result freely.
        return getReportTemplates(locale, true);
    }
    
    /**
     * Optimized method that may not clone the templates.
     * 
     * @param locale
     *            the locale
     * @param doClone
     *            true to do cloning
     * @return the templates
     */
    public ReportTemplate[] getReportTemplates(Locale locale, boolean doClone) {
        if (reportAccess == null) {
            throw new IllegalStateException("This component is not initialized properly");
        }
        
        // Read without a lock: localizedTemplates is a plain HashMap, so this read can overlap a
        // put made inside the locked block.
        ReportTemplate[] reportTemplates = localizedTemplates.get(locale.getDisplayName());
        
        if (reportTemplates == null) {
            // Double-checked lazy fill: a second caller may have built this locale's array while
            // the first waited on the class lock, so the map is read again inside it before any
            // work is done.
            synchronized (ReportAdministrationImpl.class) {
                reportTemplates = localizedTemplates.get(locale.getDisplayName());
                
                if (reportTemplates == null) {
                    // getTemplatesMap() fills rawTemplates as a side effect; it is called here
                    // only for that, and its returned map is ignored.
                    if (rawTemplates == null) {
                        getTemplatesMap();
                    }
                    
                    // rawTemplates is expected to be set here, filled by getTemplatesMap() above
                    // or by an earlier call.
                    reportTemplates = new ReportTemplate[rawTemplates.length];
                    
                    for (int i = 0; i < rawTemplates.length; i++) {
                        // Each template is cloned before localizing so that the names and
                        // descriptions held in rawTemplates keep their resource keys and can be
                        // localized again for other locales.
                        reportTemplates[i] = (ReportTemplate) rawTemplates[i].clone();
                        
                        // adds the default IMS resource bundle into properties
                        // set and localize them
                        String[] oldBundleSet = reportTemplates[i].getResBundles();
                        String[] properties = null;
                        if (oldBundleSet != null) {
                            properties = new String[oldBundleSet.length + 1];
                            for (int k = 0; k < oldBundleSet.length; k++) {
                                properties[k] = oldBundleSet[k];
                            }
                            // The IMS bundle is appended last, so a template's own bundles come
                            // first in the list passed to Util.getI18NString; for a template with
                            // bundles {"A", "B"} the list becomes {"A", "B",
                            // "IMS_REPORT_RESOURCE_BUNDLE"}.
                            properties[oldBundleSet.length] = "IMS_REPORT_RESOURCE_BUNDLE";
                        } else {
                            // Templates without any customer defined props
                            // file. Default to IMS bundle.
                            properties = new String[] {"IMS_REPORT_RESOURCE_BUNDLE"};
                        }
                        reportTemplates[i].setDescription(Util.getI18NString(reportTemplates[i].getDescription(),
                                locale, properties));
                        // The unlocalized name is copied into the template name before setName
                        // overwrites name with its localized text; swapping these two lines would
                        // store the localized text in both.
                        reportTemplates[i].setTemplateName(reportTemplates[i].getName());
                        reportTemplates[i].setName(Util.getI18NString(reportTemplates[i].getName(),
                                locale, properties));
                        // Process output parameters in report
                        String[] outputParams = reportTemplates[i].getOutputColumns();
                        
                        // The output column array is changed in place, so it must belong to the
                        // clone made above; unlike the input parameters, it is not null-checked.
                        for (int k = 0; k < outputParams.length; k++) {
                            outputParams[k] = Util.getI18NString(outputParams[k], locale,
                                    properties);
                        }
                        
                        // Process input parameters in report
                        Parameter[] params = reportTemplates[i].getInputParams();
                        if (params != null) {
                            for (int k = 0; k < params.length; k++) {
                                params[k].setDescription(Util.getI18NString(params[k].getDescription(),
                                        locale, properties));
                                params[k].setDisplayText(Util.getI18NString(params[k].getName(), locale,
                                        properties));
                            }
                        }
                    }
                }
                
                // The cache key is the locale's display name, which is in the server's default
                // locale; two locales with the same display name share one entry.
                localizedTemplates.put(locale.getDisplayName(), reportTemplates);
            }
        }
        
        // With doClone false the caller gets the cached array itself and must not change it,
        // because every later caller for that locale would see the change.
        if (doClone) {
            // Each template is cloned on its own, so a caller changing the returned array or its
            // templates leaves the cached entry for this locale as it was.
            ReportTemplate[] clones = new ReportTemplate[reportTemplates.length];
            for (int i = 0; i < clones.length; i++) {
                clones[i] = (ReportTemplate) reportTemplates[i].clone();
            }
            return clones;
        }
        
        return reportTemplates;
    }
    
    /**
     * Obtains templates map which maps GUID to template name.
     * 
     * @return templates map
     */
    private HashMap<GUID, String> getTemplatesMap() {
        // Double-checked lazy build under the class lock; the field is volatile, and the map
        // is assigned only after it is filled, so a thread outside the lock sees a complete map.
        if (templateIdNameMap == null) {
            synchronized (ReportAdministrationImpl.class) {
                if (templateIdNameMap == null) {
                    // The map is filled in a local variable and published only once it is
                    // complete.
                    HashMap<GUID, String> map = new HashMap<GUID, String>();
                    ReportTemplate[] templates = rawTemplates;
                    // rawTemplates is loaded only when missing, so after the first load, plugins
                    // dropped later are checked only once initialize() has reset both fields.
                    if (templates == null) {
                        boolean templateCreated = false;
                        // Templates are read from the database only when rawTemplates is null,
                        // which is on first use or after initialize().
                        templates = reportAccess.getReportTemplates();
                        
                        Iterator<Properties> it = dropedReports.iterator();
                        while (it.hasNext()) {
                            Properties props = it.next();
                            // The ID property holds the template GUID's string form, which is
                            // compared to getGuid().getId().
                            String id = props.getProperty("ID");
                            
                            boolean exists = false;
                            for (int j = 0; j < templates.length; j++) {
                                // Each dropped report is matched to a stored template by its ID
                                // property; this throws if a plugin's properties have no ID.
                                if (id.equals(templates[j].getGuid().getId())) {
                                    exists = true;
                                    break;
                                }
                            }
                            
                            // Tables and templates for new dropped reports are created only on the
                            // primary replication site; other sites skip them and list only the
                            // templates already stored.
                            if (exists == false && com.rsa.ims.common.replication.Util.isPrimarySite()) {
                                templateCreated = true;
                                insertReportTableAndTemplate(props);
                            }
                        }
                        
                        // Templates are read a second time only if something was inserted, so the
                        // new entries appear in rawTemplates and in the name map.
                        if (templateCreated) {
                            // The templates that came back from the first read are discarded, and
                            // the second read includes those inserted above.
                            templates = reportAccess.getReportTemplates();
                        }
                    }
                    
                    for (int i = 0; i < templates.length; i++) {
                        // GUIDs are map keys, so if two stored templates share a GUID, the name of
                        // the later one is kept.
                        map.put(templates[i].getGuid(), templates[i].getName());
                    }
                    // rawTemplates is written before the volatile write of templateIdNameMap. A
                    // thread that sees the map through the volatile read therefore also sees
                    // rawTemplates.
                    rawTemplates = templates;
                    templateIdNameMap = map;
                }
            }
        }
        
        return templateIdNameMap;
    }
    
    /**
     * Create table for new dropped report and make other DB objects for new reports.
     * 
     * @param props
     *            properties
     */
    private void insertReportTableAndTemplate(Properties props) {
        // run the report's SQL statements in a new transaction
        int i = 1;
        String key;
        ArrayList<String> queries = new ArrayList<String>();
        // Collects SQL1, SQL2, ... in order and stops at the first missing number; with SQL1 and
        // SQL3 but no SQL2, SQL3 is never run.
        while ((key = props.getProperty("SQL" + (i++))) != null) {
            queries.add(key);
        }
        
        // ORACLE_DDL1 always runs last in this batch and is added even when the property is
        // missing, in which case the batch holds a null.
        queries.add(props.getProperty("ORACLE_DDL1"));
        // The array is final because the anonymous TransactionCallback below reads it.
        final String[] sqls = queries.toArray(new String[queries.size()]);
        // PROPAGATION_REQUIRES_NEW, set in setTransactionManager, runs this script in its own
        // transaction, apart from any transaction the caller has open.
        transactionTemplate.execute(new TransactionCallback() {
            public Object doInTransaction(TransactionStatus status) {
                reportAccess.executeScript(sqls, null);
                return null;
            }
        });
        
        // grant access on the new report table to the IMS database user
        String tableName = props.getProperty("TABLE_NAME");
        
        char c = 0;
        // The table name is pasted into GRANT and CREATE SYNONYM text, so only ASCII letters,
        // digits and '_' are allowed; any other character fails the whole insert. An empty name
        // passes this loop.
        for (int i1 = 0; i1 < tableName.length(); i1++) {
            c = tableName.charAt(i1);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')
                    && c != '_') { throw new SystemException("Invalid new report table name "
                    + tableName); }
        }
        
        // This connection is used only to read the user name to grant to, and it is closed in the
        // finally block.
        Connection connection = Util.getIMSSQLConnection();
        try {
            // The grantee is the user of the IMS connection, read from its metadata, not the
            // dbUser setting used for the synonym below.
            String oracleDba = connection.getMetaData().getUserName();
            String sql = "GRANT ALTER, DELETE, INSERT, UPDATE, SELECT ON RSA_NOREP." + tableName
            + " TO " + oracleDba;
            // The GRANT runs over a new DBA connection built from the settings loaded in
            // initialize(); if those failed to load, this fails and is wrapped in SystemException.
            Connection dbCon = DriverManager.getConnection(dbUrl, dbDba, dbPassword);
            reportAccess.executeScript(new String[] { sql }, dbCon);
        } catch (Exception e) {
            throw new SystemException(e);
        } finally {
            // Only the IMS connection is closed here; dbCon is handed to executeScript and is not
            // closed in this method.
            Util.close(null, null, connection, "Error closing connection");
        }
        
        // Numbering restarts at ORACLE_DDL2, since ORACLE_DDL1 already ran in the transactional
        // batch above; the synonym is created first so these statements can refer to the table
        // through it.
        i = 2;
        queries = new ArrayList<String>();
        // The synonym is created in the dbUser schema, so that user can refer to the RSA_NOREP
        // table by its plain name.
        queries.add("CREATE SYNONYM " + dbUser + "." + tableName + " FOR RSA_NOREP." + tableName);
        while ((key = props.getProperty("ORACLE_DDL" + (i++))) != null) {
            queries.add(key);
        }
        // This second batch runs outside transactionTemplate, so it is not part of the
        // REQUIRES_NEW transaction that ran the SQLn statements and ORACLE_DDL1. A failure here
        // leaves that earlier batch committed.
        reportAccess.executeScript(queries.toArray(new String[queries.size()]), null);
    }
    
    /**
     * Looks up a specific template
     * 
     * @param templateID
     *            GUID of the template to be retrieved.
     * @param locale
     *            the Locale to user for localizing the output
     * @throws DataNotFoundException
     *             If the specified query cannot be found in the IDM.
     * @return The found template.
     */
    public ReportTemplate lookupReportTemplate(GUID templateID, Locale locale)
            throws DataNotFoundException {
        // The uncloned cached array is used only to search, and just the matching template is
        // cloned below.
        ReportTemplate[] reportTemplates = getReportTemplates(locale, false);
        
        // Linear search over the localized templates.
        for (int i = 0; i < reportTemplates.length; i++) {
            // Compares against the localized array without cloning it, then clones only the match,
            // so the cache is not shared with the caller.
            if (templateID.equals(reportTemplates[i].getGuid())) {
                // The first match wins, so with duplicate GUIDs the earlier template in the
                // localized array is returned.
                return (ReportTemplate) reportTemplates[i].clone();
            }
        }
        
        // The message argument is null when the ID is null, so building it does not throw.
        throw new DataNotFoundException("Template not found for id = " + templateID, "DATA_NOT_FOUND_1", new Object []{templateID == null ? null : templateID.toString()});
    }
    
    /**
     * Return the report data as matrix.
     * 
     * @param exportJobID
     *            the export job ID
     * @param from
     *            from which row.
     * @param count
     *            the total number of rows to report.
     * @return the report data as matrix.
     * @throws DataNotFoundException
     *             if data cannot be found.
     * @throws InvalidArgumentException
     *             if invalid argument is supplied.
     * @throws InsufficientPrivilegeException
     *             if user doesn't have enough privilege.
     */
    public String[][] getSequentialReportDataAsMatrix(GUID exportJobID, long from, long count)
            throws DataNotFoundException, InvalidArgumentException,
            InsufficientPrivilegeException {
        
        // The batch job found for this ID is expected to be a ReportDTO, and any other type fails
        // the cast here, outside the try.
        ReportDTO dto = (ReportDTO) batchProcessor.lookupBatchJob(exportJobID);
        ReportBase base = null;
        ReportQuery query = null;
        
        try {
            // The job's runner is built only to obtain the report table name.
            base = (ReportBase) dto.createBatchJobRunner(false);
            String reportTableName = base.getReportTableName();
            // The READ check on the owning query runs inside the try, but an access denial is
            // rethrown as-is; other errors are audited as failures and wrapped.
            query = internalLookupReportQuery(dto.getQueryID(), true, false);
            
            String[][] res = reportAccess.getReportDataAsMatrix(reportTableName, exportJobID, from,
                count, query.getOutputColumnIndex());
            // Only successful reads are audited as READ_REPORT_DATA.
            logAudit(AdminActionKey.READ_REPORT_DATA, query);
            return res;
        } catch (DataNotFoundException e) {
            throw e;
        } catch (InsufficientPrivilegeException e) {
            throw e;
        } catch (Exception e) {
            // The result of this audit write is not checked. The SystemException below is thrown
            // whether or not the failure was recorded.
            auditLog.logAdminEvent(AdminActionKey.READ_REPORT_DATA, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, prepareLogParams(query), null);
            throw new SystemException(e);
        }
    }
    
    /**
     * Return the report meta data given the export job ID.
     * 
     * @param exportJobID
     *            the export job ID
     * @return the meta data
     * @throws DataNotFoundException
     *             if export job cannot be found in system, or report has not been generated yet.
     * @throws InsufficientPrivilegeException
     *             if user doesn't have enough privilege to retrieve the data.
     */
    public ReportMetaData getReportMetaData(GUID exportJobID) throws DataNotFoundException,
            InsufficientPrivilegeException {
        // This lookup and cast are outside the try, so their failures are not audited here.
        ReportDTO dto = (ReportDTO) batchProcessor.lookupBatchJob(exportJobID);
        ReportQuery query = null;
        
        // Lookup and permission errors here are outside the try, so they propagate without a
        // failure audit entry.
        query = internalLookupReportQuery(dto.getQueryID(), true, false);
        
        // The template is localized in the locale stored with the export job, not the caller's.
        ReportTemplate template = lookupReportTemplate(query.getTemplateID(), dto.retrieveLocale());
        
        try {
            ReportBase base = (ReportBase) dto.createBatchJobRunner(false);
            String reportTableName = base.getReportTableName();
            ReportMetaData res = reportAccess.getReportMetaData(reportTableName, exportJobID);
            // Column names are picked by the query's stored output column indexes, in the order
            // those indexes are listed.
            int[] outputColumnIndices = query.getOutputColumnIndex();
            String[] allOutColumns = template.getOutputColumns();
            String[] outputColumns = new String[outputColumnIndices.length];
            
            for (int i = 0; i < outputColumns.length; i++) {
                // Each index picks a column from the template's localized output columns; an index
                // outside that array ends up in the catch as a SystemException.
                outputColumns[i] = allOutColumns[outputColumnIndices[i]];
            }
            
            res.setOutputParameters(outputColumns);
            // The title is the export job's name.
            res.setTitle(dto.getName());
            return res;
        } catch (DataNotFoundException e) {
            throw e;
        } catch (Exception e) {
            // As in getSequentialReportDataAsMatrix, the audit result is ignored, and the failure
            // is logged under READ_REPORT_META_DATA.
            auditLog.logAdminEvent(AdminActionKey.READ_REPORT_META_DATA, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, prepareLogParams(query), null);
            throw new SystemException(e);
        }
    }
    
    /**
     * Return the report export file content, given the export job ID and the desired format.
     * 
     * @param exportJobID
     *            the export job ID
     * @param exportFormat
     *            the desired format
     * @param mode
     *            the download mode
     * @return the file download data
     * @throws DataNotFoundException
     *             if export job cannot be found in system, or report has not been generated yet.
     * @throws InsufficientPrivilegeException
     *             if user doesn't have enough privilege to retrieve the data.
     */
    public FileDownloadData getReportExportFileContent(GUID exportJobID, String exportFormat, int mode)
            throws DataNotFoundException, InsufficientPrivilegeException {
        ReportDTO dto = (ReportDTO) batchProcessor.lookupBatchJob(exportJobID);
        ReportQuery query = null;
        
        try {
            ReportBase base = (ReportBase) dto.createBatchJobRunner(false);
            // Unlike getReportMetaData, this READ check runs inside the try, so a
            // DataNotFoundException or access denial is rethrown as-is and other errors are
            // audited.
            query = internalLookupReportQuery(dto.getQueryID(), true, false);
            
            ReportTemplate template = lookupReportTemplate(query.getTemplateID(), dto.retrieveLocale());
            int[] outputColumnIndices = query.getOutputColumnIndex();
            String[] allOutColumns = template.getOutputColumns();
            String[] outputColumns = new String[outputColumnIndices.length];
            
            for (int i = 0; i < outputColumns.length; i++) {
                // An index outside the template's output columns ends in the catch below as a
                // SystemException.
                outputColumns[i] = allOutColumns[outputColumnIndices[i]];
            }
            
            // No audit entry is written here on success.
            return base.getReportExportFileContent(exportFormat, mode,
                query.getOutputColumnIndex(), outputColumns);
        } catch (DataNotFoundException e) {
            throw e;
        } catch (InsufficientPrivilegeException e) {
            throw e;
        } catch (Exception e) {
            auditLog.logAdminEvent(AdminActionKey.READ_REPORT_DATA, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, prepareLogParams(query), null);
            throw new SystemException(e);
        }
    }
   
    /**
     * Return template information given the report query ID.
     * 
     * @param queryID the query ID.
     * @return the template information.
     * @throws DataNotFoundException if the specified query cannot be found in the system.
     */
    public ReportTemplate getQueryTemplate(GUID queryID) throws DataNotFoundException {
        try {
            // The query is read without a READ check or audit.
            ReportQuery query = internalLookupReportQuery(queryID, false, false);
            // Uses the server's default locale, and no permission is checked.
            return lookupReportTemplate(query.getTemplateID(), Locale.getDefault());
        } catch (InsufficientPrivilegeException e) {
            // With doAuth false, the shown lookup path does not check permission. The declared
            // exception is converted to SystemException so that this method only declares
            // DataNotFoundException.
            throw new SystemException(e);
        }
    }
    
    // HashMap of implementation class of Report with index by Report class name
    private HashMap<String, Class> reportClasses = null;
    
    // The plugin manager
    private PluginManager pluginManager;
    
    /**
     * @param pluginManager
     *            The pluginManager to set.
     */
    public void setPluginManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }
    
    // The properties for dropped report
    private ArrayList<Properties> dropedReports = new ArrayList<Properties>();
    
    /**
     * Initialize this component.
     */
    public void initialize() {
        try {
            // Settings are read one by one, and the first failure skips the rest, leaving the
            // later fields unset.
            ServerAccessInfo serverInfo = new ServerAccessInfo();
            // A missing db type makes toLowerCase throw. The catch below turns this into a
            // warning, and dbUrl stays unset.
            String db_type = serverInfo.getStringValue("com.rsa.db.type");
            String db_host = serverInfo.getStringValue("com.rsa.db.hostname");
            String db_port = serverInfo.getStringValue("com.rsa.db.port");
            String db_dbname = serverInfo.getStringValue("com.rsa.db.instance");
            dbDba = serverInfo.getStringValue("com.rsa.db.dba");
            dbPassword = serverInfo.getStringValue("com.rsa.db.dba.password");
            dbUser = serverInfo.getStringValue("com.rsa.db.user");
            
            // Loading the connection settings is best effort: on failure a warning is logged and
            // the DBA fields stay unset, and startup goes on.
            DatasourceUtils.loadJDBCDriver(DatasourceUtils.getDatabaseType(db_type.toLowerCase()));
            dbUrl = DatasourceUtils.constructURL(DatasourceUtils.getDatabaseType(db_type.toLowerCase()), db_host, db_port, db_dbname);
        } catch (Exception e) {
            auditLog.logSystemEvent(SystemActionKey.READ_SERVER_ACCESS_INFO, Result.WARN, ReasonKey.NOT_FOUND, e);
        }
        
        HashMap<String, Class> classes = new HashMap<String, Class>();
        try {
            // Every object registered under the "Report" extension point is expected to be a
            // ReportBase.
            for (Object report : pluginManager.getExtensionPoint("Report")) {
                Class reportClass = report.getClass();
                
                // strip the dynamic proxy suffix from the class name
                String className = reportClass.getName();
                // Spring proxy classes add a "$$" suffix; cutting it off keys the class by the
                // name callers ask for, though the proxy class itself is what gets stored.
                int n = className.indexOf("$$");
                if (n >= 0) {
                    className = className.substring(0, n);
                }
                // Two plugins whose names match once the "$$" suffix is removed share one key, and
                // the one scanned later replaces the earlier.
                classes.put(className, reportClass);
                                
                // obtain properties data for dropped report
                Properties props = ((ReportBase) report).getProperties();
                if (props != null) {
                    dropedReports.add(props);
                } else {
                    // A report without properties is still registered, but no table or template
                    // can be created for it.
                    auditLog.logSystemEvent(SystemActionKey.READ_REPORT_PROPERTY, Result.WARN, ReasonKey.NOT_FOUND,
                            className, "report property not found.");
                }
            }
        } catch (Exception e) {
            auditLog.logSystemEvent(SystemActionKey.READ_REPORT_PROPERTY, Result.WARN, ReasonKey.UNEXPECTED_EXCEPTION, e);
        }
        
        // The caches are reset after the scan, so the next template request reloads and checks for
        // newly dropped reports; dropedReports is not cleared, so a second initialize adds the
        // same entries again.
        this.localizedTemplates = new HashMap<String, ReportTemplate []>();
        this.rawTemplates = null;
        this.templateIdNameMap = null;
        // The whole map is replaced rather than changed in place, so a thread reading the old map
        // in getReportInstanceByName never sees it half filled.
        this.reportClasses = classes;
    }
    
    /**
     * {@inheritDoc}
     */
    public void onApplicationEvent(ApplicationEvent applicationEvent) {
        // A plugin change redoes the whole initialization, reloading database settings and report
        // classes.
        if (applicationEvent instanceof PluginChangeEvent) {
            // Other application events are ignored.
            initialize();
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.reportframework.common.ReportExtensionManager#getReportInstanceByName(java.lang.String)
     */
    public ReportBase getReportInstanceByName(String reportClassName) {
        // An unknown class name gives a null class, which the code below turns into a null result.
        Class reportClass = reportClasses.get(reportClassName);
        ReportBase report = null;
        try {
            // An unknown name returns null; if the class cannot be created, a warning is logged
            // and null is returned.
            report = reportClass == null ? null : (ReportBase) reportClass.newInstance();
        } catch (Exception e) {
            // A failed creation is logged with only the class name, so the audit entry has no ID
            // or domain.
            auditLog.logAdminEvent(AdminActionKey.CREATE_REPORT_CLASS, Result.WARN, ReasonKey.UNEXPECTED_EXCEPTION,
                    prepareLogParams(reportClassName), null);
        }
        
        return report;
    }
}
