package com.rsa.common.dto;

import java.util.Date;

/**
 * This interface provides the minimum functionality required for DTO's common to
 * all LastModifiedDTO hierarchies
 * 
 *
 */

public interface LastModifiedDTO
{

    /**
     * Pairs with getLastModifiedBy to record when and by whom the object was last changed.
     */
    public abstract Date getLastModifiedOn();

    public abstract void setLastModifiedOn(Date lastModifiedOn);

    public abstract String getLastModifiedBy();

    public abstract void setLastModifiedBy(String lastModifiedBy);

}
