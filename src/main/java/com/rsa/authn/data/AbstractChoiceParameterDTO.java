/*
 * Base for parameters that offer an array of child parameters, one of which is picked by index.
 * Subclasses supply the child array through the abstract accessors. This class keeps selectedIndex
 * and adds it to equality, hashing and the string form, on top of AbstractParameterDTO's prompt
 * key, help object and type.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class AbstractChoiceParameterDTO extends AbstractParameterDTO {
	
	private static final long serialVersionUID = 6765361226005788072L;

	// Index to selected parameter
	private int selectedIndex = -1;

	/**
	 * Constructor
	 */
	public AbstractChoiceParameterDTO() {
		super();
	}
	
	/**
	 * Starts at -1 until setSelectedIndex is called, and nothing here checks the index against the
	 * length of getParameters().
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/** 
	 * Get the children parameters
	 * @return - the children parameters
	 */
	public abstract AbstractParameterDTO[] getParameters();
	
	/** 
	 * Set the children parameters
	 * @param argParameters - the children parameters
	 */
	public abstract void setParameters(AbstractParameterDTO[] argParameters);

	/**
	 * Equality covers the base fields plus selectedIndex, and the child array is not compared. The
	 * base compares type, which defaults to the simple class name, so two different subclasses
	 * with the same index are unequal unless setType made their types match.
	 */
	public boolean equals(Object object) 
	{
		if(!(object instanceof AbstractChoiceParameterDTO)) {
			return false;
		}
		
		AbstractChoiceParameterDTO rhs = (AbstractChoiceParameterDTO)object;
		return new EqualsBuilder()
			.appendSuper((super.equals(object)))
			.append(this.selectedIndex, rhs.selectedIndex)
			.isEquals();
	}

	/**
	 * Hashes the same fields that equals compares, so equal objects hash alike.
	 */
	public int hashCode() {
		return new HashCodeBuilder(2130166035, -1080845977)
			.appendSuper(super.hashCode())
			.append(this.selectedIndex)
			.toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this)
			.append("promptKey", this.getPromptKey())
			.append("helpObject", this.getHelpObject())
			.append("parameters", this.getParameters())
			.append("selectedIndex", this.selectedIndex)
			.append("type", this.getType())
			.toString();
	}
}
