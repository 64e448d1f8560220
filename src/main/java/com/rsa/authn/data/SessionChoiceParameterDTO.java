/*
 * Holds the options of a session choice as an array of parameter DTOs, beside the choice state
 * inherited from AbstractChoiceParameterDTO. Equality, hashing and text output combine that
 * inherited state with the array. The default is an empty array whose runtime type is
 * SessionActionParameterDTO[]. Any array assigned through setParameters keeps its own runtime
 * type.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p>
 * The parameters that choice of session actions.
 * </p>
 * 
 */
public final class SessionChoiceParameterDTO extends 
    AbstractChoiceParameterDTO
{
	/*
	 * Automatic version UID
	 */
    static final long serialVersionUID = 6924064979147442668L;

    /**
     * <p>
     * The session action parameters.
     * </p>
     */
    private AbstractParameterDTO[] parameters = 
        new SessionActionParameterDTO[0];

    /**
     * @see com.rsa.authn.data.AbstractChoiceParameterDTO#getParameters()
     */
    public AbstractParameterDTO[] getParameters()
    {
        // Returns the stored array itself, not a copy.
        return this.parameters;
    }

    /**
     * @param sessionActionParameters The session action parameters to set.
     */
    public void setParameters(AbstractParameterDTO[] sessionActionParameters)
    {
        // Stores the given reference unchanged, so null is accepted. Elements written later into
        // an array whose runtime type is SessionActionParameterDTO[] must be of that type, or Java
        // throws ArrayStoreException.
        this.parameters = sessionActionParameters;
    }
    
    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // A null or differently typed argument fails here before any field is read.
        if(!(obj instanceof SessionChoiceParameterDTO))
            return false;

        // The cast cannot fail, because the instanceof test above has passed.
        SessionChoiceParameterDTO scpdto = (SessionChoiceParameterDTO) obj;

        // The inherited state and the arrays must both match; the arrays are compared element by
        // element, so two empty arrays are equal.
        return new EqualsBuilder() 
            .appendSuper(super.equals(obj))
            .append(parameters, scpdto.parameters)
            .isEquals();
    }

    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#hashCode()
     */
    public int hashCode()
    {
        // Hashes the array contents after the superclass hash, so equal objects get equal hashes.
        return new HashCodeBuilder(123500139, -1575355123)
            .appendSuper(super.hashCode())
            .append(parameters)
            .toHashCode();
    }

    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#toString()
     */
    public String toString()
    {
        // The output order is prompt, help, options, selected index and type; the array is
        // rendered through ToStringBuilder.
        return new ToStringBuilder(this)
            .append("promptKey", getPromptKey())
            .append("helpObject", getHelpObject())
            .append("parameters", parameters)
            .append("selectedIndex", getSelectedIndex())
            .append("type", getType())
            .toString();
    }

}
