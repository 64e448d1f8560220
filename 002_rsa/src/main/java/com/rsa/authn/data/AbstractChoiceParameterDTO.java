/*
 * Base for parameters that offer a list of sub-parameters and record which one is chosen by its
 * position. Subclasses hold the array through getParameters and setParameters. This class keeps
 * only the chosen index and adds it to the parent's equals and hashCode.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class AbstractChoiceParameterDTO extends AbstractParameterDTO
{
    private static final long serialVersionUID = 6765361226005788072L;
    /**
     * Starts at -1, which is no valid array index, so a new object points at no entry; nothing
     * checks the value against the array length.
     */
    private int selectedIndex = -1; 
    public int getSelectedIndex()
    {
        return selectedIndex;
    }
    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }
    
    public abstract AbstractParameterDTO[] getParameters();
    public abstract void setParameters(AbstractParameterDTO[] parameters);
    

    public boolean equals(Object other)
    {
        if ( !(other instanceof AbstractChoiceParameterDTO) ) return false;
        AbstractChoiceParameterDTO castOther = (AbstractChoiceParameterDTO) other;
        return new EqualsBuilder().appendSuper(super.equals(other))
            .append(this.selectedIndex, castOther.selectedIndex)
            .isEquals();
    }

    public int hashCode()
    {
        return new HashCodeBuilder(2130166035, -1080845977)
            .appendSuper(super.hashCode())
            .append(this.selectedIndex)
            .toHashCode();
    }

    /**
     * Builds its text from getters rather than the parent's toString, so the subclass's array is
     * printed element by element.
     */
    public String toString()
    {
        return new ToStringBuilder(this)
            .append("promptKey", this.getPromptKey())
            .append("helpObject", this.getHelpObject())
            .append("parameters", this.getParameters())
            .append("selectedIndex", this.selectedIndex)
            .append("type", this.getType())
            .toString();
    }
}
