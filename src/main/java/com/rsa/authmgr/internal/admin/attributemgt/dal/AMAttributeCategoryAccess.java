package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;

/**
 * Data Access Interface for Attribute Category.
 *
 */
public interface AMAttributeCategoryAccess
        extends DataObjectAccess<AttributeCategory>
{
    String BEAN_NAME = "AttributeCategoryAccess";
    
    /**
     * @param guid specifies the guid value of attribute category to be looked up
     * @return the requested AttributeCategory
     * @throws DataNotFoundException if the guid does not match any attribute category
     */
    AttributeCategory lookup(GUID guid) throws DataNotFoundException;
    
    /**
     * @param labelKey specifies the label key of the Attribute Category to be looked up
     * @return the requested AttributeCategory
     * @throws DataNotFoundException if the label key does not match any attribute category
     */
    AttributeCategory lookupByLabelKey(String labelKey) throws DataNotFoundException;
}
