package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Class representing a Session Action parameter.
 */

public final class SessionActionParameterDTO extends AbstractParameterDTO {

  /**
   * Fixed serialization id; changing it breaks deserializing instances written with this value.
   */
  static final long serialVersionUID = 5684074226914888638L;

  /**
   * The action to take when a choice is made by the user.
   */
  private int action = -1;

  /**
   * Returns the action to take when a choice is made by the user. -1 indicates an uninitialized value.
   * 
   * @return int action identifier
   * @see #setAction
   */
  public int getAction() {
    return action;
  }

  /**
   * Sets the action to take when a choice is made by the user. -1 indicates an uninitialized value.
   * 
   * @param action identifier
   * @see #getAction
   */
  public void setAction(int action) {
    this.action = action;
  }

  /**
   * Session Action's embedded Message object (can be null).
   */
  private MessageDTO message;

  /**
   * Returns the Message, or null if not present.
   * 
   * @return an instance of MessageDTO, or null if not present.
   * @see #setMessage
   */
  public MessageDTO getMessage() {
    return message;
  }

  /**
   * Sets the Message object.
   * 
   * @param message a MessageDTO to embed with the SessionAction object
   * @see #getMessage
   */
  public void setMessage(MessageDTO message) {
    this.message = message;
  }

  /**
   * Compares this SessionActionParameterDTO to the specified object for value equality, including the state
   * compared by the superclass.
   * 
   * @param aObj the object to which this SessionActionParameterDTO is to be compared
   */
  @Override
  public boolean equals(Object aObj) {
    if (!(aObj instanceof SessionActionParameterDTO))
      return false;

    SessionActionParameterDTO obj = (SessionActionParameterDTO)aObj;
    // Two instances with null messages still compare equal here.
    return new EqualsBuilder().appendSuper(super.equals(aObj)).append(this.action, obj.action)
        .append(this.message, obj.message).isEquals();
  }

  /**
   * Returns a hash code built from the superclass hash code, the action and the message.
   */
  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal objects get equal hashes.
    return new HashCodeBuilder(1338986841, 740919757).appendSuper(super.hashCode()).append(this.action)
        .append(this.message).toHashCode();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this).append("action", this.action).append("promptKey", getPromptKey())
        .append("helpObject", getHelpObject()).append("type", getType()).append("message", this.message)
        .toString();
  }

}
