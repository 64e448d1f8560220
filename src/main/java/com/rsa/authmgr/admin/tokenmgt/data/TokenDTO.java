package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.authmgr.admin.attributemgt.data.AMTokenAttributeValueDTO;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeGUIHelperDTO;
import com.rsa.authmgr.admin.ctkip.data.CTKIPConnectionInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * Token Data Transfer Object used for maintaining token entries.
 */
public final class TokenDTO implements Serializable {
    /**	Serial version identifier. */
    private static final long serialVersionUID = -7476428011546163638L;


    /** Standard card token type. */
    public static final int  STDCARD    = 0;

    /** Pinpad token type. */
    public static final int  PINPAD     = 1;

    /** Keyfob token type. */
    public static final int  KEYFOB     = 2;

    /** Watch token type. */
    public static final int  WATCH      = 3;

    /** Software ID token type. */
    public static final int  SOFTID     = 4;

    /** Remote ID token type. */
    public static final int REMOTEID = 12;

    /** Smart ID token type. */
    public static final int  SMARTID    = 5;

    /** Modem token type. */
    public static final int  MODEM      = 6;

    /** Flex token type. */
    public static final int  FLEXTOKEN      = 10;

    /** Cryptocard token type. */
    public static final int  CRYPTO     = 7;

    /** Proteus token type. */
    public static final int  PROTEUS    = 8;

    /** USB C.O.S.M.O. token type. */
    public static final int  USBCOSMO   = 9; 


    /** Use password for validating the user. */
    public static final int  USE_PASSCODE       = 0;

    /** Use the code from the token for validating the user. */
    public static final int  USE_TOKENCODE      = 1;

    /** Use PIN as the password for validating the user. */
    public static final int  USE_PIN            = 3;


    /** Use Pseudo Random Numbers */
    public static final int  ALGORITH_PRNG      = 0;

    /** Use Advanced Encryption Standard */
    public static final int  ALGORITH_AES       = 1;

    /**
     * Event-based algorithm. It continues the numbering after ALGORITH_PRNG (0) and ALGORITH_AES
     * (1).
     */
    public static final int  ALGORITH_EVENT	= 2;

    /**
     * The minus sign applies to the long literal, so this value is sign-extended to
     * 0xFFFFFFFF80000000L and is negative. It does not share a family bit with the HW, SW or USB
     * groups below.
     */
    public static final long TKN_FF_MANUFACTURING = -0x80000000L;


    /**
     * Hardware form factor family. Each member below keeps this 0x10000000 bit and adds one
     * distinct low bit (1, 2, 4, 8). Masking a member with this constant therefore gives a nonzero
     * result, and masking with 0x0FFFFFFF leaves only the member bit.
     */
    public static final long TKN_FF_HW =             0x10000000L;
    /**
     * 0x10000000 | 0x1.
     */
    public static final long TKN_FF_HW_FOB =         0x10000001L;
    /**
     * 0x10000000 | 0x2. Low bits repeat across families, e.g. TKN_FF_SW_SMARTCARD is 0x20000002. A
     * test on the low bit alone must therefore be paired with a test on the family bit.
     */
    public static final long TKN_FF_HW_STD_CARD =    0x10000002L;
    /**
     * 0x10000000 | 0x4. Masking with 0x0FFFFFFF leaves 0x4, which is the same remainder as
     * TKN_FF_SW_PDA gives.
     */
    public static final long TKN_FF_HW_PINPAD_CARD = 0x10000004L;
    /**
     * 0x10000000 | 0x8. A new hardware member would take the next free low bit, 0x10, so that
     * members stay distinct.
     */
    public static final long TKN_FF_HW_PROTEUS     = 0x10000008L;

    /**
     * Software form factor family. Its members add the low bits 0x1 through 0x20 to 0x20000000, in
     * the same way as the hardware group.
     */
    public static final long TKN_FF_SW =             0x20000000L;
    /**
     * 0x20000000 | 0x1. TKN_FF_HW_FOB and TKN_FF_USB_COSMO also use low bit 0x1, so only the full
     * value or the family bit tells the three apart.
     */
    public static final long TKN_FF_SW_PC =          0x20000001L;
    /**
     * 0x20000000 | 0x2.
     */
    public static final long TKN_FF_SW_SMARTCARD =   0x20000002L;
    /**
     * 0x20000000 | 0x4.
     */
    public static final long TKN_FF_SW_PDA =         0x20000004L;
    /**
     * 0x20000000 | 0x8, the same low bit as TKN_FF_HW_PROTEUS.
     */
    public static final long TKN_FF_SW_CELLPHONE =   0x20000008L;
    /**
     * 0x20000000 | 0x10. The hardware group has no member with this low bit.
     */
    public static final long TKN_FF_SW_JAVACARD =    0x20000010L;
    /**
     * 0x20000000 | 0x20, the sixth software bit.
     */
    public static final long TKN_FF_SW_PAGER =       0x20000020L;


    /**
     * USB form factor family. Its one member adds bit 0x1, giving 0x40000001.
     */
    public static final long TKN_FF_USB =            0x40000000L;
    /**
     * 0x40000001 & TKN_FF_HW and 0x40000001 & TKN_FF_SW are both 0, so a family mask test puts
     * this value only in the USB group.
     */
    public static final long TKN_FF_USB_COSMO =      0x40000001L;


    /** This token does not have a replacement token associated with it. */
    public static final int NO_REPLACEMENT_TKN    = 0;

    /** This token has a replacement token associated with it. */
    public static final int HAS_REPLACEMENT_TKN   = 1;

    /** This token is a replacement token. */
    public static final int IS_REPLACEMENT_TKN    = 2;

    /** This token has already been replaced. */
    public static final int HAS_BEEN_REPLACED     = 3;


    /** This token does not have an extension token associated with it. */
    public static final int NO_EXTENSIOM_TKN = 0;

    /** This token has an extension token associated with it. */
    public static final int HAS_BEEN_EXTENDED = 1;


    /** Disable emergency access if an user authenticates */
    public static final int DISABLE_EA_ON_AUTH = 1;
    /** Disable emergency access if an expired user authenticates */
    public static final int DISABLE_EA_ON_EXPIRE = 2;
    /** Never disables emergency access. */
    public static final int DISABLE_EA_NEVER = 3;

    /** Disable token for PIN first use if an user authenticates */
    public static final int DISABLE_TFT_ON_AUTH = 1;
    /**
     * Disable token for PIN first use if an expired user authenticates. This mirrors
     * DISABLE_EA_ON_EXPIRE.
     */
    public static final int DISABLE_TFT_ON_EXPIRE = 2;
    /**
     * Never disables token for PIN first use. This mirrors DISABLE_EA_NEVER.
     */
    public static final int DISABLE_TFT_NEVER = 3;


