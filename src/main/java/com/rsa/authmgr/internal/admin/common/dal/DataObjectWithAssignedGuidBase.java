/*
 * Maps the identifier inherited from DataObjectBase as the primary key in a 32-character ID
 * column, converted by a custom GUID type; no generator is declared, so the id must be set before
 * the object is saved.
 */
package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.common.GUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Type;

/**
 * When an object type has a globally unique identifier.
 */
@MappedSuperclass
public abstract class DataObjectWithAssignedGuidBase extends DataObjectBase
{
    @Override
    @Id
    @Column(name = "ID", unique = true, length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getId() {
        return id;
    }
}
