/*
 * Parameter offering a list of string choices and holding a selected string and a refreshChoices
 * flag. Equality extends the parent's prompt key, help object and type with all three fields.
 * EqualsBuilder compares the choices array element by element, so two separately built arrays
 * holding the same strings count as equal.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ChoiceParameterDTO extends AbstractParameterDTO
{
    static final long serialVersionUID = -2395065208178356531L;
    private String[] choices;
    private String selection;
    private boolean refreshChoices;

    public String[] getChoices() {
        return this.choices;
    }

    public void setChoices(String[] choices) {
        this.choices = choices;
    }

    public String getSelection() {
        return this.selection;
    }

    /**
     * Any string is stored; nothing here requires it to be one of choices, and a null selection or
     * null choices array is allowed.
     */
    public void setSelection(String selection) {
        this.selection = selection;
    }

    public boolean isRefreshChoices() {
        return this.refreshChoices;
    }

    public void setRefreshChoices(boolean refreshChoices) {
        this.refreshChoices = refreshChoices;
    }

    public boolean equals(Object other)
    {
        if ( !(other instanceof ChoiceParameterDTO) ) return false;
        ChoiceParameterDTO castOther = (ChoiceParameterDTO) other;
        return new EqualsBuilder().appendSuper(super.equals(other))
            .append(this.refreshChoices, castOther.refreshChoices)
            .append(this.choices, castOther.choices)
            .append(this.selection, castOther.selection)
            .isEquals();
    }

    public int hashCode()
    {
        return new HashCodeBuilder(1363716057, 669296705)
            .appendSuper(super.hashCode())
            .append(this.refreshChoices).append(this.choices)
            .append(this.selection)
            .toHashCode();
    }

    /**
     * ToStringBuilder prints the contents of the choices array, not its identity hash.
     */
    public String toString()
    {
        return new ToStringBuilder(this)
            .append("promptKey", this.getPromptKey())
            .append("selection", this.selection)
            .append("helpObject", this.getHelpObject())
            .append("type", this.getType())
            .append("refreshChoices", this.refreshChoices)
            .append("choices", this.choices)
            .toString();
    }
}
