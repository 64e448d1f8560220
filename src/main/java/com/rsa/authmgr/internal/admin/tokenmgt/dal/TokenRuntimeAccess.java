package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;

/**
 * TokenRuntimeAccess interface.
 */
public interface TokenRuntimeAccess extends DataObjectAccess<TokenRuntime> {

    /**
    * Bean name of the TokenRuntimeAccess object.
    */
    public static final String BEAN_NAME = "TokenRuntimeAccess";

    /**
    * Update the previously existing <code>TokenRuntime</code> to the DAL.
    * 
    * @param tokenRuntime
    *        - The TokenRuntime instance to update.
    * @exception ConcurrentUpdateException
    *            thrown if the object is being updated at the same time.
    * @exception DataNotFoundException
    *            thrown if the object is not found.
    * @exception DuplicateDataException
    *            thrown if the object being updated is not unique.
    * @exception InvalidArgumentException
    *            thrown if the arguments are invalid, null.
    */
    public void update(TokenRuntime tokenRuntime)
            throws ConcurrentUpdateException, DataNotFoundException, 
                DuplicateDataException, InvalidArgumentException;

    /**
    * Remove the specified <code>TokenRuntime</code> from the DAL.
    * 
    * @param tokenRuntime
    *        - The specified TokenRuntime instance to delete.
    * @exception ObjectInUseException
    *            thrown if the object is in use.
    */
    public void delete(TokenRuntime tokenRuntime)
            throws ObjectInUseException;
    
    
    /**
    * Returns the specified <code>TokenRuntime</code> from the DAL.
    * 
    * @param guid
    *        - The GUID of the TokenRuntime instance to find.
    * @return
    *        - The instance of the TokenRuntime with the specified 
    *        GUID.
    * @exception DataNotFoundException
    *            thrown if the object is not found.
    */
    public TokenRuntime lookup(GUID guid)              
            throws DataNotFoundException;
}
