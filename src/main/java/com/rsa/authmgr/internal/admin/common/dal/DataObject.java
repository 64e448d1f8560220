package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.common.GUID;

/******************************************************************************
 * Interface for Data Access Objects.
 */

public interface DataObject {

    /**
     * @return Fully qualified Class name of the DataObject.
     */
    public String getDataObjectType();

    /**
     * Identifier is a globally unique and consists of 32 characters.
     * 
     * @param id System wide unique identifier.
     */
    public void setId(GUID id);

    /**
     * @return System wide unique identifier.
     */
    public GUID getId();

    /**
     * @return Object property that is unique in some domain.
     */
    public String getNaturalKey();

}
