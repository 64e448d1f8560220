/*
 * Maps a named RADIUS policy to a row of AM_RADIUS_POLICIES. Each policy owns a set of
 * RadiusSettingsHBM children that are loaded with it and saved or removed through it. A row
 * version column drives optimistic locking. The class supplies a natural key, a type name,
 * equality and audit details to the shared data object framework.
 */
package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.radius.common.RadiusDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@Table(name = "AM_RADIUS_POLICIES")
public class RadiusPolicyHBM extends DataObjectWithGeneratedGuid implements Versioned, Serializable {

    private static final long serialVersionUID = 5072771957973984683L;

    private long rowVersion = -1;
    
    /* Name of the policy */
    private String name;
    
    /* Description of the policy */
    private String description;
    
    /* Radius Policy Settings */
    private Set<RadiusSettingsHBM> policySettings;
    

    @Transient
    @Override
    public String getDataObjectType() {
        return "AM_RADIUS_POLICIES";
    }

    @Transient
    @Override
    public String getNaturalKey() {
        // The natural key is the generated GUID as text, so it is unique per policy rather than
        // derived from the name.
        return getId().toString();
    }

    @Basic
    @Column(name = "POLICY_NAME", length = 50)
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Basic
    @Column(name = "DESCRIPTION", length = 255)
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof RadiusPolicyHBM))
            return false;

        RadiusPolicyHBM other = (RadiusPolicyHBM) o;

        // Two policies are equal only when the superclass check passes and both name and id match;
        // hashCode combines the same fields with the superclass hash.
        return new EqualsBuilder().appendSuper(super.equals(o)).append(this.name, other.name)
                .append(this.id, other.id).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(401485279, 1692517685).appendSuper(super.hashCode()).append(this.name)
                .append(this.id).toHashCode();
    }

    @DbReader
    @Column(length = 7)
    @Override
    @Version
    public long getRowVersion() {
        return this.rowVersion;
    }

    @Override
    public void setRowVersion(long version) {
        this.rowVersion = version;
    }
  
    /**
     * The children's policy property owns the foreign key. Cascade ALL carries saves, updates and
     * deletes to the settings, and DELETE_ORPHAN deletes any setting removed from the set.
     * LazyCollectionOption.FALSE loads the set together with the policy.
     */
    @OneToMany(mappedBy = "policy", cascade = { CascadeType.ALL })
    @Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @LazyCollection(value = LazyCollectionOption.FALSE)
    public Set<RadiusSettingsHBM> getPolicySettings() {
        return this.policySettings;
    }
    
    public void setPolicySettings(Set<RadiusSettingsHBM> policySettings) {
        this.policySettings = policySettings;
    }
    
    @Override
    public void setId(GUID p_id) {
        this.id = p_id;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("name", this.name).append("guid", this.id).append("plicySettings", this.policySettings).toString();
    }
    
    @Transient
    @Override
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        // Builds audit details tagged as a RADIUS policy, using the policy name as the display
        // label along with its id and security domain.
        return new SimpleDomainObjectDetails(RadiusDomainObjectType.RADIUS_POLICY, this.getName(),
                this.getId(), this.getSecurityDomainId());
    }

}
