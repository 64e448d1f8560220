/*
 * Maps one row of AM_PRINCIPAL to a Hibernate entity that holds per-principal authentication data:
 * plain columns such as shell, dates and flags, plus four encoded security blocks stored in
 * columns SB_1 to SB_4. Secret values (static and Windows passwords, user secrets, emergency
 * access passcode) have no fields of their own here. Their public transient accessors forward to
 * the matching block, and reads pass this principal's id string along. setId pushes the GUID into
 * every block, so it must run before reads against a block that checks the GUID, as the EAP block
 * does. Aliases and RADIUS attribute values join through PRINCIPAL_ID, and rowVersion drives
 * optimistic locking.
 */
package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.attributemgt.dal.PrincipalAttributeValue;
import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithAssignedGuidBase;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusProfilesHBM;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "AM_PRINCIPAL")
public class AMPrincipal extends DataObjectWithAssignedGuidBase implements DataObject, Versioned
{
    /**
     * Property path of the profile association's id, for filters that select principals by RADIUS
     * profile; it walks the getProfile mapping below.
     */
    public static final String  FILTER_ATTR_PROFILE_ID  = "profile.id";

    private String              defaultShell;

    private Date                staticPasscodeModifiedDate;

    private GUID                userHome;

    /**
     * Holds the current and next user secret and the secret version, persisted together as column
     * SB_4.
     */
    private AMPrincipalSecurityBlock userSecretSecurityBlock;

    /**
     * Holds the static password, persisted as column SB_1.
     */
    private AMPrincipalStaticPWDSecurityBlock staticPWDSecurityBlock;

    /**
     * Holds the Windows password, persisted as column SB_2.
     */
    private AMPrincipalSIDPWDSecurityBlock winPWDSecurityBlock;

    /**
     * Holds the emergency access passcode, persisted as column SB_3.
     */
    private AMPrincipalEAPSecurityBlock eapSecurityBlock;

    private Date                eapModifiedDate;

    private java.util.Date          windowsPasswordModifiedDate;

    private boolean             passwordChangeRequired;

    private Date                userSecretUpdated;

    private Date lastPolicyPasscodeCheckDate;

    private GUID                lastPolicyPasscodeCheckId;

    private int                 daDataVersion;

    private java.util.Date          eacExpiresOn;
    
    private boolean     downloadNewEaPasscode;

    /**
     * Stays null until set or loaded; unlike attributeValues, the constructor does not create an
     * empty collection for it.
     */
    private Set<AMPrincipalAlias> principalAliases = null;

    /**
     * Persisted as IS_DEFAULT_ID_SHELL_ALLOWED; a principal built in code starts with true.
     */
    private boolean                 isDefaultUserIdShellAllowed = true;

    private boolean                 isDefaultShellVisible = true;

    private boolean                 isStaticPasswordVisible = true;

    private boolean                 isPrincipalAliasVisible = true;

    /**
     * Persisted as IS_STATIC_PASSWORD_SET; setStaticPassword keeps it in step with the password,
     * since its own setter is private.
     */
    private boolean                 isStaticPasswordSet = false;
    
    private RadiusProfilesHBM       profile        = null;
    private Collection<PrincipalAttributeValue>   attributeValues = null;
    private long rowVersion = -1;
    private boolean isRadiusAttributeValuesVisible = true;

    /**
     * Counts constructions only while Token.instanceCountEnabled is true; it is shared by all
     * instances and nothing in this class decrements it.
     */
    public static int instanceCount = 0;

    /**
     * Computed once when the class loads, by passing a literal through the two masking helpers at
     * the end of the class; getDataObjectType returns it.
     */
    private static final String dataObjectType = fromMaskedChars(toMaskedChars(""));
    
