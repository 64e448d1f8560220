/*
 * Root of the parameter objects, each carrying a prompt key, an arbitrary help object and a type
 * string. The constructor derives the type from the runtime class, so each subclass is labelled
 * with its own simple name. equals, hashCode and toString all use these three fields, and
 * subclasses extend them through appendSuper.
 */
package com.rsa.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A base class for parameters to an authentication resource.
 */
public abstract class AbstractParameterDTO implements Serializable
{
    private static final long serialVersionUID = -5244448346702958800L;
    private String type;
    private Object helpObject;
    private String promptKey;

    public AbstractParameterDTO()
    {
        // getClass() gives the runtime subclass, e.g. com.rsa.authn.data.FieldParameterDTO; the
        // last dot sits at the package boundary, so substring keeps FieldParameterDTO. A class in
        // the default package has no dot, so ix is -1 and the whole name is used.
        String myName = this.getClass().getName();
        int ix = myName.lastIndexOf(".");
        type = (ix >= 0) ? myName.substring(ix+1, myName.length()) : myName;
    }

    /**
     * {@link #getType} provides the simple implementation class name
     * as the "type" of the parameter, unless it was set explicitly.
     */

    public String getType()
    {
        return type;
    }
    
    /**
     * {@link #setType} replaces the "type" of the parameter.
     */

    public void setType(String type)
    {
        this.type = type;
    }
    
    public String getPromptKey()
    {
        return promptKey;
    }
    
    public Object getHelpObject()
    {
        return helpObject;
    }

    public void setHelpObject(Object helpObject)
    {
        this.helpObject = helpObject;
    }
    
    @Override
    public boolean equals(Object other)
    {
        // Because type is compared, objects of two different subclasses are unequal even with the
        // same prompt key and help object, unless setType made their types match.
        if ( !(other instanceof AbstractParameterDTO) ) return false;
        AbstractParameterDTO castOther = (AbstractParameterDTO) other;
        return new EqualsBuilder()
            .append(this.promptKey, castOther.promptKey)
            .append(this.helpObject, castOther.helpObject)
            .append(this.type, castOther.type)
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(1821240679, 236246427)
            .append(this.promptKey).append(this.helpObject)
            .append(this.type)
            .toHashCode();
    }
    
    @Override
    public String toString()
    {
        return new ToStringBuilder(this)
            .append("promptKey", this.promptKey)
            .append("helpObject", this.getHelpObject())
            .append("type", this.type)
            .toString();
    }
    
    public void setPromptKey(String promptKey)
    {
        this.promptKey = promptKey;
    }
}
