/*
 * Declares the data access operations for AMGroup records, adding to the inherited ones a lookup
 * by GUID that can raise DataNotFoundException.
 */
package com.rsa.authmgr.internal.admin.groupmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;

public interface AMGroupAccess extends DataObjectAccess<AMGroup> {
    public static final String BEAN_NAME = "AMGroupAccess";
    
    public AMGroup restrictedAMGroupLookup(GUID groupId) throws DataNotFoundException;
}
