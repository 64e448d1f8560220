package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Offers a list of strings and keeps the chosen one as a string, not an index.
 */
@SuppressWarnings({"all" })
public class ChoiceParameterDTO extends AbstractParameterDTO
{
	// Set the version on method evolution
	static final long serialVersionUID = -2395065208178356531L;
	
	// Stings for choice
	private String[] choices;
	
	// Selection
	private String selection;

    // Indicates whether to refresh the list of choices
    private boolean refreshChoices;
	
    /** 
     * Get the choices
     * @return - the choices
     */
    public String[] getChoices() 
    {
		return choices;
	}

	/** 
     * Set the choices
     * @param argChoices - the choices
     */
	public void setChoices(String[] argChoices) 
	{
		this.choices = argChoices;
	}

	/** 
     * Get the selection
     * @return - the selection
     */
    public String getSelection() 
    {
		return selection;
	}

	/** 
     * Set the selection
     * @param argSelection - the selection
     */
	public void setSelection(String argSelection) 
	{
		this.selection = argSelection;
	}

    public boolean isRefreshChoices() {
        return refreshChoices;
    }

    public void setRefreshChoices(boolean refreshChoices) {
        this.refreshChoices = refreshChoices;
    }

	// The arrays are compared by content, and a selection absent from the choices is still
	// accepted.
	public boolean equals(Object object) 
	{
		if(!(object instanceof ChoiceParameterDTO)) {
  	      	return false;
    	}
    	ChoiceParameterDTO rhs = (ChoiceParameterDTO)object;
    	return new EqualsBuilder()
			.appendSuper((super.equals(object)))
            .append(this.refreshChoices, rhs.refreshChoices)
			.append(this.choices, rhs.choices)
	      	.append(this.selection, rhs.selection)
			.isEquals();		
	}	

	// Uses the same fields as equals, so equal objects share a hash code.
	public int hashCode() 
	{
		return new HashCodeBuilder(1363716057, 669296705)
	    .appendSuper(super.hashCode())
            .append(this.refreshChoices)
	    .append(this.choices)
	    .append(this.selection)
		.toHashCode();
	}
	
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
