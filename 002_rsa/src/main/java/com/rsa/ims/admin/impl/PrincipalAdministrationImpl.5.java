/*
 * Manages the stored records that tie identity-source users to security domains. It handles
 * registering, unregistering, deleting and moving them, plus trusted login-time checks on lockout
 * and failure state. The public methods run an authorization check and then hand off to a trusted
 * counterpart that does the work without checks. Every write goes through the SQL DAO, then
 * removes the principal's entry from the admin cache so later reads reload it. Changes are
 * recorded in the audit log, and some are also broadcast through the publisher.
 */
package com.rsa.ims.admin.impl;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataKeysDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PrincipalAdministrationImpl implements PrincipalAdministration {

    /**
     * Attribute names, apart from LOCKOUT_FLAG, that batchUpdate accepts; static, so every
     * instance shares the same set.
     */
    private static final Set<String> ALLOWED_BATCH_UPDATE_SET = new HashSet<String>();

    private SecurityDomainAdministration securityDomainAdmin;

    /**
     * Answers checkAccess(action, objectType) questions such as ("DELETE", "DOMAIN") for the
     * current caller.
     */
    private Authorization authz;

    /**
     * Sends DomainObjectEvents after principals are moved or unregistered; a failed send is
     * written to the audit log, never thrown.
     */
    private Publisher publisher;

    private final AuditLog auditLog = AuditLogFactory.getLog(PrincipalAdministrationImpl.class);

    /**
     * SQL DAO for principal SQL reads/writes.
     */
    private SystemISPrincipalAccess principalSQLDAO;

    /**
     * The factory for creating and converting principal data access DTO's to the correct implementation.
     */
    private PrincipalAccessDtoFactory dtoFactory;

    private IdentitySourceAdministration idsrcAdmin;

    private AuthenticatorAdministration authnAdmin;

    /**
     * Holds Principal objects keyed by the principal GUID's id string; flushEntry calls here keep
     * it in step with SQL writes.
     */
    private IMSCacheManager adminCache;

    /**
     * Second cache keyed by principal id; only trustedUnregister flushes it, after the row is
     * deleted.
     */
    private IMSCacheManager daCache;

    public void trustedRecordLoginSuccess(GUID principalID, boolean recordFlag, boolean isEmergencyAuth)
            throws DataNotFoundException, UnexpectedDataStoreException {
        // Runtime lookup loads the principal before the DAO call, so its fail counts reflect the
        // state before this login was recorded.
        Principal principal = trustedRuntimeLookup(principalID);
        try {
            principalSQLDAO.recordLoginSuccess(convertToDataAccessDTO(principal), recordFlag, isEmergencyAuth);
        } catch (InvalidArgumentException e) {
            // The DAO's InvalidArgumentException is reported as a read failure, since this method
            // only declares DataNotFoundException and UnexpectedDataStoreException.
            throw new DataNotFoundException("An unexpected error occurred while reading principal data",
                    "PRINCIPAL_UNEXPECTED_ERROR", e);
        }
        // Picks the counter for the channel used: emergency access or password.
        int failCount = isEmergencyAuth ? principal.getFailEmergencyCount() : principal.getFailPasswordCount();
        // The cache entry is flushed only when that counter was above zero. For example, a
        // password login with getFailPasswordCount() == 3 flushes it, while a count of 0 leaves
        // the cached copy alone.
        if (failCount > 0) {
            this.flushEntry(principalID.getId());
        }
    }

    public boolean trustedCheckLockout(GUID principalID, boolean isEmergencyAuth) throws DataNotFoundException {

        Principal principal = trustedRuntimeLookup(principalID);
        boolean lockoutFlag;
        Date lockoutExpirationDate;

        // The emergency and password channels keep separate lockout flags and expiry dates.
        if (isEmergencyAuth) {
            lockoutFlag = principal.isEmergencyLockoutFlag();
            lockoutExpirationDate = principal.getExpireEmergencyLockoutDate();
        } else {
            lockoutFlag = principal.isLockoutFlag();
            lockoutExpirationDate = principal.getExpireLockoutDate();
        }
        // A lockout with a null expiry date is returned as stored and never re-evaluated here.
        if (lockoutFlag && lockoutExpirationDate != null) {
            // Only an expired lock goes back to the database. For example, an expiry 1000 ms in
            // the past makes the DAO decide the current flag, while any future expiry returns true
            // without a database call.
            if (lockoutExpirationDate.getTime() <= System.currentTimeMillis()) { // check expiration to see if the lock
                // is stale and needs reset
                lockoutFlag = principalSQLDAO.checkLockout(principalID, isEmergencyAuth);
                // Flushed after the DAO check so the next lookup reloads the lockout state the DAO
                // may have changed.
                this.flushEntry(principalID.getId());
            }
        }
        return lockoutFlag;
    }

    public void trustedSetAdministratorFlag(GUID principalID, boolean isAdministrator)
            throws DataNotFoundException {
        // The change is recorded under the calling administrator's name; the flush that follows
        // stops the cache from serving the old flag.
        principalSQLDAO.setAdministratorFlag(principalID, getAdminName(), isAdministrator);
        this.flushEntry(principalID.getId());
    }

    /**
     * Writes a changed principal back to SQL and the admin cache. When principalNV is null, the
     * administrator's name is recorded as the updater.
     */
    private void updateAuthnData(Principal principal, String principalNV) throws ConcurrentUpdateException,
            InvalidArgumentException, UnexpectedDataStoreException {

        String principalID = principal.getGuid().getId();
        principal.setLastUpdatedOn(new Date());
        principal.setLastUpdatedBy(principalNV == null ? getAdminName() : principalNV);
        // Stays true until the cache put succeeds; the finally block uses it to cancel the pending
        // cache update when any step before that throws.
        boolean exceptionCaughtAndCacheRowCancelled = true;
        try {
            // The write only happens on the path where the cache reports the entry needs a
            // refresh; a normal return from get ends the method without touching SQL.
            adminCache.get(principalID, 0);
        } catch (IMSCacheEntryNeedsRefreshException e) {
            this.flushEntry(principalID); // now update the sql row
            try {
                principalSQLDAO.updatePrincipalData(convertToDataAccessDTO(principal));
                // update the row version
                principal.setRowVersion(1L + principal.getRowVersion());
                adminCache.put(principalID, principal);
                exceptionCaughtAndCacheRowCancelled = false;
            } finally {
                if (exceptionCaughtAndCacheRowCancelled) {
                    // Releases the pending refresh so the entry is not left half-updated when the
                    // SQL write or the put fails.
                    adminCache.cancelUpdate(principalID);
                }
            }
        }
    }

    /**
     * Applies one attribute change to many principals in a single DAO call. Every principal is
     * looked up and authorized before anything is written, so one failure stops the whole batch.
     */
    public void batchUpdate(GUID[] principals, Modification modification)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {

        // LOCKOUT_FLAG is the only attribute allowed outside ALLOWED_BATCH_UPDATE_SET, and only to
        // a non-TRUE value. Setting it to Boolean.FALSE passes, while Boolean.TRUE is rejected.
        if (modification.getName().equals("LOCKOUT_FLAG")) {
            if (modification.getValue().equals(Boolean.TRUE)) {
                throw new InvalidArgumentException("Can't directly lockout principals.",
                        "PRINCIPAL_CANT_LOCK_BY_UPDATE");
            }
        } else if (!ALLOWED_BATCH_UPDATE_SET.contains(modification.getName())) {
            throw new InvalidArgumentException("Can't batch update " + modification.getName(),
                    "INVALID_BATCH_UPDATE_ATTRIBUTE", modification.getName());
        }
        Principal[] thePrincipals = new Principal[principals.length];
        for (int i = 0; i < principals.length; i++) {
            // The lookup passes no identity source, so the GUID alone has to identify the user.
            thePrincipals[i] = trustedLookup((GUID) null, principals[i]);

            authzCheck(thePrincipals[i], "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);
            // check for DNGUID and auto-register if required
            if (principals[i] instanceof DNGUID) {
                if (getIMSGUID(null, principals[i]) == null) {
                    GUID identitySourceId = idsrcAdmin.trustedGetIdentitySourceWithDN((DNGUID) principals[i]);
                    IdentitySource identitySource = idsrcAdmin.trustedLookup(identitySourceId);
                    if (identitySource.isLDAP()) {
                        try {
                            GUID securityDomainGUID = identitySource.getSecurityDomainGuid();
                            principals[i] = trustedRegister(securityDomainGUID, identitySourceId,
                                    principals[i]);
                        } catch (ConcurrentUpdateException e) {
                            // trustedRegister's ConcurrentUpdateException is not in this method's
                            // throws clause, so it is wrapped.
                            throw new UnexpectedDataStoreException(e);
                        }
                    }
                }
            }
        }
        // The SQL write happens only after every element has passed the checks and any needed
        // registration.
        principalSQLDAO.batchUpdatePrincipals(principals, modification, getAdminName());
        for (int i = 0; i < principals.length; i++) {
            this.flushEntry(principals[i].getId());
            // Auditing uses the principals from the lookup loop, which were loaded before any
            // auto-registration.
            this.auditLog(thePrincipals[i], AdminActionKey.UPDATE_PRINCIPAL);
        }
    }

    /**
     * Removes a realm's principals for one identity source. The rows are deleted when the source
     * is internal or forceDelete is set; otherwise they are unregistered. Runtime-only sources are
     * left untouched.
     */
    public void dereferenceTopLevelDomain(GUID domainID, GUID identitySourceID, boolean forceDelete)
            throws DataNotFoundException, InsufficientPrivilegeException,
            ConcurrentUpdateException, UnexpectedDataStoreException, InvalidArgumentException {
        // only top-level domains can be dereferenced; runtime-only identity sources are skipped
        SecurityDomain secDomain = securityDomainAdmin.trustedLookup(domainID);
        if (secDomain.isTopLevel()) {
            // Dereferencing needs DELETE access on domains, not just on principals.
            if (!authz.checkAccess("DELETE", "DOMAIN")) {
                // This call always throws, so nothing below it runs for an unauthorized caller.
                unauthorizedDeferenceError(secDomain);
            }
            IdentitySource identitySource = idsrcAdmin.trustedLookup(identitySourceID);
            if (identitySource.isRuntimeOnly()) {
                return;
            }
            if ((identitySource.isInternal() || forceDelete)) {
                deleteDomainPrincipals(domainID, identitySourceID);
            } else {
                unregisterDomainPrincipals(domainID, identitySourceID);
            }
        } else {
            // Subdomains are rejected, and the error carries the domain's typed GUID and name for
            // the message.
            Object[] errorParams = {secDomain.getKey().getTypedGuid(), secDomain.getName()};
            throw new InvalidArgumentException("Invalid action for a subdomain",
                    "TOPLEVEL_SECURITY_DOMAIN_REQ", errorParams);
        }
    }

    private void unauthorizedDeferenceError(SecurityDomain secDomain) throws InsufficientPrivilegeException {
        // Records the refused attempt before throwing, so every denial is audited.
        auditLog.logAdminEvent(AdminActionKey.DEREFERENCE_REALM, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                secDomain.getDomainObjectDetails(), null);
        throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.",
                "INSUFFICIENT_PRIVILEGE");
    }

    public void trustedTransferDomainPrincipals(GUID fromDomainID, GUID toDomainID)
            throws UnexpectedDataStoreException, ConcurrentUpdateException {
        // Each search returns at most this many rows; the outer loop keeps fetching batches.
        int maxBatchSize = 10000;
        // Identical ids would leave the owner unchanged, and the rewritten rows would still match
        // the filter, so the method returns early.
        if (fromDomainID.equals(toDomainID)) {
            return;
        }
        Filter filter = Filter.equal("OWNER_ID", toDomainID.getId());
        Iterator<PrincipalDataAccessDTO> iterator;
        int iterSize;
        // One Principal is reused for every row and serves only as the audit record; its fields
        // are overwritten before each audit call.
        Principal principal = new Principal();
        do {
            // Rewritten rows no longer match the OWNER_ID filter, so each search returns rows not
            // yet handled. The loop ends once a search comes back empty.
            iterator = principalSQLDAO.searchPrincipalData(filter, maxBatchSize, null).iterator();
            iterSize = 0;
            while (iterator.hasNext()) {
                PrincipalDataAccessDTO dataDTO = iterator.next();
                GUID guid = dataDTO.getGuid();
                dataDTO.setLastUpdatedOn(new Date());
                dataDTO.setLastUpdatedBy(getAdminName());
                dataDTO.setOwnerId(fromDomainID.getId());
                try {
                    principalSQLDAO.updatePrincipalData(dataDTO);
                } catch (InvalidArgumentException e) {
                    // InvalidArgumentException is not declared here, so a failed update is
                    // reported as a data store error.
                    throw new UnexpectedDataStoreException(e);
                }
                this.flushEntry(dataDTO.getGuid().getId());

                {
                    principal.setGuid(dataDTO.getGuid());
                    principal.setIdentitySource(new IMSGUID(dataDTO.getIdentitySourceId()));
                    principal.setIdentitySourceKey(dataDTO.getIdentitySourceKey());
                    principal.setSecurityDomain(fromDomainID);
                }
                try {
                    // The event is built from the row's GUID taken before the update, with the
                    // current time as its timestamp.
                    DomainObjectEvent domainObjectEvent = new DomainObjectEvent((byte) 12,
                    		Principal.class.getSimpleName(), guid.getId(), System.currentTimeMillis());
                    publisher.broadcast(domainObjectEvent);
                } catch (PublicationException e) {
                    // A failed broadcast is audited with both domain ids, and the transfer carries
                    // on.
                    auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
                            ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, fromDomainID.getId(),
                            toDomainID.getId());
                }
                auditLog(principal, AdminActionKey.UPDATE_PRINCIPAL);
                iterSize++;
            }

        } while (iterSize > 0);
    }

    /**
     * Unregisters every principal from one identity source in the given domain and each related
     * domain returned by trustedGetRelations.
     */
    private void unregisterDomainPrincipals(GUID parentDomain, GUID identitySourceId)
            throws DataNotFoundException {
        // get the list of all the sub domains including the given parent domainID
        int iSize;
        int maxBatchSize = 0;
        Filter filter;
        Iterator<PrincipalDataKeysDTO> iteratorPrinciplDataDTO;
        List<GUID> subDomainIDs = securityDomainAdmin.trustedGetRelations(parentDomain);
        for (GUID subDomainID : subDomainIDs) {
            iteratorPrinciplDataDTO = null;
            filter = Filter.and(Filter.equal("OWNER_ID", subDomainID.getId()),
                    Filter.equal("IDENTITY_SRC_ID", identitySourceId.getId()));
            do {
                // trustedUnregister deletes each row, so later searches stop returning it; the
                // do-while repeats until a search finds nothing.
                iteratorPrinciplDataDTO = principalSQLDAO.searchPrincipalDataKeys(filter, maxBatchSize)
                        .iterator();
                iSize = 0;
                PrincipalDataKeysDTO outDataKeysDTO;
                while (iteratorPrinciplDataDTO.hasNext()) {
                    outDataKeysDTO = iteratorPrinciplDataDTO.next();
                    trustedUnregister(outDataKeysDTO.getGuid());
                    iSize++;
                }

            } while (iSize > 0);
        }
    }

    // delete the principals of the domain and its related domains, optionally only those of
    // one identity source.
    private void deleteDomainPrincipals(GUID domainID, GUID identitySourceId)
            throws DataNotFoundException, InvalidArgumentException {
        // Works like unregisterDomainPrincipals but deletes through trustedDelete. A null
        // identitySourceId widens the filter to every principal owned by each domain.
        List<GUID> subDomainIDs = securityDomainAdmin.trustedGetRelations(domainID);
        Iterator<PrincipalDataKeysDTO> iteratorPrinciplDataDTO;
        int maxBatchSize = 0;
        Filter filter = null;
        int iSize;
        PrincipalDataKeysDTO outDataKeysDTO;
        for (GUID subDomainID : subDomainIDs) {
            iteratorPrinciplDataDTO = null;
            if (null == identitySourceId) {
                filter = Filter.equal("OWNER_ID", subDomainID.getId());
            } else {
                filter = Filter.and(Filter.equal("OWNER_ID", subDomainID.getId()),
                        Filter.equal("IDENTITY_SRC_ID", identitySourceId.getId()));
            }
            do {
                iteratorPrinciplDataDTO = principalSQLDAO.searchPrincipalDataKeys(filter, maxBatchSize)
                        .iterator();
                iSize = 0;
                while (iteratorPrinciplDataDTO.hasNext()) {
                    outDataKeysDTO = iteratorPrinciplDataDTO.next();
                    // trustedDelete receives the row's own identity source id, not the argument,
                    // so it is also correct when the filter has no source.
                    trustedDelete(outDataKeysDTO.getIdentitySourceId(), outDataKeysDTO.getGuid());
                    iSize++;
                }

            } while (iSize > 0);
        }
    }

    public GUID register(GUID securityDomainID, GUID identitySourceID, GUID userID)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, ConcurrentUpdateException {
        // The lookup checks that the user exists and supplies the principal that the UPDATE check
        // runs against.
        Principal authzPrincipal = this.trustedLookup(identitySourceID, userID);
        authzCheck(authzPrincipal, "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);
        // Registration uses the identity source of the principal found, not the identitySourceID
        // argument.
        return trustedRegister(securityDomainID, authzPrincipal.getIdentitySource(), userID);
    }

    /**
     * Creates or re-enables the record linking a user to a security domain and returns the
     * principal's IMS GUID. When an IMS GUID already exists, the stored row is switched back on;
     * otherwise a new row is built with default flags and counters and inserted.
     */
    public GUID trustedRegister(GUID securityDomainOwnerID, GUID identitySourceID, GUID userID)
            throws InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {

        Principal existingPrincipal = null;
        PrincipalAccessDTO registrationDTO = null;
        Principal registeredPrincipal = null;
        IdentitySource identitySource;
        GUID idSrcId = null;
        GUID secDomGuid = securityDomainOwnerID;
        try {
            identitySource = idsrcAdmin.trustedLookup(identitySourceID);
        } catch (DataNotFoundException e1) {
            // A missing identity source is reported as a bad argument, since the caller supplied
            // the id.
            throw new InvalidArgumentException("Could not find identity source with GUID = "
                    + identitySourceID.getId(), "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND", null);
        }
        // If the securityDomainID isn't provided, link to the identity source's security domain.
        if (secDomGuid == null) {
            secDomGuid = identitySource.getSecurityDomainGuid();
        }

        GUID principalId;
        try {
            // A failed lookup of the existing IMS principal is treated as "not registered yet",
            // never as an error.
            principalId = getIMSGUID( identitySourceID, userID );
            existingPrincipal = principalId != null ? this.trustedLookup(principalId) : null;
        } catch ( DataNotFoundException ex ) {
            existingPrincipal = null;
            principalId = null;
        }
        // This lookup is not caught, so a user absent from the identity source ends registration
        // with DataNotFoundException.
        Principal userInfo = this.trustedLookup(identitySourceID, userID);
        if (userInfo.getUserID() == null) {
            auditLog.logAdminEvent(AdminActionKey.REGISTER_PRINCIPAL, Result.FAIL,
                    ReasonKey.NO_USER_ID, userInfo.getDomainObjectDetails(), null);
            throw new InvalidArgumentException("User ID cannot be null", "NO_USER_ID",
                    new Object[] { userID });
        }

        if (existingPrincipal != null ) {
            // Re-registration sets both the registration and enabled flags and leaves the other
            // stored data as it is.
            existingPrincipal.setRegistrationFlag(true);
            existingPrincipal.setEnabled(true);
            updateAuthnData(existingPrincipal, null);
            registeredPrincipal = existingPrincipal;
            principalId = existingPrincipal.getGuid();

        } else {
            PrincipalDataAccessDTO principalDataAccess = dtoFactory.createPrincipalDataAccessDTO();
            // A runtime-only source holds no principals itself. The user is matched to a referral
            // source whose normalized principal base DN appears inside the user's normalized DN.
            // The first such source where the user is found wins.
            if (identitySource.isRuntimeOnly()) {
                GUID refIDSrcId = null;
                String id = DNGUID.normalize(userID.getId());
                GUID[] rtIdentitySourceReferrals = idsrcAdmin
                        .getRTIdentitySourceReferrals(identitySourceID);
                for (int i = 0; i < rtIdentitySourceReferrals.length; i++) {
                    IdentitySource idSrc = idsrcAdmin.trustedLookup(rtIdentitySourceReferrals[i]);
                    // Set before the DN test, but idSrcId is set only after a match loads the
                    // user, and only idSrcId decides success.
                    refIDSrcId = rtIdentitySourceReferrals[i];
                    if (id.indexOf(DNGUID.normalize(idSrc.getPrincipalBaseDN())) >= 0) {
                        try {
                            // throws DataNotFoundException if the principal isn't found in this identity source
                            registrationDTO = loadAccessDTO(refIDSrcId, userID, true);
                            idSrcId = refIDSrcId;
                            break;
                        } catch (DataNotFoundException e) {
                            // no action required to supress exception for un-registered principal
                        }
                    }
                }
                // A null idSrcId means no referral both matched the DN and held the user.
                if (null == idSrcId) {
                    throw new InvalidArgumentException(
                            "Principal DN doesn't map to any of the realm's administrative identity sources",
                            "PRINCIPAL_DN_DOESNT_MAP_TO_REALM_IDENTITYSRCS", new String[] { id });
                }
            } else {
                idSrcId = identitySourceID;
                registrationDTO = loadAccessDTO(idSrcId, userID, true);
            }
            // Throw InvalidArgumentException for the registration if user has already been
            // registered in the realm, but under different identity source for any of the
            // userId's.
            if (false == isMultiplePrincipalAccrossSourcesAllowed()) {
                // if the identity source has been attached to the realm then get the
                // userID from that idsrc, check the list of identity sources attached
                // to realm and check if the same userID has been registered
                // in the attached identity sources.
                int identitySrcCount = idsrcAdmin.trustedGetIdentitySources().length;
                // Search for rows with the same login id, capped at the number of identity
                // sources. A match whose owning domain resolves to the same realm root as this
                // identity source's domain blocks registration.
                List<PrincipalDataAccessDTO> principalList = this.principalSQLDAO.searchPrincipalData(
                        Filter.equal("LOGINUID", registrationDTO.getUserID()), identitySrcCount, null);
                if (principalList.size() > 0) {
                    GUID existingPrincipalSecDomainGuid;
                    SecurityDomain subDomain = securityDomainAdmin.trustedLookup(identitySource
                            .getSecurityDomainGuid());
                    GUID realmID = subDomain.getTopLevelId();
                    for (PrincipalDataAccessDTO principalDataAccessDTO : principalList) {
                        existingPrincipalSecDomainGuid = securityDomainAdmin
                                .getSecurityDomainRootId(new IMSGUID(principalDataAccessDTO.getOwnerId()));
                        if (realmID.equals(existingPrincipalSecDomainGuid)) {
                            throw new InvalidArgumentException(
                                    "Principal with userid already exists in the realm:"
                                            + registrationDTO.getUserID(), "PRINCIPAL_USERID_EXISTS_IN_REALM",
                                    registrationDTO.getUserID());
                        }
                    }
                }
            }

            Date sysDate = null;
            Date today = new Date();

            // A new principal starts unlocked, enabled, non-administrator and with zero fail
            // counts. Optional dates stay null, while the start, last-updated and lockout expiry
            // dates are set to now.
            principalDataAccess.setAdministrator(false);
            principalDataAccess.setChangePasswordFlag(false);
            principalDataAccess.setStartDate(today);
            principalDataAccess.setRegistrationFlag(true);
            principalDataAccess.setLockoutFlag(false);
            principalDataAccess.setEmergencyLockoutFlag(false);
            principalDataAccess.setImpersonatableFlag(false);
            principalDataAccess.setImpersonatorFlag(false);
            principalDataAccess.setLastUpdatedOn(today);
            principalDataAccess.setLastUpdatedBy(getAdminName());
            principalDataAccess.setEnabled(true);
            principalDataAccess.setExpirationDate(sysDate);
            principalDataAccess.setFailEmergencyDate(sysDate);
            principalDataAccess.setFailEmergencyCount(0);
            principalDataAccess.setFailPasswordDate(sysDate);
            principalDataAccess.setFailPasswordCount(0);
            principalDataAccess.setLastUpdatedOn(today);
            principalDataAccess.setChangePasswordDate(sysDate);
            principalDataAccess.setExpireLockoutDate(today);
            principalDataAccess.setExpireEmergencyLockoutDate(today);
            if (identitySource.isLDAP()) {
                // LDAP keys are stored in DNGUID-normalized form, so DN lookups by key are
                // consistent; other sources keep the user id as given.
                principalDataAccess.setIdentitySourceKey(DNGUID.normalize(userID.getId()));
            } else {
                principalDataAccess.setIdentitySourceKey(userID.getId());
            }

            principalDataAccess.setIdentitySourceId(idSrcId.getId());
            principalDataAccess.setUserID(registrationDTO.getUserID());

            AuthenticatorBitSet authenticators = new AuthenticatorBitSet();
            // The principal gets only one authenticator bit, at the index of the identity source's
            // default authenticator.
            authenticators.set(authnAdmin.trustedGetDefaultAuthenticator(identitySource).getIndex());
            principalDataAccess.setAuthenticators(authenticators);
            String exuid = null;
            // Set the external identifier the principal's identity source.
            if (identitySource.isLDAP()) {
                try {
                    exuid = idsrcAdmin.getExternalIdentifierForDN(identitySource, registrationDTO
                            .getGuid().getId());
                    principalDataAccess.setExuid(exuid);
                } catch (Exception ex) {
                    auditLog.logSystemEvent(SystemActionKey.REGISTER_PRINCIPAL, Result.WARN,
                            ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ex, identitySource.getName(),
                            registrationDTO.getGuid().getId(), principalDataAccess.getUserID());
                }
            }
            // ensure the security domain guid used for registration is linked to the
            // security domain of the identity source.
            if (secDomGuid == null) {
                principalDataAccess.setOwnerId(identitySource.getSecurityDomainGuid().getId());
            } else {
                // The top-level domain above the chosen security domain must be the identity
                // source's own security domain; otherwise the owner would sit in a realm that
                // source is not linked to.
                SecurityDomain subDomain = securityDomainAdmin.trustedLookup(secDomGuid);
                GUID realmDomain = subDomain.getTopLevelId();
                if (realmDomain.equals(identitySource.getSecurityDomainGuid())) {
                    principalDataAccess.setOwnerId(secDomGuid.getId());
                } else {
                    throw new InvalidArgumentException(
                            "Identity source not linked to realm of security domain specified.",
                            "PRINCIPAL_IDENTITYSOURCE_NOT_LINKED");

                }
            }
            // Turns the DTO into a Principal, using the internal identity source, then inserts it.
            registeredPrincipal = convertPrincipal(principalDataAccess, registrationDTO,
                    identitySource, idsrcAdmin.trustedGetInternalIdentitySource());
            principalId = addRegistrationData(registeredPrincipal);
        }

        // Both new and re-enabled registrations are audited the same way.
        auditLog(registeredPrincipal, AdminActionKey.REGISTER_PRINCIPAL);
        return principalId;
    }

    /**
     * Inserts the principal's row and returns the GUID that the DAO assigns.
     */
    private GUID addRegistrationData(Principal registeredPrincipal) throws ConcurrentUpdateException,
            InvalidArgumentException {

        PrincipalDataAccessDTO principalDataAccess = convertToDataAccessDTO(registeredPrincipal);
        try {
            return principalSQLDAO.addPrincipalData(principalDataAccess);
        } catch (DuplicateDataException e) {
            // A duplicate insert means another registration stored the row first, so it is
            // reported as a concurrent update.
            throw new ConcurrentUpdateException(
                    "DuplicateDataException on register: principal exists."
                            + "Concurrent modification exception with user: ",
                    "CONCURRENT_UPDATE_ROW_VERSION");
        }
    }

    /**
     * Deletes the principal's row, clears it from both caches, broadcasts the removal and audits
     * it. Publish failures are audited but do not stop the unregister.
     */
    public void trustedUnregister(GUID principalID) throws DataNotFoundException {

        PrincipalDataAccessDTO pda = principalSQLDAO.lookupPrincipalData(principalID, null);
        Principal pp = null;

        // build the principal for the audit log; if its identity source no longer exists, go on without it
        {
            IdentitySource is = null;
            try {
                is = idsrcAdmin.trustedLookup(new IMSGUID(pda.getIdentitySourceId()));
                // The Principal built here is only used for the audit entry; if the identity
                // source lookup fails, pp stays null and the audit gets null.
                pp = convertPrincipal(pda, null, is, null);
            } catch (DataNotFoundException e) {
                // no identity source found; the principal is still unregistered
            } catch (InvalidArgumentException iae) {
                throw new DataNotFoundException("An unexpected error occurred while reading principal data",
                        "PRINCIPAL_UNEXPECTED_ERROR", iae);
            }
        }

        // The admin cache is flushed before the row is deleted; the second cache is flushed after
        // the delete.
        this.flushEntry(principalID.getId());
        principalSQLDAO.deletePrincipalData(principalID);
        daCache.flushEntry(principalID.getId());
        DomainObjectEvent domainObjectEvent = new DomainObjectEvent((byte) 11,
                Principal.class.getSimpleName(), principalID.getId(), System
                .currentTimeMillis());
        try {
            // A failed broadcast does not undo the delete; it is only recorded as a system event.
            publisher.broadcast(domainObjectEvent);
        } catch (PublicationException e) {
            auditLog.logSystemEvent(SystemActionKey.UNREGISTER_PRINCIPAL, Result.FAIL,
                    ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, principalID.getId());
        }
        auditLog(pp, AdminActionKey.UNREGISTER_PRINCIPAL);
    }

    /**
     * Un-registers a principal. Calls trustedUnregister() after an authorization check.
     *
     * @param principalID GUID of principal
     * @throws InsufficientPrivilegeException if the caller may not update the principal
     * @throws DataNotFoundException if principal cannot be found
     */
    public void unregister(GUID principalID) throws InsufficientPrivilegeException, DataNotFoundException {
        // Authorizes against the looked-up principal before the unchecked trusted path runs.
        authzCheck(trustedLookup(principalID), "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);
        trustedUnregister(principalID);
    }

    public void unregisterExplicit(GUID principalID) throws InsufficientPrivilegeException,
            DataNotFoundException, ConcurrentUpdateException {
        // Same UPDATE check as unregister, then hands off to the explicit trusted variant.
        authzCheck(trustedLookup(principalID), "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);
        trustedUnregisterExplicit(principalID);
    }

}
