/*
 * Parameter that adds a nested array of Parameter objects to what AbstractParameter holds. equals,
 * hashCode and toString each cover the superclass state plus that array.
 */
package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class UserPinParameter extends AbstractParameter implements Serializable
{

    private static final long serialVersionUID = 9220370041144252393L;
    /**
     * Null until setParameters is called, so getParameters may return null.
     */
    private Parameter[] parameters;

    public Parameter[] getParameters()
    {
        return parameters;
    }

    public void setParameters(Parameter[] argParameters)
    {
        // Stores the caller's array reference, so later changes to that array show through
        // getParameters.
        parameters = argParameters;
    }
    
    public boolean equals(Object object) {
        if (!(object instanceof UserPinParameter)) {
            return false;
        }
        UserPinParameter rhs = (UserPinParameter)object;
        // Compares arrays element by element; two null arrays count as equal, a null and a
        // non-null array do not.
        return new EqualsBuilder()
        .appendSuper(super.equals(object))
        .append(this.parameters, rhs.parameters)
        .isEquals();
    }
    
    public int hashCode() {
        // Uses the same inputs as equals, so instances that are equal also share a hash code.
        return new HashCodeBuilder(-82525271, 1340993715)
        .appendSuper(super.hashCode())
        .append(this.parameters)
        .toHashCode();
    }
    
    public String toString() {
        // Prints the array's elements along with prompt key, value and help object.
        return new ToStringBuilder(this)
        .append("promptKey", getPromptKey())
        .append("value", getValue())
        .append("parameters", this.parameters)
        .append("helpObject", getHelpObject())
        .toString();
    }
    
}