    /**
     * Creates all four security blocks up front, so setId and the secret setters have a block to
     * forward to. Attribute values start as an empty Vector.
     */
    public AMPrincipal() {
        userSecretSecurityBlock = new AMPrincipalSecurityBlock();
        staticPWDSecurityBlock = new AMPrincipalStaticPWDSecurityBlock();
        winPWDSecurityBlock = new AMPrincipalSIDPWDSecurityBlock();
        eapSecurityBlock = new AMPrincipalEAPSecurityBlock();
        attributeValues = new Vector<PrincipalAttributeValue>();
        if (Token.instanceCountEnabled) {
            instanceCount++;
        }
    }

    /**
     * The natural key is the string form of the GUID, so audit details and the block GUID checks
     * use the same value.
     */
    @Override
    @Transient
    public String getNaturalKey()
    {
        return id.getId();
    }
    
    @Override
    @Transient
    public String getDataObjectType()
    {
        return dataObjectType;
    }

    @DbReader
    @Basic
    @Column(name = "DEFAULT_SHELL", length = 256)
    public String getDefaultShell()
    {
        return defaultShell;
    }

    public void setDefaultShell(String defaultShell)
    {
        this.defaultShell = defaultShell;
    }

    /**
     * The block receives this principal's id string along with the read, so it can check the id
     * against its own stored GUID.
     */
    @DbReader(isSecurityBlock = true)
    @Transient
    public String getStaticPassword()
    {
        return staticPWDSecurityBlock.getStaticPassword(id.getId());
    }

    /**
     * Besides storing the password in its block, records whether one is present: null clears
     * IS_STATIC_PASSWORD_SET, and any other value, even an empty string, sets it.
     */
    public void setStaticPassword(String staticPassword)
    {
        staticPWDSecurityBlock.setStaticPassword(staticPassword);
        setStaticPasswordSet(staticPassword != null);
    }

    @DbReader(isSecurityBlock = true)
    @Transient
    public String getWindowsPassword() {
        return winPWDSecurityBlock.getWindowsPassword(id.getId());
    }

    public void setWindowsPassword(String windowsPassword) {
        winPWDSecurityBlock.setWindowsPassword(windowsPassword);
    }

    /**
     * The private accessors let Hibernate read and write the whole block as column SB_1 through
     * the custom type named here; other callers use the password accessors instead.
     */
    @Basic
    @Column(name = "SB_1", nullable = false, length = 800)
    @Type(type = "com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalStaticPWDSecurityBlockType")
    private AMPrincipalStaticPWDSecurityBlock getStaticPWDSecurityBlock()
    {
        return staticPWDSecurityBlock;
    }

    private void setStaticPWDSecurityBlock(AMPrincipalStaticPWDSecurityBlock staticPWDSecurityBlock)
    {
        this.staticPWDSecurityBlock = staticPWDSecurityBlock;
    }

    
    /**
     * Column SB_2 holds the Windows password block, mapped the same way as SB_1.
     */
    @Basic
    @Column(name = "SB_2", nullable = false, length = 800)
    @Type(type = "com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalSIDPWDSecurityBlockType")
    private AMPrincipalSIDPWDSecurityBlock getWinPWDSecurityBlock()
    {
        return winPWDSecurityBlock;
    }

    private void setWinPWDSecurityBlock(AMPrincipalSIDPWDSecurityBlock winPWDSecurityBlock)
    {
        this.winPWDSecurityBlock = winPWDSecurityBlock;
    }
    
    
    /**
     * Column SB_3 holds the emergency access passcode block, with a length of 400 instead of the
     * 800 used by the other block columns.
     */
    @Basic
    @Column(name = "SB_3", nullable = false, length = 400)
    @Type(type = "com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalEAPSecurityBlockType")
    private AMPrincipalEAPSecurityBlock getEAPSecurityBlock()
    {
        return eapSecurityBlock;
    }

    private void setEAPSecurityBlock(AMPrincipalEAPSecurityBlock eapSecurityBlock)
    {
        this.eapSecurityBlock = eapSecurityBlock;
    }

