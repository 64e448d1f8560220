package com.rsa.ims.rba;

/**
 * Represents changes in the behavior of a user.
 *
 *
 */
public enum UserBehaviorEvent 
{
	/** Change in Password. */
	CHANGE_PASSWORD,            
	/** Change in Email. */
	CHANGE_EMAIL,        
	/** Change in phone. */
	CHANGE_PHONE, 
	/** Change in Life Questions. */
	CHANGE_LIFE_QUESTIONS,     
	/** Change in Challenge Method. */
	CHANGE_CHALLENGE_METHOD, 
	/** User Lockout. */
	USER_LOCKED_OUT,    
	/** User Account Unlocked. */
	USER_ACCOUNT_UNLOCKED,   
	/** User Account Expired. */
	USER_ACCOUNT_EXPIRED, 
	/** User Enabled. */
	USER_ENABLED, 
	/** User Disabled. */
	USER_DISABLED, 
	/** Change in ODA Delivery. */
	CHANGE_ODA_DELIVERY, 
	/** Change in ODA PIN. */
	CHANGE_ODA_PIN, 
	/** Change in Fixed Passcode. */
	CHANGE_FXD_PCODE,
	/** Change in Token PIN. */
	CHANGE_TKN_PIN
}
