/*
 * Holds a PIN choice as a choice parameter that carries its own array of sub-parameters, starting
 * with two empty slots. The getter and setter share that one array by reference. equals, hashCode
 * and toString all fold the array's contents in alongside the superclass state.
 */
package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Extension to ChoiceParameter that allows for Pin choices
 */
public class PinChoiceParameter extends AbstractChoiceParameter implements Serializable {

    private static final long serialVersionUID = -7016704386642059737L;

    private Parameter[] parameters;

    /**
     * Constructor
     */
    public PinChoiceParameter() {
        super();
        // Two slots, both null until a caller fills them or swaps in another array through
        // setParameters.
        parameters = new Parameter[2];
    }

    /**
     * Return Parameter[]
     * 
     * @return Parameter[]
     */
    @Override
    public Parameter[] getParameters() {
        // Hands out the stored array itself, so writing into it changes this object's equality and
        // hash.
        return parameters;
    }

    /**
     * Set Parameter[]
     * 
     * @param parameters
     */
    @Override
    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Checks for equality based on property values.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PinChoiceParameter)) {
            return false;
        }
        PinChoiceParameter rhs = (PinChoiceParameter) obj;
        // EqualsBuilder compares the arrays element by element, so separate arrays holding equal
        // parameters still match.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.parameters, rhs.parameters).isEquals();
    }

    /**
     * Determines hash code based on property values.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(338982585, 670332075).appendSuper(super.hashCode()).append(this.parameters)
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
