package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;

/**
 * Maintains attribute categories; callers get the implementation by BEAN_NAME.
 */
public interface AttributeCategoryAdministration {

    /**
     * The bean with this name implements this interface.
     */
    public static final String BEAN_NAME = "AttributeCategoryAdministration";


    /**
     * Modifies an Attribute Category.
     * @param category details of the category to be modified
     * @exception InsufficientPrivilegeException if the caller doesn't have the
     *            appropriate privilege
     * @exception DataNotFoundException if the listed category doesnt exist
     * @precondition category != null
     */
    public void update(AttributeCategory category)
        throws ConcurrentUpdateException,
               DuplicateDataException,
               InsufficientPrivilegeException,
               InvalidArgumentException,
               DataNotFoundException, 
               InsufficientPrivilegeException,
               ObjectInUseException;
    
}
