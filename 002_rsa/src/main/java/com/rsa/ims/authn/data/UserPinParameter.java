package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Parameter used to store value of a new PIN, offering some choice as to how the pin value is set. The parameters are
 * linked to RadioButtons on the UI side.
 */
public class UserPinParameter extends AbstractParameter implements Serializable {

    private static final long serialVersionUID = 9220370041144252393L;

    /**
     * Null until setParameters is called; equals, hashCode and toString handle a null array.
     */
    private Parameter[] parameters;

    /** default constructor */
    public UserPinParameter() {
        super();
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        // Stores the caller's array without copying, so outside edits change this parameter's
        // state.
        this.parameters = parameters;
    }

    /**
     * Checks for equality based on property values.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserPinParameter)) {
            return false;
        }
        UserPinParameter rhs = (UserPinParameter) obj;
        // Compares the parameter arrays element by element on top of the superclass comparison.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.parameters, rhs.parameters).isEquals();
    }

    /**
     * Determines hash code based on property values.
     */
    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping equal objects with equal hash codes.
        return new HashCodeBuilder(-82525271, 1340993715).appendSuper(super.hashCode()).append(this.parameters)
                .toHashCode();
    }

    /**
     * Formats this class as a reasonable string for debugging purposes.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("value", getValue())
                .append("parameters", this.parameters).append("helpObject", getHelpObject()).toString();
    }
}
