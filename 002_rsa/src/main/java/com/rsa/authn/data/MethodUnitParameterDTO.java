/*
 * Parameter naming one authentication method by id and holding the nested parameters that method
 * needs. It extends AbstractParameterDTO directly rather than the choice base, and its array
 * starts null. equals, hashCode and toString descend into the nested array, so each nested
 * parameter's own method runs in turn and whole parameter trees are compared.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class MethodUnitParameterDTO extends AbstractParameterDTO
{    
    static final long serialVersionUID = -6190982992549424672L;
    private String authenticationMethodId;
    /**
     * Null until setParameters is called; EqualsBuilder treats two null arrays as equal, and a
     * null array against a non-null one as unequal.
     */
    private AbstractParameterDTO[] parameters;
    
    public String getAuthenticationMethodId()
    {
        return authenticationMethodId;
    }

    public void setAuthenticationMethodId(String authenticationMethodId)
    {
        this.authenticationMethodId = authenticationMethodId;
    }

    public AbstractParameterDTO[] getParameters()
    {
        return parameters;
    }

    public void setParameters(AbstractParameterDTO[] parameters)
    {
        this.parameters = parameters;
    }

    public boolean equals(Object other)
    {
        if ( !(other instanceof MethodUnitParameterDTO) ) return false;
        MethodUnitParameterDTO castOther = (MethodUnitParameterDTO) other;
        return new EqualsBuilder().appendSuper(super.equals(other))
            .append(this.parameters, castOther.parameters)
            .append(this.authenticationMethodId, castOther.authenticationMethodId)
            .isEquals();
    }

    public int hashCode()
    {
        return new HashCodeBuilder(-1550827713, -1809758773)
            .appendSuper(super.hashCode())
            .append(this.parameters).append(this.authenticationMethodId)
            .toHashCode();
    }

    public String toString()
    {
        return new ToStringBuilder(this)
            .append("promptKey", this.getPromptKey())
            .append("parameters", this.parameters)
            .append("helpObject", this.getHelpObject())
            .append("authenticationMethodId", this.authenticationMethodId)
            .append("type", this.getType())
            .toString();
    }

}
