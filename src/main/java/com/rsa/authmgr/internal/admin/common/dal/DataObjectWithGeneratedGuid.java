/*
 * Adds the id of the owning security domain to the generated-GUID data object and stores it in the
 * OWNER_ID column through the same custom GUID type. It also folds that id into equality, hashing
 * and string output on top of the superclass results.
 */
package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.common.GUID;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Type;
import org.hibernate.classic.Validatable;

/******************************************************************************
 * Domain objects belonging to a security domain.
 */
@MappedSuperclass
public abstract class DataObjectWithGeneratedGuid
        extends SecurityDomainlessDataObjectWithGeneratedGuid
        implements Validatable, SecurityDomainOwned {

    private GUID securityDomainId;

    @Override
    @Basic
    @Column(name = "OWNER_ID", length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getSecurityDomainId() {
        return securityDomainId;
    }

    @Override
    public void setSecurityDomainId(GUID securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    /**
     * Equal only when the superclass equality holds and both domain ids match; EqualsBuilder
     * treats two null ids as matching, and any other class, or null, gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DataObjectWithGeneratedGuid)) {
            return false;
        }
        DataObjectWithGeneratedGuid o = (DataObjectWithGeneratedGuid) obj;
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(securityDomainId, o.securityDomainId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Both objects in an equal pair yield the same hash, since the hash is built from the same
        // two parts as equals: the superclass hash and securityDomainId.
        return new HashCodeBuilder(401485279, 1692517685)
                .appendSuper(super.hashCode())
                .append(securityDomainId).toHashCode();
    }

    @Override
    public String toString() {
        // Only securityDomainId is printed; the superclass toString is not appended.
        return new ToStringBuilder(this)
                .append("securityDomainId", securityDomainId)
                .toString();
    }

}
