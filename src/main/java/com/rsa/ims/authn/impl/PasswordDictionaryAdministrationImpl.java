package com.rsa.ims.authn.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.authn.PasswordDictionaryAdministration;
import com.rsa.ims.authn.dal.PasswordDictionary;
import com.rsa.ims.authn.dal.PasswordDictionaryAccess;
import com.rsa.ims.authn.data.PasswordDictionaryDTO;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Administers password dictionaries. Denied checks and successful changes, imports and exports are
 * written to the audit log. If the audit write fails, the call ends with AuditLogFailureException.
 */
public class PasswordDictionaryAdministrationImpl implements PasswordDictionaryAdministration {

    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(PasswordDictionaryAdministrationImpl.class);

    private Authorization authz;
    private PasswordDictionaryAccess passwordDictionaryAccess;

    /**
     * Set the authorization authority.
     * 
     * @param newAuthz the authority to use.
     */
    public void setAuthorization(Authorization newAuthz) {
        this.authz = newAuthz;
    }
    
    public final void setPasswordDictionaryAccess(PasswordDictionaryAccess newPasswordDictionaryAccess) {
        passwordDictionaryAccess = newPasswordDictionaryAccess;
    }

    /**
     * Searching needs only admin rights. The other operations go through checkAccess, which needs
     * system or super admin.
     */
    public Collection<PasswordDictionaryDTO> search() throws InsufficientPrivilegeException {
        checkSearchAccess("READ", AdminActionKey.READ_PWD_DICTIONARY, null, null, null);
        Collection<PasswordDictionary> dalDTOs = passwordDictionaryAccess.getPasswordDictionaries();
        return convertToBizDTOs(dalDTOs);
    }

