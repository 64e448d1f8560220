/*
 * Carries a message key, its arguments and a reason code that tells a failure from an
 * informational message. The three-argument constructor rejects a null or empty key and any code
 * other than the two accepted ones. The no-argument constructor and the setters store values
 * without checks. checkFailure and checkInformational only test the code, and equals and hashCode
 * cover all three fields.
 */
package com.rsa.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class MessageDTO implements Serializable
{
    static final long serialVersionUID = -2642634911770113578L;
    private String key;
    private Object[] arguments;
    private int reasonCode;

    /**
     * Leaves key and arguments null and reasonCode 0, so both checkFailure and checkInformational
     * return false until setReasonCode is called.
     */
    public MessageDTO() {

    }

    // Reason code 6 marks a failure, 7 an informational message.
    public MessageDTO(String key, Object[] arguments, int reasonCode) {
        if (key == null || "".equals(key)) {
            throw new IllegalArgumentException("Reason key for message not provided.  This indicates a programming error.");
        }
        // For example, reasonCode 5 throws here while 6 or 7 passes; arguments are not checked and
        // may be null.
        if (reasonCode != 6 && reasonCode != 7) {
            throw new IllegalArgumentException("Reason code for message not recognized.  This indicates a programming error.");
        }

        this.arguments = arguments;
        this.key = key;
        this.reasonCode = reasonCode;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public boolean checkFailure() {
        return reasonCode == 6;
    }

    public boolean checkInformational() {
        return reasonCode == 7;
    }
    
    public boolean equals(Object other)
    {
        if ( !(other instanceof MessageDTO) ) return false;
        MessageDTO castOther = (MessageDTO) other;
        // Argument arrays are compared element by element, so two messages built from separate
        // arrays with equal contents are equal.
        return new EqualsBuilder()
            .append(this.arguments, castOther.arguments)
            .append(this.reasonCode, castOther.reasonCode)
            .append(this.key, castOther.key)
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(2111064387, -1991202513)
            .append(this.arguments).append(this.reasonCode)
            .append(this.key).toHashCode();
    }
    
    public String toString() {
        return new ToStringBuilder(this)
            .append("key", this.key)
            .append("reasonCode", this.reasonCode)
            .append("arguments", this.arguments)
            .toString();
    }
}
