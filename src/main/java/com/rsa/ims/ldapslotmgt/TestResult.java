package com.rsa.ims.ldapslotmgt;

import java.io.Serializable;

/**
 * Outcome of the connection test of one instance: primary and secondary URL results, each
 * with a message key, parameters and cause, plus the discovered directory type and base DN.
 */
public class TestResult implements Serializable {

    private static final long serialVersionUID = -4518113377016452710L;

    private String instanceGuid;
    /**
     * Starts false, so a result the tester never updates reads as failed.
     */
    private boolean successful;
    private String failureMessageKey;
    private Object[] failureMessageParams;
    /**
     * Throwable is Serializable, but a cause holding non-serializable state, or non-serializable
     * message parameters, makes serializing the whole result fail.
     */
    private Exception failureCause;
    /**
     * The secondary fields keep their defaults when no secondary URL is tested, so
     * secondarySuccessful is false then. Callers check it only when a secondary URL is set.
     */
    private boolean secondaryChecked;
    private boolean secondarySuccessful;
    private String secondaryFailureMessageKey;
    private Object[] secondaryFailureMessageParams;
    private Exception secondaryFailureCause;
    private String baseDn;
    /**
     * This stays -1 until setType is called, which marks a result with no directory type recorded.
     */
    private int type = -1;

    public String getInstanceGuid() {
        return instanceGuid;
    }

    public void setInstanceGuid(String instanceGuid) {
        this.instanceGuid = instanceGuid;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getFailureMessageKey() {
        return failureMessageKey;
    }

    public void setFailureMessageKey(String failureMessageKey) {
        this.failureMessageKey = failureMessageKey;
    }

    public Object[] getFailureMessageParams() {
        return failureMessageParams;
    }

    public void setFailureMessageParams(Object[] failureMessageParams) {
        this.failureMessageParams = failureMessageParams;
    }

    public Exception getFailureCause() {
        return failureCause;
    }

    public void setFailureCause(Exception failureCause) {
        this.failureCause = failureCause;
    }

    public boolean isSecondaryChecked() {
        return secondaryChecked;
    }

    public void setSecondaryChecked(boolean secondaryChecked) {
        this.secondaryChecked = secondaryChecked;
    }

    public boolean isSecondarySuccessful() {
        return secondarySuccessful;
    }

    public void setSecondarySuccessful(boolean secondarySuccessful) {
        this.secondarySuccessful = secondarySuccessful;
    }

    public String getSecondaryFailureMessageKey() {
        return secondaryFailureMessageKey;
    }

    public void setSecondaryFailureMessageKey(String secondaryFailureMessageKey) {
        this.secondaryFailureMessageKey = secondaryFailureMessageKey;
    }

    public Object[] getSecondaryFailureMessageParams() {
        return secondaryFailureMessageParams;
    }

    public void setSecondaryFailureMessageParams(Object[] secondaryFailureMessageParams) {
        this.secondaryFailureMessageParams = secondaryFailureMessageParams;
    }

    public Exception getSecondaryFailureCause() {
        return secondaryFailureCause;
    }

    public void setSecondaryFailureCause(Exception secondaryFailureCause) {
        this.secondaryFailureCause = secondaryFailureCause;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
