/*
 * Parameter holding a nullable Boolean value on top of AbstractObjectParameterDTO. Both
 * constructors go through the two-argument one, which sets the prompt key and the value. Before
 * that, the base constructor has already set type to "BooleanObjectParameterDTO", cut from the
 * class name after its last dot. equals and hashCode add value to the inherited masked, prompt
 * key, help object and type fields.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@SuppressWarnings({"all" })
public class BooleanObjectParameterDTO extends AbstractObjectParameterDTO 
{
	// Set the version on method evolution
	static final long serialVersionUID = 5580594759984004476L;
	// Value
	private Boolean value = null;

    /** 
     * Constructor
     */
   	public BooleanObjectParameterDTO()
    {
		// Delegates with both arguments null, so prompt key and value start null.
		this(null, null);
    }

    /** 
     * Constructor
     */
   	public BooleanObjectParameterDTO(String promptKey, Boolean value)
    {
		super();
		this.setPromptKey(promptKey);
    	this.setValue(value);
    }

    /** 
     * Get the value
     * @return - the value
     */
    public Boolean getValue() 
    {
		return value;
	}

	/** 
     * Set the value
     * @param argValue - the value
     */
	public void setValue(Boolean argValue) 
	{
		this.value = argValue;
	}

	public String toString() 
	{
		return new ToStringBuilder(this)
	    .appendSuper(super.toString())
	    .append("value", this.value)
		.toString();
	}

	// Covers the super hash plus value, the same fields equals uses.
	public int hashCode() 
	{
		return new HashCodeBuilder(1221575911, 2129139761)
	    .appendSuper(super.hashCode())
	    .append(this.value)
		.toHashCode();
	}
    
	// Two instances whose values are both null and whose inherited fields match compare equal. A
	// null value and Boolean.FALSE do not.
	public boolean equals(Object object) 
	{
		if(!(object instanceof BooleanObjectParameterDTO)) {
  	      	return false;
    	}
    	BooleanObjectParameterDTO rhs = (BooleanObjectParameterDTO)object;
    	return new EqualsBuilder()
			.appendSuper((super.equals(object)))
	      	.append(this.value, rhs.value)
			.isEquals();		
	}	
}
