/*
 * Parameter holding a nullable Double value, built like the other object parameters. The
 * no-argument constructor passes nulls to the two-argument one. equals, hashCode and toString add
 * value to the inherited masked flag and base fields.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@SuppressWarnings({"all" })
public class DoubleObjectParameterDTO extends AbstractObjectParameterDTO 
{
	// Set the version on method evolution
	static final long serialVersionUID = -9052864283359795827L;
	// Value
	private Double value = null;

    /** 
     * Constructor
     */
   	public DoubleObjectParameterDTO()
    {
		this(null, null);
    }

    /** 
     * Constructor
     */
   	public DoubleObjectParameterDTO(String promptKey, Double value)
    {
		super();
		this.setPromptKey(promptKey);
    	this.setValue(value);
    }

    /** 
     * Get the value
     * @return - the value
     */
    public Double getValue() 
    {
		return value;
	}

	/** 
     * Set the value
     * @param argValue - the value
     */
	public void setValue(Double argValue) 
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

	// Hashes the same fields equals compares, so equal objects hash alike.
	public int hashCode() 
	{
		return new HashCodeBuilder(1221575911, 2129139761)
	    .appendSuper(super.hashCode())
	    .append(this.value)
		.toHashCode();
	}
    
	// Values are compared with Double.equals, so NaN equals NaN while 0.0 and -0.0 differ, and a
	// null value equals only another null.
	public boolean equals(Object object) 
	{
		if(!(object instanceof DoubleObjectParameterDTO)) {
  	      	return false;
    	}
    	DoubleObjectParameterDTO rhs = (DoubleObjectParameterDTO)object;
    	return new EqualsBuilder()
			.appendSuper((super.equals(object)))
	      	.append(this.value, rhs.value)
			.isEquals();		
	}	
}
