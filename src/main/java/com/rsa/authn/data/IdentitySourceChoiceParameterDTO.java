/*
 * Holds a list of identity-source parameters offered as one choice. It adds a parameter array to
 * the prompt key, help object, selected index and type that the choice superclass exposes. The
 * array starts empty rather than null. equals, hashCode and toString all walk its elements through
 * the Commons Lang builders, so two instances whose arrays hold equal entries compare equal even
 * when the arrays are different objects.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class IdentitySourceChoiceParameterDTO extends AbstractChoiceParameterDTO {
    static final long serialVersionUID = -9022698386672105132L;

    /**
     * The runtime type is IdentitySourceParameterDTO[] of length zero, so getParameters returns a
     * non-null empty array until setParameters replaces it.
     */
    private AbstractParameterDTO[] parameters = new IdentitySourceParameterDTO[] {};

    /**
     * Creates a new IdentitySourceChoiceParameterDTO object.
     */
    public IdentitySourceChoiceParameterDTO() { }

    @Override
    public AbstractParameterDTO[] getParameters() {
        return this.parameters;
    }

    /**
     * Sets the parameters.
     *
     * @param  identitySourceParameters  parameters argument.
     */
    @Override
    public void setParameters(AbstractParameterDTO[] identitySourceParameters) {
        this.parameters = identitySourceParameters;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof IdentitySourceChoiceParameterDTO)) {
            return false;
        }

        IdentitySourceChoiceParameterDTO rhs = (IdentitySourceChoiceParameterDTO) object;
        return new EqualsBuilder().appendSuper(super.equals(object)).append(this.parameters, rhs.parameters)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1687806687, -2083330817).appendSuper(super.hashCode()).append(this.parameters)
            .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("helpObject", getHelpObject())
            .append("parameters", this.parameters).append("selectedIndex", getSelectedIndex()).append("type", getType())
            .toString();
    }
}
