package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.TokenPolicyErrorConverter;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * An DataObject which represents a Token Policy.
 */
@Entity
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@Table(name = "AM_TOKEN_POLICY")
@NamedQuery(name = "get.by.securityDomainId", query = "from TokenPolicy as tokenPolicy where " + 
            "tokenPolicy.securityDomainId = :securityDomainId")
public class TokenPolicy extends PolicyDataObject implements RuntimeTokenPolicy {
    /**
     * Static, so one value is shared by every TokenPolicy in the class loader.
     */
    public static boolean validationDisabled = false;

    /**
     * Token Policy data object type
     */
    public static final String DATA_OBJECT_TYPE = "AM_TOKEN_POLICY";
        
    /**
     * pinPolicy field error converter
     */
    protected static TokenPolicyErrorConverter pinPolicyErrConverter;
    
    /**
     * fixedPcodePolicy field error converter
     */
    protected static TokenPolicyErrorConverter fixedPcodePolicyErrConverter;
    
    /** Flag to describe copying PIN lifetime data */
    private boolean copyPinLifetime;
    
    /** Flag to describe copying PIN format data */
    private boolean copyPinFormat;
    
    /**
     * Unlimited incorrect passcodes
     */
    private boolean unlimitedIncorrectPasscodes;
    
    /**
     * Number of incorrect passcodes.
     */
    private int incorrectPasscodeCount;
    
    /**
     * Policy governing PIN allocation/management
     */
    private ProtectedSecretPolicy tokenPinPolicy;
    
    /**
     * Persisted alias of tokenPinPolicy. Every setter assigns both fields, so they always refer to
     * the same object.
     */
    private ProtectedSecretPolicy pin;
    
    /**
     * PIN policy used at runtime for tokens to which a PIN has already been added.
     */
    private AddedPinPolicy addedPinPolicy;
    
    /**
     * Policy governing fixed passcode allocation/management
     */
    private ProtectedSecretPolicy tokenFixedPasscodePolicy;
    
    /**
     * Persisted alias of tokenFixedPasscodePolicy, kept on the same object as it by every setter.
     */
    private ProtectedSecretPolicy fixedPcode;
    
    /**
     * Flag to indicate whether numerics are allowed in ea-code or not
     */
    private boolean numericsAllowedInEaCode;
    
    /**
     * Flag to indicate whether char are allowed in ea-code or not
     */
    private boolean charAllowedInEaCode;
    
    /**
     * Flag to indicate whether punctuation is allowed in ea-code or not
     */
    private boolean puncAllowedInEaCode;
    
    /**
     * Event synhronization small window size
     */
    private int eventSmallWinSize;
    
    /**
     * Event synhronization medium window size
     */
    private int eventMediumWinSize;
    
    /**
     * Flag describing whether system defined event sync size should be used or not
     */
    private boolean useConfigEventWinSize = false; 
    
    /**
     * Static, so one value is shared by every TokenPolicy in the class loader.
     */
    public static boolean sharedFlag;
    
    /** The error message to use if copying the properties fails */
    private static final String copyErrorMessage = decodeToString(decodeToChars(""));

    /**
     * Default Policy. Creates ProtectedSecret policy with default values to use
     * when no policy has been specified for a security domain.
     */
    public TokenPolicy() {
        // These setters fill both alias fields, so tokenPinPolicy and tokenFixedPasscodePolicy are
        // non-null for the lines below.
        setPinPolicy(new ProtectedSecretPolicy());
        setFixedPasscodePolicy(new ProtectedSecretPolicy());
        
        this.tokenPinPolicy.setTokenPolicy(this);
        this.tokenFixedPasscodePolicy.setTokenPolicy(this);
        
        // The converters are read from the static fields now. A later setErrorConverters call does
        // not reach this instance's child policies.
        this.tokenPinPolicy.setErrorConverter(pinPolicyErrConverter);
        this.tokenFixedPasscodePolicy.setErrorConverter(fixedPcodePolicyErrConverter);
    }
    
    /**
     * Initialize this instance of the policy object so that it behaves appropriately for
     * runtime use.
     */
    public void initializeForRuntimeUse() {
        // Derive the PIN policy for PIN-added tokens from the general PIN policy
        this.addedPinPolicy = new AddedPinPolicy();
        // A new added PIN policy is built on every call, replacing any earlier one. The pin-only
        // composition is applied after the copy so the copy cannot overwrite it. Until this method
        // runs, addedPinPolicy is null.
        ProtectedSecretPolicy.shallowCopy(this.addedPinPolicy, this.tokenPinPolicy);
        // Throws SystemException if the resulting policy does not validate.
        this.addedPinPolicy.configurePinOnlyComposition();
        
    }