    /** Only require SoftToken password when authenticating. */
    public static final int ST_PROTECTED_BY_PASSWORD = 0;
    /** Only require SoftToken User ID when authenticating. */
    public static final int ST_PROTECTED_BY_USERID = 1;
    /** Require both SoftToken password and SoftToken User ID when authenticating. */
    public static final int ST_PROTECTED_BY_BOTH = 2;

    /** Sync Operation Parameters **/
    public static final int SYNC_OFFSET_TYPE_UNSET = 0;
    /**
     * Absolute sync offset. The value 0 (UNSET) is the one an int field holds before it is
     * assigned.
     */
    public static final int SYNC_OFFSET_TYPE_ABSOLUTE = 1;
    /**
     * Relative sync offset.
     */
    public static final int SYNC_OFFSET_TYPE_RELATIVE = 2;

    /**
     * Sync filter values. The value 0 (UNSET) is the int default, so a filter that was never
     * assigned reads as unset.
     */
    public static final int SYNC_FILTER_TYPE_UNSET = 0;
    /**
     * Selects every token regardless of assignment.
     */
    public static final int SYNC_FILTER_TYPE_ALL_TOKENS = 1;
    /**
     * Selects only tokens assigned to a principal.
     */
    public static final int SYNC_FILTER_TYPE_ASSIGNED_TOKENS = 2;
    /**
     * Selects only tokens with no principal.
     */
    public static final int SYNC_FILTER_TYPE_UNASSIGNED_TOKENS = 3;

    /**
     * This key string equals the name of the ctkipCapable field. Renaming that field would break
     * any match made by this name.
     */
    public static final String  CTKIP_CAPABLE = "ctkipCapable";

    /** Date this entry was last updated. */
    private Date lastUpdatedOn;

    /** Identifier of the administrator that made the last update to this entry. */
    private String lastUpdatedBy;

    /** Row version of this entry. */
    private long rowVersion = -1;

    /** Unique identifer of this entry. */
    private String id;

    /** Identifer of the principal this token is assigned to, or null if unassigned. */
    private String principalId;

    /** Type of this token, one of #STDCARD, #PINPAD, #KEYFOB, #WATCH, #SOFTID, #REMOTEID,
            or #MODEM. */
    private int tokenType;
    
    /** Identifier of the soft token device type being used.*/
    @Deprecated
    private String softTokenDeviceTypeId;
    

    /**
     * Identifier of the soft token profile being used. It is the non-deprecated counterpart of
     * softTokenDeviceTypeId.
     */
    private String softTokenProfileId;

    /** Token Attribute Set ID */
    private String tokenSubtype;
    
    /** User PIN */
    private String pin;
    /** Token Serial Number. */
    private String serialNumber;

    /** Token Code Length. */
    private int tokenCodeLength;

    /** Token Code Interval. */
    private int tokenCodeInterval;

    /** Has a PIN already been associated with this token? */
    private boolean pinAdded;

    /** Allowed PIN Entry Format (Eg. alphnumeric, numeric etc)*/
    private String pinEntryFormat;

    /** How should the server verify this token, Password, Token Code,
        or Token Code and Password? */
    private int mode;

    /** Is the token enabled (as opposed to disabled)? */
    private boolean tokenEnabled;

    //CT-KIP
    private boolean ctkipCapable;

    /**
     * Date the CT-KIP key was last downloaded for this token.
     */
    private Date dateLastDownloadedCtkipKey;

    /**
     * Identifier of the administrator who last downloaded the CT-KIP key.
     */
    private String ctkipKeyLastDownloadedBy;

    /** Defines whether or not a hex display should be used (default is no). */
    private boolean hexDisplayed;

    /** Date of the last login using this token. */
    private Date dateLastLogin;

    /** If the token was set to be manually shut down, date of the shut down. */
    private Date dateTokenShutdown;

    /** Date this token becomes operational. */
    private Date dateTokenStart;

    /** Indicates whether the next token code should be used. */
    private boolean nextTokenCodeMode;

    /** Has the user connected using this token asked for a new PIN? */
    private boolean newPinMode;

    /** Number of consecutive times a bad token code has been used during
        authentication. */
    private int badTokenCodeCount;

    /** Date this token's PIN was last modified. */
    private Date datePinModified;

    /** Date this token was last enabled or disabled. */
    private Date dateEnableFlagModified;

    /** Date the various counts for this token were modified. */
    private Date dateCountsModified;

    /** For tokens that have been replaced, serial number of the replacement token. */
    private String replaceTknSN;

    /** Represents the state of this token on the replacement chain. */
    private int replacementMode;

    /** For tokens that have been extended, serial number of the extension token. */
    private String extensionTknSN;

    /** Represents the state of this token on the extension chain. */
    private int extensionMode;

    /** Is the SoftID copy protected? */
    private boolean softIdCopyProtected;

    /** Has the SoftID been deployed? */
    private boolean softIdDeployed;

    /** Number of unique TokenCodes from this Soft ID. */
    private int softIdCount;

    /** Does this token have the KeyPad feature (Protiva and KeyFob)? */
    private boolean keyPad;

    /** Using local fixed PIN (Protiva and KeyFob)? */
    private boolean localPin;

    /** USB COSMO token form factor. */
    private long formFactor;

    /**	Token version, determines feature set. */
    private int tokenVersion;

    /** Token PIN type. */
    private int pinType;

    /** Date this token was assigned to the respective principal. */
    private Date dateTokenAssigned;

    /** Is this the first login of this token. */
    private boolean firstLogin;

    /** Optional notes about the entity. */
    private String notes;

    /** ID of the security domain for this token. */
    private String securityDomainId;

    /** Tells if PIN has been set (set from the PIN attribute). */
    private boolean pinIsSet;

    /** The DisplayedName of the user to which this token is assigned */
    private String assignedUserName;

    /** The unique ID of the user to which this token is assigned */
    private String assignedUserId;

    /** Algorithm used to generate Soft ID / Smart ID suituable for POPIN. */
    private int algorithm;

    /** Admin ID of the admin who assigns token to principal. */
    private String assignedById;

    /** Date this token was imported. */
    private Date dateLastImported;

    /** ID of the administrator who last imported this token. */
    private String lastImportedBy;

    /** Date this token was exported. */
    private Date dateLastExported;

    /** ID of the administrator who last exported this token. */
    private String lastExportedBy;

    /** Type of Software Token Protection ( either by Password(0) or by User ID(1) or by both(2)). */
    private int softidProtectMethod;

    /**
     * Identifier of the device type this token maps (eg. pc, cellphone, etc.
     * when the token is a soft token.
     */
    private String softIdDeviceType;

    /** Soft ID Password in case if it is password protected. */
    private String softidPassword = null;


    /** Pairs of token attribute key/values. */
    private TokenAttributeDTO[] tokenAttributeDTOs;

