package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Holds an optional Float value on top of the inherited object parameter state, which is compared,
 * hashed and printed along with the superclass fields.
 */
public class FloatObjectParameterDTO extends AbstractObjectParameterDTO {
    static final long serialVersionUID = 853440782479391967L;

    private Float value;

    /**
     * Creates a new FloatObjectParameterDTO object.
     */
    public FloatObjectParameterDTO() {
        // Both prompt key and value start as null.
        this(null, null);
    }

    /**
     * Creates a new FloatObjectParameterDTO object.
     *
     * @param  promptKey  the prompt key
     * @param  value      the value
     */
    public FloatObjectParameterDTO(String promptKey, Float value) {
        setPromptKey(promptKey);
        setValue(value);
    }

    /**
     * Getter for value property.
     *
     * @return  float value.
     */
    public Float getValue() {
        return this.value;
    }

    /**
     * Setter for value property.
     *
     * @param  argValue  The value.
     */
    public void setValue(Float argValue) {
        this.value = argValue;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("value", value).toString();
    }

    @Override
    public int hashCode() {
        // Uses the same seed pair as the Integer and Long variants, so equal superclass state and
        // equal boxed values can hash alike across these types.
        return new HashCodeBuilder(1221575911, 2129139761).appendSuper(super.hashCode()).append(value).toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        // A null argument fails instanceof, so it returns false without a cast.
        if (!(object instanceof FloatObjectParameterDTO)) {
            return false;
        }

        FloatObjectParameterDTO rhs = (FloatObjectParameterDTO) object;
        // Two null values compare as equal; Float is compared with its own equals.
        return new EqualsBuilder().appendSuper(super.equals(object)).append(this.value, rhs.value).isEquals();
    }
}
