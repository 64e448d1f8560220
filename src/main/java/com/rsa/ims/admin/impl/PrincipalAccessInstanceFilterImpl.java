/*
 * Decides whether principals from an identity source belong to a given set of security domains,
 * using each principal's stored record in the system instance storage. The two-argument matches
 * handles one principal: it normalizes LDAP keys, looks up the stored record, and resolves its
 * domain. For an unregistered LDAP principal, or one with no stored record, that domain comes from
 * the identity source mapping. It then checks the domain set and the registration exclusion and
 * copies the record into the caller's object. The list form of matches makes one batch lookup for
 * all keys and keeps the records whose owner domain is in the set, up to the limit, keyed by
 * principal GUID. All settings are assigned only in the constructor, so one instance applies the
 * same criteria to every call.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Filters principals by the security domains they belong to, using the principal data
 * held in the system instance storage.
 */
public class PrincipalAccessInstanceFilterImpl implements SystemISPrincipalAccess.PrincipalFilter
{
    /** The logging facade. */
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog (PrincipalAccessInstanceFilterImpl.class);

    /**
     * Data access object used for both the single-key lookup and the batch lookup of stored
     * principal records.
     */
    private SystemISPrincipalAccess principalDataAccessDAO;
    /**
     * Cap on the number of entries the list form of matches puts in its result; a limit of zero or
     * less gives an empty map once the lookup has run.
     */
    private int limit;
    /**
     * Passed unchanged to every lookup on the data access object.
     */
    private PrincipalAccessAttributeMask mask;
    /**
     * Passed to the batch lookup and printed into the warning logged when an internal SQL
     * principal has no stored record.
     */
    private Filter filter;
    private IdentitySource identitySource;
    private IdentitySourceAdministration idsrcAdmin;
    /**
     * GUID id strings of the accepted security domains, compared against stored owner ids and
     * against mapped domain ids.
     */
    private Set<String> domainSet;
    /**
     * When true, a registered principal is rejected even if its domain is accepted; the
     * two-argument matches and isaMatch apply this, the batch loop does not.
     */
    private boolean excludeRegistered;
    /**
     * Read only as the first argument of the missing-registration audit message.
     */
    private GUID securityDomain;

    /**
     * Stores every argument as given, with no null checks.
     */
    public PrincipalAccessInstanceFilterImpl (SystemISPrincipalAccess principalDataAccessDAO,
            int limit, PrincipalAccessAttributeMask mask, Filter filter,
            IdentitySource identitySource, Set<String> domainSet, IdentitySourceAdministration idsrcAdmin, boolean excludeRegistered, GUID securityDomain)
    {
        this.principalDataAccessDAO = principalDataAccessDAO;
        this.limit = limit;
        this.mask = mask;
        this.identitySource = identitySource;
        this.domainSet = domainSet;
        this.filter = filter;
        this.idsrcAdmin = idsrcAdmin;
        this.excludeRegistered = excludeRegistered;
        this.securityDomain = securityDomain;
    }

    /**
     * @see com.rsa.ims.admin.dal.SystemISPrincipalAccess.PrincipalFilter#matches(java.lang.Object)
     */
    @Override
    public boolean matches (Object obj) throws InvalidArgumentException
    {
        return false;
    }

