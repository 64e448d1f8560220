/*
 * Adapts the generic policy operations of PolicyAdministrationBase to password policies. Each
 * public method delegates to an internal base method and casts the result where needed. The
 * package-level overrides supply the password-specific values those base methods work with: audit
 * event keys for admin and system actions, the admin resource name, the domain object type, the
 * invalid-policy reason and cache invalidation of security domain linkages.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.Collection;

/**
 * The password policy implementation.
 *
 *
 */
public class PasswordPolicyAdministrationImpl extends PolicyAdministrationBase implements PasswordPolicyAdministration {

    /**
     * This name is handed to deleteInternal on every delete, and the base class decides how it is
     * used.
     */
    private static final String SEC_DOMAIN_PWD_POLICY = "IMS_SEC_DOMAIN_PWD_POLICY";

    /**
     * {@inheritDoc}
     */
    public final RuntimePasswordPolicy lookup(GUID policyGuid) throws InsufficientPrivilegeException, DataNotFoundException,
														InvalidArgumentException {
        // The base returns a general policy object, and the cast assumes it built a
        // RuntimePasswordPolicy, so any other type raises ClassCastException. The false flag is
        // the same value that searchRealm and update pass.
        return (RuntimePasswordPolicy)lookupInternal(policyGuid, false);
    }

    /**
     * {@inheritDoc}
     */
    public final RuntimePasswordPolicy lookupBySecurityDomain(GUID securityDomainGuid) throws InsufficientPrivilegeException,
                                                    DataNotFoundException, InvalidArgumentException {
        return (RuntimePasswordPolicy)lookupBySecurityDomainInternal(securityDomainGuid);
    }

    /**
     * {@inheritDoc}
     */
    public final GUID add(RuntimePasswordPolicy aPasswordPolicy) throws InsufficientPrivilegeException,
																						InvalidArgumentException,
																						DuplicateDataException {
        return addInternal(aPasswordPolicy);
    }

    /**
     * {@inheritDoc}
     */
    public final Collection searchRealm(GUID realmGuid) throws InsufficientPrivilegeException, InvalidArgumentException {
        return searchRealmInternal(realmGuid, false);
    }

    /**
     * {@inheritDoc}
     */
    public final Collection searchRealmForMetadata(GUID realmGuid) throws InvalidArgumentException {
        // Unlike searchRealm, this declares no InsufficientPrivilegeException.
        return searchRealmForMetadataInternal(realmGuid);
    }

    /**
     * {@inheritDoc}
     */
    public final Collection search(GUID realmGuid, Filter attributeFilter) throws InsufficientPrivilegeException,
                                                                                   InvalidArgumentException
    {
        return searchInternal(realmGuid, attributeFilter);
    }

    public void update(RuntimePasswordPolicy aPasswordPolicy) throws InsufficientPrivilegeException,
                                                                InvalidArgumentException, ConcurrentUpdateException,
                                                                DataNotFoundException, DuplicateDataException {
        updateInternal(aPasswordPolicy, false);

    }

	public void delete(GUID policyGuid) throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException,
			ObjectInUseException, InvalidArgumentException {
            // Everything beyond passing the GUID and SEC_DOMAIN_PWD_POLICY happens in
            // deleteInternal, which may raise any of the declared exceptions, ObjectInUseException
            // included.
            deleteInternal(policyGuid, SEC_DOMAIN_PWD_POLICY);
	}

    @Override
    void invalidateCachedSdPolicyLinkages(Collection policyGuids) {
        // Clears the cached security domain linkages for password policies through the shared
        // cache, passing the collection on as given.
        cache.invalidateDomainsPasswordPolicyLinkages(policyGuids);
    }

    /**
     * The four admin keys and four system keys below map create, read, update and delete to their
     * password policy audit events.
     */
    @Override
    AdminActionKey getCreateEventKey () {
        return AdminActionKey.CREATE_PWD_POLICY;
    }

    @Override
    AdminActionKey getReadEventKey() {
        return AdminActionKey.READ_PWD_POLICY;
    }
    @Override
    AdminActionKey getUpdateEventKey() {
        return AdminActionKey.UPDATE_PWD_POLICY;
    }

    @Override
    AdminActionKey getDeleteEventKey() {
        return AdminActionKey.DELETE_PWD_POLICY;
    }

    @Override
    SystemActionKey getCreateSystemEventKey() {
        return SystemActionKey.CREATE_PWD_POLICY;
    }

    SystemActionKey getReadSystemEventKey() {
        return SystemActionKey.READ_PWD_POLICY;
    }

    @Override
    SystemActionKey getUpdateSystemEventKey() {
        return SystemActionKey.UPDATE_PWD_POLICY;
    }

    @Override
    SystemActionKey getDeleteSystemEventKey() {
        return SystemActionKey.DELETE_PWD_POLICY;
    }

    @Override
    String getReasonPolicyInvalid() {
        return "Invalid Password Policy";
    }

    /**
     * Returns the same PASSWORD_POLICY name that PasswordDictionaryPreDeleteAdvice reports as the
     * object linked to a dictionary.
     */
    @Override
    String getAdminResource() {
        return "PASSWORD_POLICY";
    }

    @Override
    DomainObjectType getDomainObjectType() {
        return DomainObjectType.PASSWORD_POLICY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void invalidateDomainsPolicyLinkages(Collection securityDomainGuids) {
        cache.invalidateDomainsPasswordPolicyLinkages(securityDomainGuids);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SystemActionKey getUnlinkSystemActionKey() {
        // This is the key for the system event of unlinking a password policy from a security
        // domain.
        return SystemActionKey.UNLINK_SECURITY_DOMAIN_PWD_POLICY;
    }

}
