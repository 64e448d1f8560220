package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/******************************************************************************
 * Root of the authentication manager's persistent objects: holds the identifier;
 * subclasses say how it is mapped and generated.
 */
@MappedSuperclass
public abstract class DataObjectBase implements DataObject, AuditLogDetails, Serializable
{
    private static final long serialVersionUID = 1L;

    protected GUID id;

    public GUID getId() {
        return id;
    }

    public void setId(GUID id) {
        this.id = id;
    }

    /**
     * The details of this object that go into an audit record; types of their own
     * give their name and security domain.
     */
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        return new SimpleDomainObjectDetails(DomainObjectType.UNKNOWN, getNaturalKey(), getId(), null);
    }

    /**
     * Equality is by id alone: instances of different subclasses with equal ids are equal, and two
     * objects whose ids are both null are equal too.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DataObjectBase)) {
            return false;
        }
        return new EqualsBuilder().append(id, ((DataObjectBase) obj).id).isEquals();
    }

    /**
     * Hashes only the id, to agree with equals. A null id gives 629 (17 × 37), and the hash
     * changes once setId assigns an id.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(id).toHashCode();
    }
}