    /**
     *
     * @param obj - principal access info though internal userid and such
     * @param objCopy - detailed principal data access object, receives a copy of the matched data
     */
    @Override
    public boolean matches (Object obj, Object objCopy) throws InvalidArgumentException
    {
        // The cast throws ClassCastException unless obj is a PrincipalAccessDTO; objCopy must
        // likewise be a PrincipalDataAccessDTO.
        PrincipalAccessDTO principal = (PrincipalAccessDTO) obj;

        String principalKey = principal.getGuid().getId();
        if (this.identitySource.isLDAP())
        {
            // LDAP keys are normalized before lookup, the same way the batch method builds its
            // keys.
            principalKey = DNGUID.normalize (principalKey);
        }

        try
        {
            PrincipalDataAccessDTO principalData = this.principalDataAccessDAO
                    .lookupPrincipalData (this.identitySource, principalKey,
                    this.mask);

            // The stored owner id is the domain by default; for an unregistered LDAP principal it
            // is replaced by the domain the identity source maps the key to.
            String securityDomainGuid = principalData.getOwnerId();
            if (!principalData.isRegistrationFlag() && this.identitySource.isLDAP())
            {
                securityDomainGuid = this.idsrcAdmin.getMappedSecurityDomain (identitySource, principalKey).getId();
            }
            // Both tests must pass: with excludeRegistered true, a registered principal in an
            // accepted domain still fails and falls through to return false.
            if (this.domainSet.contains (securityDomainGuid) && !(this.excludeRegistered && principalData.isRegistrationFlag()))
            {

                // The return value is only a boolean, so the caller receives the matched record
                // through this copy into objCopy.
                deepCopyPrincipalDataAccess (principalData,
                        (PrincipalDataAccessDTO) objCopy);
                return true;
            }
        }
        catch (DataNotFoundException dnfe)
        {
            // No stored record: an internal SQL principal is logged as missing its registration
            // and rejected, while any other source falls back to its domain mapping.
            if (this.identitySource.isSQL() && this.identitySource.isInternal())
            {
                AUDIT_LOG.logSystemEvent (SystemActionKey.READ_PRINCIPAL, Result.WARN, ReasonKey.MISSING_PRINCIPAL_REGISTRATION, dnfe, new String[]
                { securityDomain.getId(), identitySource.getGuid().getId(),
                        FilterPrinter.toString(filter),
                        FilterPrinter.toString(filter), principal.getUserID()});
                return false;
            }
            else
            {
                // On this path a match returns true without filling objCopy, so the caller's
                // object keeps whatever it held before.
                GUID securityDomainGuid = this.idsrcAdmin.getMappedSecurityDomain (identitySource, principalKey);
                if (this.domainSet.contains (securityDomainGuid.getId()))
                {
                    return true;
                }
            }
        }

        // Reached when a stored record fails the domain or registration test, or when the mapped
        // domain of an unfound principal is not accepted.
        return false;
    }

    /**
     * Filters a list of principals, returning the matching principal data keyed by principal GUID.
     */
    @Override
    public Map<GUID, PrincipalDataAccessDTO> matches (List<PrincipalAccessDTO> objs)
            throws InvalidArgumentException, DataNotFoundException
    {

        // Batch lookup results, keyed by the identity source key string built below.
        Map<String, PrincipalDataAccessDTO> principalDataAccessDTOs = new HashMap<String, PrincipalDataAccessDTO>();
        // Result map keyed by principal GUID; a repeated GUID in the input overwrites the earlier
        // entry.
        HashMap<GUID, PrincipalDataAccessDTO> principalMap = new HashMap<GUID, PrincipalDataAccessDTO>();

        // Only LDAP, NIS and local identity sources are looked up; for any other source the empty
        // map is returned at the end.
        if (this.identitySource.isLDAP() || this.identitySource.isNIS()
 || this.identitySource.isLocalIS())
        {

            domainSet.contains (identitySource.getSecurityDomainGuid().getId());

            // for optimization, just bail.
            if (objs.size() == 0)
            {
                return new HashMap<>();
            }

            // Parallel to objs: identitySourceKeys[i] is the key for objs.get(i), and the loop
            // below relies on that shared index to join results back to input.
            String[] identitySourceKeys = new String[objs.size()];
            if (identitySource.isLDAP())
            {
                for (int i = 0; i < objs.size(); ++i)
                {
                    identitySourceKeys[i] = DNGUID.normalize (objs.get (i).getGuid().getId());
                }
            }
            else
            {
                for (int i = 0; i < objs.size(); ++i)
                {
                    identitySourceKeys[i] = objs.get (i).getGuid().getId();
                }
            }

            // One call covers every key, passing the filter and domain set, and returns records
            // keyed by identity source key.
            principalDataAccessDTOs = this.principalDataAccessDAO.
                    lookupPrincipalData (identitySource, filter,
                            identitySourceKeys, domainSet, mask);

            // for optimization, just bail.
            if (principalDataAccessDTOs.size() == 0)
            {
                return new HashMap<>();
            }
            // More records than requested keys means one key matched several principals, which is
            // treated as a data store inconsistency.
            if (principalDataAccessDTOs.size() > objs.size())
            {
                throw new UnexpectedDataStoreException ("Multiple principals in identity source:" + identitySource.getGuid());
            }

            // Mask the lookup with the additional ownerid checks, up to the limit.
            for (int i = 0; i < objs.size() && principalMap.size() < this.limit; i++)
            {
                // Walks objs in input order and stops once limit entries are collected; with limit
                // 2 and five matches, only the first two matching inputs are kept.
                PrincipalAccessDTO user = objs.get (i);
                // Null when the batch lookup returned no record for this key, for example when the
                // filter excluded it.
                PrincipalDataAccessDTO dto = principalDataAccessDTOs.get (identitySourceKeys[i]);
                try
                {
                    // The owner id is rechecked against the domain set here; the registration
                    // exclusion is not applied in this path.
                    if (dto != null && domainSet.contains (dto.getOwnerId()))
                    {
                        principalMap.put (user.getGuid(), dto);
                    }
                }
                catch (Exception iae)
                {

                    // An exception for one principal is logged as a warning and the loop moves on
                    // to the next principal instead of failing the batch.
                    AUDIT_LOG
                    .logSystemEvent (SystemActionKey.READ_PRINCIPAL,
                            Result.WARN,
                            ReasonKey.UNEXPECTED_EXCEPTION,
                            iae,
                            new String[]
                            { identitySource.getName(), user.getUserID() });

                }
            }
        }

        // May hold fewer than limit entries, and is empty for sources outside the three types
        // handled above.
        return principalMap;
    }

