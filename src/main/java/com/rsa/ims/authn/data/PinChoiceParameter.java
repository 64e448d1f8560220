/*
 * A choice parameter that accepts options of any Parameter type, with the chosen position kept as
 * the selected index from the superclass. Equality, hashing and toString combine the superclass
 * fields with the options array, taken element by element.
 */
package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Choice parameters provide a list of options from which the user can choose.
 * This parameter stores the selected parameter as well as the selected index.
 *
 */
public class PinChoiceParameter extends AbstractChoiceParameter
    implements Serializable {


  private static final long serialVersionUID = -7016704386642059737L;

  /**
   * Starts as an array of length two with both slots null, so a new instance reports two options
   * that are both null.
   */
  private Parameter[] parameters = new Parameter[2];

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractChoiceParameter#getParameters()
   */
  public Parameter[] getParameters() {
    return parameters;
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractChoiceParameter#setParameters(com.rsa.ims.authn.data.Parameter[])
   */
  public void setParameters(Parameter[] argParameters) {
    // Accepts any Parameter array with no cast or length check, null included, and stores it by
    // reference.
    this.parameters = argParameters;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof PinChoiceParameter)) {
      return false;
    }
    PinChoiceParameter rhs = (PinChoiceParameter) object;
    // Two null arrays count as equal; otherwise lengths and each element must match.
    return new EqualsBuilder()
    .appendSuper(super.equals(object))
    .append(parameters, rhs.parameters)
    .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(338982585, 670332075).appendSuper(super.hashCode()).append(
            parameters).toHashCode();
  }

  @Override
  public String toString() {
    // The parameters array is printed by its elements, so null slots show up in the output.
    return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("value",
            getValue()).append("parameters", parameters).append("helpObject",
            getHelpObject()).append("selectedIndex", getSelectedIndex()).toString();
  }
}
