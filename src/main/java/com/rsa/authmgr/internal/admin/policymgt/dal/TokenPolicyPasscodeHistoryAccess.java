package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.GUID;

/**
 * Provides access to the history of {@link TokenPolicyFixedPasscodeHistory} persistent objects.
 */
public interface TokenPolicyPasscodeHistoryAccess extends DataObjectAccess<TokenPolicyFixedPasscodeHistory> {

    /** The bean name for this interface */
    String BEAN_NAME = "TokenPolicyPasscodeHistoryAccess";

    /**
     * Obtains an ordered list of history for a particular user.
     * @param principalGuid The principal id GUID.
     * @param historySize The number of history entries to obtain.
     * @return An ordered list of history.
     */
    TokenPolicyFixedPasscodeHistory[] getOrderedHistory(GUID principalGuid, int historySize);
    
    /**
     * Trims the history list of a particular user.
     * @param principalGuid The principal to trim the history list for.
     * @param requiredHistorySize The number of items to retain in the passcode history list.
     */
    void trimHistory(GUID principalGuid, int requiredHistorySize);
    /**
     * Delete all the records related to this principalGuid.
     * @param principalGuid The principal to delete the history for.
     */
    void deletePasscodeRecords(GUID principalGuid);
    
}
