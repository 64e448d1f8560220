package com.rsa.ims.authn.data;

import java.io.Serializable;

/**
 * The following class represents a list of parameters in a form that the local authentication
 * data service can use.  An external service will create these parameters and assign their values,
 * then use them as needed.
 *
 */
public interface Parameter extends Serializable {

  /**
   * Get the language-specific key for the prompt to which this set of parameters
   * corresponds.
   * @return String message prompt key
   */
  public String getPromptKey();

  /**
   * Get value object retrieved from the token
   * @return
   */
  public Object getValue();

  /**
   * Additional data from the token to use to remember user information.
   * @return
   */
  public Object getHelpObject();

  /**
   * Flag indicating whether or not the fields represented by the parameter should be hidden.
   * If so, it only makes sense for an authentication method to submit them either exactly as
   * they were presented to the user or with no changes.  Otherwise, the server will throw an
   * error.
   * @return
   */
  public boolean isHidden();

  /**
   * Flag indicating whether or not the fields represented by the parameter should be hidden.
   * If so, it only makes sense for an authentication method to submit them either exactly as
   * they were presented to the user or with no changes.  Otherwise, the server will throw an
   * error.
   * @param newHidden
   */
  public void setHidden(boolean newHidden);
}
