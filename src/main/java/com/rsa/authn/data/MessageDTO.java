package com.rsa.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A message key with optional format arguments and a reason code; 6 marks failure and 7
 * informational.
 */
public final class MessageDTO implements Serializable {
    static final long serialVersionUID = -2642634911770113578L;

    private String key;

    private Object[] arguments;

    private int reasonCode;

    /**
     * Creates a new MessageDTO object.
     */
    public MessageDTO() { }

    /**
     * Creates a new MessageDTO object.
     *
     * @param  argKey      the message key
     * @param  args        the message arguments
     * @param  reasonCode  the reason code (6 for failure, 7 for informational)
     */
    public MessageDTO(String argKey, Object[] args, int reasonCode) {
        // Rejects null and the empty key.
        if ((argKey == null) || "".equals(argKey)) {
            throw new IllegalArgumentException("Reason key for message not provided.  This indicates a programming error.");
        }

        // Only 6 and 7 are accepted here; the setter below does not repeat this check.
        if ((reasonCode != 6) && (reasonCode != 7)) {
            throw new IllegalArgumentException("Reason code for message not recognized.  This indicates a programming error.");
        }

        // Arguments may be null; the array is kept by reference.
        this.arguments = args;
        this.key = argKey;
        this.reasonCode = reasonCode;
    }

    /**
     * returns an array of arguments.
     *
     * @return  an array of Objects
     */
    public Object[] getArguments() {
        return this.arguments;
    }

    /**
     * sets an array of arguments.
     *
     * @param  args  an array of objects
     */
    public void setArguments(Object[] args) {
        this.arguments = args;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Sets the key to be used to retrieve the message from the bundle.
     *
     * @param  argKey  String
     */
    public void setKey(String argKey) {
        this.key = argKey;
    }

    public int getReasonCode() {
        return this.reasonCode;
    }

    /**
     * Sets reason code for the message.
     *
     * @param  newReasonCode  the reason code
     */
    public void setReasonCode(int newReasonCode) {
        // Any int is stored, so both check methods can return false afterwards.
        this.reasonCode = newReasonCode;
    }

    /**
     * Is the reason code a failure message?
     *
     * @return  true if rc is a failure
     */
    public boolean checkFailure() {
        // True only for 6.
        if (this.reasonCode == 6) {
            return true;
        }

        return false;
    }

    /**
     * Is the reason code a informational message?
     *
     * @return  true if rc is a informational
     */
    public boolean checkInformational() {
        // True only for 7.
        if (this.reasonCode == 7) {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MessageDTO)) {
            return false;
        }

        MessageDTO rhs = (MessageDTO) object;
        // Arrays are compared element by element, not by identity.
        return new EqualsBuilder().append(this.arguments, rhs.arguments).append(this.reasonCode, rhs.reasonCode)
            .append(this.key, rhs.key).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2111064387, -1991202513).append(this.arguments)
            .append(this.reasonCode).append(this.key).toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("key", key).append("reasonCode", reasonCode)
            .append("arguments", this.arguments).toString();
    }
}