    /** CT-KIP connection info,*/
    private CTKIPConnectionInfo ctkipConnectionInfo = null;

    /** CT-KIP Activation Code */
    private CTKIPActivationCodeDTO ctkipActivationCodeDTO = null;

    /** CT-KIP service URLs shown with the activation code. */
    private CTKIPActivationCodeGUIHelperDTO ctkipActivationCodeGUIHelperDTO = null;

    /** Number of event token times the key has been used. */
    private int eventTokenRemainingCounter = 0;

    /** Pairs token extennde attribute key/value. */
    private AMTokenAttributeValueDTO[] tokenExtAttrValueDTOs;

    /** Pairs token Device Type extended attribute key/values. */
    @Deprecated
    private AMTokenAttributeValueDTO[] softTokenDeviceTypeAttrValueDTOs;

    /** Pairs token Profile extended attribute key/values. */
    private AMTokenAttributeValueDTO[] softTokenProfileAttrValueDTOs;

    /** If the tokens indicates that the token is marked as 'lost'. */
    private boolean tokenLost;

    /** Date this is terminated as 'lost'*/
    private Date terminateDate;

    /**
     * Returns ID of the admin who assigned this token to the principal.
     *
     * @return ID of the admin who assigned this token.
     */
    public String getAssignedById()
    {
        // Null until setAssignedById is called. Nothing in this class ties it to principalId or
        // assignedUserId.
        return assignedById;
    }

    /**
     * Sets ID of the admin who assigned this token to the principal.
     *
     * @param id ID of the admin who assigned this token.
     */
    public void setAssignedById(String id)
    {
        // Stored as given. A null id is accepted and clears the value.
        assignedById = id;
    }

    /**
     * Returns date of the last exporting of this token.
     *
     * @return Date of the last exporting of this token.
     */
    public Date getDateLastExported()
    {
        // Returns the stored copy itself, so a caller that changes the returned Date also changes
        // this entry.
        return dateLastExported;
    }

    /**
     * Sets date of the last exporting of this token.
     *
     * @param date of the last exporting of this token was exported.
     */
    public void setDateLastExported(Date date)
    {
        if (date != null)
        {
            // The Date is copied, so later changes made by the caller to its own Date object do
            // not alter this entry.
            dateLastExported = new Date(date.getTime());
        }
        else
        {
            // Null clears the stored date instead of throwing on getTime().
            dateLastExported = null;
        }
    }

    /**
     * Returns date of the last download of ctkip key.
     *
     * @return Date of the last download of ctkip key.
     */
    public Date getDateLastDownloadedCtkipKey()
    {
        return dateLastDownloadedCtkipKey;
    }

    /**
     * Sets date of the last download of ctkip key.
     *
     * @param date of the last download of ctkip key.
     */
    public void setDateLastDownloadedCtkipKey(Date date)
    {
        if (date != null)
        {
            // The Date is copied so that the caller's object is not shared. Null is handled
            // separately to avoid calling getTime() on it.
            dateLastDownloadedCtkipKey = new Date(date.getTime());
        }
        else
        {
            // Null clears any earlier download date.
            dateLastDownloadedCtkipKey = null;
        }
    }    

    /**
     * Returns id of who last imported this token.
     *
     * @return ID of who last imported this token.
     */
    public String getLastImportedBy()
    {
        return lastImportedBy;
    }

    /**
     * Saves id of who last imported this token.
     *
     * @param id of who last imported this token.
     */
    public void setLastImportedBy(String id)
    {
        // Stored as given. Null clears the value.
        lastImportedBy = id;
    }

    /**
     * Returns type of the device softToken is imported to.
     *
     * @return Type of the device softToken is imported to.
     */
    public String getSoftIdDeviceType()
    {
        // Held separately from softTokenDeviceTypeId and softTokenProfileId. Setting one of these
        // three fields never changes the others.
        return softIdDeviceType;
    }

    /**
     * Sets type of the device softToken is imported to.
     *
     * @param softIdDeviceType Type of the device softToken is imported to.
     */
    public void setSoftIdDeviceType(String softIdDeviceType)
    {
        this.softIdDeviceType = softIdDeviceType;
    }

    /**
     * Returns type of softToken protection method.
     *
     * @return Type of softToken protection method.
     */
    public int getSoftidProtectMethod()
    {
        // Reads 0, which is ST_PROTECTED_BY_PASSWORD, until it is set, because 0 is the int
        // default.
        return softidProtectMethod;
    }

    /**
     * Sets type of softToken protection method.
     *
     * @param m Type of softToken protection method.
     */
    public void setSoftidProtectMethod(int m)
    {
        // Expected values are ST_PROTECTED_BY_PASSWORD (0), ST_PROTECTED_BY_USERID (1) or
        // ST_PROTECTED_BY_BOTH (2). Nothing here enforces that.
        softidProtectMethod = m;
    }

    /**
     * Returns algorithm of this Soft ID.
     *
     * @return Algorithm of this Soft ID.
     */
    public int getAlgorithm()
    {
        // Reads 0, which is ALGORITH_PRNG, until it is set, because 0 is the int default.
        return algorithm;
    }

    /**
     * Sets algorithm of this Soft ID.
     *
     * @param algorithm Algorithm of this Soft ID.
     */
    public void setAlgorithm(int algorithm)
    {
        // Expected values are the ALGORITH_* constants (0, 1 or 2). Nothing here enforces that.
        this.algorithm = algorithm;
    }

    /**
     * Returns unique ID to which this token is assigned
     *
     * @return ID to which this token is assigned.
     */
    public String getAssignedUserId()
    {
        // Held separately from principalId. Setting either field leaves the other unchanged.
        return assignedUserId;
    }

    /**
     * Sets unique ID to which this token is assigned
     *
     * @param assignedUserId The unique ID of the user to which this token is assigned.
     */
    public void setAssignedUserId( String assignedUserId )
    {
        this.assignedUserId = assignedUserId;
    }

    /**
     * Returns DisplayedName to which this token is assigned
     *
     * @return DisplayedName to which this token is assigned.
     */
    public String getAssignedUserName()
    {
        // Display name only. This class does not keep it in step with assignedUserId.
        return assignedUserName;
    }

    /**
     * Sets the DisplayedName to which this token is assigned
     *
     * @param assignedUserName The DisplayedName of the user to which this token is assigned.
     */
    public void setAssignedUserName( String assignedUserName )
    {
        this.assignedUserName = assignedUserName;
    }

    /**
     * Returns the serial number of the replacement token
     *
     * @return the serial number of the replacement token
     */
    public String getReplaceTknSN()
    {
        // Held apart from replacementMode. Setting a serial number here does not change the mode,
        // and setting the mode does not change the serial number.
        return replaceTknSN;
    }

