/*
 * Base for parameters that carry one typed value, adding a masked flag that starts false. equals,
 * hashCode and toString each extend the AbstractParameterDTO versions with that flag. The value
 * subclasses extend them again with their own value.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@SuppressWarnings({"all" })
public abstract class AbstractObjectParameterDTO extends AbstractParameterDTO 
{
	private static final long serialVersionUID = -5381801733301834943L;

	// Masked flag
	private boolean masked = false;
		
	/** 
     * Constructor
     */
   	public AbstractObjectParameterDTO()
    {
		super();
    }
    
    public boolean isMasked() 
    {
		return masked;
	}

	public void setMasked(boolean argMasked) 
	{
		this.masked = argMasked;
	}

	
	public String toString() 
	{
		return new ToStringBuilder(this)
	    .appendSuper(super.toString())
	    .append("masked", this.masked)
		.toString();
	}

	public int hashCode() 
	{
		return new HashCodeBuilder(1221575911, 2129139761)
	    .appendSuper(super.hashCode())
	    .append(this.masked)
		.toHashCode();
	}
	
	// An object from another AbstractParameterDTO branch fails this instanceof test, so it is
	// unequal even when its base fields match.
	public boolean equals(Object object) 
	{
		if(!(object instanceof AbstractObjectParameterDTO)) 
		{
  	      	return false;
    	}
    	
		AbstractObjectParameterDTO rhs = (AbstractObjectParameterDTO)object;

    	return new EqualsBuilder()
			.appendSuper((super.equals(object)))
	      	.append(this.masked, rhs.masked)
			.isEquals();		
	}		
}
