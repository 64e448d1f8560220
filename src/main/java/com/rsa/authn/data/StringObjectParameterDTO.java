package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A string object type of parameter.
 * 
 */
public class StringObjectParameterDTO extends AbstractObjectParameterDTO
{
	/*
	 * Automatic version UID
	 */
    static final long serialVersionUID = 3961386577912689817L;
    
    /**
     * <p>
     * The value.
     * </p>
     */
    private String value;

    /**
     * Default constructor.
     */
    public StringObjectParameterDTO()
    {
        // Delegates so that every instance goes through the same setters, leaving both the prompt
        // key and the value null.
        this(null, null);
    }

    /**
     * Creates a <code>StringObjectParameterDTO</code> with specified attributes
     * 
     * @param promptKey The promptKey.
     * @param value The value.
     */
    public StringObjectParameterDTO(String promptKey, String value)
    {
        // The setters are called from the constructor, so any override in a subclass runs before
        // that subclass has finished construction.
        setPromptKey(promptKey);
        setValue(value);
    }
    
    /**
     * @return Returns the value.
     */
    public String getValue()
    {
        return value;
    }
    
    /**
     * @param argValue The value to set.
     */
    public void setValue(String argValue)
    {
        this.value = argValue;
    }

    /**
     * @see
     * com.rsa.authn.data.AbstractObjectParameterDTO#toString()
     */
    public String toString()
    {
        // The superclass output is embedded first, then the value. A null value is shown by the
        // builder, not skipped.
        return new ToStringBuilder(this)
            .appendSuper(super.toString())
            .append("value", value)
            .toString();
    }
    
    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#hashCode()
     */
    public int hashCode()
    {
        // The value is hashed alongside the parent hash, so two instances with equal prompt data
        // but different values usually hash apart.
        return new HashCodeBuilder(1221575911, 2129139761)
            .appendSuper(super.hashCode())
            .append(value)
            .toHashCode();
    }
    
    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof StringObjectParameterDTO))
            return false;

        StringObjectParameterDTO strObjParam =
            (StringObjectParameterDTO) obj;

        // A null value equals only another null value.
        return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(value, strObjParam.value)
            .isEquals();
    }
}
