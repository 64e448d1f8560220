/*
 * Maintains the rows that tie a security domain to its authentication, password, lockout and
 * emergency authentication policies, with one join table for each kind. link reads the four policy
 * guids from a SecurityDomainPolicies object and, table by table in that order, deletes the
 * domain's row when the guid is null or else inserts or updates it. unlinkAll deletes the rows of
 * a whole collection of domains from all four tables. Row reads and writes come from
 * JoinTableAccessSqlBase, which gets the column names SD_ID and POLICY_ID from getFirstJoinField
 * and getSecondJoinField. Duplicate and foreign key failures become domain exceptions whose
 * message keys depend on the table.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.dal.DomainObject;
import com.rsa.ims.authn.dal.SecurityDomainPolicies;

import java.util.Collection;

public class SecurityDomainPolicyAccessSql extends JoinTableAccessSqlBase {

    private static final String SD_ID = "SD_ID";
    private static final String POLICY_ID = "POLICY_ID";
    private static final String SEC_DOMAIN_AUTHN_POLICY = "IMS_SEC_DOMAIN_AUTHN_POLICY";
    private static final String SEC_DOMAIN_PWD_POLICY = "IMS_SEC_DOMAIN_PWD_POLICY";
    private static final String SEC_DOMAIN_LOCKOUT_POLICY = "IMS_SEC_DOMAIN_LCK_POLICY";
    private static final String SEC_DOMAIN_EA_POLICY = "IMS_SEC_DOMAIN_EA_POLICY";

    @Override
    public void init() {

    }

    public void link(DomainObject securityDomainPolicies) throws DuplicateDataException, DataNotFoundException {
        // The cast runs before validation: a different DomainObject type throws
        // ClassCastException, while null passes the cast and is rejected by validateDomainObject.
        SecurityDomainPolicies domainPolicies = (SecurityDomainPolicies) securityDomainPolicies;

        validateDomainObject(domainPolicies);

        GUID securityDomainGuid = domainPolicies.getSecurityDomainGuid();
        GUID authPolicyGuid = domainPolicies.getAuthenticationPolicyGuid();
        GUID pwdPolicyGuid = domainPolicies.getPasswordPolicyGuid();
        GUID lockoutPolicyGuid = domainPolicies.getLockoutPolicyGuid();
        GUID emergencyAuthenticationPolicyGuid = domainPolicies.getEmergencyAuthenticationPolicyGuid();

        // A null policy guid removes the link, otherwise the link is added or updated
        if (authPolicyGuid == null) {
            unlinkByAuthPolicy(securityDomainGuid);
        } else {
            addOrUpdateLink(securityDomainGuid, authPolicyGuid, SEC_DOMAIN_AUTHN_POLICY);
        }
        if (pwdPolicyGuid == null) {
            unlinkByPwdPolicy(securityDomainGuid);
        } else {
            addOrUpdateLink(securityDomainGuid, pwdPolicyGuid, SEC_DOMAIN_PWD_POLICY);
        }
        if (lockoutPolicyGuid == null) {
            unlinkByLockoutPolicy(securityDomainGuid);
        } else {
            addOrUpdateLink(securityDomainGuid, lockoutPolicyGuid, SEC_DOMAIN_LOCKOUT_POLICY);
        }
        // Null is a valid value.
        if (emergencyAuthenticationPolicyGuid == null) {
            unlinkByEmergencyPolicy(securityDomainGuid);
        } else {
            addOrUpdateLink(securityDomainGuid, emergencyAuthenticationPolicyGuid, SEC_DOMAIN_EA_POLICY);
        }
    }

    /**
     * @param sdGuid The security domain guid
     * @param policyGuid The policy id to be added
     * @param tableName The table of policy
     */
    private void addOrUpdateLink(GUID sdGuid, GUID policyGuid, String tableName) throws DuplicateDataException, DataNotFoundException {
        try {
            // Example: a domain linked to P1 and now given P2 has no exact entry but has an entry,
            // so updateRow replaces P1 with P2; if it is already linked to P2, nothing is written.
            if (!hasAnExactEntry(sdGuid, policyGuid, tableName)) {
                if (!hasAnEntry(sdGuid, tableName)) {
                    addRow(sdGuid, policyGuid, tableName);
                } else {
                    updateRow(sdGuid, policyGuid, tableName);
                }
            }
        } catch (DuplicateDataException dde) {
            // The original message is replaced by fixed text, and the key is chosen from the
            // table, such as PWD_POLICY_SD_LINK_DUPLICATE.
            throw new DuplicateDataException("Data already exists in the table " + tableName, getDuplicateDataMessageKey(tableName));
        } catch (ForeignKeyConstraintViolationException fke) {
            // Msg => Referenced policy does not exist.
            throw new DataNotFoundException("Referenced data could not be found.", getInvalidReferenceForLinkMessageKey(tableName));
        }
    }

    private void unlink(GUID sdGuid, String tableName){
        // Deletes by domain guid alone, so whichever policy the domain has in that table is
        // removed.
        deleteRow(sdGuid,tableName);
    }
    
    private void unlinkByAuthPolicy(GUID domainGuid){
        unlink(domainGuid, SEC_DOMAIN_AUTHN_POLICY);
    }

    private void unlinkByPwdPolicy(GUID domainGuid){
        unlink(domainGuid, SEC_DOMAIN_PWD_POLICY);
    }

    private void unlinkByLockoutPolicy(GUID domainGuid){
        unlink(domainGuid, SEC_DOMAIN_LOCKOUT_POLICY);
    }

    private void unlinkByEmergencyPolicy(GUID domainGuid){
        unlink(domainGuid, SEC_DOMAIN_EA_POLICY);
    }
    
    public void unlinkAll(Collection subDomains) {
        // Null or empty input is rejected before any table is touched.
        if (subDomains == null || subDomains.isEmpty()) {
            throw new IllegalArgumentException("sub security domain collection can not be null or empty");
        }
        // Each of the four join tables is cleared for every domain in the collection.
        deleteRows(subDomains, SEC_DOMAIN_AUTHN_POLICY);
        deleteRows(subDomains, SEC_DOMAIN_PWD_POLICY);
        deleteRows(subDomains, SEC_DOMAIN_LOCKOUT_POLICY);
        deleteRows(subDomains, SEC_DOMAIN_EA_POLICY);
    }

    @Override
    void validateDomainObject(DomainObject domainObject) {
        SecurityDomainPolicies sdPolicies = (SecurityDomainPolicies)domainObject;
        // Casting null succeeds in Java, so a null argument reaches this check and fails with
        // SystemException.
        if (sdPolicies == null) {
            throw new SystemException("Domain object must not be null");
        }

        // Only the domain guid is required; null policy guids are valid and mean that the link is
        // removed.
        if (sdPolicies.getSecurityDomainGuid() == null) {
            throw new SystemException("The Security Domain GUID can not be null");
        }
    }

    @Override
    String getFirstJoinField() {
        return SD_ID;
    }

    @Override
    String getSecondJoinField() {
        return POLICY_ID;
    }

    /**
     * A table other than the four constants would give a null key; the only caller,
     * addOrUpdateLink, always passes one of them.
     */
    private String getInvalidReferenceForLinkMessageKey(String tableName) {
        String key = null;
        if (SEC_DOMAIN_AUTHN_POLICY.equals(tableName)) {
            key = "AUTHN_POLICY_SD_LINK_INVALID";
        } else if (SEC_DOMAIN_PWD_POLICY.equals(tableName)) {
            key = "PWD_POLICY_SD_LINK_INVALID";
        } else if (SEC_DOMAIN_LOCKOUT_POLICY.equals(tableName)) {
            key = "LOCKOUT_POLICY_SD_LINK_INVALID";
        } else if (SEC_DOMAIN_EA_POLICY.equals(tableName)) {
            key = "EMERGENCY_POLICY_SD_LINK_INVALID";
        }
        return key;
    }

    /**
     * Same table-to-key mapping as above, but for duplicate-row errors.
     */
    private String getDuplicateDataMessageKey(String tableName) {
        String key = null;
        if (SEC_DOMAIN_AUTHN_POLICY.equals(tableName)) {
            key = "AUTHN_POLICY_SD_LINK_DUPLICATE";
        } else if (SEC_DOMAIN_PWD_POLICY.equals(tableName)) {
            key = "PWD_POLICY_SD_LINK_DUPLICATE";
        } else if (SEC_DOMAIN_LOCKOUT_POLICY.equals(tableName)) {
            key = "LOCKOUT_POLICY_SD_LINK_DUPLICATE";
        } else if (SEC_DOMAIN_EA_POLICY.equals(tableName)) {
            key = "EMERGENCY_POLICY_SD_LINK_DUPLICATE";
        }
        return key;
    }

}
