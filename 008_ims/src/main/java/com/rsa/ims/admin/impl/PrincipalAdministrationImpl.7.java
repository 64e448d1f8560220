package com.rsa.ims.admin.impl;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataKeysDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.rba.DeviceBindingAdministration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Administers principals: registering identity source entries, unregistering, moving them between
 * domains, and searching. register, unregister and unregisterExplicit check the UPDATE privilege
 * and then call their trusted counterparts, which do no check.
 */
public class PrincipalAdministrationImpl implements PrincipalAdministration, ConfigurationChangeListener, IMSStartStopListener {

    private static final AuditLog AUDIT_LOG;
    private SecurityDomainAdministration securityDomainAdmin;
    private AttributeDefinitionAdministration attributeDefAdmin;
    private Publisher publisher;
    private SystemISPrincipalAccess principalSQLDAO;
    private PrincipalAccessDtoFactory dtoFactory;
    private DeviceBindingAdministration dbAdmin;
    private IdentitySourceAdministration idsrcAdmin;
    private AuthenticatorAdministration authnAdmin;
    private IMSCacheManager daCache;
    private com.rsa.ims.admin.SecurityQuestionsHelper securityQuestionsHelper = null;

    /**
     * Moves every principal owned by srcDomain to destDomain, with one audited update and one
     * broadcast per principal.
     */
    @Override
    public void trustedTransferDomainPrincipals(GUID destDomain, GUID srcDomain)
            throws UnexpectedDataStoreException, ConcurrentUpdateException {
        Filter filter = Filter.equal("OWNER_ID", srcDomain.getId());
        List<PrincipalDataAccessDTO> principals;

        // Caps one batch at 10000 rows. With 25000 principals in srcDomain the loop runs passes of
        // 10000, 10000 and 5000, then one empty pass that ends it.
        int limit = 10000;

        GUID principalKey;
        // One Principal is reused for every audit entry; each field the log reads is overwritten
        // per row before auditLog is called.
        Principal logPrincipal = new Principal();
        // Each pass re-runs the same OWNER_ID search. The loop ends only because every update
        // moves the row to destDomain, so the next pass returns only rows not yet moved, and at
        // last an empty list.
        do {
            principals = principalSQLDAO.searchPrincipalData(filter, limit, null);

            for (PrincipalDataAccessDTO transfered : principals) {
                principalKey = transfered.getGuid();
                Modification[] mod = new Modification[1];
                mod[0] = Modification.replace("OWNER_ID", destDomain.getId());
                try {
                    // The row version read by the search is passed back, so a row changed since
                    // the search surfaces as ConcurrentUpdateException. That stops the transfer
                    // with the earlier rows already moved.
                    principalSQLDAO.updatePrincipalData(principalKey, mod, null, new Date(), PrincipalAdministrationImpl.getAdminName(), transfered.getRowVersion(), true);
                }
                catch (InvalidArgumentException e) {
                    // This method does not declare InvalidArgumentException, so a rejected
                    // modification is rethrown as a data store error.
                    throw new UnexpectedDataStoreException(e);
                }

                // The cached entry is flushed right after the owner change, before the event is
                // broadcast.
                flushEntry(principalKey.getId());
                logPrincipal.setGuid(principalKey);
                logPrincipal.setIdentitySource(new IMSGUID(transfered.getIdentitySourceId()));
                logPrincipal.setIdentitySourceKey(transfered.getIdentitySourceKey());
                logPrincipal.setSecurityDomain(destDomain);

                // broadcast the update of the principal
                try {
                    DomainObjectEvent updateEvent = new DomainObjectEvent((byte) 12, "Principal", principalKey.getId(), System.currentTimeMillis());
                    publisher.broadcast(updateEvent);
                }
                catch (PublicationException e) {
                    // A failed broadcast is only logged; the owner change stays in the data store
                    // and the loop goes on.
                    AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{destDomain.getId(), srcDomain.getId()});
                }

                auditLog(logPrincipal, AdminActionKey.UPDATE_PRINCIPAL);
            }
        } while (principals.size() > 0);
    }

    /**
     * Unregisters the principals of an identity source in every security
     * domain related to the given top level domain.
     *
     * @param topLevelDomainId id of the top level domain
     * @param identSrcId id of the identity source
     * @throws DataNotFoundException if its unable to find principals for specified securityDomain
     * @throws ObjectInUseException if principal dependencies exist
     */
    private void unregisterDomainPrincipals(GUID topLevelDomainId, GUID identSrcId) throws
            DataNotFoundException, ObjectInUseException {
        Collection<GUID> domainLst = securityDomainAdmin.trustedGetRelations(topLevelDomainId);

        for (Iterator<GUID> itr = domainLst.iterator(); itr.hasNext();) {
            GUID secDomainId = itr.next();
            List<PrincipalDataKeysDTO> principalDataLst = null;
            Filter filter = Filter.and(Filter.equal("OWNER_ID", secDomainId.getId()),
                    Filter.equal("IDENTITY_SRC_ID", identSrcId.getId()));
            // Same re-search pattern as the transfer: trustedUnregister deletes each row, so the
            // repeated search shrinks until it returns nothing. Any exception from
            // trustedUnregister ends the walk, with the earlier domains already processed.
            do {
                principalDataLst = principalSQLDAO.searchPrincipalDataKeys(filter, 0);
                for (int i = 0; i < principalDataLst.size(); i++) {
                    trustedUnregister(principalDataLst.get(i).getGuid());
                }
            } while (principalDataLst.size() > 0);
        }
    }

    /**
     * Deletes all the principals belonging to a identitysource which belong
     * to a particular security domain or the whole realm
     */
    private void deleteDomainPrincipals(GUID topLevelDomainId, GUID identSrc) throws DataNotFoundException, InvalidArgumentException,
            ObjectInUseException {
        Collection<GUID> domainLst = securityDomainAdmin.trustedGetRelations(topLevelDomainId);

        for (Iterator<GUID> itr = domainLst.iterator(); itr.hasNext();) {
            GUID secDomainId = itr.next();
            List<PrincipalDataKeysDTO> principalDataLst = null;
            Filter filter;
            // A null identity source widens the filter to every principal owned by the domain,
            // whatever its source.
            if (null == identSrc) {
                filter = Filter.equal("OWNER_ID", secDomainId.getId());
            } else {
                filter = Filter.and(Filter.equal("OWNER_ID", secDomainId.getId()),
                        Filter.equal("IDENTITY_SRC_ID", identSrc.getId()));
            }
            // Ends because trustedDelete removes each returned row from the next search.
            do {
                principalDataLst = principalSQLDAO.searchPrincipalDataKeys(filter, 0);
                for (int i = 0; i < principalDataLst.size(); i++) {
                    trustedDelete(principalDataLst.get(i).getIdentitySourceId(), principalDataLst.get(i).getGuid());
                }
            } while (principalDataLst.size() > 0);
        }
    }

    @Override
    public GUID register(GUID securityDomain, GUID identitySource, GUID principal)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {
        // The principal must exist in the identity source before authorization is checked against
        // it.
        Principal prince = trustedLookup(identitySource,
                principal);
        authzCheck(prince, "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);

        // Passes on the identity source recorded on the looked-up principal rather than the
        // caller's argument.
        return trustedRegister(securityDomain, prince.getIdentitySource(), principal);
    }

    @Override
    public GUID trustedRegister(GUID securityDomain, GUID identitySource, GUID principal)
            throws InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {

        GUID reg = null;
        IdentitySource is;
        Principal prince;
        GUID imsGuid;
        try {
            is = idsrcAdmin.trustedLookup(identitySource);
            prince = null;
            imsGuid = null;
        }
        catch (DataNotFoundException e) {
            throw new InvalidArgumentException("Could not find identity source with GUID: " + identitySource.getId(), "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");
        }
        // See if this guy already exist.
        try {
            // A principal not yet known here is not an error. DataNotFoundException leaves prince
            // null and registration takes the new-record path below.
            imsGuid = getIMSGUID(identitySource, principal);
            if (imsGuid != null) {
                prince = trustedLookup(imsGuid);
            }
        }
        catch (DataNotFoundException dnf) {
        }
        // See if the principal exists in the identity source.
        Principal passedPrince = trustedLookup(identitySource, principal);

        // Make sure user id isn't null.
        if (passedPrince.getUserID() == null) {
            // Audit a fail with reason No User Id and not principal.
            AUDIT_LOG.logAdminEvent(AdminActionKey.REGISTER_PRINCIPAL, Result.FAIL,
                    ReasonKey.NO_USER_ID,
                    passedPrince.getDomainObjectDetails(),
                    null,
                    new String[0]);
            // Registration needs a user ID. The failure is audited before the exception, so the
            // attempt is recorded even though nothing is stored.
            throw new InvalidArgumentException(
                    "User ID cannot be null",
                    "NO_USER_ID",
                    new Object[]{principal});
        }
        // If the prince is currently in the DB and references the same id source,
        // complete the user's registration
        if (imsGuid != null && prince != null) {
            // An existing record is re-registered in place. The flags are set on both the object
            // and the data store modifications, so the returned GUID and the audit entry match the
            // stored row.
            Modification[] systemAttrsMod = new Modification[2];

            prince.setRegistrationFlag(true);
            systemAttrsMod[0] = Modification.replace("REGISTRATION_FLAG", Boolean.TRUE);
            prince.setEnabled(true);
            systemAttrsMod[1] = Modification.replace("ENABLE_FLAG", Boolean.TRUE);

            updateAuthnData(prince, systemAttrsMod, null);
            reg = prince.getGuid();

        }
        else {
            PrincipalAccessDTO principalAccess = null;
            IdentitySource destIdentSrc = null;
            // If the source searches across multiple directories, find the one holding the principal
            if (is.isRuntimeOnly()) {
                // Both DNs go through DNGUID.normalize so that the containment test below compares
                // the same form.
                String principalDN = DNGUID.normalize(principal.getId());
                GUID[] adminSource = idsrcAdmin.getRTIdentitySourceReferrals(is.getGuid());
                for (int i = 0; i < adminSource.length; i++) {
                    IdentitySource domainControllerIS = idsrcAdmin.trustedLookup(adminSource[i]);
                    String baseDN = DNGUID.normalize(domainControllerIS.getPrincipalBaseDN());
                    // The first referral whose base DN occurs anywhere in the principal DN, and
                    // which can load the principal, is used. A DataNotFoundException just moves on
                    // to the next referral.
                    if (principalDN.indexOf(baseDN) >= 0) {
                        try {
                            principalAccess = loadAccessDTO(domainControllerIS, principal, true);
                            destIdentSrc = domainControllerIS;
                            break;
                        }
                        catch (DataNotFoundException de) {
                        }
                    }
                }
                // No referral both matched and loaded the principal, so there is no concrete
                // source to register against.
                if (principalAccess == null || destIdentSrc == null) {
                    throw new InvalidArgumentException(
                            "Principal DN doesn't map to any of the realm's administrative identity sources",
                            "PRINCIPAL_DN_DOESNT_MAP_TO_REALM_IDENTITYSRCS",
                            new Object[]{principalDN});
                }
            }
            else {
                principalAccess = loadAccessDTO(is, principal, true);
                destIdentSrc = is;
            }

            prince = internalRegister(securityDomain, destIdentSrc, principalAccess, null);
            reg = prince.getGuid();
        }
        auditLog(prince, AdminActionKey.REGISTER_PRINCIPAL);

        return reg;
    }

    private Principal internalRegister(GUID securityDomain, IdentitySource is, PrincipalAccessDTO principalAccess, PrincipalAccessAttributeMask mask) throws
            DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException {
        PrincipalDataAccessDTO principalData = dtoFactory.createPrincipalDataAccessDTO();

        // Before doing any work, check to ensure that no other user exists
        // in the destination realm with the same userid.
        try {
            // User ID uniqueness is checked across the whole realm, the top level domain of the
            // identity source's security domain, not only the target domain.
            GUID topLevel = securityDomainAdmin.trustedLookup(is.getSecurityDomainGuid()).getTopLevelId();
            checkforMultipleUsersWithSameUserid(principalAccess.getUserID(), is.getGuid(), topLevel);
        }
        catch (DuplicateDataException e) {
            throw new InvalidArgumentException("Principal with userid already exists:" + principalAccess.getUserID(), "PRINCIPAL_USERID_EXISTS_IN_REALM", new Object[]{principalAccess.getUserID()});
        }

        Date nullDate = null;
        Date now = new Date();

        principalData.setAdministrator(false);
        principalData.setChangePasswordFlag(false);
        principalData.setStartDate(now);
        principalData.setRegistrationFlag(true);
        principalData.setLockoutFlag(false);
        principalData.setEmergencyLockoutFlag(false);
        principalData.setImpersonatableFlag(false);
        principalData.setImpersonatorFlag(false);
        principalData.setLastUpdatedOn(now);
        principalData.setLastUpdatedBy(getAdminName());
        principalData.setEnabled(true);
        principalData.setExpirationDate(nullDate);
        principalData.setFailEmergencyDate(nullDate);
        principalData.setFailEmergencyCount(0);
        principalData.setFailPasswordDate(nullDate);
        principalData.setFailPasswordCount(0);
        principalData.setLastUpdatedOn(now);
        principalData.setChangePasswordDate(nullDate);
        // Lockout expiry dates start at now, so a new principal never begins under a pending
        // lockout.
        principalData.setExpireLockoutDate(now);
        principalData.setExpireEmergencyLockoutDate(now);

        // LDAP keys are stored in the form DNGUID.normalize gives; other sources keep the key as
        // supplied.
        if (is.isLDAP()) {
            principalData.setIdentitySourceKey(DNGUID.normalize(principalAccess.getGuid().getId()));
        }
        else {
            principalData.setIdentitySourceKey(principalAccess.getGuid().getId());
        }
        principalData.setIdentitySourceId(is.getGuid().getId());
        principalData.setUserID(principalAccess.getUserID());

        AuthenticatorBitSet authenticators = new AuthenticatorBitSet();
        // A new principal starts with only the identity source's default authenticator set.
        authenticators.set(authnAdmin.trustedGetDefaultAuthenticator(is).getIndex());
        principalData.setAuthenticators(authenticators);

        if (is.isLDAP()) {

            try {
                String exuid = idsrcAdmin.getExternalIdentifierForDN(is, principalAccess.getGuid().getId());
                principalData.setExuid(exuid);
            }
            catch (Exception e) {
                // A failure to read the external identifier is only logged as a warning;
                // registration continues with no exuid set.
                AUDIT_LOG.logSystemEvent(SystemActionKey.REGISTER_PRINCIPAL, Result.WARN,
                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION,
                        e,
                        new String[]{is.getName(), principalAccess.getGuid().getId(), principalData.getUserID()});
            }
        }

        // The owner is set first because the realm it returns decides which security question
        // requirements are recorded.
        GUID realmGuid = setOwnerIdForRegistration(securityDomain, is, principalData);
        recordSecurityQuestionsRequirements(realmGuid, principalData);

        // Add the DTO into the database.
        principalData = addRegistrationData(principalData, mask);

        IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
        Principal prince = convertPrincipal(principalData, principalAccess, is, systemIS);
        return prince;
    }

    /**
     * Sets the owning domain and returns the realm GUID. With no domain given, LDAP principals go
     * to the domain mapped from their key and others to the identity source's own domain. A given
     * domain must lie in the identity source's realm.
     */
    private GUID setOwnerIdForRegistration(GUID securityDomain, IdentitySource is, PrincipalDataAccessDTO principalData) throws DataNotFoundException, InvalidArgumentException {

        GUID realmGuid = is.getSecurityDomainGuid();
        if (securityDomain == null) {
            if (is.isLDAP()) {
                GUID sd = idsrcAdmin.getMappedSecurityDomain(is, principalData.getIdentitySourceKey());
                principalData.setOwnerId(sd.getId());
            }
            else {
                principalData.setOwnerId(is.getSecurityDomainGuid().getId());
            }
        }
        else {
            // Make sure identity source is in the same realm as the security domain
            realmGuid = securityDomainAdmin.trustedLookup(securityDomain).getTopLevelId();
            // Compares the domain's top level id with the identity source's security domain, so
            // the source must be linked at realm level.
            if (!realmGuid.equals(is.getSecurityDomainGuid())) {
                throw new InvalidArgumentException("Identity source not linked to realm of security domain specified.", "PRINCIPAL_IDENTITYSOURCE_NOT_LINKED");
            }
            principalData.setOwnerId(securityDomain.getId());
        }
        return realmGuid;
    }

    private PrincipalDataAccessDTO addRegistrationData(PrincipalDataAccessDTO pData, PrincipalAccessAttributeMask mask) throws
            ConcurrentUpdateException, InvalidArgumentException,
            DataNotFoundException {
        GUID guidPrincipalData;
        try {
            guidPrincipalData = principalSQLDAO.addPrincipalData(pData);
        }
        catch (DuplicateDataException e1) {
            // A duplicate on insert means another registration stored the same principal between
            // the checks above and this insert, so it is reported as a concurrent update.
            throw new ConcurrentUpdateException("DuplicateDataException on register: principal exists." + "Concurrent modification exception with user: ", "CONCURRENT_UPDATE_ROW_VERSION");
        }
        // Re-read after insert so the returned DTO carries the stored values, including the GUID
        // addPrincipalData assigned.
        return principalSQLDAO.lookupPrincipalData(guidPrincipalData, mask);
    }

    @Override
    public void trustedUnregister(GUID principal)
            throws DataNotFoundException, ObjectInUseException {
        PrincipalDataAccessDTO prinData = principalSQLDAO.lookupPrincipalData(principal, null);
        IdentitySource is = null;
        Principal result = null;

        try {
            is = idsrcAdmin.trustedLookup(new IMSGUID(prinData.getIdentitySourceId()));
            // If the identity source lookup fails, DataNotFoundException is swallowed. The row is
            // still deleted and the audit entry gets a null principal.
            result = convertPrincipal(prinData, null, is, null);
        }
        catch (DataNotFoundException e) {
        }
        catch (InvalidArgumentException e) {
            // A conversion failure is reported as DataNotFoundException, which this method
            // declares.
            throw new DataNotFoundException("An unexpected error occurred while reading principal data",
                    "PRINCIPAL_UNEXPECTED_ERROR", e, new Object[]{});
        }

        // The cache entry is dropped before the row is deleted.
        flushEntry(principal.getId());
        principalSQLDAO.deletePrincipalData(principal);

        //also delete the entry from the Device authentication cache
        daCache.flushEntry(principal.getId());

        DomainObjectEvent deleteEvent = new DomainObjectEvent((byte) 11, "Principal", principal.getId(), System.currentTimeMillis());
        try {
            // A broadcast failure is only logged; the delete is not undone.
            publisher.broadcast(deleteEvent);
        }
        catch (PublicationException e) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.UNREGISTER_PRINCIPAL, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{principal.getId()});
        }
        auditLog(result, AdminActionKey.UNREGISTER_PRINCIPAL);

    }

    @Override
    public void unregister(GUID principal) throws InsufficientPrivilegeException,
            DataNotFoundException, ObjectInUseException {
        // The principal is looked up before the privilege check, so a missing principal fails with
        // DataNotFoundException before authorization is tried.
        Principal prince = trustedLookup(principal);
        authzCheck(prince, "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);

        trustedUnregister(principal);

    }

    @Override
    public void unregisterExplicit(GUID principal)
            throws InsufficientPrivilegeException, DataNotFoundException,
            ConcurrentUpdateException {
        Principal prince = trustedLookup(principal);
        authzCheck(prince, "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);

        trustedUnregisterExplicit(principal);
    }

    @Override
    public void trustedUnregisterExplicit(GUID principal)
            throws DataNotFoundException, ConcurrentUpdateException {

        Principal prince = trustedLookup(principal);
        // Principals already unregistered and disabled are left untouched, and nothing is audited
        // for them.
        if (prince.isRegistrationFlag() || prince.isEnabled()) {
            List<Modification> systemAttrsMod = new ArrayList<Modification>();

            prince.setEnabled(false);
            systemAttrsMod.add(Modification.replace("ENABLE_FLAG", Boolean.FALSE));
            prince.setRegistrationFlag(false);
            systemAttrsMod.add(Modification.replace("REGISTRATION_FLAG", Boolean.FALSE));

            GUID isGUID = prince.getIdentitySource();
            IdentitySource is = idsrcAdmin.trustedLookup(isGUID);

            // Non-LDAP principals return to the identity source's own security domain; LDAP
            // principals keep their owner.
            if (!is.isLDAP()) {
                prince.setSecurityDomain(is.getSecurityDomainGuid());
                systemAttrsMod.add(Modification.replace("OWNER_ID", is.getSecurityDomainGuid().getId()));
            }

            // Delete Role Assignment Data
            principalSQLDAO.unassignPrincipalRoles(principal);

            // Delete Device Binding
            Collection<GUID> list = new ArrayList<GUID>();
            list.add(principal);
            // Role assignments and device bindings are removed before the flag update, and they
            // stay removed if that update fails.
            dbAdmin.trustedUnbind(list);

            // Update Authentication Data
            try {
                updateAuthnData(prince,
                        systemAttrsMod.toArray(new Modification[systemAttrsMod.size()]),
                        null);
            }
            catch (InvalidArgumentException e) {
                // We have done this for a user in the DB
                // to get here. Nothing bad caused this otherwise.
                throw new UnexpectedDataStoreException(e);
            }
            finally {
                // Runs in finally so both caches are cleared even when the update throws.
                flushEntry(principal.getId());

                //also delete the entry from the cache
                daCache.flushEntry(principal.getId());
            }
            // Audited only after a successful update.
            auditLog(prince, AdminActionKey.UNREGISTER_PRINCIPAL);
        }
    }

    private Principal convertPrincipal(PrincipalDataAccessDTO principalDataDTO, PrincipalAccessDTO principalAccessDTO, IdentitySource is, IdentitySource systemIS) throws
            InvalidArgumentException {

        PrincipalConverter converter = new PrincipalConverterImpl(securityQuestionsHelper, authnAdmin, attributeDefAdmin, idsrcAdmin, securityDomainAdmin, is, systemIS);

        return converter.convertPrincipal(principalDataDTO, principalAccessDTO);
    }

    // Builds the bit set of the indexes of all native authenticators (type 1)
    private AuthenticatorBitSet getNativeAuthenticatorMask() {
        List<Authenticator> authenticators = authnAdmin.trustedGetAuthenticators();
        AuthenticatorBitSet bitSet = new AuthenticatorBitSet();
        Authenticator auth;
        for (int i = 0, n = authenticators.size(); i < n ;i++) {
            auth = (Authenticator) authenticators.get(i);
            if (auth.getType() == 1) {
                bitSet.set(auth.getIndex());
            }
        }

        return bitSet;
    }

    private PrincipalDataAccessDTO convertToDataAccessDTO(Principal principal) {
        return dtoFactory.convertToPrincipalDataAccessDTO(principal);
    }

    @Override
    public Principal[] search(GUID identitySource, Filter filter, Filter systemFilter, int limit, String[] attributeMask) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // Searches are scoped to the top level security domain of the identity source.
        return search(getTopLevelSecurityDomain(identitySource), true, identitySource, filter, systemFilter, limit, attributeMask);
    }

    @Override
    public Principal[] searchRegistered(GUID identitySource,
            Filter filter, Filter systemFilter, int limit,
            String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
        // Restricts results to registered principals by adding REGISTRATION_FLAG = true to the
        // caller's system filter.
        return search(getTopLevelSecurityDomain(identitySource), true, identitySource,
                filter, Filter.and(systemFilter, Filter.equal("REGISTRATION_FLAG", true)),
                false, limit, attributeMask);
    }

    @Override
    public Principal[] searchRegistered(GUID identitySource,
            Filter filter, Filter systemFilter, GUID[] withPrincipals,
            int limit, String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {

        return searchRegistered(getTopLevelSecurityDomain(identitySource), true, identitySource, filter, systemFilter, withPrincipals, limit, attributeMask);
    }

    @Override
    public Principal[] searchUnregistered(GUID identitySource,
            Filter filter, Filter systemFilter, int limit,
            String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
        return search(getTopLevelSecurityDomain(identitySource), true, identitySource,
                filter, systemFilter,
                true, limit, attributeMask);
    }

}
