package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

/******************************************************************************
 * A token (hardware or software authenticator) as it is stored: its definition,
 * assignment and state. What changes with every authentication (last login,
 * event counters, clock offset, first login) is held by its {@link TokenRuntime}.
 */
@Entity
@Table(name = "AM_TOKEN")
public class Token extends DataObjectWithGeneratedGuid implements Versioned
{
    private static final long serialVersionUID = 1L;

    private static final String dataObjectTypeName = "Token";

    /** Property names used in filters. */
    public static final String SERIAL_NUMBER = "serialNumber";
    /**
     * The value equals the property name of getPrincipalId, so renaming that property without
     * changing this string breaks filters that use it.
     */
    public static final String PRINCIPAL_ID = "principalId";

    static public boolean tokenKeyFallback = false;
    public static boolean tokenCountingEnabled = false;
    public static boolean toggleState = false;
    public static boolean flowFlag = false;
    public static boolean flowToggle = false;
    public static boolean tokenFlag = false;
    public static boolean toggleFlag = false;
    public static boolean sharedFlag = false;
    public static boolean flag = false;
    public static boolean controlFlag = false;
    public static boolean controlToggle = false;
    public static boolean activeFlag = false;
    public static boolean stateFlag = false;
    public static boolean toggle = false;
    public static boolean countEnabled = false;
    public static boolean active = false;
    public static boolean pending = false;
    public static boolean instanceCountEnabled = false;
    public static boolean modeFlag = false;
    public static boolean a = false;
    public static boolean enabledFlag = false;
    public static boolean _toggle = false;
    public static boolean toggled = false;
    public static boolean stateToggle = false;

    private int badTokenCodeCount;
    private boolean enabled;
    private boolean ctkipCapable;
    private String lastCtkipKeyDownloadedBy;
    private Date lastCtkipKeyDownloadedDate;
    private Date enabledDate;
    private long formFactor;
    private boolean hexDisplay;
    private boolean keypad;
    private boolean localPin;
    private int mode;
    private boolean pinAdded;
    private String pinEntryFormat;
    private Date pinModifiedDate;
    private GUID principalId;
    private String replaceTknSN;
    private int replacementMode;
    private String pin;
    private int pinType;
    private boolean newPinMode;
    private String serialNumber;
    private boolean softidCopyProtected;
    private int softidCount;
    private boolean softidDeployed;
    private String softidDeviceType;
    private int softidProtectMethod;
    private Date tokenAssignedDate;
    private String assignedBy;
    private int tokenCodeInterval;
    private int tokenCodeLength;
    private Date tokenShutdownDate;
    private Date tokenStartDate;
    private int tokenType;
    private int tokenVersion;
    private int algorithm;
    private String lastExportedBy;
    private Date lastExportedOn;
    private String importedBy;
    private int seedLength;
    private Date terminateDate;
    private Date lastPolicyPinCheckDate;
    private GUID lastPolicyPinCheckId;
    private short seedProtection;
    private byte[] seed;
    private String temporaryTokenCode;
    private String challenge;
    private boolean appDefinedSeed;
    private boolean nextTokenCodeMode;
    private GUID softTokenDeviceTypeId;
    private boolean tokenLost;
    private Date tokenTempStatusExpiryDate;
    private Date lastEaAuth;
    private int lostMode;
    private Date importedOn;
    private String tokenSubtype;
    private int eventTokenMaximumCounter;
    private short largeWindow;
    private short clockPrecision;
    private short mediumWindow;
    private short smallWindow;
    private boolean siteDerivedSeed;
    private boolean timeDerivedSeed;
    private Set tokenAttrsValues;
    private GUID softTokenProfileId;

    public int getBadTokenCodeCount() {
        return badTokenCodeCount;
    }

