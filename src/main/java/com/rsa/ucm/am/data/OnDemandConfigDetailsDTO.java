/*
 * Holds a set of email, phone and PIN settings as a serializable JavaBean. Each email and phone
 * setting comes as a group of flags (offer, read-only, hidden, invalid, inline-edit), plus an
 * attribute name and a current value. The PIN settings cover length bounds, character counts and
 * classes, reuse, and a generated value. Every property is a private field with a plain getter and
 * setter, so no field is derived from another, no call order is needed and nothing is validated. A
 * new instance starts with the defaults set on the field declarations and changes only through the
 * setters.
 */
package com.rsa.ucm.am.data;

import java.io.Serializable;

public class OnDemandConfigDetailsDTO implements Serializable{

	/**
	 * Keeping this fixed lets serialized instances still deserialize after compatible edits to the
	 * class; changing it makes existing serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1639866236823190591L;
	/**
	 * Email settings start as not offered, not read-only, visible and not invalid, with no
	 * attribute name or current value until the setters supply them.
	 */
	private boolean offerEmail = false;
	private boolean emailReadOnly = false;
	private boolean emailHidden = false;
	private boolean emailInvalid = false;
	private String emailAttributeName = null;
	private String currentEmailValue = null;
	/**
	 * Phone settings mirror the email group field for field, with the same starting values; the
	 * two groups never affect each other.
	 */
	private boolean offerPhone = false;
	private boolean phoneReadOnly = false;
	private boolean phoneHidden = false;
	private boolean phoneInvalid = false;
	private String phoneAttributeName = null;
	private String currentPhoneValue = null;
	/**
	 * Kept as a plain String and returned unchanged, so whatever format the caller stores passes
	 * through as is; null until set.
	 */
	private String defaultSMSCountryCode = null;
	/**
	 * Both bounds start at 0 and are never checked against each other, so setPinMinLength(8)
	 * followed by setPinMaxLength(4) stores 8 and 4 unchanged.
	 */
	private int pinMinLength = 0;
	private int pinMaxLength = 0;
	/**
	 * The counts are independent of the length bounds; for example, counts of 5 and 5 with a
	 * maximum length of 6 are all stored without complaint.
	 */
	private int alphaCharacterCount = 0;
	private int numericCharacterCount = 0;
	/**
	 * Both class flags start false, and nothing stops both being set true at once.
	 */
	private boolean alphabeticOnly = false;
	private boolean numericOnly = false;
	/**
	 * This is the only PIN flag that starts true, so a fresh instance reports special characters
	 * as prohibited until setSpecialCharsProhibited(false) is called.
	 */
	private boolean specialCharsProhibited = true;
	/**
	 * The count and the not-allowed flag are separate fields; setting one leaves the other as it
	 * was.
	 */
	private int pinReuseCount = 0;
	private boolean pinReuseNotAllowed =false;
	/**
	 * The flag and the value are independent, so the value stays null even when the flag is true,
	 * unless setSystemGeneratedPinValue is also called.
	 */
	private boolean systemGeneratedPin = false;
	private String systemGeneratedPinValue = null;
	private boolean onDemandZeroApprovalWorkflow =false;
	/**
	 * These two flags start true, unlike the other booleans here. Their field names begin with
	 * "is", but the JavaBeans property names derived from the accessors are emailEditableInline
	 * and phoneEditableInline.
	 */
	private boolean isEmailEditableInline = true;
	private boolean isPhoneEditableInline = true;
	
	
	/**
	 * @return the isEmailEditableInline
	 */
	public boolean isEmailEditableInline() {
		return isEmailEditableInline;
	}
	/**
	 * @param isEmailEditableInline the isEmailEditableInline to set
	 */
	public void setEmailEditableInline(boolean isEmailEditableInline) {
		this.isEmailEditableInline = isEmailEditableInline;
	}
	/**
	 * @return the isPhoneEditableInline
	 */
	public boolean isPhoneEditableInline() {
		return isPhoneEditableInline;
	}
	/**
	 * @param isPhoneEditableInline the isPhoneEditableInline to set
	 */
	public void setPhoneEditableInline(boolean isPhoneEditableInline) {
		this.isPhoneEditableInline = isPhoneEditableInline;
	}
	/**
	 * The boolean accessors use the "is" prefix, so bean introspection exposes each flag under its
	 * field name, such as offerEmail.
	 */
	public boolean isOfferEmail() {
		return offerEmail;
	}
	public void setOfferEmail(boolean offerEmail) {
		this.offerEmail = offerEmail;
	}
	public boolean isEmailReadOnly() {
		return emailReadOnly;
	}
	public void setEmailReadOnly(boolean emailReadOnly) {
		this.emailReadOnly = emailReadOnly;
	}
	public String getEmailAttributeName() {
		return emailAttributeName;
	}
	public void setEmailAttributeName(String emailAttributeName) {
		this.emailAttributeName = emailAttributeName;
	}
	public boolean isOfferPhone() {
		return offerPhone;
	}
	public void setOfferPhone(boolean offerPhone) {
		this.offerPhone = offerPhone;
	}
	public boolean isPhoneReadOnly() {
		return phoneReadOnly;
	}
	public void setPhoneReadOnly(boolean phoneReadOnly) {
		this.phoneReadOnly = phoneReadOnly;
	}
	public String getPhoneAttributeName() {
		return phoneAttributeName;
	}
	public void setPhoneAttributeName(String phoneAttributeName) {
		this.phoneAttributeName = phoneAttributeName;
	}
	public int getPinMinLength() {
		return pinMinLength;
	}
	public void setPinMinLength(int pinMinLength) {
		this.pinMinLength = pinMinLength;
	}
	public int getPinMaxLength() {
		return pinMaxLength;
	}
	public void setPinMaxLength(int pinMaxLength) {
		this.pinMaxLength = pinMaxLength;
	}
	public int getAlphaCharacterCount() {
		return alphaCharacterCount;
	}
	public void setAlphaCharacterCount(int alphaCharacterCount) {
		this.alphaCharacterCount = alphaCharacterCount;
	}
	public int getNumericCharacterCount() {
		return numericCharacterCount;
	}
	public void setNumericCharacterCount(int numericCharacterCount) {
		this.numericCharacterCount = numericCharacterCount;
	}
	public int getPinReuseCount() {
		return pinReuseCount;
	}
	public void setPinReuseCount(int pinReuseCount) {
		this.pinReuseCount = pinReuseCount;
	}