    /**
     * Return a shallow copy of this PolicyDataObject. Returned object
     * will be another TokenPolicy instance.
     * 
     * No new IDs are assigned. No deep traversal of children.
     * 
     */
    @Override
    public PolicyDataObject shallowCopy() {
        // The constructor's default child policies are created first and then replaced by the
        // copied properties.
        TokenPolicy copy = new TokenPolicy();
        try {
            // PropertyUtils copies values by reference, so the copy's PIN and fixed passcode
            // policies become the same objects as this one's. addedPinPolicy has no setter, so it
            // is not copied and stays null in the copy.
            PropertyUtils.copyProperties(copy, this);
        } catch (Exception e) {
            // Any exception from the copy, checked or not, is wrapped in SystemException.
            throw new SystemException(copyErrorMessage, e);
        }
        
        return copy;
    }
    
    /**
     * Set the number of incorrect passcodes.
     * 
     * @param incorrectPasscodeCount the incorrect passcode count.
     */
    public void setIncorrectPasscodeCount(int incorrectPasscodeCount) {
        this.incorrectPasscodeCount = incorrectPasscodeCount;
    }

    /**
     * Return the number of incorrect passcodes.
     * 
     * @return the incorrect passcode count.
     */
    @Override
    @Basic
    @Column(name = "INCORRECT_PASSCODE_COUNT", nullable = false)
    public int getIncorrectPasscodeCount() {
        return incorrectPasscodeCount;
    }
    
    /**
     * Set whether unlimited incorrect passcodes are allowed.
     * 
     * @param unlimitedIncorrectPasscodes boolean indicating whether unlimited passcodes are
     *                                    allowed
     */
    public void setUnlimitedIncorrectPasscodes(boolean unlimitedIncorrectPasscodes) {
        this.unlimitedIncorrectPasscodes = unlimitedIncorrectPasscodes;
    }

    /**
     * Return whether unlimited incorrect passcodes are allowed.
     * 
     * @return boolean indicating whether unlimited passcodes are allowed.
     */
    @Override
    @Basic
    @Column(name = "IS_UNLIMITED_WRONG_PASSCODES", length = 1)
    public boolean isUnlimitedIncorrectPasscodes() {
        return unlimitedIncorrectPasscodes;
    }
    
    /**
     * set whether alpha chars are allowed in ea-code or not
     * @param allowed
     */
    public void setCharAllowedInEaCode(boolean allowed) {
    	this.charAllowedInEaCode = allowed;
    }
    
    /**
     * check whether char chars are allowed in ea-code or not
     */
    @Override
    @Basic
    @Column(name = "IS_CHAR_ALLOWED_IN_EA_CODE", length=1)
    public boolean isCharAllowedInEaCode() {
    	return this.charAllowedInEaCode;
    }
   
    /**
     * set whether numerics allowed in ea-code or not
     * @param allowed
     */
    public void setNumericsAllowedInEaCode(boolean allowed) {
    	this.numericsAllowedInEaCode = allowed;
    }
    
    /**
     * check whether numerics chars are allowed in ea-code or not
     */
    @Override
    @Basic
    @Column(name = "NUMERICS_ALLOWED_IN_EA_CODE", length=1)
    public boolean isNumericsAllowedInEaCode() {
    	return this.numericsAllowedInEaCode;
    }
    
    /**
     * set whether punc chars are allowed in ea-code or not
     * @param allowed
     */
    public void setPuncAllowedInEaCode(boolean allowed) {
    	this.puncAllowedInEaCode = allowed;
    }
    
    /**
     * check whether punc chars are allowed in ea-code or not
     */
    @Override
    @Basic
    @Column(name = "PUNC_ALLOWED_IN_EA_CODE", length=1)
    public boolean isPuncAllowedInEaCode() {
    	return this.puncAllowedInEaCode;
    }
    
    /**
     * Set the policy governing PIN allocation/management.
     * 
     * @param policy
     *            the PIN policy
     */
    public void setPinPolicy(ProtectedSecretPolicy policy) {
        // Unlike setPin, this installs no error converter on the policy.
        this.tokenPinPolicy = policy;
        this.pin = policy;
    }

    /**
     * Return the policy governing PIN allocation/management.
     * 
     * @return the PIN policy
     */
    @Transient
    public ProtectedSecretPolicy getPinPolicy() {
        return tokenPinPolicy;
    }
    
    /**
     * Set the policy governing fixed passcode allocation/management.
     * 
     * @param policy the fixed passcode policy
     */
    public void setFixedPasscodePolicy(ProtectedSecretPolicy policy) {
        this.tokenFixedPasscodePolicy = policy;
        this.fixedPcode = policy;
    }

