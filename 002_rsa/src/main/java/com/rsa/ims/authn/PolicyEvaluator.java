package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;

import java.util.Date;

/** 
 * A policy evaluator is responsible for checking that a supplied password
 * meets all relevant password policy requirements.
 */
public interface PolicyEvaluator extends PasswordValidator
{

	/**
	 * Evaluates the password against a given password policy for a password
	 * change triggered by an administrator.
	 * @param policy the policy to check the password against
	 * @param username the name of the user owning the password
	 * @param password the password to check
	 * @param currentDate the date of the evaluation
	 * @param currentPasswordHistory the passwords previously used
	 * @return the result of the evaluation
	 */
	public PolicyEvaluationResponse isPasswordPolicySatisfiedAdminTriggered( RuntimePasswordPolicy policy, String username, String password,
																			      Date currentDate, PasswordHistory currentPasswordHistory );
	/**
     * Returns the password history size required by the given policy.
     * @param policy the password policy
     * @return the history size
	 */
	int getMaxHistorySize( RuntimePasswordPolicy policy );

	/**
	 * Checks if an password change is required for this identity
	 * @param identityGuid
	 * @param currentDate the date to check against
	 * @return true is password change is required, false otherwise
	 */
	boolean isPasswordChangeRequired( GUID identityGuid, Date currentDate );

	/**
	 * Checks whether password should be stored in password history
	 * @param policy the password policy
	 * @return true is password should be stored, false otherwise
	 */
	boolean mustRecordPasswordChange( RuntimePasswordPolicy policy );
	
	/**
	 * Returns the password policy for this identity if any.
	 * @param identityGuid
	 * @return runtime password policy
	 */
	RuntimePasswordPolicy getRuntimePolicy( GUID identityGuid );	
}
