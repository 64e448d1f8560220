package com.rsa.ims.security.keymanager.dal;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.security.crypto.CryptoKey;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.Key;

import java.util.List;
import java.util.Map;

/**
 * Persistence contract for key records; several fetch and search methods signal an empty result by
 * throwing ObjectNotFoundException.
 */
public interface KeyManagerDataAccess {

    /**
     * Passed as the count to search(Map, int) to lift the row limit, so zero means no limit here,
     * not zero rows.
     */
    public final static int ALL_RECORDS = 0;
    /**
     * Bean name under which an implementation is registered for lookup.
     */
    public final static String SPRING_ID = "KeyAccess";

    /**
     * Sets the rotation capable key and the other keys for the given ticket.
     * Rotation capable keys have both encryption/decryption capability.
     * 
     * @param ticketGUID
     * @param rotatableCryptoKey
     * @param otherKeys
     */
    public void setCryptoKeys(final GUID ticketGUID,
                              final CryptoKey rotatableCryptoKey,
                              final Map<GUID, Key> otherKeys);

    /**
     * Sets the encryption key for the given ticket.
     * 
     * @param ticketGUID
     * @param encryptionKey
     */
    public void setEncryptionKey(final GUID ticketGUID, final CryptoKey encryptionKey);

    /**
     * Sets the decryption key for the given ticket.
     * 
     * @param ticketGUID
     * @param decryptionKey
     */
    public void setDecryptionKey(final GUID ticketGUID, final CryptoKey decryptionKey);

    /**
     * Sets the recovery key for the given ticket.
     * 
     * @param ticketGUID
     * @param recoveryKey
     */
    public void setRecoveryKey(final GUID ticketGUID, final EncryptionKey recoveryKey);

    /**
     * Use this to fetch PersistableKey object from the ticket's guid. 
     * 
     * @param guid
     * @return the key record found
     */
    public PersistableKey fetch(final GUID guid) throws ObjectNotFoundException, UnexpectedDataStoreException;

    /**
     * Use this to fetch PersistableKey object meeting search criteria.
     * 
     * @param criteria A map containing column name and value pairs to search for
     * @return the key record found
     */
    public PersistableKey fetch(Map<String, ?> criteria) throws ObjectNotFoundException, UnexpectedDataStoreException;

    /**
     * Use this to fetch PersistableKey object meeting search criteria.
     * 
     * @param searchString a query statement to select a key
     * @return the key record found
     */
    public PersistableKey fetch(String searchString) throws ObjectNotFoundException, UnexpectedDataStoreException;
    
    /**
     * 
     * @param searchString query statement
     * @return a list of keys
     */
    public List<PersistableKey> search(String searchString) throws ObjectNotFoundException, UnexpectedDataStoreException;

    /**
     * Use this to find key records in the database for a set of criteria
     * 
     * @param criteria A map containing column name and value pairs to search for
     * @param count The max number of records to return. All records can be fetched by passing ALL_RECORDS
     * @return a list of guid associated keys
     */
    public List<PersistableKey> search(Map<String, ?> criteria, int count) throws ObjectNotFoundException,
            UnexpectedDataStoreException;

    /**
     * Use this to create PersistableKey object
     * 
     * @param key the key to be persisted
     * @return the newly generated GUID
     */
    public GUID create(PersistableKey key) throws ObjectAlreadyExistsException, UnexpectedDataStoreException;

    /**
     * Use this to delete this key
     * 
     * @param ticketGUID
     */
    public void delete(GUID ticketGUID) throws ObjectNotFoundException, UnexpectedDataStoreException;

    /**
     * Use this to update this key
     * 
     * @param key
     * @return GUID of updated key object
     */
    public GUID update(PersistableKey key) throws ObjectNotFoundException, UnexpectedDataStoreException;

    /**
     * Use this to update the password on this key.
     *
     * The password value is already encrypted with the cloned key.
     * 
     * @param key
     * @return GUID of updated key object
     * @throws ObjectNotFoundException
     * @throws UnexpectedDataStoreException
     */
    public GUID updatePassword(PersistableKey key) throws ObjectNotFoundException, UnexpectedDataStoreException;

    /**
     * Get encrypted encryption password from the database.
     *
     * The returned password is encrypted with the cloned key.
     *
     * @param keyId
     * @return the encrypted password
     * @throws ObjectNotFoundException
     * @throws UnexpectedDataStoreException
     */
    public String getPassword(GUID keyId) throws ObjectNotFoundException, UnexpectedDataStoreException;

    /**
     * This method returns true if DataAccessObject is configured to do Cascade Deletes.
     * If this method returns false then removal of a Data Retention Criteria should be
     * disallowed, when there is an associated Key which will result in orphaned keys.
     * 
     * @return true if cascade deletes are enabled
     */
    public boolean cascadeDeleteEnabled();

}
