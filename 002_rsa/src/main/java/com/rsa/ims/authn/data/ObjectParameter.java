package com.rsa.ims.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Object parameter.
 */
public final class ObjectParameter extends AbstractParameter implements Parameter {
    private static final long serialVersionUID = 4238300464236185870L;

    /** The type of value held */
    private Class valueType;
    /** whether the value is masked during display */
    private boolean masked;

    /**
     * Construct an ObjectParameter instance with no promptKey assigned.
     */
    public ObjectParameter() {
        this(null);
    }

    /**
     * Construct an ObjectParameter instance.
     * 
     * @param promptKey
     *            i18n format string identifier.
     */
    public ObjectParameter(final String promptKey) {
        super();
        setPromptKey(promptKey);
        // The value starts null, bypassing the overridden setValue that always throws; valueType
        // stays null until a typed setter runs.
        super.setValue(null);
    }

    /**
     * Gets the Java object type that is currently held as the Parameter value.
     */
    public Class getValueType() {
        return this.valueType;
    }

    /**
     * Set the generic Object value. Not supported for ObjectParameter - will throw an UnsupportedOperationException.
     * 
     * @param value
     *            generic object value
     */
    @Override
    public void setValue(Object value) {
        // Always throws so that every stored value goes through a typed setter, keeping valueType
        // in step with the value.
        throw new UnsupportedOperationException("Generic setValue not supported for ObjectParameters.");
    }

    /**
     * Set the Boolean value. Sets the value type to Boolean.class.
     * 
     * @param b
     *            Boolean object
     */
    public void setBooleanValue(Boolean b) {
        valueType = Boolean.class;
        // The type is recorded before the value; a null argument still sets the type to Boolean.
        super.setValue(b);
    }

    /**
     * Retrieve the Boolean value. Callers _MUST_ ensure the value is appropriate for the type (Boolean) being set.
     * Consider checking first using getValueType() before calling.
     */
    public Boolean getBooleanValue() {
        // Throws ClassCastException if a different typed setter stored the value; check
        // getValueType() first.
        return (Boolean) getValue();
    }

    /**
     * Set the byte[] value. Sets the value type to byte[].class.
     * 
     * @param value
     *            byte[] object
     */
    public void setByteArrayValue(byte[] value) {
        valueType = byte[].class;
        super.setValue(value);
    }

    /**
     * @return byte[] value. Callers _MUST_ ensure the value is appropriate for the type (byte[]) being set. Consider
     *         checking first using getValueType() before calling.
     */
    public byte[] getByteArrayValue() {
        return (byte[]) getValue();
    }

    /**
     * Set the Double value. Sets the value type to Double.class.
     * 
     * @param d
     *            Double object
     */
    public void setDoubleValue(Double d) {
        valueType = Double.class;
        super.setValue(d);
    }

    /**
     * Retrieve the Double value. Callers _MUST_ ensure the value is appropriate for the type (Double) being set.
     * Consider checking first using getValueType() before calling.
     */
    public Double getDoubleValue() {
        return (Double) getValue();
    }

    /**
     * Set the Float value. Sets the value type to Float.class.
     * 
     * @param f
     *            Float object
     */
    public void setFloatValue(Float f) {
        valueType = Float.class;
        super.setValue(f);
    }

    /**
     * Retrieve the Float value. Callers _MUST_ ensure the value is appropriate for the type (Float) being set. Consider
     * checking first using getValueType() before calling.
     */
    public Float getFloatValue() {
        return (Float) getValue();
    }

    /**
     * Set the Integer value. Sets the value type to Integer.class.
     * 
     * @param i
     *            Integer object
     */
    public void setIntegerValue(Integer i) {
        valueType = Integer.class;
        super.setValue(i);
    }

    /**
     * Retrieve the Integer value. Callers _MUST_ ensure the value is appropriate for the type (Integer) being set.
     * Consider checking first using getValueType() before calling.
     */
    public Integer getIntegerValue() {
        return (Integer) getValue();
    }

    /**
     * Set the Long value. Sets the value type to Long.class.
     * 
     * @param l
     *            long object
     */
    public void setLongValue(Long l) {
        valueType = Long.class;
        super.setValue(l);
    }

    /**
     * Retrieve the Long value. Callers _MUST_ ensure the value is appropriate for the type (Long) being set. Consider
     * checking first using getValueType() before calling.
     */
    public Long getLongValue() {
        return (Long) getValue();
    }

    /**
     * Set the String value. Sets the value type to String.class.
     * 
     * @param s
     *            String object
     */
    public void setStringValue(String s) {
        valueType = String.class;
        super.setValue(s);
    }

    /**
     * Retrieve the String value. Callers _MUST_ ensure the value is appropriate for the type (String) being set.
     * Consider checking first using getValueType() before calling.
     */
    public String getStringValue() {
        return (String) getValue();
    }

    /**
     * @return whether the value is masked in the toString function
     */
    public boolean isMasked() {
        return masked;
    }

    /**
     * Sets whether the value is masked in the toString function
     */
    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    /**
     * Builds the value text for toString. Unmasked: null gives an empty string and byte arrays
     * print as a placeholder rather than their contents. Masked: null or an empty string gives
     * "<blank>", anything else "*****", so the real value is never shown.
     */
    private String getMaskedValue() {
        String rv = null;
        if (!masked) {
            if (getValue() == null) {
                rv = "";
            } else if (valueType.equals(byte[].class)) {
                rv = "<byte[...]>";
            } else {
                rv = getValue().toString();
            }
        } else {
            // Calls the value's toString even when masked, only to tell an empty value from a
            // non-empty one.
            if (getValue() == null || "".equals(getValue().toString())) {
                rv = "<blank>";
            } else {
                rv = "*****";
            }
        }
        return rv;
    }

    /**
     * Checks for equality based on property values.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectParameter)) {
            return false;
        }
        ObjectParameter rhs = (ObjectParameter) obj;
        // valueType is not compared, so two parameters whose values are equal but were set through
        // different typed setters can still be equal; masked is compared.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.masked, rhs.masked).isEquals();
    }

    /**
     * Determines hash code based on property values.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals (super state plus masked), keeping equal objects with
        // equal hash codes.
        return new HashCodeBuilder(807162625, 1576425487).appendSuper(super.hashCode()).append(this.masked)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Logs the masked form of the value, never getValue() directly.
        return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("value", getMaskedValue())
                .append("masked", masked).append("helpObject", getHelpObject()).toString();
    }
}
