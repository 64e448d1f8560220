/*
 * Lets the signed-in principal add, update, delete and read their own console preferences. Each
 * public method first runs checkAuthz, which rejects a missing caller or any caller whose GUID
 * differs from the target principal, and logs that failure before throwing. Writes then convert
 * incoming DTOs into ConsolePreference objects through convertCommandDTO and call the preferences
 * DAO. After the DAO call they record a success event through auditLog. Reads convert DAO results
 * back with convertBizDTO and write no success event. The DAO and PrincipalAdministration are both
 * supplied through setters and must be set before these methods are used.
 */
package com.rsa.ims.admin.impl;

import com.rsa.admin.data.PrincipalPreferenceDTO;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.PrincipalPreferencesAdministration;
import com.rsa.ims.admin.dal.PrincipalPreferencesAccess;
import com.rsa.ims.admin.data.ConsolePreference;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.Principal;
import java.util.ArrayList;

public class PrincipalPreferencesAdministrationImpl implements
        PrincipalPreferencesAdministration {

    /**
     * Shared by checkAuthz for failure events and by auditLog for success events.
     */
    private final static AuditLog AUDIT_LOG = AuditLogFactory.getLog(PrincipalPreferencesAdministrationImpl.class);
    private PrincipalAdministration principalAdmin;
    private PrincipalPreferencesAccess principalSQLDA;

    public void setPrincipalPreferencesAccess(PrincipalPreferencesAccess dal) {
        this.principalSQLDA = dal;
    }

    /**
     * Authorization runs before conversion, so an unauthorized caller gets
     * InsufficientPrivilegeException even when the preferences are invalid.
     */
    public void add(GUID principalId, PrincipalPreferenceDTO[] preferences)
            throws UnexpectedDataStoreException, DuplicateDataException,
            DataNotFoundException, InvalidArgumentException,
            InsufficientPrivilegeException {

        checkAuthz(principalId, AdminActionKey.CREATE_PRINCIPAL_PREFERENCES);

        principalSQLDA.addPrincipalPreferences(principalId, convertCommandDTO(preferences));

        // If this audit write fails, AuditLogFailureException is thrown although the preferences
        // are already stored.
        auditLog(principalId, AdminActionKey.CREATE_PRINCIPAL_PREFERENCES);
    }

    public void update(GUID principalId, PrincipalPreferenceDTO[] preferences)
            throws UnexpectedDataStoreException, DataNotFoundException,
            InvalidArgumentException, InsufficientPrivilegeException {

        checkAuthz(principalId, AdminActionKey.UPDATE_PRINCIPAL_PREFERENCES);

        principalSQLDA.updatePrincipalPreferences(principalId, convertCommandDTO(preferences));

        auditLog(principalId, AdminActionKey.UPDATE_PRINCIPAL_PREFERENCES);
    }

    public void delete(GUID principalId) throws UnexpectedDataStoreException,
            DataNotFoundException, InvalidArgumentException,
            InsufficientPrivilegeException {
        
        checkAuthz(principalId, AdminActionKey.DELETE_PRINCIPAL_PREFERENCES);

        principalSQLDA.deletePrincipalPreferences(principalId);

        auditLog(principalId, AdminActionKey.DELETE_PRINCIPAL_PREFERENCES);
    }

    /**
     * Only the authorization failure path is audited for reads; a successful read logs nothing.
     */
    public PrincipalPreferenceDTO[] get(GUID principalId) throws UnexpectedDataStoreException,
            DataNotFoundException, InvalidArgumentException,
            InsufficientPrivilegeException {
        
        checkAuthz(principalId, AdminActionKey.READ_PRINCIPAL_PREFERENCES);

        return convertBizDTO(principalSQLDA.getPrincipalPreferences(principalId));
    }

    private void checkAuthz(GUID principalGuid, AdminActionKey actionKey) throws InsufficientPrivilegeException {
        Principal user = SecurityContext.getCurrentPrincipal();

        // The failure record carries only the target GUID and the user ID "UNKNOWN", because no
        // lookup of the target principal is made here.
        com.rsa.ims.admin.Principal logPrincipal = new com.rsa.ims.admin.Principal();
        logPrincipal.setGuid(principalGuid);
        logPrincipal.setUserID("UNKNOWN");

        if (user == null) {
            // A failed audit write takes precedence: AuditLogFailureException is thrown instead of
            // InsufficientPrivilegeException.
            if (!AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL,
                ReasonKey.INSUFFICIENT_PRIVILEGE, logPrincipal.getDomainObjectDetails(), null,
                new String[] {})) {
                throw new AuditLogFailureException();
            }

            throw new InsufficientPrivilegeException(
                "Administrator unauthorized to perform that action.");
        }

        // The current principal is cast to RSAPrincipal; any other Principal type raises
        // ClassCastException.
        GUID id = ((RSAPrincipal) user).getGuid();

        // Only self-access is allowed: a caller may manage only the preferences of their own GUID.
        if (!principalGuid.equals(id)) {
            if (!AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL,
                ReasonKey.INSUFFICIENT_PRIVILEGE, logPrincipal.getDomainObjectDetails(), null,
                new String[] {})) {
                throw new AuditLogFailureException();
            }

            throw new InsufficientPrivilegeException(
            "Administrator unauthorized to perform that action.");
        }
    }

    /**
     * A null array element aborts the whole conversion with reason INSUFFICIENT_DATA, so nothing
     * reaches the DAO.
     */
    private ConsolePreference[] convertCommandDTO(
            PrincipalPreferenceDTO[] preferences) throws InvalidArgumentException {

        ArrayList<ConsolePreference> userPreferences = new ArrayList<ConsolePreference>();

        CoreValidator validator = (CoreValidator) ComponentUtils.getBean("CoreValidator");

        for (int i=0; i<preferences.length; i++) {

            if (preferences[i] == null) {
                throw new InvalidArgumentException("Preference not specified.", "INSUFFICIENT_DATA");
            }

            ConsolePreference pref = new ConsolePreference();

            // A null, empty or whitespace-only GUID string leaves the GUID unset; for example, "
            // " yields no GUID.
            if (preferences[i].getGuid() != null
                    && !preferences[i].getGuid().trim().equals("")) {
                pref.setGuid(new IMSGUID(preferences[i].getGuid()));
            }

            if (preferences[i].getPrincipalGuid() != null
                    && !preferences[i].getPrincipalGuid().trim().equals("")) {
                pref.setOwnerGuid(new IMSGUID(preferences[i].getPrincipalGuid()));
            }

            // A validation failure stops the loop, and entries converted before it are discarded.
            validator.validate(preferences[i]);

            pref.setName(preferences[i].getName());
            pref.setValue(preferences[i].getValue());

            userPreferences.add(pref);
        }

        // An empty input array gives an empty result array.
        return userPreferences.toArray(new ConsolePreference[userPreferences.size()]);
    }

    /**
     * Each stored preference must have both a GUID and an owner GUID, since getId is called on
     * each without a null check.
     */
    private PrincipalPreferenceDTO[] convertBizDTO(ConsolePreference[] preferences) {
        ArrayList<PrincipalPreferenceDTO> userPreferences = new ArrayList<PrincipalPreferenceDTO>();

        for (int i=0; i<preferences.length; i++) {
            PrincipalPreferenceDTO pref = new PrincipalPreferenceDTO();

            pref.setGuid(preferences[i].getGuid().getId());
            pref.setPrincipalGuid(preferences[i].getOwnerGuid().getId());
            pref.setName(preferences[i].getName());
            pref.setValue(preferences[i].getValue());

            userPreferences.add(pref);
        }

        return userPreferences.toArray(new PrincipalPreferenceDTO[userPreferences.size()]);
    }

    private void auditLog(GUID principalGuid, AdminActionKey action) 
    throws AuditLogFailureException, DataNotFoundException {
        // Looks up the target principal to describe it in the success event; a principal that
        // can't be found surfaces as DataNotFoundException.
        com.rsa.ims.admin.Principal logPrincipal 
            = principalAdmin.trustedLookup(principalGuid);
        
        if (!AUDIT_LOG.logAdminEvent(action,
                logPrincipal.getDomainObjectDetails(), new String[] {})) {
            throw new AuditLogFailureException();
        }
    }

    public void setPrincipalAdministration(PrincipalAdministration prinA) {
        principalAdmin = prinA;
    }
}