    /**
     * Return the policy governing passcode allocation/management.
     * 
     * @return the fixed passcode policy
     */
    @Transient
    public ProtectedSecretPolicy getFixedPasscodePolicy() {
        return tokenFixedPasscodePolicy;
    }
    
    /**
     * The overrides give distinct column names so the same embeddable type can be mapped twice in
     * one table: PIN_ columns here, FIXED_PCODE_ columns below. The public policy accessors are
     * Transient so the same object is not mapped twice.
     */
    @Embedded
    @AttributeOverrides( {          
        @AttributeOverride(name="periodicExpiration", column = @Column(name="PIN_IS_EXPIRY", nullable = false)),  
        @AttributeOverride(name="restrictReuse", column = @Column(name = "PIN_IS_RESTRICT_REUSE", nullable = false)),   
        @AttributeOverride(name="requiredHistorySize", column = @Column(name = "PIN_REUSE_COUNT")),   
        @AttributeOverride(name = "alphaNumRequirement", column = @Column(name="PIN_ALPHA_NUM_REQ")),  
        @AttributeOverride(name="systemGenerateRequired", column = @Column(name = "PIN_IS_SYSGEN"))   
    })
    private ProtectedSecretPolicy getPin(){
        return pin;
    }
    
    /**
     * Used by the persistence mapping, so a loaded PIN policy gets the PIN error converter and
     * both alias fields point to it.
     */
    private void setPin(ProtectedSecretPolicy policy) {
        policy.setErrorConverter(pinPolicyErrConverter);
        this.pin = policy;
        this.tokenPinPolicy = policy;
    }
    
    @Embedded
    @AttributeOverrides( {    
        @AttributeOverride(name="periodicExpiration", column = @Column(name="FIXED_PCODE_IS_EXPIRY", nullable = false)),  
        @AttributeOverride(name="restrictReuse", column = @Column(name = "FIXED_PCODE_IS_RESTRICT_REUSE", nullable = false)),  
        @AttributeOverride(name="requiredHistorySize", column = @Column(name = "FIXED_PCODE_REUSE_COUNT")),    
        @AttributeOverride(name = "alphaNumRequirement", column = @Column(name="FIXED_PCODE_ALPHA_NUM_REQ")),  
        @AttributeOverride(name="systemGenerateRequired", column = @Column(name = "FIXED_PCODE_IS_SYSGEN"))    
    })
    private ProtectedSecretPolicy getFixedPcode(){
        return fixedPcode;
    }
    
    /**
     * Used by the persistence mapping, so a loaded fixed passcode policy gets its error converter
     * and both alias fields point to it.
     */
    private void setFixedPcode(ProtectedSecretPolicy policy) {
        this.fixedPcode = policy;
        this.tokenFixedPasscodePolicy = policy;
        this.fixedPcode.setErrorConverter(fixedPcodePolicyErrConverter);
    }

    /**
     * Returns the runtime Data Object that represents the PIN Policy object for runtime operations related to tokens
     * to which a pin is already associated in admin side. 
     * @return the Data Object associated to this class.
     */
    @Override
    @Transient
    public RuntimeProtectedSecretPolicy getRuntimePinPolicyForPinAddedTokens() {
        // Null until initializeForRuntimeUse has run on this instance.
        return this.addedPinPolicy;
    }
    
    /**
     * Returns the runtime Data Object that represents the PIN Policy object for runtime operations.
     * @return the Data Object associated to this class.
     */
    @Override
    @Transient
    public RuntimeProtectedSecretPolicy getRuntimePinPolicy() {
        return this.tokenPinPolicy;
    }
    
    /**
     * Returns the runtime Data Object that represents the Fixed Passcode Policy object for runtime operations.
     * @return the Data Object associated to this class.
     */
    @Override
    @Transient
    public RuntimeProtectedSecretPolicy getRuntimeFixedPasscodePolicy() {
        return this.tokenFixedPasscodePolicy;
    }
    
    /**{@inheritDoc} */
    @Override
    @Transient
    public String getDataObjectType() { return DATA_OBJECT_TYPE; }

    /**
     * Sets the value of the flag that indicates whether system defined event sync is ued or not
     * @param useConfigEventWinSize
     */
    public void setUseConfigEventWinSize(boolean useConfigEventWinSize) {
        this.useConfigEventWinSize = useConfigEventWinSize;
    }

    /**
     * @see useConfigEventWinSize
     * @return the flag describing whether system defined event sync should be used or not
     */
    @Override
    @Basic
    @Column(name = "EVENT_USE_CONFIG_WIN_SIZE", length = 1)
    public boolean isUseConfigEventWinSize() {
        return useConfigEventWinSize;
    }

