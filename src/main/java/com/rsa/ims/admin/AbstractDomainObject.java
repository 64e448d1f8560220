/*
 * Holds the identity and audit state shared by persisted domain objects: metadata, GUID id,
 * last-update time and user, and a row version. Every accessor is final, so subclasses cannot
 * change how this state is read or written. getType keeps no value of its own but reads through
 * the metadata. The getters carry logical-field annotations naming them ID, LAST_UPDATED_BY,
 * LAST_UPDATED_ON and ROW_VERSION in the IMS category.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.metadata.DomainObjectMetadata;
import com.rsa.ims.admin.metadata.FieldCategory;
import com.rsa.ims.admin.metadata.annotation.LogicalFieldAliases;
import com.rsa.ims.admin.metadata.annotation.LogicalFieldCategory;
import com.rsa.ims.admin.metadata.annotation.LogicalFieldName;

import java.util.Date;

/**
 * An abstract class that is implemented by all objects that will be persisted to the database by IMA.
 * 
 */
public abstract class AbstractDomainObject implements DomainObject {


    /**
     * Null until setMetadata is called, and while it is null getType returns null.
     */
    private DomainObjectMetadata metadata = null;
    private GUID id = null;
    private Date lastUpdatedOn = null;
    private String lastUpdatedBy = null;
    /**
     * Starts at -1 until setRowVersion is called, whereas AdminRoleBase starts its row version at
     * 0.
     */
    private int rowVersion = -1;


    /** {@inheritDoc} */
    @Override
    public final DomainObjectMetadata getMetadata() {
        return this.metadata;
    }


    /** {@inheritDoc} */
    @Override
    public final void setMetadata(DomainObjectMetadata metadata) {
        this.metadata = metadata;
    }


    /** {@inheritDoc} */
    @Override
    public final String getType() {
        // Reads through to the current metadata, so replacing the metadata changes the reported
        // type.
        return this.metadata == null ? null : this.metadata.getType();
    }


    /** {@inheritDoc} */
    @Override
    @LogicalFieldAliases(value = { "GUID" })
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("ID")
    public final GUID getId() {
        // The alias lets this field also be addressed by the logical name GUID as well as ID.
        return this.id;
    }


    /** {@inheritDoc} */
    @Override
    public final void setId(GUID id) {
        this.id = id;
    }


    /** {@inheritDoc} */
    @Override
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("LAST_UPDATED_BY")
    public final String getLastUpdatedBy() {
        return lastUpdatedBy;
    }


    /** {@inheritDoc} */
    @Override
    public final void setLastUpdatedBy(String newLastUpdatedBy) {
        this.lastUpdatedBy = newLastUpdatedBy;
    }


    /** {@inheritDoc} */
    @Override
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("LAST_UPDATED_ON")
    public final Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }


    /** {@inheritDoc} */
    @Override
    public final void setLastUpdatedOn(Date newLastUpdatedOn) {
        this.lastUpdatedOn = newLastUpdatedOn;
    }


    /** {@inheritDoc} */
    @Override
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("ROW_VERSION")
    public final int getRowVersion() {
        return rowVersion;
    }


    /** {@inheritDoc} */
    @Override
    public final void setRowVersion(int newRowVersion) {
        this.rowVersion = newRowVersion;
    }

}