    /**
     * Check if current authenticated principal is authorized to search password dictionaries.
     * 
     * @param action a string describing the desired operation; for use in building error messages.
     * @param actionKey the audit event key logged on failure.
     * @param dictionaryName the name of the dictionary to operate on.
     * @param dictionaryGuid the GUID of the dictionary to operate on.
     * @param realmGuid the GUID of the realm.
     * @throws InsufficientPrivilegeException when call is performed by non-admin user.
     */
    private void checkSearchAccess(String action, AdminActionKey actionKey, String dictionaryName,
                                   GUID dictionaryGuid, GUID realmGuid) throws InsufficientPrivilegeException {
        // The denial is audited before the exception is thrown. If that audit write fails,
        // AuditLogFailureException is thrown in place of InsufficientPrivilegeException.
        if (!authz.isAdmin()) {
            DomainObjectDetails domainObjectDetails = new SimpleDomainObjectDetails(
                    DomainObjectType.AUTHN_PWD_DIC, dictionaryName, dictionaryGuid, realmGuid);
            if (!AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, domainObjectDetails,
                                         null)) {
                throw new AuditLogFailureException();
            }
            throw new InsufficientPrivilegeException("Failure during password dictionary administration: "
                    + action);
        }
    }    

    /**
     * Perform the conversion from DAL objects to business objects.
     * 
     * @param dalDTOs The data transfer objects to be converted.
     * @return A collection of converted data transfer objects.
     */
    private Collection<PasswordDictionaryDTO> convertToBizDTOs(Collection<PasswordDictionary> dalDTOs) {
        // The list keeps the order of the DAL collection and is sized to it. An empty collection
        // gives an empty list.
        List<PasswordDictionaryDTO> bizDTOs = new ArrayList<PasswordDictionaryDTO>(dalDTOs.size());
        for (Object dalDTO : dalDTOs) {
            PasswordDictionaryDTO bizDTO = doBizDTOConversion(dalDTO);
            bizDTOs.add(bizDTO);
        }
        return bizDTOs;
    }

    /**
     * Actually perform the conversion from DAL to business objects.
     * 
     * @param dalObject The DAL object to convert.
     * @return The business object.
     */
    private PasswordDictionaryDTO doBizDTOConversion(Object dalObject) {
        // Any element that is not a PasswordDictionary throws ClassCastException here.
        PasswordDictionary dalDTO = (PasswordDictionary)dalObject;
        PasswordDictionaryDTO bizDTO = new PasswordDictionaryDTO();
        bizDTO.setName(dalDTO.getName());
        bizDTO.setGuid(dalDTO.getGuid());
        bizDTO.setNotes(dalDTO.getNotes());
        return bizDTO;
    }
    /**
     * Check if current authenticated principal is authorized to perform the dictionary operation.
     * 
     * @param action a string describing the desired operation; for use in building error messages.
     * @param actionKey the audit event key logged on failure.
     * @param dictionaryName the name of the dictionary to operate on.
     * @param dictionaryGuid the GUID of the dictionary to operate on.
     * @param realmGuid the GUID of the realm.
     * @throws InsufficientPrivilegeException when call is performed by a user that is neither system nor super admin.
     */
    private void checkAccess(String action, AdminActionKey actionKey, String dictionaryName,
                                   GUID dictionaryGuid, GUID realmGuid) throws InsufficientPrivilegeException {
        // This is stricter than checkSearchAccess, which accepts any admin.
        if (!authz.isSystemOrSuperAdmin()) {
            DomainObjectDetails domainObjectDetails = new SimpleDomainObjectDetails(
                    DomainObjectType.AUTHN_PWD_DIC, dictionaryName, dictionaryGuid, realmGuid);
            if (!AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, domainObjectDetails,
                                         null)) {
                throw new AuditLogFailureException();
            }
            throw new InsufficientPrivilegeException("Failure during password dictionary administration: "
                    + action);
        }
    }    
    
    Object getAdministratorGuid() {
        // The current principal must be an RSAPrincipal, otherwise the cast throws.
        RSAPrincipal rsaPrincipal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
        return rsaPrincipal.getGuid();
    }    

    String getAdministratorName() {
        RSAPrincipal rsaPrincipal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
        return rsaPrincipal.getName();
    }    

    
    public void delete(GUID guid) throws InsufficientPrivilegeException, ObjectInUseException, DataNotFoundException {
        // The dictionary is looked up before the access check so that its name can go into a
        // denial's audit record. An unknown GUID therefore fails with DataNotFoundException before
        // any privilege check.
        PasswordDictionary dictionary = passwordDictionaryAccess.lookup(guid);
        checkAccess("DELETE", AdminActionKey.DELETE_PWD_DICTIONARY, dictionary.getName(), guid, null);
        passwordDictionaryAccess.delete(guid);
        DomainObjectDetails domainObjectDetails = new SimpleDomainObjectDetails(
                DomainObjectType.AUTHN_PWD_DIC, dictionary.getName(), guid, null);
        // Success is audited after the delete. A failed audit write throws, but the dictionary is
        // already gone.
        if (!AUDIT_LOG.logAdminEvent(AdminActionKey.DELETE_PWD_DICTIONARY, Result.SUCCESS, null, domainObjectDetails, null)) {
            throw new AuditLogFailureException();
        }
    }

    public PasswordDictionaryDTO lookup() throws InsufficientPrivilegeException, DataNotFoundException {
        // The conversion comes before the check for the same reason as in delete: the name and
        // GUID are needed for the audit record.
        PasswordDictionaryDTO dictionary = doBizDTOConversion(passwordDictionaryAccess.lookupSystemPasswordDictionary());
        checkAccess("READ", AdminActionKey.READ_PWD_DICTIONARY, dictionary.getName(), dictionary.getGuid(), null);
        return dictionary;
    }

    public boolean checkForeignKeyConstraint(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException {
        PasswordDictionary dictionary = passwordDictionaryAccess.lookup(guid);
        checkAccess("READ", AdminActionKey.READ_PWD_DICTIONARY, dictionary.getName(), dictionary.getGuid(), null);
        return passwordDictionaryAccess.checkForeignKeyConstraint(guid);
    }
    
    public GUID store(Reader data, String name, String notes) throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException {
        // A denied import is audited with a null GUID because nothing has been stored yet.
        checkAccess("IMPORT", AdminActionKey.IMPORT_PWD_DICTIONARY, name, null, null);
        GUID guid = passwordDictionaryAccess.store(data, name, notes);
        DomainObjectDetails domainObjectDetails = new SimpleDomainObjectDetails(
                DomainObjectType.AUTHN_PWD_DIC, name, guid, null);
        if (!AUDIT_LOG.logAdminEvent(AdminActionKey.IMPORT_PWD_DICTIONARY, Result.SUCCESS, null, domainObjectDetails, null)) {
            throw new AuditLogFailureException();
        }
        return guid;
    }

    public byte[] export() throws DataNotFoundException {
        // The bytes are read first; the system dictionary is then looked up only to fill the audit
        // record.
        byte[] dictionaryBytes = passwordDictionaryAccess.export();
        PasswordDictionary dictionary = passwordDictionaryAccess.lookupSystemPasswordDictionary();
        DomainObjectDetails domainObjectDetails = new SimpleDomainObjectDetails(
                DomainObjectType.AUTHN_PWD_DIC, dictionary.getName(), dictionary.getGuid(), null);
        if (!AUDIT_LOG.logAdminEvent(AdminActionKey.EXPORT_PWD_DICTIONARY, Result.SUCCESS, null, domainObjectDetails, null)) {
            throw new AuditLogFailureException();
        }
        return dictionaryBytes;
    }

}
