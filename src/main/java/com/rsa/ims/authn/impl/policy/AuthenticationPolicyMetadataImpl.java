/*
 * Adds a security level and a policy expression to the policy metadata, and orders instances by
 * security level alone, so collections of them can be sorted from the lowest level to the highest.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.ims.authn.policy.PolicyMetadata;

public class AuthenticationPolicyMetadataImpl
    extends PolicyMetadataImpl
    implements PolicyMetadata, Comparable {

    /**
     * A value of -1 marks a level that was never set, and it sorts below any level of zero or
     * more.
     */
    private int securityLevel = -1;
    private String policyExpression = null;

    /** @return the securityLevel */
    public int getSecurityLevel() {
        return securityLevel;
    }
    /** @param securityLevel the securityLevel to set */
    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }
    /** @return the policyExpression */
    public String getPolicyExpression() {
        return policyExpression;
    }
    /** @param policyExpression the policyExpression to set */
    public void setPolicyExpression(String policyExpression) {
        this.policyExpression = policyExpression;
    }
    /** {@inheritDoc} */
    public int compareTo(Object obj) {
        // The argument must be an AuthenticationPolicyMetadataImpl, or the cast throws
        // ClassCastException; levels 2 and 5 give -1, and equal levels give 0 whatever the two
        // expressions hold.
        AuthenticationPolicyMetadataImpl policyMeta = (AuthenticationPolicyMetadataImpl)obj;
        if (this.securityLevel < policyMeta.getSecurityLevel()) {
            return -1;
        }
        if (this.securityLevel > policyMeta.getSecurityLevel()) {
            return 1;
        }
        return 0;
    }
}
