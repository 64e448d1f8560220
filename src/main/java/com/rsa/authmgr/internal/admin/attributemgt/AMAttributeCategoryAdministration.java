package com.rsa.authmgr.internal.admin.attributemgt;

import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;

public interface AMAttributeCategoryAdministration
{
    String BEAN_NAME = "AttributeDefinitionAdministration";

    /**
     * Returns an Attribute Category for the specified Guid
     * 
     * @param guid the guid of the Custom Attribute Category to be returned
     * @return the requested CustomAttributeCategory
     * @throws InsufficientPrivilegeException if the caller does not have the required privilege
     * @throws DataNotFoundException if the guid does not match any Attribute Category
     */
    AttributeCategory lookup(String guid) throws InsufficientPrivilegeException, DataNotFoundException;
}
