package com.rsa.ims.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Base class for prompt parameters. The hidden flag is excluded from equals, hashCode and
 * toString, so two parameters that differ only in visibility are equal.
 */
public abstract class AbstractParameter implements Parameter {
    private String promptKey;   
    private Object value;
    private Object helpObject;  
    private boolean hidden;
    
    /**
     * Retrieve the prompt key which will be used to determine the prompt text for this Parameter
     * when shown to the user.
     * 
     * @return Returns the prompt key.
     */
    public String getPromptKey() {
        return promptKey;
    }
    /**
     * Set the prompt key for this Parameter.
     * 
     * @param parPromptKey the promptKey to set
     */
    public void setPromptKey(String parPromptKey) {
        this.promptKey = parPromptKey;
    }
    
    /**
     * Untyped, so subclasses that cast the value, such as FieldParameter when masking, assume
     * their own type.
     */
    public Object getValue() {
        return value;
    }
    
    public void setValue(Object parValue) {
        this.value = parValue;
    }
    
    /**
     * Retrieve the help object.  This is just an object that the caller can associate with a 
     * Parameter.  The content will usually be a help key.  There is no restriction on the 
     * object type, however.
     * @return Returns the help object.
     */
    public Object getHelpObject() {
        return helpObject;
    }
    
    /**
     * Declared final, so no subclass can change how visibility is stored.
     */
    public final boolean isHidden() {
        return hidden;
    }
    
    public final void setHidden(boolean parHidden) {
        hidden = parHidden;
    }

    
    /**
     * @param parHelpObject The helpObject to set.
     */
    public void setHelpObject(Object parHelpObject) {
        this.helpObject = parHelpObject;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object parOther) {
        // Uses instanceof, so a subclass instance compares equal on these three fields alone.
        // Subclasses re-check their own type first.
        if (!(parOther instanceof AbstractParameter)) {
            return false;
        }
        
        AbstractParameter other = (AbstractParameter)parOther;
        
        return
            new EqualsBuilder() 
            .append(this.helpObject, other.helpObject)
            .append(this.promptKey, other.promptKey)
            .append(this.value, other.value)
            .isEquals();
                
    }
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Covers exactly the fields compared in equals, and still leaves out hidden.
        return 
            new HashCodeBuilder(-1923823177, -1107730561)
            .append(this.helpObject)
            .append(this.promptKey)
            .append(this.value)
            .toHashCode();
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return 
            new ToStringBuilder(this)
            .append("promptKey", this.promptKey)
            .append("value", this.value)
            .append("helpObject", this.helpObject)
            .toString();
    }

}
