/*
 * Text parameter holding a String value plus editable and masked flags. It extends
 * AbstractParameterDTO directly rather than AbstractObjectParameterDTO, so it keeps its own masked
 * field. The constructors chain down to the two-argument form, which sets the prompt key and value
 * after the base constructor has set type to "FieldParameterDTO". equals and hashCode cover the
 * base fields plus editable, value and masked, and toString hides the value when masked.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@SuppressWarnings({"all" })
public class FieldParameterDTO extends AbstractParameterDTO 
{
	// Set the version on method evolution
	static final long serialVersionUID = -5605421934474345547L;
	
	// Value
	private String value;
	
	// Editable flag
	private boolean editable;
	
	// Masked flag
	private boolean masked = false;
	
	/** 
     * Constructor
     */
   	public FieldParameterDTO()
   	{
		// This resolves to the (String, String) constructor, the only two-argument one, so prompt
		// key and value start null and editable starts false.
		this(null, null);
   	}
   	

    /** 
     * Constructor
     */
   	public FieldParameterDTO(String promptKey)
   	{
		// The cast names the (String, String) constructor explicitly, and the value starts null.
		this(promptKey, (String)null);
    }

    /** 
     * Constructor
     */
   	public FieldParameterDTO(String promptKey, String value)
   	{
		super();
		this.setPromptKey(promptKey);
    	this.setValue(value);
    }
   	    
    /** 
     * Get the value
     * @return - the value
     */
    public String getValue() 
    {
		return value;
	}

	/** 
     * Set the value
     * @param argValue - the value
     */
	public void setValue(String argValue) 
	{
		this.value = argValue;
	}

    /** 
     * Check for editable  
     * @return - the editable
     */
    public boolean isEditable() 
    {
		return editable;
	}

	/** 
     * Set the editable
     * @param argEditable - the editable
     */
	public void setEditable(boolean argEditable) 
	{
		this.editable = argEditable;
	}
	
    public boolean isMasked() 
    {
		return masked;
	}

	public void setMasked(boolean argMasked) 
	{
		this.masked = argMasked;
	}

	
	// Lists its fields itself rather than calling the base toString, so it controls how the value
	// is printed.
	public String toString() 
	{
		ToStringBuilder tsb = new ToStringBuilder(this)
	    .append("promptKey", this.getPromptKey())
	    .append("editable", this.editable)
	    .append("helpObject", this.getHelpObject())
	    .append("type", this.getType())
	    .append("masked", this.masked);
	    
	    // When masked is true the value prints as "*****" whatever it holds, null included.
	    // Otherwise the real value or null is shown.
	    if(this.masked)
	    	tsb.append("value", "*****");
	    else
	    	tsb.append("value", this.value);
	    
		return tsb.toString();
	}

	// Covers the base hash plus editable, value and masked, the same fields equals compares.
	public int hashCode() 
	{
		return new HashCodeBuilder(1221575911, 2129139761)
	    .appendSuper(super.hashCode())
	    .append(this.editable)
	    .append(this.value)
	    .append(this.masked)
		.toHashCode();
	}
    
	// Editable, value and masked all count, so two fields with the same text where only one is
	// editable compare unequal.
	public boolean equals(Object object) 
	{
		if(!(object instanceof FieldParameterDTO)) {
  	      	return false;
    	}
    	FieldParameterDTO rhs = (FieldParameterDTO)object;
    	return new EqualsBuilder()
			.appendSuper((super.equals(object)))
	      	.append(this.editable, rhs.editable)
	      	.append(this.value, rhs.value)
	      	.append(this.masked, rhs.masked)
			.isEquals();		
	}	
}
