/*
 * Carries a PIN-related parameter made of nested parameter DTOs. It extends AbstractParameterDTO
 * directly, not the choice base, so it has no selected index. Its parameters array starts as null
 * and is compared, hashed and printed along with the inherited fields.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p>
 * The abstract parameters for user's <code>PIN</code>.
 * </p>
 * 
 */
public class UserPinParameterDTO extends AbstractParameterDTO
{
	/*
	 * Automatic version UID
	 */
    static final long serialVersionUID = 2786062009647413820L;

    /**
     * <p>
     * The abstract parameters.
     * </p>
     */
    private AbstractParameterDTO [] parameters;

    /**
     * @return the parameters
     */
    public AbstractParameterDTO[] getParameters()
    {
        // Returns the stored array, which may still be null if never set.
        return parameters;
    }

    /**
     * @param argParameters the parameters to set
     */
    public void setParameters(AbstractParameterDTO [] argParameters)
    {
        // The reference is kept as passed; no copy is made and null is allowed.
        this.parameters = argParameters;
    }
    
    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Rejects null and any object that is not a UserPinParameterDTO or a subclass of it.
        if(!(obj instanceof UserPinParameterDTO))
            return false;

        // The cast is guaranteed to succeed after the instanceof check.
        UserPinParameterDTO upvpdto = (UserPinParameterDTO) obj;
        // Two null arrays count as equal here; a null array against a non-null one does not.
        return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(parameters, upvpdto.parameters)
            .isEquals();
    }

    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#hashCode()
     */
    public int hashCode()
    {
        // A null array still contributes a fixed value to the hash, so instances with null
        // parameters hash the same way as each other.
        return new HashCodeBuilder(-731405271, -418081337)
            .appendSuper(super.hashCode())
            .append(parameters)
            .toHashCode();
    }

    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#toString()
     */
    public String toString()
    {
        // Unlike the choice DTOs, the output has no selectedIndex entry.
        return new ToStringBuilder(this)
            .append("promptKey", getPromptKey())
            .append("parameters", parameters)
            .append("helpObject", getHelpObject())
            .append("type", getType())
            .toString();
    }

}
