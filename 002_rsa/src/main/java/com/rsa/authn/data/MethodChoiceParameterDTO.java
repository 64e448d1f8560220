/*
 * Choice parameter whose entries are method-unit parameters, one of which is picked by the
 * inherited selectedIndex. It holds the array the abstract parent declares and adds the array's
 * contents to the parent's equality and hash. Equal objects therefore need the same prompt key,
 * help object, type and index, and entries that are equal element by element.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class MethodChoiceParameterDTO extends AbstractChoiceParameterDTO
{    
    static final long serialVersionUID = -5753500100280227332L;
    /**
     * Defaults to an empty MethodUnitParameterDTO[], so a fresh object has no entries and
     * getParameters does not return null.
     */
    private AbstractParameterDTO[] parameters = new MethodUnitParameterDTO[0];
    
    @Override
    public AbstractParameterDTO[] getParameters() {
        return this.parameters;
    }

    @Override
    public void setParameters(AbstractParameterDTO[] parameters) {
        this.parameters = parameters;
    }

    public boolean equals(Object other)
    {
        if ( !(other instanceof MethodChoiceParameterDTO) ) return false;
        MethodChoiceParameterDTO castOther = (MethodChoiceParameterDTO) other;
        return new EqualsBuilder().appendSuper(super.equals(other))
            .append(this.parameters, castOther.parameters)
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(1505832015, -2090181711)
            .appendSuper(super.hashCode())
            .append(this.parameters).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("promptKey", this.getPromptKey())
            .append("helpObject", this.getHelpObject())
            .append("parameters", this.parameters)
            .append("selectedIndex", this.getSelectedIndex())
            .append("type", this.getType())
            .toString();
    }
}
