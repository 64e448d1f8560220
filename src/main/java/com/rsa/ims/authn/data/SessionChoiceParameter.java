/*
 * Choice parameter whose options are SessionActionParameter objects held in an array. equals,
 * hashCode and toString each combine the superclass state with that array, so two instances
 * compare equal only when both match.
 */
package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class SessionChoiceParameter extends AbstractChoiceParameter implements Serializable 
{
    private static final long serialVersionUID = 4380390893106164212L;
    
    /**
     * Starts as an empty array, so getParameters returns a non-null array until setParameters
     * stores null.
     */
    private SessionActionParameter[] parameters = new SessionActionParameter[0];

    public Parameter[] getParameters()
    {
        return parameters;
    }

    public void setParameters(Parameter[] parameters)
    {
        // The cast requires the array's runtime type to be SessionActionParameter[]; a plain
        // Parameter[] throws ClassCastException even if every element is a SessionActionParameter.
        this.parameters = (SessionActionParameter[]) parameters;
    }
    
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SessionChoiceParameter)) {
            return false;
        }
        SessionChoiceParameter rhs = (SessionChoiceParameter)object;
        // EqualsBuilder compares the arrays element by element, so two distinct arrays with equal
        // elements in the same order count as equal.
        return new EqualsBuilder()
        .appendSuper(super.equals(object))
        .append(this.parameters, rhs.parameters)
        .isEquals();
    }
    
    @Override
    public int hashCode() {
        // Hashes the same state that equals compares, superclass part and array elements, keeping
        // equal objects at equal hash codes.
        return new HashCodeBuilder(-1859345215, 1110233753)
        .appendSuper(super.hashCode())
        .append(this.parameters)
        .toHashCode();
    }
    
    @Override
    public String toString() {
        // Unlike UserPinParameter, this text also includes the selected index from the superclass.
        return new ToStringBuilder(this)
        .append("promptKey", getPromptKey())
        .append("value", getValue())
        .append("parameters", this.parameters)
        .append("helpObject", getHelpObject())
        .append("selectedIndex", getSelectedIndex())
        .toString();
    }
   
}
