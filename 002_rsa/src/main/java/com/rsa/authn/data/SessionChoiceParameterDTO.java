package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Class representing a "Session Choice" parameter.
 */

public final class SessionChoiceParameterDTO extends AbstractChoiceParameterDTO {

  /**
   * Fixed serialization id; changing it breaks deserializing instances written with this value.
   */
  static final long serialVersionUID = 6924064979147442668L;

  /**
   * An array of instances of AbstractParameterDTO representing the "choices" available to the user. Each of
   * these parameter objects will be of type SessionActionParameter.
   */
  private AbstractParameterDTO[] parameters = new SessionActionParameterDTO[0];

  /**
   * Returns an array of SessionActionParameterDTO objects. This array will be zero or more elements in
   * length.
   * 
   * @return array of SessionActionParameterDTO objects
   */
  @Override
  public AbstractParameterDTO[] getParameters() {
    return parameters;
  }

  /**
   * Sets the parameters for this SessionChoiceParameterDTO. Each of the "parameter" objects will need to be
   * of type SessionActionParameterDTO.
   * 
   * @see #getParameters
   * @param parameters parameters for this SessionChoiceParameterDTO
   */
  @Override
  public void setParameters(AbstractParameterDTO[] parameters) {
    // Stores the caller's array as given, null included, and does not check the element types.
    this.parameters = parameters;
  }

  /**
   * Compares this SessionChoiceParameterDTO to the specified object for value equality, including the state
   * compared by the superclass.
   * 
   * @param aObj the object to which this SessionChoiceParameterDTO is to be compared
   */
  @Override
  public boolean equals(Object aObj) {
    if (!(aObj instanceof SessionChoiceParameterDTO))
      return false;

    SessionChoiceParameterDTO obj = (SessionChoiceParameterDTO)aObj;
    // The arrays are compared element by element on top of the superclass state.
    return new EqualsBuilder().appendSuper(super.equals(aObj)).append(this.parameters, obj.parameters)
        .isEquals();
  }

  /**
   * Returns a hash code built from the superclass hash code and the parameters.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder(123500139, -1575355123).appendSuper(super.hashCode()).append(this.parameters)
        .toHashCode();
  }

  /**
   * Returns a human-readable version of this SessionChoiceParameterDTO, helpful for logging and debugging.
   * 
   * @return String representing this object
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("helpObject", getHelpObject())
        .append("parameters", this.parameters).append("selectedIndex", getSelectedIndex())
        .append("type", getType()).toString();
  }

}
