/*
 * Declares the administration operations over three kinds of token records: token types, soft
 * token device types and soft token profiles. Only profiles can be added and updated through it.
 * All three kinds can be listed, looked up by GUID and deleted. Token types and device types can
 * also be found by label, type number, family key or version, and device types enter through an
 * XML definition import. Every method declares InsufficientPrivilegeException, so callers must
 * handle a privilege refusal on each call.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;

public interface TokenTypesAdministration {
    
    /**
     * Interface fields are implicitly public, static and final, so this name is a compile-time
     * constant shared by every implementation.
     */
    String BEAN_NAME = "TokenTypesAdministration";
    
    /**
     * Returns a GUID; the lookup and delete methods here are keyed by GUID.
     */
    public GUID add(SoftTokenProfile profile)throws InsufficientPrivilegeException,
                InvalidArgumentException, DuplicateDataException,
                DataNotFoundException,ConcurrentUpdateException;
    
    public void update(SoftTokenProfile profile) throws UnexpectedDataStoreException,
        ConcurrentUpdateException,         InsufficientPrivilegeException,         DataNotFoundException,
        ObjectInUseException,         DuplicateDataException,         InvalidArgumentException;
    
    TokenType[] getAllTokenTypes() throws InsufficientPrivilegeException,
            DataNotFoundException;
    
    SoftTokenDeviceType[] getAllSoftTokenDeviceTypes() throws InsufficientPrivilegeException,
        DataNotFoundException;
    
    SoftTokenProfile[] getAllSoftTokenProfiles() throws InsufficientPrivilegeException,
        DataNotFoundException;
    
    TokenType lookupTokenType(GUID guid) throws InsufficientPrivilegeException,DataNotFoundException;

    SoftTokenDeviceType lookupSoftTokenDeviceType(GUID guid) throws InsufficientPrivilegeException,DataNotFoundException;

    SoftTokenProfile lookupSoftTokenProfile(GUID guid) throws InsufficientPrivilegeException,DataNotFoundException;

    /**
     * All three deletes declare the same seven checked exceptions, including ObjectInUseException
     * and ConcurrentUpdateException, which callers must catch or rethrow.
     */
    void deleteTokenType(GUID guid) throws InsufficientPrivilegeException,
            DataNotFoundException, UnexpectedDataStoreException,
            ObjectInUseException, ConcurrentUpdateException,
            InvalidArgumentException, DuplicateDataException;

    void deleteSoftTokenDeviceType(GUID guid) throws InsufficientPrivilegeException,
            DataNotFoundException, UnexpectedDataStoreException,
            ObjectInUseException, ConcurrentUpdateException,
            InvalidArgumentException, DuplicateDataException;
    
    void deleteSoftTokenProfile(GUID guid) throws InsufficientPrivilegeException,
            DataNotFoundException, UnexpectedDataStoreException,
            ObjectInUseException, ConcurrentUpdateException,
            InvalidArgumentException, DuplicateDataException;
    
    public TokenType lookupTokenTypeByLabelKey(String typeLabelKey) throws InsufficientPrivilegeException, DataNotFoundException;

    public TokenType lookupTokenTypeByTypeNumber(int typeCode) throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * Device types are looked up by a pair of strings, a label key or family key together with a
     * version string, rather than by one key.
     */
    public SoftTokenDeviceType lookupDeviceTypeByLabelKeyAndVersion(String deviceTypeLabelKey,String deviceTypeVersion) throws InsufficientPrivilegeException, DataNotFoundException;

    public SoftTokenDeviceType lookupDeviceTypeByFamilyKeyAndVersion(String deviceFamilyKey, String deviceTypeVersion)throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * The only method that declares DeprecatedSoftTokenDeviceTypeException; it takes the whole
     * definition as one XML string and returns a GUID.
     */
    GUID importSoftTokenDeviceDefinition(String xmlDefinition) throws InsufficientPrivilegeException,
            InvalidArgumentException, DuplicateDataException, ObjectInUseException, DeprecatedSoftTokenDeviceTypeException;

}
