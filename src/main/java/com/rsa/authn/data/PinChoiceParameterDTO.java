/*
 * Holds a two-slot array of parameter DTOs on top of the choice state inherited from
 * AbstractChoiceParameterDTO. Equality, hashing and text output all cover both the inherited state
 * and that array. The array starts as two null slots until setParameters replaces it whole.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p>
 * The parameters that choice of <code>PIN</code>.
 * </p>
 * 
 */
public class PinChoiceParameterDTO extends AbstractChoiceParameterDTO
{
	/*
	 * Automatic version UID
	 */
    static final long serialVersionUID = 4114945584627526997L;

    /**
     * <p>
     * The abstract parameters.
     * </p>
     */
    private AbstractParameterDTO [] parameters = 
    	new AbstractParameterDTO[2];    

    /**
     * @see com.rsa.authn.data.AbstractChoiceParameterDTO#getParameters()
     */
    public AbstractParameterDTO[] getParameters()
    {
        // Returns the stored array itself, so writing into its slots changes this object's
        // equality and hash.
        return parameters;
    }

    /**
     * @see com.rsa.authn.data.AbstractChoiceParameterDTO#setParameters
     */
    public void setParameters(AbstractParameterDTO [] argParameters)
    {
        // Keeps the reference as given, so null or an array of any length replaces the default two
        // slots.
        this.parameters = argParameters;
    }
    
    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // The instanceof test also rejects null, so equals(null) is false.
        if(!(obj instanceof PinChoiceParameterDTO))
            return false;

        PinChoiceParameterDTO pncpdto = (PinChoiceParameterDTO) obj;
        // EqualsBuilder compares the arrays slot by slot. Two instances with different arrays
        // whose elements are equal therefore count as equal, but only if the superclass state also
        // matches.
        return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(parameters, pncpdto.parameters)
            .isEquals();
    }

    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#hashCode()
     */
    public int hashCode()
    {
        // Mixes the superclass hash with the array contents, matching the fields compared in
        // equals; a field added to one must be added to the other.
        return new HashCodeBuilder(556755679, 1097382441)
            .appendSuper(super.hashCode())
            .append(parameters)
            .toHashCode();
    }

    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#toString()
     */
    public String toString()
    {
        // Reports the inherited prompt, help, selected index and type around the array.
        return new ToStringBuilder(this)
            .append("promptKey", getPromptKey())
            .append("helpObject", getHelpObject())
            .append("parameters", parameters)
            .append("selectedIndex", getSelectedIndex())
            .append("type", getType())
            .toString();
    }

}
