/*
 * Combines the offline authentication policies of a user's security domain and an agent's security
 * domain into one policy. Both policies come from the injected RuntimePolicyLocator, which must be
 * set before findMergedOfflineAuthnPolicy is called. When the two domains are equal, the user's
 * policy is returned as is. Otherwise a new policy is filled field by field: AND for permission
 * flags, min for day and attempt limits, max for minimum lengths, pepper and warning days, and OR
 * for log upload.
 */
package com.rsa.authmgr.internal.admin.policymgt.util.impl;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.policymgt.RuntimePolicyLocator;
import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.OaPolicyFinder;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;

/**
 * Implements the merging of offline authentication policies of the agent and 
 * user's security domain.
 *   
 */
public class OaPolicyFinderImpl implements OaPolicyFinder {
    
    public static final String COMPONENT_ID = "";
    private static final String componentName = xorDecode(toXorChars(""));

    private static final AuditLog auditLog = AuditLogFactory.getLog(xorDecode(toXorChars("")));
    
    private RuntimePolicyLocator runtimePolicyLocator;

    /**
     * @param runtimePolicyLocator the runtime policy locator to set
     */
    public void setRuntimePolicyLocator(RuntimePolicyLocator runtimePolicyLocator) {
        this.runtimePolicyLocator = runtimePolicyLocator;
    }

    @Override
    public OfflineAuthnPolicy findMergedOfflineAuthnPolicy(Principal principal, Agent agent) {
        try {
			OfflineAuthnPolicy userPolicy;
			OfflineAuthnPolicy agentPolicy;
			try {
			    GUID userSecDomain = principal.getSecurityDomain();
			    GUID agentSecDomain = agent.getSecurityDomainId();
			    userPolicy = runtimePolicyLocator.locateOfflineAuthnPolicyBySecurityDomain(
			            userSecDomain);
			    // With equal domains the second lookup is skipped and nothing is merged.
			    if (userSecDomain.equals(agentSecDomain)) {
			        return userPolicy;
			    }
			    agentPolicy = runtimePolicyLocator.locateOfflineAuthnPolicyBySecurityDomain(
			            agentSecDomain);
			} catch (Exception e) {
			    // Any failure in the lookups, including a null principal or agent, is audited as a
			    // failed policy read. It is then rethrown as a SystemException tagged with
			    // componentName.
			    auditLog.logSystemEvent(AMSystemActionKey.READ_OA_POLICY, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
			    throw new SystemException(componentName, e);
			}
			// New policy to hold the merged values.
			OfflineAuthnPolicy mergedPolicy = new OfflineAuthnPolicy();
			// Most restrictive for Boolean policy flags
			
			mergedPolicy.setLoginPasswordAllowed(userPolicy.isLoginPasswordAllowed() && agentPolicy.isLoginPasswordAllowed());
			// A flag stays true only if both policies set it. For example, offline auth allowed
			// for the user but not for the agent yields false.
			mergedPolicy.setOfflineAuthAllowed(userPolicy.isOfflineAuthAllowed() && agentPolicy.isOfflineAuthAllowed());
			// Example: a user limit of 14 days and an agent limit of 7 days give 7.
			mergedPolicy.setNumberOfOfflineAuthDays(Math.min(userPolicy.getNumberOfOfflineAuthDays(),
			        agentPolicy.getNumberOfOfflineAuthDays()));
			
			mergedPolicy.setEmergencyAccessPasscodeAllowed(userPolicy.isEmergencyAccessPasscodeAllowed() && agentPolicy.isEmergencyAccessPasscodeAllowed());
			mergedPolicy.setEmergencyAccessTokenCodeAllowed(userPolicy.isEmergencyAccessTokenCodeAllowed() && agentPolicy.isEmergencyAccessTokenCodeAllowed());
			mergedPolicy.setEmergencyAccessCodeValidDays(Math.min(userPolicy.getEmergencyAccessCodeValidDays(),
			        agentPolicy.getEmergencyAccessCodeValidDays()));
			// If one of the policies has it restricted then it should be restricted in the merged policy.
			// So we use the most restrictive, lowest number of attempts.
			mergedPolicy.setFailedAuthLimit(Math.min(userPolicy.getFailedAuthLimit(),
			        agentPolicy.getFailedAuthLimit()));
			    // Highest minimum lengths
			mergedPolicy.setMinPinAndPrnLength(Math.max(userPolicy.getMinPinAndPrnLength(), agentPolicy
			        .getMinPinAndPrnLength()));
			
			// Takes the larger pepper value, the same way the minimum PIN length above takes the
			// larger of the two lengths.
			mergedPolicy.setDefaultPepper(Math.max(userPolicy.getDefaultPepper(), agentPolicy
			        .getDefaultPepper()));
			    
			mergedPolicy.setPinLessTokensAllowed(userPolicy.isPinLessTokensAllowed() && agentPolicy.isPinLessTokensAllowed());
			mergedPolicy.setPinPadTokensAllowed(userPolicy.isPinPadTokensAllowed() && agentPolicy.isPinPadTokensAllowed());
			mergedPolicy.setStaticPasswordsAllowed(userPolicy.isStaticPasswordsAllowed() && agentPolicy.isStaticPasswordsAllowed());
			// Greatest Warning Days.
			mergedPolicy.setWarningDays(Math.max(userPolicy.getWarningDays(), agentPolicy.getWarningDays()));
			// Upload log entries if either policy asks for it.
			mergedPolicy.setUploadLogEntries(userPolicy.isUploadLogEntries() || agentPolicy.isUploadLogEntries());
			
			// A SystemException from the lookup block also reaches the outer catch and is passed
			// on unchanged.
			return mergedPolicy;
		} catch (Throwable t) {
			// sneakyThrow never returns normally. The throw keyword only lets the call end this
			// path, and the original Throwable leaves with its own type.
			throw sneakyThrow(t);
		}
		
    }
    
	private static char[] toXorChars(String s) {
		char[] r = s.toCharArray();

		// Only a single-char input has its char XORed with a fixed mask here. Longer input passes
		// through unchanged.
		if (r.length < 2) {
			r[0] = (char) (r[0] ^ 0x35);
		}
		
		return r;
	}

	private static String xorDecode(char[] as) {
		for (int i = 0, n = as.length; i < n; i++) {
			// Each position is XORed with one of five fixed values chosen by i % 5. intern() then
			// returns the pooled instance of the resulting String.
			as[i] = (char) (as[i] ^ (i % 5 == 0 ? 0b1011
					: i % 5 == 1 ? 0b101101
					: i % 5 == 2 ? 0b1000100
					: i % 5 == 3 ? 0b110011
					: 0b110101));
		}
		
		return new String(as).intern();
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable T is unchecked, so it adds no runtime check and cannot
		// fail.
		throw (T) thrown;
	}

}
