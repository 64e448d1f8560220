/*
 * Holds a choice among session actions as a choice parameter backed by an array typed as
 * SessionActionParameter[], which starts empty. The array is exposed and replaced through the
 * generic Parameter[] accessors, relying on Java array covariance. equals, hashCode and toString
 * include its contents with the superclass state.
 */
package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A choice parameter whose choices are session actions.
 */
public final class SessionChoiceParameter extends AbstractChoiceParameter implements Serializable {
    private static final long serialVersionUID = 4380390893106164212L;

    private SessionActionParameter[] parameters;

    /** Constructor */
    public SessionChoiceParameter() {
        super();
        // Zero length rather than null, so an instance that was never set reports no choices.
        parameters = new SessionActionParameter[0];
    }

    /**
     * Return SessionActionParameter[]
     * 
     * @return SessionActionParameter[]
     */
    @Override
    public Parameter[] getParameters() {
        // Returned as Parameter[] through covariance; storing a non-session element into the
        // returned array throws ArrayStoreException.
        return parameters;
    }

    /**
     * Set SessionActionParameter[]
     * 
     * @param parameters
     */
    @Override
    public void setParameters(Parameter[] parameters) {
        // The cast checks the array's runtime type, not its elements: a plain Parameter[] throws
        // ClassCastException even if every element is a SessionActionParameter.
        this.parameters = (SessionActionParameter[]) parameters;
    }

    /**
     * Checks for equality based on property values.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SessionChoiceParameter)) {
            return false;
        }
        SessionChoiceParameter rhs = (SessionChoiceParameter) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.parameters, rhs.parameters).isEquals();
    }

    /**
     * Determines hash code based on property values.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(-1859345215, 1110233753).appendSuper(super.hashCode()).append(this.parameters)
                .toHashCode();
    }

    /**
     * toString
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("value", getValue())
                .append("parameters", this.parameters).append("helpObject", getHelpObject())
                .append("selectedIndex", getSelectedIndex()).toString();
    }

}
