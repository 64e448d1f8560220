/*
 * Plain holder for the authentication method and policy behind an authentication event,
 * implementing AuthnPolicyDetails with public fields and matching getters.
 */
package com.rsa.ims.logging.auditsys.simple;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.AuthnPolicyDetails;

@SuppressWarnings({"UnusedDeclaration"})
public class SimpleAuthnPolicyDetails implements AuthnPolicyDetails {
	public String methodId;
	public String methodName;
	public String policyId;
	public String policyExpression;

	public SimpleAuthnPolicyDetails() {
	}

	// GUID arguments are stored as their getId() strings, and a null GUID leaves the matching
	// field null instead of throwing.
	public SimpleAuthnPolicyDetails(GUID methodId, String methodName, GUID policyId, String policyExpression) {
		this.methodId = (methodId != null) ? methodId.getId() : null;
		this.methodName = methodName;
		this.policyId = (policyId != null) ? policyId.getId() : null;
		this.policyExpression = policyExpression;
	}

	public String getMethodId() {
		return methodId;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getPolicyId() {
		return policyId;
	}

	public String getPolicyExpression() {
		return policyExpression;
	}

	public String toString() {
		return "SimpleAuthnPolicyDetails{" +
				"methodId=" + methodId +
				", methodName='" + methodName + '\'' +
				", policyId=" + policyId +
				", policyExpression='" + policyExpression + '\'' +
				'}';
	}
}
