package com.rsa.ims.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Specialization of AbstractParameter for representing a list of choices 
 * plus the index of the selected element.
 * Subclasses specialize the type of the parameters.
 */
public abstract class AbstractChoiceParameter extends AbstractParameter {
    /**
     * A value of -1 means nothing is selected yet. The setter does no range check against
     * getParameters().
     */
    private int selectedIndex = -1;

    
    public AbstractChoiceParameter() {
        super();
    }

    
    /**
     * @return Returns the selectedIndex.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * @param parSelectedIndex The selectedIndex to set.
     */
    public void setSelectedIndex(int parSelectedIndex) {
        this.selectedIndex = parSelectedIndex;
    }
    
    /**
     * Subclasses narrow the element type, so setParameters may throw ClassCastException for other
     * array types.
     */
    public abstract Parameter[] getParameters();

    public abstract void setParameters(Parameter[] parElements);
    
    /**
     * Checks this object against the passed foreign object for equality.
     * 
     * @param parOther the foreign object.
     * @return true if equal.
     */
    public boolean equals(Object parOther) {
        // Includes the parent's fields plus selectedIndex. A subclass instance can compare equal
        // to a different subclass unless it overrides this method.
        if (!(parOther instanceof AbstractChoiceParameter)) {
            return false;
        }
        
        AbstractChoiceParameter other = (AbstractChoiceParameter)parOther;
        
        return
            new EqualsBuilder()
                .appendSuper(super.equals(parOther))
                .append(selectedIndex, other.selectedIndex)
                .isEquals();        
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Combines the parent hash with selectedIndex so that it stays consistent with equals.
        return 
            new HashCodeBuilder(574270089, 210949587)
                .appendSuper(super.hashCode())
                .append(this.selectedIndex)
                .toHashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return 
            new ToStringBuilder(this)
                .append("promptKey", this.getPromptKey())
                .append("value", this.getValue())
                .append("parameters", this.getParameters())
                .append("helpObject", this.getHelpObject())    
                .append("selectedIndex", this.selectedIndex)            
                .toString();
    }

}
