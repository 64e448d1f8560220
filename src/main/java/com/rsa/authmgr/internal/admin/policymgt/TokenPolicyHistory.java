package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicyPinHistoryAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.dal.PasswordHistory;

/**
 * This interface provides the PIN and passcode
 * history processing for tokens and principals
 * 
 *  
 */

public interface TokenPolicyHistory
{
    public static final String BEAN_NAME = "TokenPolicyHistory";

    /**
     * Assign a new PIN history DB interface
     * @param tphAc
     */
    public void setTokenPolicyPinHistoryAccess ( TokenPolicyPinHistoryAccess tphAc );
    
    /**
     * Set the AuthenticationObjectLocator object
     * @param locator
     */
	void setAuthenticationObjectLocator(AuthenticationObjectLocator locator);
    
    public GUID addPinRecord ( GUID tokenId, String newPin, int count )
                    throws UnexpectedDataStoreException, InvalidArgumentException, 
                        DuplicateDataException;
    
    public void deleteTokenPinRecords( GUID tokenId ) 
                throws UnexpectedDataStoreException;
    
    public PasswordHistory getOrderedPinHistory ( GUID tokenId , int theCount ) 
                           throws UnexpectedDataStoreException;
    
    /**
     * Adds a passcode record to the given token's passcode history
     * @param tokenId, the supplied parameter must be a token ID
     */
    public GUID addPasscodeRecord(GUID tokenId, String newPasscode, int numPasscodesToKeep)
    				throws UnexpectedDataStoreException, InvalidArgumentException, 
    				DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException;
    
    /**
     * Removes all passcode history records of the given token
     * @param tokenId, the supplied parameter must be a token ID
     */
    public void deleteTokenRecordPasscodeRecords(GUID tokenId);
    
    /**
     * Returns the last numberOldPasscodes of the given token's passcode history
     * @param tokenId, the supplied parameter must be a token ID
     * @param numberOldPasscodes
     */
    public PasswordHistory getOrderedPasscodeHistory(GUID tokenId, int numberOldPasscodes)
           throws UnexpectedDataStoreException;
    
    
    /**
     * Removes all artifacts relating to any principal attached to this token (includes logical, etc)
     * @param tokenId, the supplied parameter must be a token
     */
    public void deletePrinHistory(final GUID tokenId);
   
    public void trimPrinHistory(final GUID prinId, final int size);
   
    public void trimTokenPinHist(final GUID tokenId, final int size );
}
