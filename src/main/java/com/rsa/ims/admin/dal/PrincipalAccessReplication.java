package com.rsa.ims.admin.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSCallback;

import java.util.Date;

/**
 * Replication view of principal data: whole-table walks through callbacks, batch updates and
 * attribute edits that leave the row version unchanged. It extends SystemISPrincipalAccess, so
 * every method declared there also belongs to this contract.
 */
public interface PrincipalAccessReplication extends SystemISPrincipalAccess {

    /**
     * Passes each principal of the given identity source to the callback one at a time, so a
     * caller can handle large sources without holding them all in memory.
     */
    public void processAllPrincipalAccessDTO(IMSCallback<PrincipalAccessDTO> callback , IdentitySource systemIS);

    /**
     * Passes every principal data row to the callback. No identity source is given here, so the
     * walk is not limited to one source.
     */
    public void processAllPrincipalDataAccessDTO(IMSCallback<PrincipalDataAccessDTO> callback);
    
    /**
     * Set the corresponding components of the modification in the batch of Principals.
     * 
     * @param guids the guid of the principals to modify.
     * @param modification the modification to perform.
     * @param lastUpdatedBy the daemon that has updated the principals.
     * @param lastUpdatedDate the time at which the update has occurred.
     * 
     * @throws UnexpectedDataStoreException thrown if there's an error talking to the data store.
     * @throws DataNotFoundException thrown if one of the principals being updated is missing.
     */
    void batchUpdatePrincipals(GUID[] guids, Modification modification, String lastUpdatedBy, Date lastUpdatedDate)
                            throws UnexpectedDataStoreException, DataNotFoundException;

    /**
     * Adds an attribute to the Principal.  This does not increment the Principal row version as the
     * change is not considered critical enough that we should invalid the authentication tokens.
     * 
     * @param principalGUID GUID of the principal.
     * @param attribute the attribute to add.
     * 
     * @throws UnexpectedDataStoreException thrown if there's a database error.
     */ 
    public void addAttribute(GUID principalGUID, Attribute attribute) throws UnexpectedDataStoreException;

    /**
     * Adds an attribute to the Principal data.  This does not increment the Principal row version as the
     * change is not considered critical enough that we should invalid the authentication tokens.
     * 
     * @param principalGUID the GUID of the principal.
     * @param attribute the attribute to add.
     * 
     * @throws UnexpectedDataStoreException thrown if there's a database error.
     */
    public void addDataAttribute(GUID principalGUID, Attribute attribute) throws UnexpectedDataStoreException;

    /**
     * Replace the given attribute. The attribute is linear based on name and value, therefore if there are
     * multiple attributes with the same name and value, all of them would be replaced. Not even one:
     * multiple ones would all become the same one. This does not increment the Principal row version as the
     * change is not considered critical enough that we should invalid the authentication tokens.
     * 
     * @param principalGUID the guid of the principal to modify.
     * @param attribute the attribute to add.
     * 
     * @throws UnexpectedDataStoreException thrown if there's a database error.
     */
    public void replaceAttribute(GUID principalGUID, Attribute attribute) throws UnexpectedDataStoreException;

    /**
     * Replace the given attribute. The attribute is linear based on name and value, therefore if there are
     * multiple attributes with the same name and value, all of them would be replaced. Not even one:
     * multiple ones would all become the same one. This does not increment the Principal row version as the
     * change is not considered critical enough that we should invalid the authentication tokens.
     * 
     * @param principalGUID the GUID of the principal.
     * @param attribute the attribute to add.
     * 
     * @throws UnexpectedDataStoreException thrown if there's a database error.
     */
    public void replaceDataAttribute(GUID principalGUID, Attribute attribute) throws UnexpectedDataStoreException;

    /**
     * Removes the given attribute.  If multiple attributes exist with the same name and value, they would all be
     * deleted. If it only has the same name but different value, then it would not be deleted.
     * This does not increment the Principal row version as the change is not considered critical enough
     * that we should invalid the authentication tokens.
     * 
     * @param principalGUID the GUID of the principal.
     * @param attribute the attribute to remove.
     * 
     * @throws UnexpectedDataStoreException thrown if there's a database error.
     */
    public void removeAttribute(GUID principalGUID, Attribute attribute) throws UnexpectedDataStoreException;

    /**
     * Removes the given attribute.  If multiple attributes exist with the same name and value, they would all be
     * deleted. If it only has the same name but different value, then it would not be deleted. This does not
     * increment the Principal row version as the change is not considered critical enough that
     * we should invalid the authentication tokens.
     * 
     * @param principalGUID the GUID of the principal.
     * @param attribute the attribute to remove.
     * 
     * @throws UnexpectedDataStoreException thrown if there's a database error.
     */
    public void removeDataAttribute(GUID principalGUID, Attribute attribute) throws UnexpectedDataStoreException;

    /**
     * Retrieve a principal by login uid. Applies an identity source filter against the returned
     * principal.
     * 
     * @param loginUid The Login UID of the SDPrincipal object that is being retrieved from the database.
     * 
     * @param identitySource The Identity Source object that was used to change the Filter of the LDAP search.
     * 
     * @return The SDPrincipal object's attributes in the LDAP directory.
     */
    public PrincipalAccessDTO findPrincipalByLoginUid(String loginUid, IdentitySource identitySource);

    /**
     * Retrieve a principal by cert dn in form of userCert. Applies an identity source filter against the returned
     * principal.
     * 
     * @param userCert
     *            The User DN of the Principal object that is being retrieved from the database.
     * 
     * @param identitySource
     *            The Identity Source object that was used to change the Filter of the LDAP search.
     * 
     * @return The Principal object's attributes in the LDAP directory.
     */
    public PrincipalAccessDTO findPrincipalByCertDN(String userCert, IdentitySource identitySource);
}
