/*
 * Wraps a nullable Integer value together with a prompt key from the object-parameter superclass.
 * Both constructors go through the setters, and the no-argument one passes two nulls. equals,
 * hashCode and toString each combine the superclass result with the value.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class IntegerObjectParameterDTO extends AbstractObjectParameterDTO {
    static final long serialVersionUID = -7763927996512799263L;

    private Integer value;

    /**
     * Creates a new IntegerObjectParameterDTO object.
     */
    public IntegerObjectParameterDTO() {
        this(null, null);
    }

    /**
     * Creates a new IntegerObjectParameterDTO object.
     *
     * @param  promptKey  the prompt key
     * @param  value      the value
     */
    public IntegerObjectParameterDTO(String promptKey, Integer value) {
        setPromptKey(promptKey);
        setValue(value);
    }

    public Integer getValue() {
        return this.value;
    }

    public void setValue(Integer argValue) {
        this.value = argValue;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("value", value).toString();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs both seeds to be odd and non-zero or it throws. The Long parameter
        // class uses the same pair, so equal numbers in the two classes can hash alike while
        // equals still tells them apart by type.
        return new HashCodeBuilder(1221575911, 2129139761).appendSuper(super.hashCode()).append(value).toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof IntegerObjectParameterDTO)) {
            return false;
        }

        IntegerObjectParameterDTO rhs = (IntegerObjectParameterDTO) object;
        // A null argument, or one of another class, fails the instanceof test and yields false
        // before the cast is reached.
        return new EqualsBuilder().appendSuper(super.equals(object)).append(this.value, rhs.value).isEquals();
    }
}
