/*
 * Parameter holding a byte array, with the same constructor chain and the same layered equals,
 * hashCode and toString as the other object parameters. Commons-lang's builders walk arrays
 * element by element. Two instances with separate arrays holding the same bytes therefore compare
 * equal and hash alike.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@SuppressWarnings({"all" })
public class ByteArrayObjectParameterDTO extends AbstractObjectParameterDTO 
{
	// Set the version on method evolution
	static final long serialVersionUID = -154751839333473677L;
	// Value
	private byte[] value = null;

    /** 
     * Constructor
     */
   	public ByteArrayObjectParameterDTO()
    {
		this(null, null);
    }

    /** 
     * Constructor
     */
   	public ByteArrayObjectParameterDTO(String promptKey, byte[] value)
    {
		super();
		this.setPromptKey(promptKey);
    	this.setValue(value);
    }

    /** 
     * Get the value
     * @return - the value
     */
    public byte[] getValue() 
    {
		// Returns the stored array itself, so changes made through the returned reference alter
		// this object's equality and hash.
		return value;
	}

	/** 
     * Set the value
     * @param argValue - the value
     */
	public void setValue(byte[] argValue) 
	{
		// Keeps the caller's reference, so later writes to that array show up in this object.
		this.value = argValue;
	}

	public String toString() 
	{
		return new ToStringBuilder(this)
	    .appendSuper(super.toString())
	    .append("value", this.value)
		.toString();
	}

	public int hashCode() 
	{
		return new HashCodeBuilder(1221575911, 2129139761)
	    .appendSuper(super.hashCode())
	    .append(this.value)
		.toHashCode();
	}
    
	public boolean equals(Object object) 
	{
		if(!(object instanceof ByteArrayObjectParameterDTO)) {
  	      	return false;
    	}
    	ByteArrayObjectParameterDTO rhs = (ByteArrayObjectParameterDTO)object;
    	// The element-wise comparison means arrays {1, 2} and {1, 2} match, while {1, 2} and {2,
    	// 1} or a null array do not.
    	return new EqualsBuilder()
			.appendSuper((super.equals(object)))
	      	.append(this.value, rhs.value)
			.isEquals();		
	}	
}
