/*
 * Choice parameter whose entries are identity-source parameters, with the chosen one picked by the
 * inherited selectedIndex. It holds the array the abstract parent asks for. It adds the array,
 * compared element by element, to the parent's equality on prompt key, help object, type and
 * selectedIndex.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class IdentitySourceChoiceParameterDTO extends AbstractChoiceParameterDTO
{
    static final long serialVersionUID = -9022698386672105132L;
    /**
     * Starts as an empty array of runtime type IdentitySourceParameterDTO[], so getParameters
     * returns null only after setParameters is given null; setParameters accepts an array of any
     * parameter subtype.
     */
    private AbstractParameterDTO[] parameters = new IdentitySourceParameterDTO[0];

    @Override
    public AbstractParameterDTO[] getParameters()
    {
        return parameters;
    }

    @Override
    public void setParameters(AbstractParameterDTO[] parameters)
    {
        this.parameters = parameters;
    }
        
    public boolean equals(Object other)
    {
        if ( !(other instanceof IdentitySourceChoiceParameterDTO) ) return false;
        IdentitySourceChoiceParameterDTO castOther = (IdentitySourceChoiceParameterDTO) other;
        return new EqualsBuilder()
            .appendSuper(super.equals(other))
            .append(this.parameters, castOther.parameters)
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(1687806687, -2083330817)
            .appendSuper(super.hashCode())
            .append(this.parameters).toHashCode();
    }

    public String toString()
    {
        return new ToStringBuilder(this)
            .append("promptKey", this.getPromptKey())
            .append("helpObject", this.getHelpObject())
            .append("parameters", this.parameters)
            .append("selectedIndex", this.getSelectedIndex())
            .append("type", this.getType())
            .toString();
    }
}
