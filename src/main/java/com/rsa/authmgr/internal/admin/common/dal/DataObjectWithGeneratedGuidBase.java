/*
 * Maps the inherited identifier as a primary key whose value Hibernate generates on save through
 * the imsGuid generator, stored in a 32-character ID column via a custom GUID type.
 */
package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.common.GUID;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/******************************************************************************
 * When an object type has a globally unique identifier that is generated.
 */
@MappedSuperclass
public abstract class DataObjectWithGeneratedGuidBase extends DataObjectBase
{
    @Override
    @Id
    @GeneratedValue(generator="imsGuid")
    @GenericGenerator(name="imsGuid", strategy="com.rsa.authmgr.internal.common.dal.hibernate.util.PrimaryKeyGenerator")
    @Column(name = "ID", unique = true, length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getId() {
        return id;
    }
}
