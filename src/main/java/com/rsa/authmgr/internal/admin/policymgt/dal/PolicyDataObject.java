package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.auditsys.AdminActionKey;

import javax.persistence.AttributeOverride;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.lang.StringUtils;

/**
 * Generic Policy.
 */
@MappedSuperclass
//Overriding Owner ID to Realm Guid ID
@AttributeOverride(name="securityDomainId",
                   column=@Column(name="OWNER_ID", length=32, updatable=false))
public abstract class PolicyDataObject extends DataObjectWithGeneratedGuid implements Versioned {
    private static final int MAX_NAME_LEN = 128;

    private String name;
    private long rowVersion = -1;
    private boolean realmDefault = false; // Specifies whether this policy will become a Realm's default.
    private boolean systemDefault = false; // Specifies whether this policy will become a System's default.

    public static final String NAME = "name";
    public static final String REALM_GUID = "securityDomainId";
    public static final String SYSTEM_DEFAULT = "systemDefault";

    @Transient
    @Override
    public String getNaturalKey() {
        return getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Basic
    @Column(length = MAX_NAME_LEN, nullable = false)
    public String getName() {
        return name;
    }

    public void setRealmDefault(boolean realmDefault) {
        this.realmDefault = realmDefault;
    }

    @Transient
    public GUID getRealmGuid() {
        return this.getSecurityDomainId();
    }

    @Basic
    @Column(name = "IS_REALM_DEFAULT")
    public boolean isRealmDefault() {
        return realmDefault;
    }

    public void setSystemDefault(boolean systemDefault) {
        this.systemDefault = systemDefault;
    }

    @Basic
    @Column(name = "IS_SYSTEM_DEFAULT", nullable = false, updatable = false)
    public boolean isSystemDefault() {
        return systemDefault;
    }

    @Version
    @Column(length = 7)
    @Override
    public long getRowVersion() {
        return rowVersion;
    }

    @Override
    public void setRowVersion(long newVersion) {
        this.rowVersion = newVersion;
    }

     /**
     * This method returns a populated shallow copy of this policy.<br>
     * Note that only property ID is set on associations.<br>
     * Warning: if you add non-trivial field, remember to update this method accordingly.
     *
     * @return shallow copy (not attached) of this data object.
     */
    public abstract PolicyDataObject shallowCopy();

    @Transient
    public abstract AdminActionKey getAssociationKey();

    @Transient
    public abstract AdminActionKey getDisassociationKey();

    public static boolean skipValidation = false;

    @Override
    protected void validateValue() throws InvalidArgumentException {
        super.validateValue();
        boolean isNameEmpty = StringUtils.isEmpty(name);

        if (!skipValidation) {
            if (isNameEmpty) {
                return;
            }

            if (name.length() > MAX_NAME_LEN) {
                throwException(NAME, MAX_NAME_LEN);
            }
        }
    }
}
