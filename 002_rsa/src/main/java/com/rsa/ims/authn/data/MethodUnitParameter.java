/*
 * Holds one authentication method id together with that method's own nested Parameter array, on
 * top of the prompt key, value and help object inherited from AbstractParameter. equals, hashCode
 * and toString each extend the inherited behaviour with the array and the id, so two instances
 * match only if both the shared fields and the method data match.
 */
package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class is used for capturing an authentication method name/id along with its
 * method-specific parameters.
 */
public class MethodUnitParameter extends AbstractParameter implements Serializable {
    private static final long serialVersionUID = 6668524146760446798L;

    private String authenticationMethodId;
    /**
     * Unlike the choice parameter classes, this array starts out null rather than empty, so
     * callers must handle null from getParameters.
     */
    private Parameter[] parameters;
    
    
    
    /**
     * @return Returns the method name/id.
     */
    public String getAuthenticationMethodId() {
        return authenticationMethodId;
    }
    
    /**
     * @param parAuthenticationMethodId
     *            The method name/id to set.
     */
    public void setAuthenticationMethodId(String parAuthenticationMethodId) {
        this.authenticationMethodId = parAuthenticationMethodId;
    }
    
    public Parameter[] getParameters() {
        return parameters;
    }
    
    public void setParameters(Parameter[] parElements) {
        // Stores the caller's array reference as given, so later changes to that array show up
        // here.
        this.parameters = parElements;
    }



    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The array is hashed element by element by HashCodeBuilder, keeping hashCode consistent
        // with equals below.
        return new HashCodeBuilder(-2071279363, 564920991)
                .appendSuper(super.hashCode()).append(parameters)
                .append(authenticationMethodId).toHashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object parOther) {
        if (!(parOther instanceof MethodUnitParameter)) {
            return false;
        }

        MethodUnitParameter other = (MethodUnitParameter) parOther;
        // EqualsBuilder compares the two arrays element by element in order, so a different
        // ordering of the same parameters makes the objects unequal; two null arrays count as
        // equal.
        return new EqualsBuilder().appendSuper(super.equals(parOther))
                .append(parameters, other.parameters)
                .append(authenticationMethodId, other.authenticationMethodId)
                .isEquals();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Unlike AbstractParameter's toString, this also prints the nested parameters and the
        // method id.
        return 
            new ToStringBuilder(this)
                .append("promptKey", this.getPromptKey())
                .append("value", this.getValue())
                .append("parameters", this.parameters)
                .append("helpObject", this.getHelpObject())    
                .append("authenticationMethodId", this.authenticationMethodId)    
                .toString();
    }



}
