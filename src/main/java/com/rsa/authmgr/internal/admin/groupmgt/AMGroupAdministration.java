package com.rsa.authmgr.internal.admin.groupmgt;

import com.rsa.authmgr.internal.admin.groupmgt.dal.TimeRestrictedAccessHours;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Principal;

public interface AMGroupAdministration {

    public static final String BEAN_NAME = "GroupAdministration";

    /**
    * Updates the restricted access hours of the group described by the given {@link TimeRestrictedAccessHours}.
    **/
       public void updateTimeRestrictedAccessHours(TimeRestrictedAccessHours timeRestrictAccessHours) throws InsufficientPrivilegeException,
         InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, DuplicateDataException, ObjectInUseException, GUID.UnknownGUIDTypeException;

      /**
      * Retrieves the TimeRestrictedAccessHours of a group.
      * @param groupId GUID of the Group whose attributes are to be retrieved.
      * @return associated TimeRestrictedAccessHours for the requested group.
      **/
       public TimeRestrictedAccessHours getTimeRestrictedAccess(GUID groupId) throws InsufficientPrivilegeException,DataNotFoundException, 
                                                             GUID.UnknownGUIDTypeException, InvalidArgumentException;

      /**
      * Check whether AMGroup GUID is time-restricted or not
      * @param groupId GUID of Group which is being checked
      * @return boolean status value reflecting time-restriction state of AMGroup
      **/
      public boolean isTimeRestricted(GUID groupId);
      
      /**
       * Checks whether a time restriction applies for the given group.
       * @param groupId GUID of Group which is being checked
       */
      public boolean hasTimeRestricted(GUID groupId);
      
     /**
      * Returns the maximum time-restricted window for the given group.
      */
     public String getMaxTimeRestrictedWindow(Principal requester, GUID groupId) throws InsufficientPrivilegeException,DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;  
}