    /**
     * Column SB_4 holds the user secret block; the secret accessors below go through this private
     * getter.
     */
    @Basic
    @Column(name = "SB_4", nullable = false, length = 800)
    @Type(type = "com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalSecurityBlockType")
    private AMPrincipalSecurityBlock getUserSecretSecurityBlock()
    {
        return userSecretSecurityBlock;
    }

    private void setUserSecretSecurityBlock(AMPrincipalSecurityBlock userSecretSecurityBlock)
    {
        this.userSecretSecurityBlock = userSecretSecurityBlock;
    }

    /**
     * Calls the base setter first, then copies the GUID string into each of the four blocks, so
     * later reads, which pass id.getId(), match what each block holds. The EAP block, for one,
     * throws IllegalStateException on a mismatch. A block swapped in later through a private block
     * setter does not get the GUID from here.
     */
    @Override
    public void setId(GUID id)
    {
        super.setId(id);
        staticPWDSecurityBlock.setPrincipalGUID(id.getId());
        winPWDSecurityBlock.setPrincipalGUID(id.getId());
        userSecretSecurityBlock.setPrincipalGUID(id.getId());
        eapSecurityBlock.setPrincipalGUID(id.getId());
    }

    public void setEapModifiedDate(Date eapModifiedDate)
    {
        this.eapModifiedDate = eapModifiedDate;
    }

    @DbReader
    @Basic
    @Column(name = "OFFLINE_EA_CHG_DATE")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public Date getEapModifiedDate()
    {
        return eapModifiedDate;
    }

    @DbReader
    @Basic
    @Column(name = "PW_MODIFIED_DATE")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public Date getStaticPasscodeModifiedDate()
    {
        return staticPasscodeModifiedDate;
    }

    public void setStaticPasscodeModifiedDate(Date staticPasscodeModifiedDate)
    {
        this.staticPasscodeModifiedDate = staticPasscodeModifiedDate;
    }

    @DbReader
    @Basic
    @Column(name = "USER_SECRET_UPDATED")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public Date getUserSecretUpdated()
    {
        return userSecretUpdated;
    }

    public void setUserSecretUpdated(Date userSecretUpdated)
    {
        this.userSecretUpdated = userSecretUpdated;
    }

    @DbReader
    @Basic
    @Column(name = "POLICY_EVAL_DATE")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public Date getLastPolicyPasscodeCheckDate()
    {
        return lastPolicyPasscodeCheckDate;
    }

    public void setLastPolicyPasscodeCheckDate(Date lastPolicyPasscodeCheckDate)
    {
        this.lastPolicyPasscodeCheckDate = lastPolicyPasscodeCheckDate;
    }

