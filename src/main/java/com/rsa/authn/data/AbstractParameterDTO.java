package com.rsa.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Root of all parameter DTOs; type, prompt key and help object are the fields every equals and
 * hashCode builds on.
 */
@SuppressWarnings({"all"})
public abstract class AbstractParameterDTO implements Serializable 
{
	// Set the version on method evolution
	private static final long serialVersionUID = -5244448346702958800L;
	
	// Type of class for client impl
	private String type;
	
	// Prompt key
	private String promptKey;
	
	// Help object
	private Object helpObject;
		
	/** 
     * Constructor
     */
   	public AbstractParameterDTO()
   	{
   		// The type defaults to the simple class name, so a FieldParameterDTO starts with type
   		// "FieldParameterDTO"; a name without a dot is used whole.
   		String name = this.getClass().getName();
		int lastDot = name.lastIndexOf(".");
		this.type = lastDot>=0 ? name.substring(lastDot+1, name.length()):name;
   	}
   	

    public String getType()
    {
  			return type;
  	}

    // Overriding the type changes equals and hashCode, since both include it.
    public void setType(String type)
    {
  			this.type = type;
  	}
   	
	/** 
     * Get the prompt key
     * @return  - the prompt key
     */
    public String getPromptKey() 
    {
		return promptKey;
	}

	/** 
     * Set the prompt key
     * @param argPromptKey  - the prompt key
     */
	public void setPromptKey(String argPromptKey) 
	{
		this.promptKey = argPromptKey;
	}

    /**
    * Get the generic help object
     * @return  - the object
    */
    public Object getHelpObject() 
    {
		return helpObject;
	}

	/**
     * Set the generic help object
     * @param argHelpBean  - the object
    */
	public void setHelpObject(Object argHelpBean) 
	{
		this.helpObject = argHelpBean;
	}
	
	// Any subclass compares equal here when the three base fields match; subclasses add their own
	// fields.
	public boolean equals(Object object) 
	{
		if(!(object instanceof AbstractParameterDTO)) {
      		return false;
    	}
    	AbstractParameterDTO rhs = (AbstractParameterDTO)object;
    	return new EqualsBuilder()
      	.append(this.promptKey, rhs.promptKey)
      	.append(this.helpObject, rhs.helpObject)
      	.append(this.type, rhs.type)
		.isEquals();
	}

	public int hashCode() 
	{
		return new HashCodeBuilder(1821240679, 236246427)
	    .append(this.promptKey)
	    .append(this.helpObject)
	    .append(this.type)
		.toHashCode();
	}
	
	public String toString() 
	{
		return new ToStringBuilder(this)
	    .append("promptKey", this.promptKey)
	    .append("helpObject", this.getHelpObject())
	    .append("type", this.type)	    
		.toString();
	}

}