    /**
     * Sets serial number of the replacement token
     *
     * @param replaceTknSN The serial number of the replacement token
     */
    public void setReplaceTknSN(String replaceTknSN)
    {
        this.replaceTknSN = replaceTknSN;
    }

    /**
     * Returns identifier of the admin that did the last update.
     *
     * @return Identifier of the admin account that did the last update.
     */
    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }

    /**
     * Sets indentifier of the admin that did the last upate.
     *
     * @param lastUpdatedBy Indentifier of the admin that did the last upate.
     */
    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    /**
     * Returns date when last this object was last updated.
     *
     * @return Date when this object was last updated.
     */
    public Date getLastUpdatedOn()
    {
        // Returns the stored copy itself, not a new Date.
        return lastUpdatedOn;
    }

    /**
     * Sets date when last this object was last updated.
     *
     * @param date Date when this object was last updated.
     */
    public void setLastUpdatedOn(Date date)
    {
        // Same rule as the other copying setters: null is kept as null, and any other value is
        // replaced by a new Date with the same millisecond time.
        lastUpdatedOn = (date == null) ? null : new Date(date.getTime());
    }

    /**
     * Gets the row version.
     *
     * @return The row version.
     */
    public long getRowVersion()
    {
        return rowVersion;
    }

    /**
     * Sets the row version.
     *
     * @param rowVersion The row version.
     */
    public void setRowVersion(long rowVersion)
    {
        // The field starts at -1 until this is called, which sets it apart from any non-negative
        // version value.
        this.rowVersion = rowVersion;
    }

    /**
     * Returns generated identifier of this token.
     *
     * @return The generated identifier of this token.
     */
    public String getId()
    {
        // Null until setId is called.
        return id;
    }

    /**
     * Sets the generated identifier of this token.
     *
     * @param id The generated identifier of this token.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Returns the identifer of the principal this token is assigned to, or null if
     * unassigned.
     *
     * @return The identifer of the principal this token is assigned to, or null if
     * unassigned.
     */
    public String getPrincipalId()
    {
        return principalId;
    }

    /**
     * Sets the identifer of the principal this token is assigned to, or null if
     * unassigned.
     *
     * @param principalId Identifer of the principal this token is assigned to,
     * or null if unassigned.
     */
    public void setPrincipalId(String principalId)
    {
        // Null marks the token as unassigned.
        this.principalId = principalId;
    }

    /**
     * Returns Identifer of the soft token profile being used.
     *
     * @return Identifer of the soft token profile being used.
     */
    public String getSoftTokenProfileId()
    {
        // The non-deprecated profile id. This class never fills it from softTokenDeviceTypeId.
        return softTokenProfileId;
    }

    /**
     * Sets Identifer of the soft token profile being used.
     *
     * @param softTokenProfileId Identifer of the soft token profile being used.
     */
    public void setSoftTokenProfileId(String softTokenProfileId)
    {
        this.softTokenProfileId = softTokenProfileId;
    }

    /**
     * Returns identifier of the device type this token maps (eg. pc, cellphone, etc.
     * when the token is a soft token.
     *
     * @return Identifier of the device type this token maps (eg. pc, cellphone, etc.
     * when the token is a soft token.
     */
    public String getSoftTokenDeviceTypeId()
    {
        // This field is deprecated. It is stored and returned independently of softTokenProfileId.
        return softTokenDeviceTypeId;
    }

    /**
     * Sets the identifier of the device type this token maps (eg. pc, cellphone, etc.
     * when the token is a soft token.
     *
     * @param softTokenDeviceTypeId Identifier of the device type this token maps (eg. pc, cellphone, etc.
     * when the token is a soft token.
     */
    public void setSoftTokenDeviceTypeId(String softTokenDeviceTypeId)
    {
        this.softTokenDeviceTypeId = softTokenDeviceTypeId;
    }

    /**
     * Gets the type of this token.  Will be one of #STDCARD, #PINPAD, #KEYFOB,
     * #WATCH, #SOFTID, #REMOTEID, or #MODEM.
     *
     * @return The type of this token.
     */
    public int getTokenType()
    {
        // Reads 0, which is STDCARD, until it is set, because 0 is the int default. Type values
        // are not a contiguous range: FLEXTOKEN is 10, REMOTEID is 12, and 11 has no constant.
        return tokenType;
    }

    /**
     * Sets the type of this token.  Will be one of #STDCARD, #PINPAD, #KEYFOB,
     * #WATCH, #SOFTID, #REMOTEID, or #MODEM.
     *
     * @param tokenType The type of this token.  Will be one of #STDCARD, #PINPAD,
     * #KEYFOB, #WATCH, #SOFTID, #REMOTEID, or #MODEM.
     */
    public void setTokenType(int tokenType)
    {
        // No range check is done here. Values outside the token type constants above are stored as
        // given.
        this.tokenType = tokenType;
    }

    /**
     * Gets the Token Attribute Set ID assigned to this token.
     *
     * @return The Token Attribute Set ID for this token.
     */
    public String getTokenSubtype()
    {
        return tokenSubtype;
    }

    /**
     * Sets the Token Attribute Set ID to use for this token.
     *
     * @param tokenSubtype The Token Attribute Set ID for this token.
     */
    public void setTokenSubtype(String tokenSubtype)
    {
        this.tokenSubtype = tokenSubtype;
    }


    /**
     * Gets the serial number of this token.
     *
     * @return The serial number of this token.
     */
    public String getSerialNumber()
    {
        // Null until set. No format check is done on the serial number.
        return serialNumber;
    }

    /**
     * Sets the serial number of this token.
     *
     * @param serialNumber The serial number of this token.
     */
    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    /**
     * Gets the length of a token code for this token.
     *
     * @return The length of a token code for this token.
     */
    public int getTokenCodeLength()
    {
        // Reads 0 until set.
        return tokenCodeLength;
    }

    /**
     * Sets the length of a token code for this token.
     *
     * @param tokenCodeLength The length of a token code for this token.
     */
    public void setTokenCodeLength(int tokenCodeLength)
    {
        // No check is done. A zero or negative length is stored as given.
        this.tokenCodeLength = tokenCodeLength;
    }

    /**
     * Gets the interval between token codes for this token.
     *
     * @return The interval between token codes for this token.
     */
    public int getTokenCodeInterval()
    {
        // Reads 0 until set.
        return tokenCodeInterval;
    }

    /**
     * Sets the interval between token codes for this token.
     *
     * @param tokenCodeInterval The interval between token codes for this token.
     */
    public void setTokenCodeInterval(int tokenCodeInterval)
    {
        // No check is done. A zero or negative interval is stored as given.
        this.tokenCodeInterval = tokenCodeInterval;
    }

    /**
     * Gets the allowed PIN Entry Format (Eg. alphnumeric, numeric etc)
     *
     * @return The allowed PIN Entry Format.
     */
    public String getPinEntryFormat()
    {
        return pinEntryFormat;
    }

    /**
     * Sets the allowed PIN Entry Format (Eg. alphnumeric, numeric etc)
     *
     * @param pinEntryFormat The allowed PIN Entry Format.
     */
    public void setPinEntryFormat(String pinEntryFormat)
    {
        // Free text. The value is not checked against a fixed list of formats.
        this.pinEntryFormat=pinEntryFormat;
    }



    /**
     * Returns flag indicating how the server will verify this token, Password,
     * Token Code, or Token Code and Password.
     *
     * @return The verification mode of this token.
     */
    public int getMode()
    {
        // Reads 0, which is USE_PASSCODE, until it is set, because 0 is the int default.
        return mode;
    }

    /**
     * Sets flag indicating how the server will verify this token, Password,
     * Token Code, or Token Code and Password.
     *
     * @param mode The verification mode of this token.
     */
    public void setMode(int mode)
    {
        // No check is done against USE_PASSCODE, USE_TOKENCODE or USE_PIN. Any int is stored. Note
        // that the value 2 has no named constant.
        this.mode = mode;
    }

    /**
     * Gets the date of the last login using this token.
     *
     * @return The date of the last login using this token.
     */
    public Date getDateLastLogin()
    {
        // Returns the same Date reference that was passed to the setter.
        return dateLastLogin;
    }

    /**
     * Sets the date of the last login using this token.
     *
     * @param dateLastLogin The date of the last login using this token.
     */
    public void setDateLastLogin(Date dateLastLogin)
    {
        if (dateLastLogin != null)
        {
            // The reference is kept, not copied, so later changes to the caller's Date show up
            // here.
            this.dateLastLogin = dateLastLogin;
        }
        else
        {
            // A null argument leaves no last-login date, and the getter then returns null.
            this.dateLastLogin = null;
        }
    }


    /**
     * Gets the date this token was shutdown.
     *
     * @return The date this token was shutdown.
     */
    public Date getDateTokenShutdown()
    {
        // Returns the same Date reference that was passed to the setter.
        return dateTokenShutdown;
    }

    /**
     * Sets the date this token was shutdown.
     *
     * @param dateTokenShutdown The date this token was shutdown.
     */
    public void setDateTokenShutdown(Date dateTokenShutdown)
    {
        if (dateTokenShutdown != null)
        {
            // The reference is kept, not copied, unlike in setDateTokenStart. This entry and the
            // caller share one Date.
            this.dateTokenShutdown = dateTokenShutdown;
        }
        else
        {
            this.dateTokenShutdown = null;
        }
    }


    /**
     * Gets the date this token becomes operational.
     *
     * @return The date this token becomes operational.
     */
    public Date getDateTokenStart()
    {
        // Returns the stored copy itself.
        return dateTokenStart;
    }

    /**
     * Sets the date this token becomes operational.
     *
     * @param date The date this token becomes operational.
     */
    public void  setDateTokenStart(Date date)
    {
        if (date != null)
        {
            // The Date is copied so that this start date cannot change through the caller's
            // reference.
            dateTokenStart = new Date(date.getTime());
        }
        else
        {
            dateTokenStart = null;
        }
    }

    /**
     * Returns flag indicating that the user must use the next token code in
     * sequence instead of the current token code.
     *
     * @return TRUE if the next token code should be used, FALSE otherwise.
     */
    public boolean isNextTokenCodeMode()
    {
        // False until set, because false is the boolean default.
        return nextTokenCodeMode;
    }

    /**
     * Sets flag indicating that the user must use the next tonek code in
     * sequence instead of the current token code.
     *
     * @param nextTokenCodeMode TRUE if the next token code should be used,
     * FALSE otherwise.
     */
    public void setNextTokenCodeMode(boolean nextTokenCodeMode)
    {
        // Stored as given. This class never resets the flag on its own.
        this.nextTokenCodeMode = nextTokenCodeMode;
    }

    /**
     * Returns the number consecutive times an invalid token code was used during
     * verification of this token.
     *
     * @return The number consecutive times an invalid token code was used during
     * verification of this token.
     */
    public int getBadTokenCodeCount()
    {
        // Reads 0 until set.
        return badTokenCodeCount;
    }

    /**
     * Sets the number consecutive times an invalid token code was used during
     * verification of this token.
     *
     * @param badTokenCodeCount The number consecutive times an invalid token
     * code was used during verification of this token.
     */
    public void setBadTokenCodeCount(int badTokenCodeCount)
    {
        // A plain assignment with no check. Negative counts are stored as given.
        this.badTokenCodeCount = badTokenCodeCount;
    }

    /**
     * Returns the date this token's PIN was last modified.
     *
     * @return The date this token's PIN was last modified.
     */
    public Date getDatePinModified()
    {
        // Returns the stored copy itself.
        return datePinModified;
    }

    /**
     * Sets the date this token's PIN was last modified.
     *
     * @param date The date this token's PIN was last modified.
     */
    public void setDatePinModified(Date date)
    {
        if (date != null)
        {
            // The Date is copied. A null argument leaves the field null instead of failing on
            // getTime().
            datePinModified = new Date(date.getTime());
        }
        else
        {
            datePinModified = null;
        }
    }

    /**
     * Returns the date this token was last enabled (or disabled).
     *
     * @return The date this token was last enabled (or disabled).
     */
    public Date getDateEnableFlagModified()
    {
        // Returns the same Date reference that was passed to the setter.
        return dateEnableFlagModified;
    }

    /**
     * Sets the date this token was last enabled (or disabled).
     *
     * @param dateEnableFlagModified The date this token was last enabled
     * (or disabled).
     */
    public void setDateEnableFlagModified(Date dateEnableFlagModified)
    {
        if (dateEnableFlagModified != null)
        {
            // The reference is kept, not copied, so this entry and the caller share one Date.
            this.dateEnableFlagModified = dateEnableFlagModified;
        }
        else
        {
            this.dateEnableFlagModified = null;
        }
    }

    /**
     * Returns the date the various unsuccessful counts for this token were
     * modified.
     *
     * @return The date the various unsuccessful counts for this token were
     * modified.
     */
    public Date getDateCountsModified()
    {
        // Returns the stored copy itself.
        return dateCountsModified;
    }

    /**
     * Sets the date the various unsuccessful counts for this token were
     * modified.
     *
     * @param date The date the various unsuccessful counts for
     * this token were modified.
     */
    public void setDateCountsModified(Date date)
    {
        if (date != null)
        {
            // The Date is copied. A null argument leaves the field null.
            dateCountsModified = new Date(date.getTime());
        }
        else
        {
            dateCountsModified = null;
        }
    }

    /**
     * If this is a Software or Smart ID, this returns the total number of times
     * that the token code has been used during verification.
     *
     * @return The total number of times that the token code has been used
     * during verification.
     */
    public int getSoftIdCount()
    {
        // Reads 0 until set.
        return softIdCount;
    }

    /**
     * If this is a Software or Smart ID, this sets the total number of times
     * that the token code has been used during verification.
     *
     * @param softIdCount The total number of times that the token code has been
     * used during verification.
     */
    public void setSoftIdCount(int softIdCount)
    {
        // A plain assignment with no check. Negative counts are stored as given.
        this.softIdCount = softIdCount;
    }

    /**
     * Returns the form-factor for the USB COSMO token.
     *
     * @return The USB COSMO form factor.
     */
    public long getFormFactor()
    {
        // Reads 0 until set, and 0 matches no TKN_FF_* constant. Test the family with a mask, e.g.
        // (formFactor & TKN_FF_SW) != 0 for any software member.
        return formFactor;
    }

    /**
     * Sets the form-factor for a USB COSMO token.
     *
     * @param formFactor The USB COSMO form factor.
     */
    public void setFormFactor(long formFactor)
    {
        // The value is stored without checking. It is expected to be one of the TKN_FF_*
        // constants, but any long is accepted.
        this.formFactor = formFactor;
    }

    /**
     * Returns the token version, determines feature set
     *
     * @return The token version
     */
    public int getTokenVersion()
    {
        // Reads 0 until set. No range check is done in the setter.
        return tokenVersion;
    }

    /**
     * Sets the token version, determines feature set
     *
     * @param tokenVersion The token version
     */
    public void setTokenVersion(int tokenVersion)
    {
        this.tokenVersion = tokenVersion;
    }

    /**
     * Returns the token Pin Type
     *
     * @return The token Pin Type
     */
    public int getPinType()
    {
        return pinType;
    }

    /**
     * Sets the token Pin Type
     *
     * @param pinType The token Pin Type
     */
    public void setPinType(int pinType)
    {
        // This class defines no pin type constants. The value is stored as given.
        this.pinType = pinType;
    }

    /**
     * Returns the date this token was assigned to the respective principal.
     *
     * @return The date this token was assigned to the principal.
     */
    public Date getDateTokenAssigned()
    {
        // Returns the stored copy itself.
        return dateTokenAssigned;
    }

    /**
     * Sets the date this token was assigned to the respective principal.
     *
     * @param date The date this token was assigned to the
     * principal.
     */
    public void setDateTokenAssigned(Date date)
    {
        if (date != null)
        {
            // The Date is copied. A null argument clears the assignment date.
            dateTokenAssigned = new Date(date.getTime());
        }
        else
        {
            dateTokenAssigned = null;
        }
    }

    /**
     * Returns a flag specifying if this is the first login of this token.
     *
     * @return TRUE for yes, FALSE for no.
     */
    public boolean getFirstLogin()
    {
        // False until set.
        return firstLogin;
    }

    /**
     * Sets a flag specifying if this is the first login of this token.
     *
     * @param firstLogin TRUE for yes, FALSE for no.
     */
    public void setFirstLogin(boolean firstLogin)
    {
        this.firstLogin = firstLogin;
    }

    /**
     * Returns a flag specifying if a hex display should be used.
     *
     * @return TRUE for yes, FALSE for no (default is no).
     */
    public boolean getHexDisplayed()
    {
        // The default of "no" comes from the boolean field starting as false.
        return hexDisplayed;
    }

    /**
     * Sets a flag specifying if a hex display should be used.
     *
     * @param hexDisplayed TRUE for yes, FALSE for no (default is no).
     */
    public void setHexDisplayed(boolean hexDisplayed)
    {
        this.hexDisplayed = hexDisplayed;
    }

    /**
     * Returns a flag specifying if the token has the keypad feature.
     *
     * @return TRUE for yes, FALSE for no.
     */
    public boolean getKeyPad()
    {
        // False until set.
        return keyPad;
    }

    /**
     * Sets a flag specifying if the token has the keypad feature.
     *
     * @param keyPad TRUE for yes, FALSE for no.
     */
    public void setKeyPad(boolean keyPad)
    {
        this.keyPad = keyPad;
    }

    /**
     * Returns a flag specifying if the token has a fixed local PIN.
     *
     * @return TRUE for yes, FALSE for no.
     */
    public boolean getLocalPin()
    {
        // False until set.
        return localPin;
    }

    /**
     * Sets a flag specifying if the token has a fixed local PIN.
     *
     * @param localPin TRUE for yes, FALSE for no.
     */
    public void setLocalPin(boolean localPin)
    {
        this.localPin = localPin;
    }

    /**
     * Returns a flag specifying if this token has asked for a new PIN.
     *
     * @return TRUE for yes, FALSE for no.
     */
    public boolean getNewPinMode()
    {
        return newPinMode;
    }

    /**
     * Sets a flag specifying if this token has asked for a new PIN.
     *
     * @param newPinMode TRUE for yes, FALSE for no.
     */
    public void setNewPinMode(boolean newPinMode)
    {
        // Stored as given. This class never clears the flag on its own.
        this.newPinMode = newPinMode;
    }

    /**
     * Returns a flag specifying if a PIN has been previously associated with
     * this token.
     *
     * @return TRUE for yes, FALSE for no.
     */
    public boolean getPinAdded()
    {
        // Held separately from pinIsSet and pin. None of the three setters changes the other two
        // fields.
        return pinAdded;
    }

    /**
     * Sets a flag specifying if a PIN has been previously associated with this
     * token.
     *
     * @param pinAdded TRUE for yes, FALSE for no.
     */
    public void setPinAdded(boolean pinAdded)
    {
        this.pinAdded = pinAdded;
    }

    /**
     * Returns a flag specifying if if this is a copy protected Smart ID.
     *
     * @return TRUE for yes, FALSE for no.
     */
    public boolean getSoftIdCopyProtected()
    {
        // False until set.
        return softIdCopyProtected;
    }

    /**
     * Sets a flag specifying if if this is a copy protected Smart ID.
     *
     * @param softIdCopyProtected TRUE for yes, FALSE for no.
     */
    public void setSoftIdCopyProtected(boolean softIdCopyProtected)
    {
        this.softIdCopyProtected = softIdCopyProtected;
    }

    /**
     * Returns a flag specifying if this is a deployed Smart ID.
     *
     * @return TRUE for yes, FALSE for no.
     */
    public boolean getSoftIdDeployed()
    {
        // False until set.
        return softIdDeployed;
    }

    /**
     * Sets a flag specifying if this is a deployed SmartID.
     *
     * @param softIdDeployed TRUE for yes, FALSE for no.
     */
    public void setSoftIdDeployed(boolean softIdDeployed)
    {
        this.softIdDeployed = softIdDeployed;
    }

    /**
     * Returns a flag specifying if this is a CTKIP capable OTP token.
     *
     * @return TRUE for yes, FALSE for no.
     */
    public boolean getCtkipCapable()
    {
        // The getter and setter pair gives a JavaBeans property named ctkipCapable, the same
        // string as CTKIP_CAPABLE. Renaming these methods would also break matches made on that
        // key.
        return ctkipCapable;
    }

    /**
     * Sets a flag specifying if this is a CTKIP capable OTP token.
     *
     * @param ctkipCapable TRUE for yes, FALSE for no.
     */
    public void setCtkipCapable(boolean ctkipCapable)
    {
        this.ctkipCapable = ctkipCapable;
    }

    /**
     * Returns the date this token was imported.
     *
     * @return Date this token was imported.
     */
    public Date getDateLastImported()
    {
        // Returns the stored copy itself.
        return dateLastImported;
    }

    /**
     * Sets the date this token was imported.
     *
     * @param date Date this token was imported.
     */
    public void setDateLastImported(Date date)
    {
        if (date != null)
        {
            // The Date is copied. A null argument clears the import date.
            dateLastImported = new Date(date.getTime());
        }
        else
        {
            dateLastImported = null;
        }
    }

    /**
     * Returns the ID of the administrator who last exported this token.
     *
     * @return ID of the administrator who last exported token.
     */
    public String getLastExportedBy()
    {
        return lastExportedBy;
    }

    /**
     * Sets the ID of the administrator who last exported this token.
     *
     * @param id ID of the administrator who last exported token.
     */
    public void setLastExportedBy(String id)
    {
        lastExportedBy = id;
    }

    /**
     * Returns a flag specifying if this token is enabled (TRUE) or disabled
     * (FALSE).
     *
     * @return TRUE if this token is enabled, FALSE otherwise.
     */
    public boolean getTokenEnabled()
    {
        // False until set, so a newly built DTO reads as disabled.
        return tokenEnabled;
    }

    /**
     * Sets a flag specifying if this token is enabled (TRUE) or disabled
     * (FALSE).
     *
     * @param tokenEnabled TRUE if this token is enabled, FALSE otherwise.
     */
    public void setTokenEnabled(boolean tokenEnabled)
    {
        this.tokenEnabled = tokenEnabled;
    }

    /**
     * Returns optional notes about the entity.
     *
     * @return Optional notes about the entity.
     */
    public String getNotes()
    {
        return notes;
    }

    /**
     * Sets optional notes about the entity.
     *
     * @param notes Optional notes about the entity.
     */
    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    /**
     * Returns the state of this token on the replacement chain.
     *
     * @return The state of this token on the replacement chain.
     */
    public int getReplacementMode()
    {
        return replacementMode;
    }

    /**
     * Sets the state of this token on the replacement chain.
     *
     * @param replacementMode The state of this token on the replacement chain.
     */
    public void setReplacementMode(int replacementMode)
    {
        // Expected values are NO_REPLACEMENT_TKN through HAS_BEEN_REPLACED (0 to 3). The int
        // default of 0 means there is no replacement.
        this.replacementMode = replacementMode;
    }

    /**
     * Returns ID of the security domain for this token.
     *
     * @return ID of the security domain for this token.
     */
    public String getSecurityDomainId()
    {
        return securityDomainId;
    }

    /**
     * Sets ID of the security domain for this token.
     *
     * @param securityDomainId ID of the security domain for this token.
     */
    public void setSecurityDomainId( String securityDomainId )
    {
        this.securityDomainId = securityDomainId;
    }

    /**
     * Returns TRUE if PIN has been set from the PIN attribute.
     *
     * @return TRUE if PIN has been set from the PIN attribute, FALSE otherwise.
     */
    public boolean getPinIsSet()
    {
        // Held separately from pin. Setting a PIN does not set this flag.
        return pinIsSet;
    }

    /**
     * Sets a flag if PIN has been set from the PIN attribute.
     *
     * @param pinIsSet TRUE if PIN has been set from the PIN attribute,
     * FALSE otherwise.
     */
    public void setPinIsSet( boolean pinIsSet )
    {
        this.pinIsSet = pinIsSet;
    }

    /**
     * Returns PIN.
     *
     * @return PIN.
     */
    public String getPin()
    {
        // The pin field is not transient, so the PIN is written out with the rest of this object
        // whenever it is serialized.
        return pin;
    }

    /**
     * Sets PIN.
     *
     * @param pin Pin.
     */
    public void setPin( String pin )
    {
        this.pin = pin;
    }

    /**
     * Returns Soft ID Password when Soft Token Protection Method is by both UserID and Password.
     *
     * @return Soft ID Password when it is protected by both User ID and Password.
     */
    public String getSoftidPassword()
    {
        // The softidPassword field is not transient, so the password is written out with this
        // object whenever it is serialized.
        return softidPassword;
    }

    /**
     * Sets Soft ID Password.
     *
     * @param pwd Soft ID Password when it is protected by both User ID and Password.
     */
    public void setSoftidPassword( String pwd )
    {
        // The field starts as null, so a token without password protection returns null from the
        // getter.
        this.softidPassword = pwd;
    }

    /**
     * Returns the ID of the administrator who last downloaded ctkip key from RSA.
     *
     * @return ID of who last downloaded ctkip key from RSA.
     */
    public String getCtkipKeyLastDownloadedBy()
    {
        return ctkipKeyLastDownloadedBy;
    }

    /**
     * Sets the ID of the administrator who last downloaded ctkip key from RSA.
     *
     * @param id ID of who last downloaded ctkip key from RSA.
     */
    public void setCtkipKeyLastDownloadedBy(String id)
    {
        ctkipKeyLastDownloadedBy = id;
    }

    /**
     * Returns key-value pairs of token attrutes.
     *
     * @return key-value token attributes.
     */
    public TokenAttributeDTO[] getTokenAttributeDTOs()
    {
        // Returns the stored array itself, so changes to its elements show up in this DTO. It is
        // null if no array was set.
        return tokenAttributeDTOs;
    }

    /**
     * Sets key-value pairs of token attributes.
     *
     * @param dtos Token attributes.
     */
    public void setTokenAttributeDTOs( TokenAttributeDTO[] dtos )
    {
        // The array reference is stored as given. A null array and an empty array are both
        // accepted unchanged.
        tokenAttributeDTOs = dtos;
    }

    /**
     * Returns CT-KIP connection details.
     *
     * @return CT-KIP connection details.
     */
    public CTKIPConnectionInfo getCtkipConnectionInfo()
    {
        // Null until set.
        return ctkipConnectionInfo;
    }

    /**
     * Sets CT-KIP connection details.
     *
     * @param ctkipConnectionInfo CT-KIP connection details.
     */
    public void setCtkipConnectionInfo( CTKIPConnectionInfo  ctkipConnectionInfo)
    {
        // The field starts as null until connection details are supplied.
        this.ctkipConnectionInfo = ctkipConnectionInfo;
    }

    /**
     * Returns CT-KIP Activation Code Values.
     *
     * @return CT-KIP Activation Code DTO.
     */
    public CTKIPActivationCodeDTO getCtkipActivationCodeDTO()
    {
        return ctkipActivationCodeDTO;
    }

    /**
     * Sets CT-KIP Activation Code Info.
     *
     * @param ctkipActivationCodeDTO CT-KIP Activation Code DTO.
     */
    public void setCtkipActivationCodeDTO( CTKIPActivationCodeDTO  ctkipActivationCodeDTO)
    {
        // The field starts as null until an activation code is supplied.
        this.ctkipActivationCodeDTO = ctkipActivationCodeDTO;
    }

    /**
     * Returns the CT-KIP service URLs for the activation code.
     *
     * @return CT-KIP Activation Code GUI helper DTO.
     */
    public CTKIPActivationCodeGUIHelperDTO getCtkipActivationCodeGUIHelperDTO()
    {
        // Null until set.
        return ctkipActivationCodeGUIHelperDTO;
    }

    /**
     * Sets the CT-KIP service URLs for the activation code.
     *
     * @param ctkipActivationCodeGUIHelperDTO CT-KIP Activation Code GUI helper DTO.
     */
    public void setCtkipActivationCodeGUIHelperDTO(CTKIPActivationCodeGUIHelperDTO ctkipActivationCodeGUIHelperDTO)
    {
        this.ctkipActivationCodeGUIHelperDTO = ctkipActivationCodeGUIHelperDTO;
    }

    /**
     * If this is an Event Based token (SafeWord), this returns the total number of times
     * that the token code has been used during verification.
     *
     * @return The total number of times that the token code has been used
     * during verification.
     */
    @Deprecated
    public int getEventTokenRemainingCounter()
    {
        return eventTokenRemainingCounter;
    }

    /**
     * If this is an Event Based Token (SafeWord), this sets the total number of times
     * that the token code has been used during verification.
     *
     * @param eventTokenRemainingCounter The total number of times that the token code has been
     * used during verification.
     */
    @Deprecated
    public void setEventTokenRemainingCounter(int eventTokenRemainingCounter)
    {
        // This counter defaults to 0 when it is never set.
        this.eventTokenRemainingCounter = eventTokenRemainingCounter;
    }

    /**
     * Returns Key-Value pairs of Extended token attributes.
     *
     * @return Extentended Token Attributes Values.
     */
    public AMTokenAttributeValueDTO[] getTokenExtAttrValueDTOs()
    {
        // Returns the stored array itself, or null if none was set.
        return tokenExtAttrValueDTOs;
    }

    /**
     * Sets Key-Value pairs of Extended Token Attribute Values.
     *
     * @param attrValueDTOs Token Extended Attribute Values.
     */
    public void setTokenExtAttrValueDTOs( AMTokenAttributeValueDTO[] attrValueDTOs )
    {
        // The array reference is stored as given, without copying or a null check.
        tokenExtAttrValueDTOs = attrValueDTOs;
    }

    /**
     * Return Key-Value pairs of Soft token Device Attributes Values.
     *
     * @return Soft Token Device Attributes Values.
     */
    public AMTokenAttributeValueDTO[] getSoftTokenDeviceTypeAttrValueDTOs()
    {
    // This is the deprecated counterpart of softTokenProfileAttrValueDTOs. The two arrays are held
    // separately, and neither is derived from the other.
    return softTokenDeviceTypeAttrValueDTOs;
    }

    /**
     * Sets Key-Value pairs of Soft Token Device Attribute Values.
     *
     * @param dtos Soft Token Device Attribute Values.
     */
    public void setSoftTokenDeviceTypeAttrValueDTOs( AMTokenAttributeValueDTO[] dtos )
    {
    // Stored as given. Null clears the value.
    softTokenDeviceTypeAttrValueDTOs = dtos;
    }

    /**
     * Return Key-Value pairs of Soft Token Profile Attributes Values.
     *
     * @return Soft Token Profile Attributes Values.
     */
    public AMTokenAttributeValueDTO[] getSoftTokenProfileAttrValueDTOs()
    {
    // Returns the stored array itself, or null if none was set.
    return softTokenProfileAttrValueDTOs;
    }

    /**
     * Sets Key-Value pairs of Soft Token Profile Attributes Values.
     *
     * @param dtos Soft Token Profile Attribute Values.
     */
    public void setSoftTokenProfileAttrValueDTOs( AMTokenAttributeValueDTO[] dtos )
    {
    // The array reference is stored as given, without copying or a null check.
    softTokenProfileAttrValueDTOs = dtos;
    }
    /**
     * Returns a flag specifying if this token is marked as 'lost' (TRUE) or not
     * (FALSE).
     *
     * @return TRUE if this token is marked as 'lost', FALSE otherwise.
     */
    public boolean getTokenLost()
    {
        // Held separately from terminateDate. Setting the flag does not set a date.
        return tokenLost;
    }

    /**
     * Sets a flag specifying if this token is marked as 'lost' (TRUE) or not
     * (FALSE).
     *
     * @param tokenLost TRUE if this token is marked as 'lost', FALSE otherwise.
     */
    public void setTokenLost(boolean tokenLost)
    {
        this.tokenLost = tokenLost;
    }

    /**
     * Returns the state of this token on the extension chain.
     *
     * @return The state of this token on the extension chain.
     */
    public int getExtensionMode()
    {
        return extensionMode;
    }

    /**
     * Sets the state of this token on the extension chain.
     *
     * @param extensionMode The state of this token on the extension chain.
     */
    public void setExtensionMode(int extensionMode)
    {
        // Expected values are NO_EXTENSIOM_TKN (0) or HAS_BEEN_EXTENDED (1). The int default of 0
        // means the token is not extended.
        this.extensionMode = extensionMode;
    }

    /**
     * Returns the serial number of the extension token.
     *
     * @return the serial number of the extension token.
     */
    public String getExtensionTknSN()
    {
        // Held apart from extensionMode. Neither setter changes the other field.
        return extensionTknSN;
    }

    /**
     * Sets serial number of the extension token.
     *
     * @param extensionTknSN the serial number of the extension token.
     */
    public void setExtensionTknSN(String extensionTknSN)
    {
        this.extensionTknSN = extensionTknSN;
    }

    /**
     * Returns the terminate date.
     *
     * @return Date that this token was terminated.
     */
    public Date getTerminateDate()
    {
        // Returns the same Date reference that was passed to the setter.
        return terminateDate;
    }

    /**
     * Sets terminate date.
     *
     * @param date Date when this token was terminated.
     */
    public void setTerminateDate(Date date)
    {
        // The reference is kept, not copied, and a null argument is stored as given.
        terminateDate = date;
    }
}
