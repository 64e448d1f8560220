package com.rsa.ims.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A class for selecting an identity source from among the available ones to display to the user.  
 * In addition to the inherited selected index, this class holds the list of IdentitySourceParameter
 * objects that is the list of choices.
 */
public final class IdentitySourceChoiceParameter extends AbstractChoiceParameter {
    private static final long serialVersionUID = 8193784745374704276L;

    /**
     * Starts as an empty array rather than null, so getParameters never returns null until a
     * setter passes null.
     */
    private IdentitySourceParameter[] parameters = new IdentitySourceParameter[0];


    public Parameter[] getParameters() {
        return parameters;
    }
    
    public void setParameters(Parameter[] parElements) {
        // Throws ClassCastException unless the runtime array type is IdentitySourceParameter[]. A
        // Parameter[] holding the right elements still fails.
        this.parameters = (IdentitySourceParameter[]) parElements;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object parOther) {
        if (!(parOther instanceof IdentitySourceChoiceParameter)) {
            return false;
        }

        IdentitySourceChoiceParameter other = (IdentitySourceChoiceParameter) parOther;

        // EqualsBuilder compares arrays element by element, not by reference.
        return new EqualsBuilder().appendSuper(super.equals(parOther))
                .append(parameters, other.parameters).isEquals();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return new HashCodeBuilder(-1816949147, -47656659)
                .appendSuper(super.hashCode()).append(this.parameters)
                .toHashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return
            new ToStringBuilder(this)
                .append("promptKey", this.getPromptKey())
                .append("value", this.getValue())
                .append("parameters", this.parameters)
                .append("helpObject", this.getHelpObject())    
                .append("selectedIndex", this.getSelectedIndex())
                .toString();
    }

}