    @DbReader
    @Basic
    @Column(name = "POLICY_EVAL_GUID", length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getLastPolicyPasscodeCheckId()
    {
        return lastPolicyPasscodeCheckId;
    }

    public void setLastPolicyPasscodeCheckId(GUID lastPolicyPasscodeCheckId)
    {
        this.lastPolicyPasscodeCheckId = lastPolicyPasscodeCheckId;
    }

    /**
     * The next secret, current secret and version all live in the same SB_4 block, so changing any
     * of them rewrites that one column.
     */
    @DbReader(isSecurityBlock = true)
    @Transient
    public byte[] getNextUserSecret()
    {
        return getUserSecretSecurityBlock().getNextUserSecret(id.getId());
    }

    public void setNextUserSecret(byte[] nextUserSecret)
    {
        getUserSecretSecurityBlock().setNextUserSecret(nextUserSecret);
    }

    @DbReader(isSecurityBlock = true)
    @Transient
    public byte[] getUserSecret()
    {
        return getUserSecretSecurityBlock().getUserSecret(id.getId());
    }

    public void setUserSecret(byte[] userSecret)
    {
        getUserSecretSecurityBlock().setUserSecret(userSecret);
    }

    @DbReader(isSecurityBlock = true)
    @Transient
    public int getUserSecretVersion()
    {
        return getUserSecretSecurityBlock().getUserSecretVersion(id.getId());
    }

    public void setUserSecretVersion(int userSecretVersion)
    {
        getUserSecretSecurityBlock().setUserSecretVersion(userSecretVersion);
    }

    /**
     * The block throws IllegalStateException when its stored GUID differs from this principal's
     * id.
     */
    @DbReader(isSecurityBlock = true)
    @Transient
    public String getEmergencyAccessPasscode()
    {
        return eapSecurityBlock.getEmergencyAccessPasscode(id.getId());
    }

    public void setEmergencyAccessPasscode(String emergencyAccessPasscode)
    {
        eapSecurityBlock.setEmergencyAccessPasscode(emergencyAccessPasscode);
    }

    @DbReader
    @Basic
    @Column(name = "DA_DATA_VERSION", nullable = false)
    public int getDaDataVersion()
    {
        return daDataVersion;
    }

    public void setDaDataVersion(int daDataVersion)
    {
        this.daDataVersion = daDataVersion;
    }

    @DbReader
    @Basic
    @Column(name = "PASSWORD_UPDATED")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public java.util.Date getWindowsPasswordModifiedDate()
    {
        return windowsPasswordModifiedDate;
    }

    public void setWindowsPasswordModifiedDate(java.util.Date windowsPasswordModifiedDate)
    {
        this.windowsPasswordModifiedDate = windowsPasswordModifiedDate;
    }

    @Basic
    @Column(name = "PASSWORD_CHANGE_REQUIRED", length = 1)
    public boolean isPasswordChangeRequired()
    {
        return passwordChangeRequired;
    }

    public void setPasswordChangeRequired(boolean passwordChangeRequired)
    {
        this.passwordChangeRequired = passwordChangeRequired;
    }

    @DbReader
    @Basic
    @Column(name = "EAC_EXPIRES_ON")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public java.util.Date getEacExpiresOn()
    {
        return eacExpiresOn;
    }

    public void setEacExpiresOn(java.util.Date eacExpiresOn)
    {
        this.eacExpiresOn = eacExpiresOn;
    }

    public void setPrincipalAliases(Set<AMPrincipalAlias> principalAliases)
    {
        this.principalAliases = principalAliases;
    }

    /**
     * Aliases load eagerly with the principal and every operation cascades to them. An alias
     * removed from the set is deleted as an orphan. The PRINCIPAL_ID foreign key lives on the
     * alias rows.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "PRINCIPAL_ID")
    @Cascade({org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @LazyCollection(LazyCollectionOption.FALSE)
    public Set<AMPrincipalAlias> getPrincipalAliases()
    {
        return principalAliases;
    }

    @DbReader
    @Basic
    @Column(name = "DOWNLOAD_NEW_EA_PASSCODE", length = 1)
    public boolean isDownloadNewEaPasscode()
    {
        return downloadNewEaPasscode;
    }

    public void setDownloadNewEaPasscode(boolean downloadNewEaPasscode)
    {
        this.downloadNewEaPasscode = downloadNewEaPasscode;
    }

    public void setDefaultUserIdShellAllowed(boolean isDefaultUserIdShellAllowed)
    {
        this.isDefaultUserIdShellAllowed = isDefaultUserIdShellAllowed;
    }

    @DbReader
    @Basic
    @Column(name = "IS_DEFAULT_ID_SHELL_ALLOWED", length = 1)
    public boolean isDefaultUserIdShellAllowed()
    {
        return isDefaultUserIdShellAllowed;
    }

    @DbReader
    @Transient
    public boolean isDefaultShellVisible()
    {
        return isDefaultShellVisible;
    }

    public void setDefaultShellVisible(boolean isDefaultShellVisible)
    {
        this.isDefaultShellVisible = isDefaultShellVisible;
    }

    @Transient
    public boolean isStaticPasswordVisible()
    {
        return isStaticPasswordVisible;
    }

    public void setStaticPasswordVisible(boolean isStaticPasswordVisible)
    {
        this.isStaticPasswordVisible = isStaticPasswordVisible;
    }

    @Transient
    public boolean isPrincipalAliasVisible()
    {
        return isPrincipalAliasVisible;
    }

    public void setPrincipalAliasVisible(boolean isPrincipalAliasVisible)
    {
        this.isPrincipalAliasVisible = isPrincipalAliasVisible;
    }

    @Basic
    @Column(name = "USER_HOME", length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getUserHome()
    {
        return userHome;
    }

    public void setUserHome(GUID userHome)
    {
        this.userHome = userHome;
    }

    /**
     * From code, only setStaticPassword changes this flag, because its setter is private;
     * Hibernate also sets it when loading the row.
     */
    @Basic
    @Column(name = "IS_STATIC_PASSWORD_SET", length = 1)
    public boolean isStaticPasswordSet()
    {
        return isStaticPasswordSet;
    }

    private void setStaticPasswordSet(boolean isStaticPasswordSet)
    {
        this.isStaticPasswordSet = isStaticPasswordSet;
    }

    /**
     * Audit details carry the AMPRINCIPAL type, the GUID string as natural key, the GUID itself,
     * and null as the last argument.
     */
    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails()
    {
        return new SimpleDomainObjectDetails(AMDomainObjectType.AMPRINCIPAL, getNaturalKey(), getId(), null);
    }

    /**
     * Optional many-to-one link through RADIUS_PROFILE_ID; null means no profile.
     */
    @ManyToOne
    @JoinColumn(name="RADIUS_PROFILE_ID", nullable=true)
    public RadiusProfilesHBM getProfile()
    {
        return profile;
    }

    public void setProfile(RadiusProfilesHBM profile)
    {
        this.profile = profile;
    }

    /**
     * Attribute values are fetched lazily and every operation cascades to them, but, unlike the
     * alias set, orphans are not deleted.
     */
    @OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
    @JoinColumn(name="PRINCIPAL_ID")
    public Collection<PrincipalAttributeValue> getRadiusAttributeValues()
    {
        return attributeValues;
    }

    public void setRadiusAttributeValues(Collection<PrincipalAttributeValue> attributes)
    {
        this.attributeValues = attributes;
    }
    
    public void setRadiusAttributeValuesVisible(boolean isRadiusAttributeValuesVisible)
    {
        this.isRadiusAttributeValuesVisible = isRadiusAttributeValuesVisible;
    }
    
    @Transient
    public boolean isRadiusAttributeValuesVisible()
    {
        return isRadiusAttributeValuesVisible;
    }
    
    @Override
    @Version
    public long getRowVersion()
    {
        return rowVersion;
    }

    @Override
    public void setRowVersion(long rowVersion)
    {
        this.rowVersion = rowVersion;
    }
    
    /**
     * Strings of two or more characters come back as their plain character array; a
     * single-character string has its first character XORed with 65.
     */
    private static char[] toMaskedChars(String str)
    {
        char[] ret = str.toCharArray();
        if (ret.length < 2)
        {
            ret[0] = ((char)(ret[0] ^ 65));
        }
        return ret;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, cycling through 10,
     * 76, 107, 48 and 65. For example, position 7 gives 7 % 5 = 2 and uses 107. The input array is
     * overwritten, and the result is interned, so equal results share one String instance.
     */
    private static String fromMaskedChars(char[] theChars)
    {
        for (int i = 0; i < theChars.length; i++)
        {
            char c = theChars[i];
            int xor = 0;
            switch (i % 5)
            {
            case 0:
                xor = 10;
                break;
            case 1:
                xor = 76;
                break;
            case 2:
                xor = 107;
                break;
            case 3:
                xor = 48;
                break;
            default:
                xor = 65;
            }
            theChars[i] = ((char)(c ^ xor));
        }
        return new String(theChars).intern();
    }    
    
}
