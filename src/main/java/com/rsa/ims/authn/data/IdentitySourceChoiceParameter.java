/*
 * A choice parameter whose options are identity source parameters, with the chosen position kept
 * as the selected index from the superclass. Equality, hashing and toString all combine the
 * superclass fields with the options array, which is compared, hashed and printed element by
 * element rather than by reference.
 */
package com.rsa.ims.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Choice parameters provide a list of options from which the user can choose.
 * This parameter stores the selected parameter as well as the selected index.
 *
 */
public final class IdentitySourceChoiceParameter extends AbstractChoiceParameter {


  private static final long serialVersionUID = 8193784745374704276L;

  /**
   * Starts as an empty array, so a new instance returns zero options rather than null.
   */
  private IdentitySourceParameter[] parameters = new IdentitySourceParameter[0];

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
    // The runtime type of the array must be IdentitySourceParameter[]; a Parameter[] holding only
    // identity sources still throws ClassCastException. The array is stored by reference, not
    // copied.
    this.parameters = (IdentitySourceParameter[]) argParameters;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof IdentitySourceChoiceParameter)) {
      return false;
    }
    IdentitySourceChoiceParameter rhs = (IdentitySourceChoiceParameter) object;
    // The superclass compares help object, prompt key, value and selected index; the arrays then
    // match only with equal length and equal elements at each position.
    return new EqualsBuilder()
    .appendSuper(super.equals(object))
    .append(parameters, rhs.parameters)
    .isEquals();
  }

  @Override
  public int hashCode() {
    // The array is hashed element by element, so two equal instances give the same hash code.
    return new HashCodeBuilder(-1816949147, -47656659).appendSuper(super.hashCode()).append(
            parameters).toHashCode();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this).append("promptKey", getPromptKey()).append("value",
            getValue()).append("parameters", parameters).append("helpObject",
            getHelpObject()).append("selectedIndex", getSelectedIndex()).toString();
  }
}
