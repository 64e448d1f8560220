/*
 * Builds principal data-transfer objects, all backed by one private class that is a Principal and
 * also implements PrincipalAccessDTO and PrincipalDataAccessDTO. Each instance starts with eight
 * core Attribute slots named from DEFAULT_CORE, an empty extended array and a new IMSGUID as
 * identity source; the converting factory methods then copy a given Principal into it. Core values
 * live twice, in the inherited Principal fields and in the core slots, and the overridden setters
 * keep the two in step.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.common.IMSGUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PrincipalAccessDtoFactory
{
	/**
	 * Used only when converting a Principal, to turn its security question answers into one
	 * string; it stays null until setSecurityQuestionsHelper is called.
	 */
	private SecurityQuestionsHelper securityQuestionsHelper;
	
	/**
	 * Returns a fresh instance with default core slot names and no copied data;
	 * createPrincipalDataAccessDTO does the same under the other interface.
	 */
	public PrincipalAccessDTO createPrincipalAccessDTO()
	{
		return new PrincipalFacad();
	}
	
	public PrincipalDataAccessDTO createPrincipalDataAccessDTO() {
		return new PrincipalFacad();
	}

	public PrincipalDataAccessDTO convertToPrincipalDataAccessDTO(Principal principal){
		return new PrincipalFacad(principal, securityQuestionsHelper);
	}
	
	/**
	 * Same conversion as convertToPrincipalDataAccessDTO, returned through the other interface.
	 */
	public PrincipalAccessDTO convertToPrincipalAccessDTO(Principal principal)
	{
		return new PrincipalFacad(principal, securityQuestionsHelper);
	}
	
	public void setSecurityQuestionsHelper(SecurityQuestionsHelper securityQuestionsHelper) {
		this.securityQuestionsHelper = securityQuestionsHelper;
	}
	
	private static class PrincipalFacad extends Principal implements PrincipalAccessDTO, PrincipalDataAccessDTO, Serializable
	{
		private static final long serialVersionUID = 1L;
		
		private Attribute[] coreAttributes;
		private Attribute[] extendedAttributes;
		/**
		 * Kept apart from the inherited enabled and lockout state: copyGuts copies isEnabled and
		 * isLockoutFlag but leaves these two false.
		 */
		private boolean nativeEnabled;
		private boolean nativeLockout;
		private String securityQuestionsAnswerString;        
        /**
         * Defaults to 0; copyGuts does not copy it, so only setTimestamp changes it.
         */
        private long timestamp;
		
		public PrincipalFacad()
		{
			// Must run before any overridden setter, since those setters write into coreAttributes
			// and would throw NullPointerException on a null array.
			initPrincipalAccessDTO();
			initPrincipalDataAccessDTO();
		}
		
		public PrincipalFacad(Principal principal, SecurityQuestionsHelper securityQuestionsHelper){
			initPrincipalAccessDTO();
			initPrincipalDataAccessDTO();
			
			// Runs after both init calls so its setters find the core slots already built.
			copyGuts(principal, securityQuestionsHelper);
		}
		
		@Override
		public boolean equals(Object obj)
		{
			// Compares every field, inherited ones included, through reflection, with arrays
			// compared element by element; hashCode below uses the same reflection so equal
			// objects hash alike.
			return EqualsBuilder.reflectionEquals(this, obj);
		}
		
		@Override
		public int hashCode()
		{
			return HashCodeBuilder.reflectionHashCode(this);
		}
		
		@Override
		public String toString()
		{
			// Prints every non-transient field by reflection in short prefix style.
			return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE, false);
		}
		
		@Override
		public void setUserID(String uid) {
			super.setUserID(uid);
			// Each overridden core setter writes the value twice, to the Principal field through
			// super and to its coreAttributes slot, so getUserID and getCoreValue(LOGINUID) give
			// the same string.
			coreAttributes[LOGINUID].setValue(uid);
		}
		@Override
		public void setCertDN(String aDN) {
			super.setCertDN(aDN);
			coreAttributes[CERTDN].setValue(aDN);
		}

		public Attribute[] getExtendedAttributes() {
			return extendedAttributes;
		}

		public void setExtendedAttributes(Attribute[] aAttributes) {
			extendedAttributes = aAttributes;
		}

		public Attribute[] getCoreAttributes() {
			return coreAttributes;
		}

		/**
		 * Keeps the given array itself, then pushes its eight values through the setters, which
		 * write them back into that array and into the Principal fields. The array must hold at
		 * least eight entries in DEFAULT_CORE order with String values; a shorter one throws
		 * ArrayIndexOutOfBoundsException and a non-String value ClassCastException.
		 */
		public void setCoreAttributes(Attribute[] aAttributes) {
			coreAttributes = aAttributes;
			
			setCertDN((String)aAttributes[CERTDN].getValue());
			setEmail((String)aAttributes[EMAIL].getValue());
			setFirstName((String)aAttributes[FIRST_NAME].getValue());
			setMiddleName((String)aAttributes[MIDDLE_NAME].getValue());
			setLastName((String)aAttributes[LAST_NAME].getValue());
			setUserID((String)aAttributes[LOGINUID].getValue());
			setPassword((String)aAttributes[PASSWORD].getValue());
			setIdSourceDescription((String)aAttributes[PRINCIPAL_IS_DESCRIPTION].getValue());
		}
		
		private void initPrincipalAccessDTO()
		{
			// Slot i is named DEFAULT_CORE[i], so by default each name getter returns that
			// constant, e.g. getPasswordMap gives PASSWORD for slot 6.
			coreAttributes = new Attribute[PrincipalAccessDTO.DEFAULT_CORE.length];
			
			for (int i=0; i < PrincipalAccessDTO.DEFAULT_CORE.length; i++){
				coreAttributes[i] = new Attribute(PrincipalAccessDTO.DEFAULT_CORE[i]);
			}
			
			extendedAttributes = new Attribute[0];
		}

		@Override
		public void setEmail(String email) {
			super.setEmail(email);
			coreAttributes[EMAIL].setValue(email);
		}
		
		@Override
		public void setFirstName(String firstName) {
			super.setFirstName(firstName);
			coreAttributes[FIRST_NAME].setValue(firstName);
		}
		
		@Override
		public void setMiddleName(String middleName) {
			super.setMiddleName(middleName);
			coreAttributes[MIDDLE_NAME].setValue(middleName);
		}
		
		@Override
		public void setLastName(String lastName) {
			super.setLastName(lastName);
			coreAttributes[LAST_NAME].setValue(lastName);
		}
		
		@Override
		public void setPassword(String password) {
			super.setPassword(password);
			coreAttributes[PASSWORD].setValue(password);
		}
		
		@Override
		public void setIdSourceDescription(String description) {
			super.setIdSourceDescription(description);
			coreAttributes[PRINCIPAL_IS_DESCRIPTION].setValue(description);
		}
		
		public String getIdSourceDescriptionMap() {
			return coreAttributes[PRINCIPAL_IS_DESCRIPTION].getName();
		}
		
		public boolean isNativeEnabled() {
			return nativeEnabled;
		}

		public void setNativeEnabled(boolean aEnabled) {
			nativeEnabled = aEnabled;
		}

		public boolean isNativeLockout() {
			return nativeLockout;
		}

		public void setNativeLockout(boolean aLockout) {
			nativeLockout = aLockout;
		}

		public String getSecurityQuestionsAnswerString() {
			return securityQuestionsAnswerString;
		}

		public void setSecurityQuestionsAnswerString(
				String securityQuestionsAnswerString) {
			this.securityQuestionsAnswerString = securityQuestionsAnswerString;
		}
		
		public String getPasswordMap() {
			return coreAttributes[PASSWORD].getName();
		}

		public String getUserIDMap() {
			return coreAttributes[LOGINUID].getName();
		}

		public String getLastNameMap() {
			return coreAttributes[LAST_NAME].getName();
		}

		public String getMiddleNameMap() {
			return coreAttributes[MIDDLE_NAME].getName();
		}

		public String getFirstNameMap() {
			return coreAttributes[FIRST_NAME].getName();
		}

		public String getEmailMap() {
			return coreAttributes[EMAIL].getName();
		}

		public String getCertDNMap() {
			return coreAttributes[CERTDN].getName();
		}
		
		public String getCoreValue(int coreConst) {
			// coreConst must be one of the index constants 0 to 7; any other value throws
			// ArrayIndexOutOfBoundsException.
			return (String)coreAttributes[coreConst].getValue();
		}
		
		public String getCoreMap(int coreConst) {
			return coreAttributes[coreConst].getName();
		}
		
		public void setCoreMap(int coreConst, String name) {
			// Changes only the slot's name; its value and the Principal field stay as they are.
			coreAttributes[coreConst].setName(name);
		}
		
		public void setCoreValue(int coreConst, String value) {
			// Writes only the slot and bypasses the overridden setters, so the Principal field
			// keeps its old value: after setCoreValue(EMAIL, x), getCoreValue(EMAIL) is x but
			// getEmail is unchanged.
			coreAttributes[coreConst].setValue(value);
		}
		
		private void initPrincipalDataAccessDTO()
		{
			// A fresh object therefore takes the non-null branch of getIdentitySourceId; copyGuts
			// later replaces this with the principal's own source.
			setIdentitySource(new IMSGUID());
			extendedAttributes = new Attribute[0];
		}

		public String getOwnerId() {
			// Reads the security domain's id with no null check, unlike getIdentitySourceId, so a
			// missing security domain throws NullPointerException.
			return getSecurityDomain().getId();
		}

		public void setOwnerId(String domain) 
		{
			setSecurityDomain(new IMSGUID(domain));
		}

		public String getIdentitySourceId() {
			GUID is = getIdentitySource();
			return is != null ? is.getId(): null;
		}

		public void setIdentitySourceId(String identitySource)
		{
			setIdentitySource(new IMSGUID(identitySource));
		}
		
		/**
		 * Copies through the overridden setters so that core values also fill the coreAttributes
		 * slots.
		 */
		private void copyGuts(Principal principal, SecurityQuestionsHelper securityQuestionsHelper){
			setGuid(principal.getGuid());
			setUserID(principal.getUserID());
			setFirstName(principal.getFirstName());
			setMiddleName(principal.getMiddleName());
			setLastName(principal.getLastName());
			setEmail(principal.getEmail());
			setBeginDate(principal.getBeginDate());
			setInactiveDate(principal.getInactiveDate());
			setLastLogin(principal.getLastLogin());
			setCertDN(principal.getCertDN());
			setIdSourceDescription(principal.getIdSourceDescription());
			setNotes(principal.getNotes());
			setPassword(principal.getPassword());
			setEnabled(principal.isEnabled());
			setIdentitySource(principal.getIdentitySource());
			setSecurityDomain(principal.getSecurityDomain());
			setIdentitySourceKey(principal.getIdentitySourceKey());
			setRowVersion(principal.getRowVersion());
			setLastUpdatedBy(principal.getLastUpdatedBy());
			setLastUpdatedOn(principal.getLastUpdatedOn());
			setStartDate(principal.getStartDate());
			setExpirationDate(principal.getExpirationDate());
			setRegistrationFlag(principal.isRegistrationFlag());
			
			setImpersonatableFlag(principal.isImpersonatableFlag());
			setImpersonatorFlag(principal.isImpersonatorFlag());
			
			setFailPasswordCount(principal.getFailPasswordCount());
			setFailPasswordDate(principal.getFailPasswordDate());
			setFailEmergencyCount(principal.getFailEmergencyCount());
			setFailEmergencyDate(principal.getFailEmergencyDate());
			// Throws NullPointerException when the factory's helper was never set.
			setSecurityQuestionsAnswerString(securityQuestionsHelper.securityQuestionsMapToString(principal.getSecurityQuestionsAnswers()));
			setSecurityQuestionsRequiredAuthn(principal.getSecurityQuestionsRequiredAuthn());
			setSecurityQuestionsRequiredReg(principal.getSecurityQuestionsRequiredReg());
			setSecurityQuestionsLocaleLanguage(principal.getSecurityQuestionsLocaleLanguage());
			setSecurityQuestionsLocaleCountry(principal.getSecurityQuestionsLocaleCountry());
			setSecurityQuestionsLocaleVariant(principal.getSecurityQuestionsLocaleVariant());
			
			setChangePasswordFlag(principal.isChangePasswordFlag());
			setChangePasswordDate(principal.getChangePasswordDate());
			setLockoutFlag(principal.isLockoutFlag());
			setEmergencyLockoutFlag(principal.isEmergencyLockoutFlag());
			setExpireLockoutDate(principal.getExpireLockoutDate());
			setExpireEmergencyLockoutDate(principal.getExpireEmergencyLockoutDate());
			setAuthenticators(principal.getAuthenticators());
			setAdministrator(principal.isAdministrator());
			setExuid(principal.getExuid());
			setFirstRBAuthenticationDate(principal.getFirstRBAuthenticationDate());
			setLastUsedSecondaryAuth(principal.getLastUsedSecondaryAuth());
				
			// Each attribute is rebuilt from its name and values, so the copy holds new Attribute
			// objects instead of the principal's; when getAttributes returns null the inherited
			// attributes stay untouched.
			if (principal.getAttributes() != null)
			{
				List<Attribute> listAttrs = new ArrayList<Attribute>(principal.getAttributes().length);
				Attribute attrs[] = principal.getAttributes();
				for(int i=0; null!=attrs && i< attrs.length; i++)
				{
					listAttrs.add(new Attribute(attrs[i].getName(), attrs[i].getValues()));
				}
				
				setAttributes(listAttrs.toArray(new Attribute[listAttrs.size()]));
			}
		}
		
		@Override
		public long getTimestamp(){
			return this.timestamp;
		}

		@Override
		public void setTimestamp(long timestamp){
			this.timestamp = timestamp;
		}
	}
}