    /**
     * @see eventMediumWinSize
     * @param eventMediumWinSize the event synchronization medium window size to set
     */
    public void setEventMediumWinSize(int eventMediumWinSize) {
        this.eventMediumWinSize = eventMediumWinSize;
    }

    /**
     * @return the event synchronization medium window size
     */
    @Override
    @Basic
    @Column(name = "EVENT_MED_WINDOW_SIZE", length = 9)
    public int getEventMediumWinSize() {
        return eventMediumWinSize;
    }

    /**
     * @see eventSmallWinSize
     * @param eventSmallWinSize the event synchronization small window size to set
     */
    public void setEventSmallWinSize(int eventSmallWinSize) {
        this.eventSmallWinSize = eventSmallWinSize;
    }

    /**
     * @return the event synchronization small window size
     */
    @Override
    @Basic
    @Column(name = "EVENT_SM_WINDOW_SIZE", length =9)
    public int getEventSmallWinSize() {
        return eventSmallWinSize;
    }
    
    /**
     * Flag describing whether PIN lifetime data should be copied
     * 
     * @param copyPinLifetime Indicates whether lifetime data should be copied
     */
    public void setCopyPinLifetime(boolean copyPinLifetime) {
        this.copyPinLifetime = copyPinLifetime;
    }

    /**
     * Flag describing whether PIN lifetime data should be copied
     * 
     * @return Indicates whether lifetime data should be copied
     */
    @Basic
    @Column(name = "IS_COPY_PIN_LIFETIME_DATA", length = 1)
    public boolean isCopyPinLifetime() {
        return copyPinLifetime;
    }
    
    /**
     * Flag describing whether PIN format data should be copied
     * 
     * @param copyPinFormat Indicates whether format data should be copied
     */
    public void setCopyPinFormat(boolean copyPinFormat) {
        this.copyPinFormat = copyPinFormat;
    }
    
    /**
     * Flag describing whether PIN format data should be copied
     * 
     * @return Indicates whether format data should be copied
     */
    @Basic
    @Column(name = "IS_COPY_PIN_FORMAT_DATA", length = 1)
    public boolean isCopyPinFormat() {
        return copyPinFormat;
    }
    
    /**
     * Evaluate the validity of data within this policy.  If it is not
     * valid for runtime use, throw an {@link InvalidRuntimePolicyException}.
     */
    @Override
    public void validateData() throws InvalidRuntimePolicyException {
        // Validate the child policies
        this.tokenPinPolicy.validate();
        // The PIN policy is checked first. If it throws, the fixed passcode policy is not
        // validated.
        this.tokenFixedPasscodePolicy.validate();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        return new SimpleDomainObjectDetails(AMDomainObjectType.TOKEN_POLICY,
                this.getName(), this.getId(), this.getSecurityDomainId());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transient
    public AdminActionKey getAssociationKey() {
        return AMAdminActionKey.SD_TKNPOL_ASSOC;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transient
    public AdminActionKey getDisassociationKey() {
        return AMAdminActionKey.SD_TKNPOL_DISASSOC;
    }
    
    /**
     * Set the error converters to be used by the internal policy objects.
     * 
     * @param pinErrConverter error converter for the PIN policy
     * @param passcodeErrConverter error converter for the fixed passcode
     *                             policy
     */
    @Transient
    public static void setErrorConverters(
            TokenPolicyErrorConverter pinErrConverter, 
            TokenPolicyErrorConverter passcodeErrConverter) {
        // Static, so this affects TokenPolicy objects created or loaded afterwards, not child
        // policies that already hold a converter.
        pinPolicyErrConverter = pinErrConverter;
        fixedPcodePolicyErrConverter = passcodeErrConverter;
    }
    
    /**
     * First step of decoding an encoded string
     * @param encoded The string to decode
     * @return The partly decoded chars
     */
    private static char[] decodeToChars(String encoded) {
        char[] b = encoded.toCharArray();
        if (b.length < 2) {
            // Only a single-character input is changed here, by an extra XOR on its one char
            // before decodeToString runs.
            b[0] ^= (char) 109;
        }
        
        return b;
    }
    
    /**
     * Decodes an encoded set of chars back into a plaintext string
     * @param encoded The chars to revert back to a string
     * @return The plaintext string
     */
    private static String decodeToString(char[] encoded) {
        // XOR each char with a key repeating every five positions
        for (int i = 0, l = encoded.length; i < l; i++) {
            // Positions 0, 5, 10 and so on share the first key value, positions 1, 6, 11 the
            // second.
            encoded[i] ^= (char) (i % 5 == 0 ? 107 : (i % 5 == 1 ? 3 : (i % 5 == 2 ? 46:
                (i % 5 == 3 ? 64 : 109))));
        }
        
        // Interned, so equal decoded strings share one instance.
        return new String(encoded).intern();
    }
}
