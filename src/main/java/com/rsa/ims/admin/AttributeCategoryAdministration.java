package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;

/**
 * Interface for the Attribute Category Administration Bean
 */
public interface AttributeCategoryAdministration
{
   /**
    * This is the name for the Bean.
    */
   String BEAN_NAME = "AttributeCategoryAdministration";


   /**
    * update the category info.
    */
   void update( AttributeCategory category) throws ConcurrentUpdateException,
      DuplicateDataException,  InsufficientPrivilegeException,
      InvalidArgumentException, DataNotFoundException, ObjectInUseException;



}
