/*
 * Declares the operations on token PIN history: deleting a token's records, trimming its history
 * to a kept count, and reading it in order from a minimum sequence.
 */
package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.GUID;

public interface TokenPolicyPinHistoryAccess extends DataObjectAccess<TokenPolicyPinHistory> {

    public static final String BEAN_NAME = "TokenPolicyPinHistoryAccess";

    public void deleteTokenPinRecords(GUID tokenGuid);

    public void trimHistory(GUID tokenGuid, int numberToKeep);

    public TokenPolicyPinHistory[] getOrderedHistory(GUID tokenGuid, int minSequence);
}
