package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Choice parameters provides a list of authentication methods from which the user can choose.
 * This parameter stores the selected index.
 *
 */
public class MethodChoiceParameter extends AbstractChoiceParameter
    implements Serializable {

  private static final long serialVersionUID = 2065734502999057761L;

  /**
   * The array starts empty rather than null until setParameters is called.
   */
  private MethodUnitParameter[] parameters = new MethodUnitParameter[0];

  /**
   * When this is null, the console falls back to the keys of the parameters.
   */
  private Message choiceMessage;

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractChoiceParameter#getParameters()
   */
  @Override
  public Parameter[] getParameters() {
    return parameters;
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractChoiceParameter#setParameters(com.rsa.ims.authn.data.Parameter[])
   */
  @Override
  public void setParameters(Parameter[] argParameters) {
    // The array passed in must have the runtime type MethodUnitParameter[], otherwise this throws
    // ClassCastException.
    this.parameters = (MethodUnitParameter[]) argParameters;
  }

  /**
   * If a choice message is provided, the console will prefer to display this message over
   * displaying the parameter keys.  For example, if this is a pin choice, it might be nice
   * to show "User, please choose a PIN type".
   * @return Message to display before choice
   */
  public Message getChoiceMessage() {
    return choiceMessage;
  }

  /**
   * If a choice message is provided, the console will prefer to display this message over
   * displaying the parameter keys.  For example, if this is a pin choice, it might be nice
   * to show "User, please choose a PIN type".
   * @param argChoice
   */
  public void setChoiceMessage(Message argChoice) {
    this.choiceMessage = argChoice;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof MethodChoiceParameter)) {
      return false;
    }
    MethodChoiceParameter rhs = (MethodChoiceParameter) object;
    // The choice message takes part in equality through Message.equals.
    return new EqualsBuilder()
    .appendSuper(super.equals(object))
    .append(parameters, rhs.parameters)
    .append(choiceMessage, rhs.choiceMessage)
    .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(1675011365, -1072472991).appendSuper(super.hashCode()).append(
            parameters).append(choiceMessage).toHashCode();
  }

  /*
   * (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractChoiceParameter#toString()
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this).append("promptKey", getPromptKey()).append(
            "choiceMessage", choiceMessage).append("value", getValue()).append(
                "parameters", parameters).append("helpObject", getHelpObject()).append(
                    "selectedIndex", getSelectedIndex()).toString();
  }
}
