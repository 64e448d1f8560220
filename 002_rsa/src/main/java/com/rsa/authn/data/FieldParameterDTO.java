/*
 * Parameter holding one string value together with editable and masked flags. All three
 * constructors end in the two-argument one, which sets the prompt key and value after the parent
 * constructor has set the type to FieldParameterDTO. equals and hashCode add editable, value and
 * masked to the parent's fields.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class FieldParameterDTO extends AbstractParameterDTO
{
    static final long serialVersionUID = -5605421934474345547L;
    /**
     * Affects only toString here; with masked true the value is still stored, returned by getValue
     * and compared in equals.
     */
    private boolean masked;
    private boolean editable;
    /**
     * The value takes part in equals and hashCode, and in toString unless masked.
     */
    private String value;
    
    public FieldParameterDTO()
    {
        // Passing nulls leaves both the prompt key and the value null, the same state the fields
        // would have with no assignment at all.
        this(null, null);
    }

    public FieldParameterDTO(String promptKey)
    {
        this(promptKey, null);
    }

    public FieldParameterDTO(String promptKey, String value)
    {
        this.setPromptKey(promptKey);
        this.setValue(value);
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isMasked() {
        return this.masked;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    public String toString() {
        // toString prints value in clear text only when masked is false.
        return new ToStringBuilder(this)
            .append("promptKey", this.getPromptKey())
            .append("editable", this.editable)
            .append("value", (this.masked && this.value != null) ? "****" : this.value)
            .append("helpObject", this.getHelpObject())
            .append("type", this.getType())
            .append("masked", this.masked)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(1221575911, 2129139761)
            .appendSuper(super.hashCode())
            .append(this.editable).append(this.value)
            .append(this.masked).toHashCode();
    }

    public boolean equals(Object other) {
        if (!(other instanceof FieldParameterDTO))
            return false;
        FieldParameterDTO castOther = (FieldParameterDTO) other;
        return new EqualsBuilder()
            .appendSuper(super.equals(other))
            .append(this.editable, castOther.editable)
            .append(this.value, castOther.value)
            .append(this.masked, castOther.masked)
            .isEquals();
    }
}
