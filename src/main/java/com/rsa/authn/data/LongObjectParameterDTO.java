/*
 * Wraps a nullable Long value together with a prompt key from the object-parameter superclass. The
 * no-argument constructor delegates with two nulls, and the two-argument one goes through the
 * setters, so an overriding setter in a subclass also runs during construction.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class LongObjectParameterDTO extends AbstractObjectParameterDTO {
    static final long serialVersionUID = 1375443938582944086L;

    private Long value;

    /**
     * Creates a new LongObjectParameterDTO object.
     */
    public LongObjectParameterDTO() {
        this(null, null);
    }

    /**
     * Creates a new LongObjectParameterDTO object.
     *
     * @param  promptKey  the prompt key
     * @param  value      the value
     */
    public LongObjectParameterDTO(String promptKey, Long value) {
        setPromptKey(promptKey);
        setValue(value);
    }

    public Long getValue() {
        return this.value;
    }

    public void setValue(Long argValue) {
        this.value = argValue;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("value", value).toString();
    }

    @Override
    public int hashCode() {
        // This is the same odd seed pair the Integer parameter class uses. Equal numbers from the
        // two classes can therefore hash alike, but equals still separates them by type.
        return new HashCodeBuilder(1221575911, 2129139761).appendSuper(super.hashCode()).append(value).toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof LongObjectParameterDTO)) {
            return false;
        }

        LongObjectParameterDTO rhs = (LongObjectParameterDTO) object;
        // EqualsBuilder compares the two Long values with equals, so two nulls match.
        return new EqualsBuilder().appendSuper(super.equals(object)).append(this.value, rhs.value).isEquals();
    }
}
