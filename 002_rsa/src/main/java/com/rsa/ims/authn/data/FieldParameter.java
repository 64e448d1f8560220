package com.rsa.ims.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Text input parameter. Its toString never prints a masked value.
 */
public class FieldParameter extends AbstractParameter {
    /**
     * Does not implement Serializable directly, so serialization works only if Parameter extends
     * it.
     */
    private static final long serialVersionUID = -4495650559203840730L;

    private boolean editable;
    private boolean masked;

    /**
     * Default constructor.  The prompt key will be null.
     */
    public FieldParameter() {
        // Defaults are editable and unmasked, with null prompt key and value.
        this(null, null);
    }

    /**
     * Constructor that takes only a prompt key.  The value is set to null.
     * 
     * @param parPromptKey
     *            the prompt key to use.
     */
    public FieldParameter(String parPromptKey) {
        this(parPromptKey, null);
    }

    /**
     * Constructor that takes a prompt key and a value.
     * 
     * @param parPromptKey
     *            the prompt key to use.
     * @param parValue
     *            the value to set
     */
    public FieldParameter(String parPromptKey, String parValue) {
        super();
        this.setPromptKey(parPromptKey);
        this.setValue(parValue);
        // Set explicitly so every constructor ends in the same state.
        this.setMasked(false);
        this.setEditable(true);
    }

    /**
     * Set the value for this parameter.
     * 
     * @param parValue
     *            the value to set.
     */
    public void setValue(Object parValue) {
        super.setValue(parValue);
    }

    /**
     * @return the editable
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * @param parEditable
     *            the editable to set
     */
    public void setEditable(boolean parEditable) {
        this.editable = parEditable;
    }

    /**
     * @return Returns the masked.
     */
    public boolean isMasked() {
        return masked;
    }

    /**
     * @param parMasked
     *            The masked to set.
     */
    public void setMasked(boolean parMasked) {
        this.masked = parMasked;
    }

    /**
     * Return the value.  If the field is masked, then a series of asterisks will be returned.
     * @return the masked value of this field.
     */
    private String getMaskedValue() {
        // A non-String value throws ClassCastException here, and so does toString on an unmasked
        // field.
        String maskedValue = (String) null;

        if (!masked) {
            maskedValue = (String) getValue();
        } else {
            // An empty or null masked value shows as <blank>. Anything else shows as exactly five
            // asterisks, so "ab" and a 40-character secret print the same.
            if (getValue() == null || "".equals(getValue())) {
                maskedValue = "<blank>";
            } else {
                maskedValue = "*****"; // fixed-length mask, so the
                // length of the value
                // is not shown
            }
        }

        return maskedValue;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object parOther) {
        // Adds editable and masked to the parent comparison. The raw value is still compared, even
        // when masked.
        if (!(parOther instanceof FieldParameter)) {
            return false;
        }

        FieldParameter other = (FieldParameter) parOther;

        return 
            new EqualsBuilder()
                .appendSuper(super.equals(parOther))
                .append(editable, other.editable)
                .append(masked, other.masked)
                .isEquals();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return 
            new HashCodeBuilder(807162625, 1576425487)
                .appendSuper(super.hashCode())
                .append(this.editable)
                .append(this.masked)
                .toHashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Uses getMaskedValue so that logging this object never prints a masked secret.
        return 
            new ToStringBuilder(this)
                .append("promptKey", this.getPromptKey())
                .append("editable", this.editable)
                .append("value", this.getMaskedValue())
                .append("helpObject", this.getHelpObject())
                // Note that we are building the string here with the masked value            
                .append("masked", this.masked)
                .toString();
    }

}
