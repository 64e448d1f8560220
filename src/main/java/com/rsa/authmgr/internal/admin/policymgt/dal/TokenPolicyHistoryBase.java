package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectBase;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.common.GUID;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * A persistent representation of the history of pins or fixed passcodes.  It provides the base interface implementation of these
 * items.
 */
@MappedSuperclass
public abstract class TokenPolicyHistoryBase extends DataObjectBase implements Versioned {

    /** A long representing the row version of this record. */
    protected long rowVersion = -1;
    
    /** The data associated with this history item. */
    protected String data;
    
    /** The date stamp to use to order the items applied to this object */
    protected Date sequence;
    
    public static boolean sharedFlag;
    
    /**
     * Sets the sequence time stamp of the object.
     * @param sequence The sequence to use.
     */
    public void setSequence(Date sequence) {
        this.sequence = sequence;
    }

    /**
     * Retrieves the sequence time stamp of the object.
     * @return The date based sequence entry.
     */
    @Basic
    public Date getSequence() {
        return sequence;
    }

    /**
     * Sets the data representation for this object.
     * @param data The data to set.
     */
    public void setData(String data) {
        this.data = data;
    }
    
    /**
     * Retrieves the data representation for this object.
     * @return The data of this object.
     */
    @Basic
    @Column(nullable = false, length = 256)
    public String getData() {
        return data;
    }
    
    // CHECKSTYLE:OFF
    /**
     * {@inheritDoc}
     */
    @Override
    @Id
    @GeneratedValue(generator = "imsGuid")
    @GenericGenerator(name = "imsGuid", strategy =
        "com.rsa.authmgr.internal.common.dal.hibernate.util.PrimaryKeyGenerator")
    @Column(name = "ID", unique = true, length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getId() {
        return id;
    }
    //CHECKSTYLE:ON

    /**
     * {@inheritDoc}
     */
    @Override
    @Transient
    public abstract String getDataObjectType();

    /**
     * {@inheritDoc}
     */
    @Override
    @Version
    @Column(length = 7)
    public long getRowVersion() {
        return this.rowVersion;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }
}
