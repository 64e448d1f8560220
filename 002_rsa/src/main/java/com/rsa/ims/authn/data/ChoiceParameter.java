package com.rsa.ims.authn.data;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A paramater for presenting a list of possible values to the caller.  Those 
 * values are contained as a list.
 * 
 */
public class ChoiceParameter extends AbstractParameter implements Serializable {
    /**
     * Fixed serial id. The choices list and values must also be serializable for the object to
     * serialize.
     */
    private static final long serialVersionUID = -5854978482619418728L;

    /**
     * The caller's list is stored by reference, so later changes to it show up here and alter
     * equals and hashCode.
     */
    private List choices;
    private boolean refreshChoices;

    /**
     * Retrieve the list of choices associated with this ChoiceParameter.
     * @return the choices List.
     */
    public List getChoices() {
        return choices;
    }

    /**
     * Set the list of choices associated with this ChoiceParameter.
     * 
     * @param parChoices
     *            the choices to set.
     */
    public void setChoices(List parChoices) {
        this.choices = parChoices;
    }

    /**
     * Set the value of this ChoiceParameter.  There are no checks on this.
     * 
     * @param parValue The value to set.
     */
    public void setValue(Object parValue) {
        // Adds no checks. It only forwards to the parent setter.
        super.setValue(parValue);
    }

    /**
     * @return Returns the refreshChoices.
     */
    public boolean isRefreshChoices() {
        return refreshChoices;
    }

    /**
     * @param parRefreshChoices
     *            The refreshChoices to set.
     */
    public void setRefreshChoices(boolean parRefreshChoices) {
        this.refreshChoices = parRefreshChoices;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object parOther) {
        // Compares refreshChoices and the choice lists by content, on top of the parent's fields.
        if (!(parOther instanceof ChoiceParameter)) {
            return false;
        }

        ChoiceParameter other = (ChoiceParameter) parOther;
        return 
            new EqualsBuilder()
                .appendSuper(super.equals(parOther))
                .append(refreshChoices, other.refreshChoices)
                .append(choices, other.choices)
                .isEquals();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return 
            new HashCodeBuilder(1807608957, 233276921)
                .appendSuper(super.hashCode())
                .append(this.refreshChoices)
                .append(this.choices)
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
                .append("helpObject", this.getHelpObject())    
                .append("refreshChoices", this.refreshChoices)
                .append("choices", this.choices)
                .toString();
    }

}
