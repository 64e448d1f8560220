/*
 * Describes one authentication method by its id string, together with two arrays of nested
 * parameters: one shown and one kept hidden. These sit on top of the prompt key, help object and
 * type of the parameter superclass. Unlike the choice classes, both arrays start null. equals and
 * hashCode fold in the superclass result, both arrays element by element, and the method id, and
 * toString prints the arrays' contents.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class MethodUnitParameterDTO extends AbstractParameterDTO {
    static final long serialVersionUID = -6190982992549424672L;

    private String authenticationMethodId;

    /**
     * Starts null, and the getter returns the stored reference rather than a copy.
     */
    private AbstractParameterDTO[] parameters;

    /**
     * Compared and hashed like parameters, so two units that differ only in their hidden entries
     * are not equal.
     */
    private AbstractParameterDTO[] hiddenParameters;

    /**
     * Creates a new MethodUnitParameterDTO object.
     */
    public MethodUnitParameterDTO() { }

    public String getAuthenticationMethodId() {
        return this.authenticationMethodId;
    }

    public void setAuthenticationMethodId(String argAuthenticationMethodId) {
        this.authenticationMethodId = argAuthenticationMethodId;
    }

    public AbstractParameterDTO[] getParameters() {
        return this.parameters;
    }

    public void setParameters(AbstractParameterDTO[] argParameters) {
        this.parameters = argParameters;
    }

    /**
     * getHiddenParameters.
     *
     * @return  AbstractParameterDTO[]
     */
    public AbstractParameterDTO[] getHiddenParameters() {
        return hiddenParameters;
    }

    /**
     * setHiddenParameters.
     *
     * @param  hiddenParameters  AbstractParameterDTO[]
     */
    public void setHiddenParameters(AbstractParameterDTO[] hiddenParameters) {
        this.hiddenParameters = hiddenParameters;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MethodUnitParameterDTO)) {
            return false;
        }

        MethodUnitParameterDTO rhs = (MethodUnitParameterDTO) object;
        // Two null arrays match, but a null array against an empty one does not.
        return new EqualsBuilder().appendSuper(super.equals(object)).append(this.parameters, rhs.parameters)
            .append(this.hiddenParameters, rhs.hiddenParameters)
            .append(this.authenticationMethodId, rhs.authenticationMethodId).isEquals();
    }

    @Override
    public int hashCode() {
        // Keep this field list in step with equals, so that equal units hash alike.
        return new HashCodeBuilder(-1550827713, -1809758773).appendSuper(super.hashCode()).append(this.parameters)
            .append(this.hiddenParameters)
            .append(this.authenticationMethodId).toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("parameters", this.parameters)
            .append("hiddenParameters", this.hiddenParameters).append("helpObject", getHelpObject())
            .append("authenticationMethodId", this.authenticationMethodId).append("type", getType()).toString();

    }
}