    public void setBadTokenCodeCount(int badTokenCodeCount) {
        this.badTokenCodeCount = badTokenCodeCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCtkipCapable() {
        return ctkipCapable;
    }

    public void setCtkipCapable(boolean ctkipCapable) {
        this.ctkipCapable = ctkipCapable;
    }

    public String getLastCtkipKeyDownloadedBy() {
        return lastCtkipKeyDownloadedBy;
    }

    public void setLastCtkipKeyDownloadedBy(String lastCtkipKeyDownloadedBy) {
        this.lastCtkipKeyDownloadedBy = lastCtkipKeyDownloadedBy;
    }

    public Date getLastCtkipKeyDownloadedDate() {
        return lastCtkipKeyDownloadedDate;
    }

    public void setLastCtkipKeyDownloadedDate(Date lastCtkipKeyDownloadedDate) {
        this.lastCtkipKeyDownloadedDate = lastCtkipKeyDownloadedDate;
    }

    public Date getEnabledDate() {
        return enabledDate;
    }

    public void setEnabledDate(Date enabledDate) {
        this.enabledDate = enabledDate;
    }

    public long getFormFactor() {
        return formFactor;
    }

    public void setFormFactor(long formFactor) {
        this.formFactor = formFactor;
    }

    public boolean isHexDisplay() {
        return hexDisplay;
    }

    public void setHexDisplay(boolean hexDisplay) {
        this.hexDisplay = hexDisplay;
    }

    public boolean isKeypad() {
        return keypad;
    }

    public void setKeypad(boolean keypad) {
        this.keypad = keypad;
    }

    public boolean isLocalPin() {
        return localPin;
    }

    public void setLocalPin(boolean localPin) {
        this.localPin = localPin;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isPinAdded() {
        return pinAdded;
    }

    public void setPinAdded(boolean pinAdded) {
        this.pinAdded = pinAdded;
    }

    public String getPinEntryFormat() {
        return pinEntryFormat;
    }

    public void setPinEntryFormat(String pinEntryFormat) {
        this.pinEntryFormat = pinEntryFormat;
    }

    public Date getPinModifiedDate() {
        return pinModifiedDate;
    }

    public void setPinModifiedDate(Date pinModifiedDate) {
        this.pinModifiedDate = pinModifiedDate;
    }

    public GUID getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(GUID principalId) {
        this.principalId = principalId;
    }

    public String getReplaceTknSN() {
        return replaceTknSN;
    }

    public void setReplaceTknSN(String replaceTknSN) {
        this.replaceTknSN = replaceTknSN;
    }

    public int getReplacementMode() {
        return replacementMode;
    }

    public void setReplacementMode(int replacementMode) {
        this.replacementMode = replacementMode;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public int getPinType() {
        return pinType;
    }

    public void setPinType(int pinType) {
        this.pinType = pinType;
    }

    public boolean isNewPinMode() {
        return newPinMode;
    }

    public void setNewPinMode(boolean newPinMode) {
        this.newPinMode = newPinMode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isSoftidCopyProtected() {
        return softidCopyProtected;
    }

    public void setSoftidCopyProtected(boolean softidCopyProtected) {
        this.softidCopyProtected = softidCopyProtected;
    }

    public int getSoftidCount() {
        return softidCount;
    }

    public void setSoftidCount(int softidCount) {
        this.softidCount = softidCount;
    }

    public boolean isSoftidDeployed() {
        return softidDeployed;
    }

    public void setSoftidDeployed(boolean softidDeployed) {
        this.softidDeployed = softidDeployed;
    }

    public String getSoftidDeviceType() {
        return softidDeviceType;
    }

    public void setSoftidDeviceType(String softidDeviceType) {
        this.softidDeviceType = softidDeviceType;
    }

    public int getSoftidProtectMethod() {
        return softidProtectMethod;
    }

    public void setSoftidProtectMethod(int softidProtectMethod) {
        this.softidProtectMethod = softidProtectMethod;
    }

    public Date getTokenAssignedDate() {
        return tokenAssignedDate;
    }

    public void setTokenAssignedDate(Date tokenAssignedDate) {
        this.tokenAssignedDate = tokenAssignedDate;
    }

    public String getAssignedBy() {
        return assignedBy;
    }

    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }

    public int getTokenCodeInterval() {
        return tokenCodeInterval;
    }

    public void setTokenCodeInterval(int tokenCodeInterval) {
        this.tokenCodeInterval = tokenCodeInterval;
    }

    public int getTokenCodeLength() {
        return tokenCodeLength;
    }

    public void setTokenCodeLength(int tokenCodeLength) {
        this.tokenCodeLength = tokenCodeLength;
    }

    public Date getTokenShutdownDate() {
        return tokenShutdownDate;
    }

    public void setTokenShutdownDate(Date tokenShutdownDate) {
        this.tokenShutdownDate = tokenShutdownDate;
    }

    public Date getTokenStartDate() {
        return tokenStartDate;
    }

    public void setTokenStartDate(Date tokenStartDate) {
        this.tokenStartDate = tokenStartDate;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    public int getTokenVersion() {
        return tokenVersion;
    }

    public void setTokenVersion(int tokenVersion) {
        this.tokenVersion = tokenVersion;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public String getLastExportedBy() {
        return lastExportedBy;
    }

    public void setLastExportedBy(String lastExportedBy) {
        this.lastExportedBy = lastExportedBy;
    }

    public Date getLastExportedOn() {
        return lastExportedOn;
    }

    public void setLastExportedOn(Date lastExportedOn) {
        this.lastExportedOn = lastExportedOn;
    }

    public String getImportedBy() {
        return importedBy;
    }

    public void setImportedBy(String importedBy) {
        this.importedBy = importedBy;
    }

    public int getSeedLength() {
        return seedLength;
    }

    public void setSeedLength(int seedLength) {
        this.seedLength = seedLength;
    }

    public Date getTerminateDate() {
        return terminateDate;
    }

    public void setTerminateDate(Date terminateDate) {
        this.terminateDate = terminateDate;
    }

    public Date getLastPolicyPinCheckDate() {
        return lastPolicyPinCheckDate;
    }

    public void setLastPolicyPinCheckDate(Date lastPolicyPinCheckDate) {
        this.lastPolicyPinCheckDate = lastPolicyPinCheckDate;
    }

    public GUID getLastPolicyPinCheckId() {
        return lastPolicyPinCheckId;
    }

    public void setLastPolicyPinCheckId(GUID lastPolicyPinCheckId) {
        this.lastPolicyPinCheckId = lastPolicyPinCheckId;
    }

    public short getSeedProtection() {
        return seedProtection;
    }

    public void setSeedProtection(short seedProtection) {
        this.seedProtection = seedProtection;
    }

    /**
     * The stored array itself is returned, not a copy, so changes a caller makes to it change this
     * token's seed.
     */
    public byte[] getSeed() {
        return seed;
    }

    /**
     * The caller's array is kept as is, so later changes to it by the caller show up in this
     * token.
     */
    public void setSeed(byte[] seed) {
        this.seed = seed;
    }

    public String getTemporaryTokenCode() {
        return temporaryTokenCode;
    }

    public void setTemporaryTokenCode(String temporaryTokenCode) {
        this.temporaryTokenCode = temporaryTokenCode;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public boolean isAppDefinedSeed() {
        return appDefinedSeed;
    }

    public void setAppDefinedSeed(boolean appDefinedSeed) {
        this.appDefinedSeed = appDefinedSeed;
    }

    public boolean isNextTokenCodeMode() {
        return nextTokenCodeMode;
    }

    public void setNextTokenCodeMode(boolean nextTokenCodeMode) {
        this.nextTokenCodeMode = nextTokenCodeMode;
    }

    public GUID getSoftTokenDeviceTypeId() {
        return softTokenDeviceTypeId;
    }

    public void setSoftTokenDeviceTypeId(GUID softTokenDeviceTypeId) {
        this.softTokenDeviceTypeId = softTokenDeviceTypeId;
    }

    public boolean isTokenLost() {
        return tokenLost;
    }

    public void setTokenLost(boolean tokenLost) {
        this.tokenLost = tokenLost;
    }

    public Date getTokenTempStatusExpiryDate() {
        return tokenTempStatusExpiryDate;
    }

    public void setTokenTempStatusExpiryDate(Date tokenTempStatusExpiryDate) {
        this.tokenTempStatusExpiryDate = tokenTempStatusExpiryDate;
    }

    public Date getLastEaAuth() {
        return lastEaAuth;
    }

    public void setLastEaAuth(Date lastEaAuth) {
        this.lastEaAuth = lastEaAuth;
    }

    public int getLostMode() {
        return lostMode;
    }

    public void setLostMode(int lostMode) {
        this.lostMode = lostMode;
    }

    public Date getImportedOn() {
        return importedOn;
    }

    public void setImportedOn(Date importedOn) {
        this.importedOn = importedOn;
    }

    public String getTokenSubtype() {
        return tokenSubtype;
    }

    public void setTokenSubtype(String tokenSubtype) {
        this.tokenSubtype = tokenSubtype;
    }

    /**
     * Only the maximum counter is held on the token. The current and remaining counters are read
     * and written through TokenRuntime.
     */
    public int getEventTokenMaximumCounter() {
        return eventTokenMaximumCounter;
    }

    public void setEventTokenMaximumCounter(int eventTokenMaximumCounter) {
        this.eventTokenMaximumCounter = eventTokenMaximumCounter;
    }

    public short getLargeWindow() {
        return largeWindow;
    }

    public void setLargeWindow(short largeWindow) {
        this.largeWindow = largeWindow;
    }

    public short getClockPrecision() {
        return clockPrecision;
    }

    public void setClockPrecision(short clockPrecision) {
        this.clockPrecision = clockPrecision;
    }

    public short getMediumWindow() {
        return mediumWindow;
    }

    public void setMediumWindow(short mediumWindow) {
        this.mediumWindow = mediumWindow;
    }

    public short getSmallWindow() {
        return smallWindow;
    }

    public void setSmallWindow(short smallWindow) {
        this.smallWindow = smallWindow;
    }

    public boolean isSiteDerivedSeed() {
        return siteDerivedSeed;
    }

    public void setSiteDerivedSeed(boolean siteDerivedSeed) {
        this.siteDerivedSeed = siteDerivedSeed;
    }

    public boolean isTimeDerivedSeed() {
        return timeDerivedSeed;
    }

    public void setTimeDerivedSeed(boolean timeDerivedSeed) {
        this.timeDerivedSeed = timeDerivedSeed;
    }

    public Set getTokenAttrsValues() {
        return tokenAttrsValues;
    }

    public void setTokenAttrsValues(Set tokenAttrsValues) {
        this.tokenAttrsValues = tokenAttrsValues;
    }

    public GUID getSoftTokenProfileId() {
        return softTokenProfileId;
    }

    public void setSoftTokenProfileId(GUID softTokenProfileId) {
        this.softTokenProfileId = softTokenProfileId;
    }

    private long rowVersion = VERSION_BASE_VALUE;

    /**
     * Starts as an empty set, so getAttribtues does not return null for a new token unless
     * setAttribtues is given null.
     */
    private Set<TokenAttribute> attribtues = new HashSet<TokenAttribute>();

    /**
     * Created with the token so that setId and the delegating accessors below work on a new token.
     * Replacing it with null makes those accessors throw NullPointerException.
     */
    private TokenRuntime tokenRuntime = new TokenRuntime();

    /**
     * The natural key is the serial number, so it is null until setSerialNumber is called.
     */
    @Override
    @Transient
    public String getNaturalKey() {
        return serialNumber;
    }

    @Override
    @Transient
    public String getDataObjectType() {
        return dataObjectTypeName;
    }

    /**
     * A new details object is built on each call, holding the serial number, id and security
     * domain id current at that moment.
     */
    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_TOKEN, getSerialNumber(), getId(),
                getSecurityDomainId());
    }

    @Override
    public void setId(GUID id) {
        super.setId(id);
        // tokenRuntime can be null here, for instance after setTokenRuntime(null), or if setId is
        // reached from a superclass constructor before this class's field initializers have run.
        if (tokenRuntime != null) {
            tokenRuntime.setId(id);
        }
    }

    @Override
    @Version
    public long getRowVersion() {
        return rowVersion;
    }

    /**
     * Setting this by hand changes what the next optimistic-lock check compares against.
     */
    @Override
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    /**
     * mappedBy makes TokenAttribute's token property the owning side. An attribute is linked in
     * the database only when that reference is set, not just by being added to this set. Cascade
     * ALL carries persist, merge and remove of the token to its attributes, and LAZY defers
     * loading the set until it is first accessed.
     */
    @OneToMany(mappedBy = "token", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public Set<TokenAttribute> getAttribtues() {
        return attribtues;
    }

    public void setAttribtues(Set<TokenAttribute> attribtues) {
        this.attribtues = attribtues;
    }

    /**
     * The runtime row has the same primary key as the token row and is loaded together with it.
     * Cascade ALL means saving or removing the token also saves or removes its runtime.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @PrimaryKeyJoinColumn
    public TokenRuntime getTokenRuntime() {
        return tokenRuntime;
    }

    /**
     * The new runtime's id is not set here, so the caller must make it match the token's id or
     * call setId afterwards.
     */
    public void setTokenRuntime(TokenRuntime tokenRuntime) {
        this.tokenRuntime = tokenRuntime;
    }

    /** Marks the runtime part as changed now, so that it is written with the token. */
    public void touchRuntimeLastUpdateDtm() {
        tokenRuntime.setLastUpdateDateTime(new Date());
    }

    @Transient
    public Date getLastLoginDate() {
        return tokenRuntime.getLastLoginDate();
    }

    public void setLastLoginDate(Date lastLoginDate) {
        tokenRuntime.setLastLoginDate(lastLoginDate);
    }

    @Transient
    public boolean isFirstLogin() {
        return tokenRuntime.isFirstLogin();
    }

    public void setFirstLogin(boolean firstLogin) {
        tokenRuntime.setFirstLogin(firstLogin);
    }

    @Transient
    public int getEventTokenCurrentCounter() {
        return tokenRuntime.getEventTokenCurrentCounter();
    }

    public void setEventTokenCurrentCounter(int eventTokenCurrentCounter) {
        tokenRuntime.setEventTokenCurrentCounter(eventTokenCurrentCounter);
    }

    @Transient
    public int getEventTokenRemainingCounter() {
        return tokenRuntime.getEventTokenRemainingCounter();
    }

    public void setEventTokenRemainingCounter(int eventTokenRemainingCounter) {
        tokenRuntime.setEventTokenRemainingCounter(eventTokenRemainingCounter);
    }

    @Transient
    public int getOffset() {
        return tokenRuntime.getOffset();
    }

    public void setOffset(int offset) {
        tokenRuntime.setOffset(offset);
    }
}
