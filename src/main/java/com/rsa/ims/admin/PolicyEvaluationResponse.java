/*
 * Mutable result of a password policy check: a pass flag, a reason key and message arguments. A
 * new instance reports false, with a null key and null arguments until set.
 */
package com.rsa.ims.admin;

public class PolicyEvaluationResponse {
    private boolean policySatisfied;
    private String reasonKey;
    private Object[] messageArguments;

    public boolean isPolicySatisfied() {
        return this.policySatisfied;
    }

    public String getReasonKey() {
        return this.reasonKey;
    }

    public void setPolicySatisfied(boolean policySatisfied) {
        this.policySatisfied = policySatisfied;
    }

    public void setReasonKey(String reasonKey) {
        this.reasonKey = reasonKey;
    }

    /**
     * Returns the array set by setMessageArguments, under a different name.
     */
    public Object[] getMessageParameters() {
        return this.messageArguments;
    }

    public void setMessageArguments(Object[] messageArguments) {
        this.messageArguments = messageArguments;
    }
}
