package com.rsa.ims.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The following class represents a list of parameters in a form that the local authentication
 * data service can use.  An external service will create these parameters and assign their values,
 * then use them as needed.  Note that this class implements many methods from Parameter directly
 * for convenience.
 *
 */
public abstract class AbstractParameter implements Parameter {

  private static final long serialVersionUID = 4872837897280495451L;

  /**
   * hidden is not part of equals, hashCode or toString. Two parameters that differ only in this
   * flag compare equal.
   */
  private boolean hidden;

  private String promptKey;

  /**
   * This is an untyped slot. Subclasses decide what type of object they put here.
   */
  private Object value;

  private Object helpObject;

  /**
   * Get the language-specific key for the prompt to which this set of parameters
   * corresponds.
   * @return String message prompt key
   */
  public String getPromptKey() {
    return promptKey;
  }

  /**
   * Set the prompt key
   * @param argPromptKey
   */
  public void setPromptKey(String argPromptKey) {
    promptKey = argPromptKey;
  }

  /**
   * Get value object retrieved from the token
   * @return
   */
  public Object getValue() {
    return value;
  }

  /**
   * Set value
   * @param argValue
   */
  public void setValue(Object argValue) {
    value = argValue;
  }

  /**
   * Additional data from the token to use to remember user information.
   * @return
   */
  public Object getHelpObject() {
    return helpObject;
  }

  /**
   * Flag indicating whether or not the fields represented by the parameter should be hidden.
   * If so, it only makes sense for an authentication method to submit them either exactly as
   * they were presented to the user or with no changes.  Otherwise, the server will throw an
   * error.
   * @return
   */
  public final boolean isHidden() {
    // This is final, so no subclass can change how the flag is read or written.
    return hidden;
  }

  /**
   * Flag indicating whether or not the fields represented by the parameter should be hidden.
   * If so, it only makes sense for an authentication method to submit them either exactly as
   * they were presented to the user or with no changes.  Otherwise, the server will throw an
   * error.
   * @param newHidden
   */
  public final void setHidden(boolean newHidden) {
    this.hidden = newHidden;
  }

  /**
   * Additional data from the token to use to remember user information.
   * @param argHelpObject
   */
  public void setHelpObject(Object argHelpObject) {
    helpObject = argHelpObject;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof AbstractParameter)) {
      return false;
    }
    AbstractParameter rhs = (AbstractParameter) object;
    // Equality covers only helpObject, promptKey and value. A null field is equal to a null field.
    // Subclass fields are added by the subclasses.
    return new EqualsBuilder().append(helpObject, rhs.helpObject).append(promptKey, rhs.promptKey)
    .append(value, rhs.value).isEquals();
  }

  @Override
  public int hashCode() {
    // The hash uses the same three fields as equals, so equal parameters produce the same hash.
    return new HashCodeBuilder(-1923823177, -1107730561).append(
            helpObject).append(promptKey).append(value).toHashCode();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this).append("promptKey", promptKey).append("value", value).append(
        "helpObject", helpObject).toString();
  }
}