    /**
     * Checks whether the principal data belongs to one of the domains and passes the registration filter.
     * @param principal
     * @param principalData
     */
    public boolean isaMatch (PrincipalAccessDTO principal, PrincipalDataAccessDTO principalData)
    {
        // Uses the stored owner id directly, with no LDAP domain mapping, then applies the same
        // registration exclusion as the two-argument matches.
        if (domainSet.contains (principalData.getOwnerId()))
        {
            if (!(this.excludeRegistered && principalData.isRegistrationFlag()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the principal data access member to the other.
     * @param source - The object to copy the data from.
     * @param target - The object to copy the data to.
     */
    private void deepCopyPrincipalDataAccess (PrincipalDataAccessDTO source, PrincipalDataAccessDTO target)
    {
        // Assigns each field through its setter one by one; a field added to
        // PrincipalDataAccessDTO must be added here too, or matched copies will lack it.
        target.setAdministrator (source.isAdministrator());
        target.setAuthenticators (source.getAuthenticators());
        target.setChangePasswordDate (source.getChangePasswordDate());
        target.setChangePasswordFlag (source.isChangePasswordFlag());
        target.setEmergencyLockoutFlag (source.isEmergencyLockoutFlag());
        target.setEnabled (source.isEnabled());
        target.setExpirationDate (source.getExpirationDate());
        target.setExpireEmergencyLockoutDate (source
                .getExpireEmergencyLockoutDate());
        target.setExpireLockoutDate (source.getExpireLockoutDate());
        target.setExtendedAttributes (source.getExtendedAttributes());
        target.setExuid (source.getExuid());
        target.setFailEmergencyCount (source.getFailEmergencyCount());
        target.setFailEmergencyDate (source.getFailEmergencyDate());
        target.setFailPasswordCount (source.getFailPasswordCount());
        target.setFailPasswordDate (source.getFailPasswordDate());
        target.setFirstRBAuthenticationDate (source
                .getFirstRBAuthenticationDate());
        target.setGuid (source.getGuid());
        target.setIdentitySourceId (source.getIdentitySourceId());
        target.setIdentitySourceKey (source.getIdentitySourceKey());
        target.setImpersonatableFlag (source.isImpersonatableFlag());
        target.setImpersonatorFlag (source.isImpersonatorFlag());
        target.setLastLogin (source.getLastLogin());
        target.setLastUpdatedBy (source.getLastUpdatedBy());
        target.setLastUpdatedOn (source.getLastUpdatedOn());
        target.setLastUsedSecondaryAuth (source.getLastUsedSecondaryAuth());
        target.setLockoutFlag (source.isLockoutFlag());
        target.setNotes (source.getNotes());
        target.setOwnerId (source.getOwnerId());
        target.setRegistrationFlag (source.isRegistrationFlag());
        target.setRowVersion (source.getRowVersion());
        target.setSecurityQuestionsAnswerString (source
                .getSecurityQuestionsAnswerString());
        target.setSecurityQuestionsLocaleCountry (source
                .getSecurityQuestionsLocaleCountry());
        target.setSecurityQuestionsLocaleLanguage (source
                .getSecurityQuestionsLocaleLanguage());
        target.setSecurityQuestionsLocaleVariant (source
                .getSecurityQuestionsLocaleVariant());
        target.setSecurityQuestionsRequiredAuthn (source
                .getSecurityQuestionsRequiredAuthn());
        target.setSecurityQuestionsRequiredReg (source
                .getSecurityQuestionsRequiredReg());
        target.setSecurityQuestionsReset (source.getSecurityQuestionsReset());
        target.setStartDate (source.getStartDate());
        target.setUserID (source.getUserID());
    }
}
