/*
 * Converts between key-manager domain keys and the serializable DTOs that the key commands carry,
 * through static helpers only. toManagedKey builds a key from a DTO, toManagedKeyDTO copies a
 * key's fields back into a new DTO, and typedGuid2Guid reduces a typed GUID string to its id. GUID
 * parse failures are rethrown as SystemException.
 */
package com.rsa.security.keymanager;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.ManagedKeyFactory;

/**
 * Domain object conversion utility.
 * 
 */
final class Convertor {

    private static final long serialVersionUID = 1L;

    private Convertor() {
        // not to be instaniated
    }

    static ManagedKey toManagedKey(ManagedKeyDTO keyDTO) {
        ManagedKey key;
        try {
            // With a GUID, the existing key is recreated with its id and name; without one, only
            // the key bytes and crypto definition name are passed, so the DTO's key name is
            // dropped.
            if ( keyDTO.getGuid() != null ) {
                key = ManagedKeyFactory.create   
                (keyDTO.getKey(),
                 keyDTO.getCryptoDefName(),
                 GUID.parse(keyDTO.getGuid()),
                 keyDTO.getKeyName());
            }
            else {
                key = ManagedKeyFactory.create
                (keyDTO.getKey(),
                 keyDTO.getCryptoDefName());
            }
            // Neither factory call takes the rotation flag, so it is set afterwards in both
            // branches.
            key.setRotationEnabled(keyDTO.isRotationEnabled());
            return key;
        } catch(GUID.UnknownGUIDTypeException e) {
            throw new SystemException("converion failure", e);
        }
    }

    static ManagedKeyDTO toManagedKeyDTO(ManagedKey key) {
        ManagedKeyDTO keyDTO = new ManagedKeyDTO();
        // Null GUID references stay null in the DTO instead of being encoded as typed strings.
        if( key.getGuid() != null ) {
            keyDTO.setGuid(key.getGuid().getTypedGuid());
        }
        keyDTO.setKeyName(key.getKeyName());
        keyDTO.setKey(key.getKey());
        keyDTO.setArchived(key.isArchived());
        keyDTO.setRotationEnabled(key.isRotationEnabled());
        if( key.getReplacementKeyRef() != null ) {
            keyDTO.setReplacementKeyRef(key.getReplacementKeyRef().getTypedGuid());
        }
        keyDTO.setCryptoDefName(key.getCryptoDefName());
        if( key.getDrsCriteriaRef() != null ) {
            keyDTO.setDrsCriteriaRef(key.getDrsCriteriaRef().getTypedGuid());
        }
        return keyDTO;
    }
    
    /**
     * GetKeyCommand uses this to turn a typed version GUID into its plain id before fetching the
     * key.
     */
    static String typedGuid2Guid(String typedGuid) {
    	try {
    		return GUID.parse(typedGuid).getId();
    	} catch(GUID.UnknownGUIDTypeException e) {
    		throw new SystemException("converion failure", e);
    	}
    }

}
