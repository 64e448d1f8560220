/*
 * JPA entity mapped to table AM_REALM_SETTINGS, holding one named setting value per row tied to a
 * realm GUID. Hibernate reads and writes it through the annotated getters. It converts the realm
 * id with a custom GUID type and uses rowVersion for optimistic locking. Identity for equals and
 * hashCode rests only on the inherited id, not on the realm or the setting name.
 */
package com.rsa.authmgr.internal.admin.realmmgt.dal;

import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.SecurityDomainlessDataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.common.GUID;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "AM_REALM_SETTINGS")
public class RealmSettings extends SecurityDomainlessDataObjectWithGeneratedGuid
    implements Versioned, DataObject, Serializable
{
    private static final long serialVersionUID = -4891902953916504893L;

    public static final String FILTER_REALM_ID = "realmId"; //$NON-NLS-1$

    private long rowVersion=-1L;


    private GUID realmId;

    private String realmSettingName;
    private String realmSettingValue;


    @Basic
    @Column(name = "REALM_ID", length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getRealmId() {
        return realmId;
    }

    public void setRealmId(GUID realmId) {
        this.realmId = realmId;
    }

    @Basic
    @Column(name = "REALM_SETTING_NAME", nullable = false, length = 100)
    public String getRealmSettingName() {
        return realmSettingName;
    }

    public void setRealmSettingName(String realmSettingName) {
        this.realmSettingName = realmSettingName;
    }

    @Basic
    @Column(name = "REALM_SETTING_VALUE", length = 100)
    public String getRealmSettingValue() {
        return realmSettingValue;
    }

    public void setRealmSettingValue(String realmSettingValue) {
        this.realmSettingValue = realmSettingValue;
    }

    @Override
    @Transient
    public String getDataObjectType()
    {
        return "AM_REALM_SETTINGS";
    }

    @Override
    @Transient
    public String getNaturalKey()
    {
        // Requires realmId to be set; the natural key is the realm's GUID id, so every setting of
        // one realm yields the same key.
        return realmId.getId();
    }

    @Override
    @DbReader
    @Version
    @Column(length = 7)
    public long getRowVersion()
    {
        return this.rowVersion;
    }

    @Override
    public void setRowVersion(long version)
    {
        this.rowVersion = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RealmSettings)) return false;

        final RealmSettings realmSettings = (RealmSettings) o;

        // Only the inherited id decides equality; realm, name and value are ignored, which matches
        // the single field hashed below.
        if ( !id.equals(realmSettings.id)) return false;

        return true;
    }



    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(427,37);

        // Hashes the same single field that equals compares, so equal objects always get equal
        // hash codes.
        return builder.append(this.id).toHashCode();

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(100);
         // Appends name, realm id and value with no separator between them, so the three parts run
         // together in the output.
         return builder.append(this.realmSettingName).append(this.realmId).append(this.realmSettingValue).toString();
    }
}
