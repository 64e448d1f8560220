package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Class representing a Pin Choice parameter.
 */

public class PinChoiceParameterDTO extends AbstractChoiceParameterDTO {

  /**
   * Fixed serialization id; changing it breaks deserializing instances written with this value.
   */
  static final long serialVersionUID = 4114945584627526997L;

  /**
   * Starts as two null slots; the setter may replace it with an array of any length, or null.
   */
  private AbstractParameterDTO[] parameters = new AbstractParameterDTO[2];

  /**
   * Returns an array of AbstractParameterDTO objects.
   * 
   * @return array of AbstractParameterDTO objects
   */
  @Override
  public AbstractParameterDTO[] getParameters() {
    return parameters;
  }

  /**
   * It is up to the presentation logic to show the correct PIN Choice value depending upon what was
   * selected in the Choice Parameter.
   * 
   * @see #getParameters
   * @param parameters the PIN Choices
   */
  @Override
  public void setParameters(AbstractParameterDTO[] parameters) {
    // Stores the caller's array itself, so later edits to that array show through here.
    this.parameters = parameters;
  }

  /**
   * Compares this PinChoiceParameterDTO to the specified object for value equality, including the state
   * compared by the superclass.
   * 
   * @param aObj the object to which this PinChoiceParameterDTO is to be compared
   */
  @Override
  public boolean equals(Object aObj) {
    if (!(aObj instanceof PinChoiceParameterDTO))
      return false;

    PinChoiceParameterDTO obj = (PinChoiceParameterDTO)aObj;
    // The arrays are compared element by element, not by reference, on top of the superclass
    // state.
    return new EqualsBuilder().appendSuper(super.equals(aObj)).append(this.parameters, obj.parameters)
        .isEquals();
  }

  /**
   * Returns a hash code built from the superclass hash code and the parameters.
   */
  @Override
  public int hashCode() {
    // These seed numbers must be odd and nonzero for HashCodeBuilder; changing them changes every
    // hash value.
    return new HashCodeBuilder(556755679, 1097382441).appendSuper(super.hashCode()).append(this.parameters)
        .toHashCode();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("helpObject", getHelpObject())
        .append("parameters", this.parameters).append("selectedIndex", getSelectedIndex())
        .append("type", getType()).toString();
  }

}
