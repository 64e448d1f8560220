/*
 * Holds the authentication method units offered as one choice. It adds a parameter array to the
 * prompt key, help object, selected index and type of the choice superclass. The array starts
 * empty, and equals, hashCode and toString walk its elements through the Commons Lang builders.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class MethodChoiceParameterDTO extends AbstractChoiceParameterDTO {
    static final long serialVersionUID = -5753500100280227332L;

    /**
     * An empty MethodUnitParameterDTO[] by default, so getParameters stays non-null until a caller
     * passes null to setParameters.
     */
    private AbstractParameterDTO[] parameters = new MethodUnitParameterDTO[] {};

    /**
     * Creates a new MethodChoiceParameterDTO object.
     */
    public MethodChoiceParameterDTO() { }

    @Override
    public AbstractParameterDTO[] getParameters() {
        return this.parameters;
    }

    @Override
    public void setParameters(AbstractParameterDTO[] argParameters) {
        // Stores the caller's array reference, so later writes to that array show through
        // getParameters.
        this.parameters = argParameters;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MethodChoiceParameterDTO)) {
            return false;
        }

        MethodChoiceParameterDTO rhs = (MethodChoiceParameterDTO) object;
        return new EqualsBuilder().appendSuper(super.equals(object)).append(this.parameters, rhs.parameters)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1505832015, -2090181711).appendSuper(super.hashCode()).append(this.parameters)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("helpObject", getHelpObject())
            .append("parameters", this.parameters).append("selectedIndex", getSelectedIndex()).append("type", getType())
            .toString();
    }
}
