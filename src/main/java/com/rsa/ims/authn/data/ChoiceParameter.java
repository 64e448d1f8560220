package com.rsa.ims.authn.data;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Choice parameters that provide a list of options from which the user can choose.
 * For example, a combo box would be used.
 *
 */
public class ChoiceParameter extends AbstractParameter
    implements Serializable {


  private static final long serialVersionUID = -5854978482619418728L;

  /**
   * The list is stored by reference. Later changes made by the caller show through this parameter.
   */
  private List<String> choices;

  /**
   * Reading the flag never clears it. Whoever acts on it has to call setRefreshChoices(false)
   * itself.
   */
  private boolean refreshChoices;

  /**
   * Get the choices from which the user can choose as a list
   */
  public List<String> getChoices() {
    return choices;
  }

  /**
   * Insert the choices from which the user can choose as a list
   * @param choices
   */
  public void setChoices(List<String> choices) {
    this.choices = choices;
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractParameter#setValue(java.lang.Object)
   */
  @Override
  public void setValue(Object argValue) {
    // This only delegates. It adds no type check on the value.
    super.setValue(argValue);
  }

  /**
   * Get a flag informing the user interface that this choices list should be retrieved
   * again since something has changed.  Does not reset the flag.
   * @return flag set to true if sublist should refresh, false otherwise
   */
  public boolean isRefreshChoices() {
    return refreshChoices;
  }

  /**
   * Set a flag informing the user interface that this choices list should be retrieved
   * again since something has changed.
   * @param refreshSublist
   */
  public void setRefreshChoices(boolean refreshSublist) {
    this.refreshChoices = refreshSublist;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof ChoiceParameter)) {
      return false;
    }
    ChoiceParameter rhs = (ChoiceParameter) object;
    // The choices lists are compared with List.equals, so the same options in a different order
    // are not equal.
    return new EqualsBuilder()
    .appendSuper(super.equals(object))
    .append(refreshChoices, rhs.refreshChoices)
    .append(choices, rhs.choices)
    .isEquals();
  }

  @Override
  public int hashCode() {
    // These are the same fields as equals, which keeps hashing consistent with equality.
    return new HashCodeBuilder(1807608957, 233276921).appendSuper(super.hashCode())
        .append(refreshChoices).append(choices).toHashCode();
  }

  /*
   * (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractParameter#toString()
   */
  @Override
  public String toString() {
    // choices is printed in full, and value is not masked.
    return new ToStringBuilder(this).append("promptKey", getPromptKey()).append(
            "value", getValue()).append("helpObject", getHelpObject()).append(
            "refreshChoices", refreshChoices).append("choices", choices).toString();
  }
}
