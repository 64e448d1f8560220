package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Class representing a User PIN Choice parameter.
 */

public class UserPinParameterDTO extends AbstractParameterDTO {

  /**
   * Fixed serialization id; changing it breaks deserializing instances written with this value.
   */
  static final long serialVersionUID = 2786062009647413820L;

  /**
   * An array of instances of AbstractParameterDTO representing the "choices" available to the user.
   */
  private AbstractParameterDTO[] parameters;

  /**
   * Returns an array of AbstractParameterDTO objects.
   * 
   * @return array of AbstractParameterDTO objects
   */
  public AbstractParameterDTO[] getParameters() {
    return parameters;
  }

  /**
   * Sets the parameters for this UserPinParameterDTO. Possible types may include TextParameter, ChoiceParameter,
   * PinChoiceParameter, List Parameter or Text Parameter that contains a Session Action.
   * 
   * @see #getParameters
   * @param parameters an array of zero or more instances of AbstractParameterDTO.
   */
  public void setParameters(AbstractParameterDTO[] parameters) {
    this.parameters = parameters;
  }

  /**
   * Compares this UserPinParameterDTO to the specified object for value equality, including the state
   * compared by the superclass.
   * 
   * @param aObj the object to which this UserPinParameterDTO is to be compared
   */
  @Override
  public boolean equals(Object aObj) {
    if (!(aObj instanceof UserPinParameterDTO))
      return false;

    UserPinParameterDTO obj = (UserPinParameterDTO)aObj;
    // The arrays are compared element by element on top of the superclass state; two null arrays
    // compare equal.
    return new EqualsBuilder().appendSuper(super.equals(aObj)).append(this.parameters, obj.parameters)
        .isEquals();
  }

  /**
   * Returns a hash code built from the superclass hash code and the parameters.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder(-731405271, -418081337).appendSuper(super.hashCode())
        .append(this.parameters).toHashCode();
  }

  /**
   * Returns a human-readable version of this UserPinParameterDTO, helpful for logging and debugging.
   * 
   * @return String representing this object
   */
  @Override
  public String toString() {
    // Unlike the choice classes, this does not print a selectedIndex.
    return new ToStringBuilder(this).append("promptKey", getPromptKey())
        .append("parameters", this.parameters).append("helpObject", getHelpObject()).append("type", getType())
        .toString();
  }

}
