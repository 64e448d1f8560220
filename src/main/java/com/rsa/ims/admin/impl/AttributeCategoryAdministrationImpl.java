/*
 * Applies an administrator's edited list of attribute categories to the stored categories. The
 * `update` method checks the caller's access to the category's security domain before it writes
 * anything. It then reconciles each submitted name/id pair with the existing ids from the DAO:
 * pairs without an id are added, pairs with an id are updated, and existing ids left out of the
 * list are deleted. It writes a success audit event last. Collaborators are injected through the
 * setters, and `update` needs `authz` and `attributeCategoryDAO` to be set before it is called.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.admin.AttributeCategory;
import com.rsa.ims.admin.AttributeCategoryAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.AttributeCategoryAccess;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;

import java.util.List;

public class AttributeCategoryAdministrationImpl implements AttributeCategoryAdministration {
    private static final AuditLog AUDIT_LOG = AuditLogFactory
            .getLog(AttributeCategoryAdministrationImpl.class);

    private Authorization authz;
    private AttributeCategoryAccess attributeCategoryDAO;
    private IdentitySourceAdministration idsrcAdmin;
    private SecurityDomainAdministration secDomAdmin;
    private IMSCacheManager cache;
    private PrincipalAdministration principalAdministration;
    private IMSCacheManager identitySourceCache = null;

    /**
     * Check for authorization; audits and throws if the administrator is not authorized
     * 
     * @param category
     *            the attribute category whose security domain is checked
     * @param authAction
     *            the authorization action
     * @param objAction
     *            the action key logged on failure
     */
    private void authzCheck(AttributeCategory category, String authAction,
            AdminActionKey objAction) throws InsufficientPrivilegeException {

        // Access is judged on the resource type plus the security domain of the submitted
        // category, so the domain set on the argument decides which permissions apply.
        ResourceData resourceData = new ResourceData("ATTRIBUTE_CATEGORY", category.getSecurityDomain());
        if (!authz.checkAccess(authAction, resourceData)) {
            // The denial is audited before the exception is thrown, so refused attempts leave a
            // record even though nothing was changed.
            AUDIT_LOG.logAdminEvent(objAction, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                    category.getDomainObjectDetails(), null);
            throw new InsufficientPrivilegeException("Administrator unauthorized for requested attribute action.");
        }
    }

    /** updates the attribute category. */
    public void update(AttributeCategory attrCategory) throws DuplicateDataException,
            InsufficientPrivilegeException, ConcurrentUpdateException, InvalidArgumentException, ObjectInUseException {

        // authzCheck
        authzCheck(attrCategory, "MANAGE", AdminActionKey.MANAGE_ATTR_CATEGORY);

        // In each pair the name is the category text and the value is its stored id, or null for a
        // category that does not exist yet.
        NameValuePair[] categories = attrCategory.getCategories();
        // Starts as every existing id, and ids are struck off as they are updated, so whatever is
        // left was dropped by the caller. The returned list must support remove.
        List<String> deleteCategoryList = attributeCategoryDAO.getExistingCategories();
        // The position in the submitted array becomes the display order, starting at 1; the third
        // pair gets order 3, whether it is added or updated.
        for (int i = 0; i < categories.length; i++) {
            String categoryName = (String) categories[i].getName();
            String id = (String) categories[i].getValue();
            if (id == null) {
                // add
                attributeCategoryDAO.addAttributeCategory(categoryName, i + 1);
            } else {
                // update
                attrCategory.setGuid(id);
                // The one argument object is reused as the carrier for each update call. After the
                // loop its guid, order and category hold the values of the last existing entry
                // that was updated.
                attrCategory.setDisplayOrder(i + 1);
                attrCategory.setCategory(categoryName);
                attributeCategoryDAO.updateAttributeCategory(attrCategory);
                // Removal is by equality and removes only the first match. An id that is not among
                // the existing ones changes nothing, and a repeated id is updated twice but struck
                // off only once.
                deleteCategoryList.remove(id);
            }
        }
        // delete the existing ones that are no longer listed
        if (deleteCategoryList.size() > 0) {
            // The remaining ids are copied into an array sized exactly to the list, so no trailing
            // null slots reach the DAO.
            String[] delCategories = new String[deleteCategoryList.size()];
            deleteCategoryList.toArray(delCategories);
            attrCategory.setDeleteGuids(delCategories);
            // The delete reuses the same argument object, now carrying the delete guids, so the
            // deletions are applied only after every add and update.
            attributeCategoryDAO.deleteAttributeCategory(attrCategory);
        }

        // audit the event
        auditLog(attrCategory, AdminActionKey.MANAGE_ATTR_CATEGORY);
    }

    /**
     * The getter/setter pairs below expose the injected collaborators. Wiring must be finished
     * before `update` runs, because `update` dereferences the authorization and DAO fields without
     * checking them.
     */
    public AttributeCategoryAccess getAttributeCategoryDAO() {
        return attributeCategoryDAO;
    }

    public void setAttributeCategoryDAO(AttributeCategoryAccess attributeCategoryDAO) {
        this.attributeCategoryDAO = attributeCategoryDAO;
    }

    public AuditLog getAuditLog() {
        return AUDIT_LOG;
    }

    public Authorization getAuthorization() {
        return this.authz;
    }

    public void setAuthorization(Authorization authz) {
        this.authz = authz;
    }

    public IMSCacheManager getAttributeCategoryCache() {
        return cache;
    }

    public void setAttributeCategoryCache(IMSCacheManager cache) {
        this.cache = cache;

    }

    public IMSCacheManager getIdentitySourceCache() {
        return this.identitySourceCache;
    }

    public void setIdentitySourceCache(IMSCacheManager identitySourceCache) {
        this.identitySourceCache = identitySourceCache;
    }

    public IdentitySourceAdministration getIdentitySourceAdministration() {
        return idsrcAdmin;
    }

    public void setIdentitySourceAdministration(IdentitySourceAdministration idsrcAdmin) {
        this.idsrcAdmin = idsrcAdmin;
    }

    public PrincipalAdministration getPrincipalAdministration() {
        return this.principalAdministration;
    }

    public void setPrincipalAdministration(PrincipalAdministration principalAdministration) {
        this.principalAdministration = principalAdministration;
    }

    public SecurityDomainAdministration getSecurityDomainAdministration() {
        return secDomAdmin;
    }

    public void setSecurityDomainAdministration(SecurityDomainAdministration secDomAdmin) {
        this.secDomAdmin = secDomAdmin;
    }

    /**
     * Generic auditlog
     * 
     * @param category
     *            the AttributeCategory object
     * @param action
     *            the logging action key
     */
    private void auditLog(AttributeCategory category, AdminActionKey action) throws AuditLogFailureException {

        // A false return from the audit log becomes an AuditLogFailureException. In `update` this
        // happens after all database changes are made, so the caller sees a failure even though
        // the changes were applied.
        if (!AUDIT_LOG.logAdminEvent(action, category.getDomainObjectDetails())) {
            throw new AuditLogFailureException();
        }
    }

}
