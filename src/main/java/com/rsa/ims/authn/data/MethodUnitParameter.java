package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Method unit parameters contains the parameters corresponding to one method in a chain of
 * multiple authentication methods being performed by an agent.  They first collect
 * parameters with the parent class and then they collect all the request parameters that were
 * part of the subform so that the child authentication method can process them.
 *
 */
public class MethodUnitParameter extends AbstractParameter
    implements Serializable {

  private static final long serialVersionUID = 6668524146760446798L;

  /**
   * This identifies a method within the chain, so two entries for the same kind of method can
   * still be told apart.
   */
  private String authenticationMethodId;

  /**
   * Both arrays are stored by reference and may be null. They are not copied.
   */
  private Parameter[] parameters;

  /**
   * The hidden parameters are kept separately from the visible ones, and both take part in
   * equality.
   */
  private Parameter[] hiddenParameters;

  /**
   * Get the authentication method GUID.
   * This is useful for identifying authentication methods in the chain even when duplicate authentication
   * methods for different purposes are chained within the agent.
   * @return
   */
  public String getAuthenticationMethodId() {
    return authenticationMethodId;
  }

  /**
   * Set the authentication method GUID.
   * This is useful for identifying authentication methods in the chain even when duplicate authentication
   * methods for different purposes are chained within the agent.
   * @param argAuthenticationMethodId
   */
  public void setAuthenticationMethodId(String argAuthenticationMethodId) {
    this.authenticationMethodId = argAuthenticationMethodId;
  }

  public Parameter[] getParameters() {
    return parameters;
  }

  public void setParameters(Parameter[] argParameters) {
    this.parameters = argParameters;
  }

  public Parameter[] getHiddenParameters() {
    return hiddenParameters;
  }

  /**
   * A list all the hidden parameters that occurred in this method's form.
   * @param argParameters
   */
  public void setHiddenParameters(Parameter[] argParameters) {
    this.hiddenParameters = argParameters;
  }

  @Override
  public int hashCode() {
    // The hash covers the same fields as equals: the base fields, both arrays and the method id.
    return new HashCodeBuilder(-2071279363, 564920991).appendSuper(super.hashCode()).append(
            parameters).append(hiddenParameters).append(authenticationMethodId).toHashCode();
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof MethodUnitParameter)) {
      return false;
    }
    MethodUnitParameter rhs = (MethodUnitParameter) object;
    return new EqualsBuilder()
    .appendSuper(super.equals(object))
    .append(parameters, rhs.parameters)
    .append(hiddenParameters, rhs.hiddenParameters)
    .append(authenticationMethodId, rhs.authenticationMethodId)
    .isEquals();
  }

  /*
   * (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractParameter#toString()
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this).append("promptKey", getPromptKey()).append(
            "value", getValue()).append("parameters", parameters).append(
                "hiddenParameters", hiddenParameters).append("helpObject",
                    getHelpObject()).append("authenticationMethodId", authenticationMethodId)
                        .toString();
  }
}
