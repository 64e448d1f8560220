package com.rsa.ims.authn;

import com.rsa.authn.data.PasswordHistoryDTO;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;

import java.util.Date;

/**
 * Adds to PasswordValidator the admin-triggered check, the history limit, the expiry and recording
 * decisions, and the assembly of a composite policy for validation.
 */
public interface PolicyEvaluator extends PasswordValidator{

	/**
	* Is specified password allowed under password policy, given other input parameters and a history DTO?
	*
	* The method is more or less the same as #isPasswordPolicySatsified but the
	* input is formatted in a different way.
	*
	* The password history is taken from the history DTO, whose contents are
	* stored de-normalized (hashes separated by "," in one field), and the
	* resulting history is returned in
	* PolicyEvaluationResponse.getHistoryAfterThisPolicyEvaluation().
	*
	* @param policy FULL password policy to check against. Can be null to omit any password complexity checking.
	* @param newPassword the new password to evaluate
	* @param emailAddress user's given email address, if any
	* @param resetDate date of the password reset
	* @param historyDto stored password history
	* @param maxHistorySize maximum size of the password history
	*/
	PolicyEvaluationResponse isPasswordPolicySatisfiedAdminTriggered(RuntimePasswordPolicy policy, String newPassword, String emailAddress,
		Date resetDate, PasswordHistoryDTO historyDto, int maxHistorySize);
	
	/**
	 * Gives the history limit for the given policy. This is the value to pass as maxHistorySize to
	 * isPasswordPolicySatisfiedAdminTriggered.
	 */
	int getMaxHistorySize(RuntimePasswordPolicy policy);

	/**
	 * Is password change required for principal who has password resets?
	 * @param realmId	 realm id
	 * @param asOfDate to use when evaluating expiry
	 */
	boolean isPasswordChangeRequired(GUID realmId, Date asOfDate);

	/**
	 * Is recording a password change required based on current policy, ie should history
	 * and expiry data be recorded?  Depends apon password expiry flag.
	 * @param policy
	 * @return true if history and expiry calculation is required.
	 */
	boolean mustRecordPasswordChange(RuntimePasswordPolicy policy);

	/**
	 * Return a password policy that is prepared in a way that has all the fields for validation
	 * ready to use. Modifies the raw password policy with the data of the different other ones -
	 * composite password policy.
	 * @param passwordPolicyId
	 */
	RuntimePasswordPolicy getRuntimePolicy(GUID passwordPolicyId);
}