	public boolean isPinReuseNotAllowed() {
		return pinReuseNotAllowed;
	}
	public void setPinReuseNotAllowed(boolean pinReuseNotAllowed) {
		this.pinReuseNotAllowed = pinReuseNotAllowed;
	}
	public boolean isSystemGeneratedPin() {
		return systemGeneratedPin;
	}
	public void setSystemGeneratedPin(boolean systemGeneratedPin) {
		this.systemGeneratedPin = systemGeneratedPin;
	}
	public String getSystemGeneratedPinValue() {
		return systemGeneratedPinValue;
	}
	public void setSystemGeneratedPinValue(String systemGeneratedPinValue) {
		this.systemGeneratedPinValue = systemGeneratedPinValue;
	}
	public String getCurrentEmailValue() {
		return currentEmailValue;
	}
	public void setCurrentEmailValue(String currentEmailValue) {
		this.currentEmailValue = currentEmailValue;
	}
	public String getCurrentPhoneValue() {
		return currentPhoneValue;
	}
	public void setCurrentPhoneValue(String currentPhoneValue) {
		this.currentPhoneValue = currentPhoneValue;
	}
	public boolean isAlphabeticOnly() {
		return alphabeticOnly;
	}
	public void setAlphabeticOnly(boolean alphabeticOnly) {
		this.alphabeticOnly = alphabeticOnly;
	}
	public boolean isNumericOnly() {
		return numericOnly;
	}
	/**
	 * Accessor order in the class carries no meaning; getters and setters can be called in any
	 * sequence.
	 */
	public boolean isSpecialCharsProhibited() {
		return specialCharsProhibited;
	}
	public void setNumericOnly(boolean numericOnly) {
		this.numericOnly = numericOnly;
	}
	public void setSpecialCharsProhibited(boolean specialCharsProhibited) {
		this.specialCharsProhibited = specialCharsProhibited;
	}
	/**
	 * @return the defaultSMSCountryCode
	 */
	public String getDefaultSMSCountryCode() {
		return defaultSMSCountryCode;
	}
	/**
	 * @param defaultSMSCountryCode the defaultSMSCountryCode to set
	 */
	public void setDefaultSMSCountryCode(String defaultSMSCountryCode) {
		this.defaultSMSCountryCode = defaultSMSCountryCode;
	}
	/**
	 * @return the emailHidden
	 */
	public boolean isEmailHidden() {
		return emailHidden;
	}
	/**
	 * @param emailHidden the emailHidden to set
	 */
	public void setEmailHidden(boolean emailHidden) {
		this.emailHidden = emailHidden;
	}
	/**
	 * @return the phoneHidden
	 */
	public boolean isPhoneHidden() {
		return phoneHidden;
	}
	/**
	 * @param phoneHidden the phoneHidden to set
	 */
	public void setPhoneHidden(boolean phoneHidden) {
		this.phoneHidden = phoneHidden;
	}
	/**
	 * @return the emailInvalid
	 */
	public boolean isEmailInvalid() {
		return emailInvalid;
	}
	/**
	 * @param emailInvalid the emailInvalid to set
	 */
	public void setEmailInvalid(boolean emailInvalid) {
		this.emailInvalid = emailInvalid;
	}
	/**
	 * @return the phoneInvalid
	 */
	public boolean isPhoneInvalid() {
		return phoneInvalid;
	}
	/**
	 * @param phoneInvalid the phoneInvalid to set
	 */
	public void setPhoneInvalid(boolean phoneInvalid) {
		this.phoneInvalid = phoneInvalid;
	}
	public boolean isOnDemandZeroApprovalWorkflow() {
		return onDemandZeroApprovalWorkflow;
	}
	public void setOnDemandZeroApprovalWorkflow(boolean onDemandZeroApprovalWorkflow) {
		this.onDemandZeroApprovalWorkflow = onDemandZeroApprovalWorkflow;
	}
	

}
