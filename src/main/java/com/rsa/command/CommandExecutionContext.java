package com.rsa.command;

import com.rsa.ims.logging.LogContext;

/**
 * <p>
 * When used by the command execution plugin (<code>CommandExecutionListener</code>), 
 * the class allows execution context information 
 * to be shared across different phases of execution.
 * <p>
 * Specifically, the following information can be stored:
 * <ol>
 * <li> If a command execution produces a partial result.</li>
 * <li> If an error occurred during usecase execution and a partial result is returned
 * then a warning message can be displayed.</li>
 * <ol>
 * 
 */
public final class CommandExecutionContext {

  /**
   * The enum names serve as the LogContext keys, so renaming a constant changes the stored key.
   */
  private enum Key {
    /**
     * IS_PARTIAL_RESULTS holds a boolean and is read back through String.valueOf and
     * Boolean.parseBoolean; PARTIAL_WARNING_MESSAGE holds a String.
     */
    IS_PARTIAL_RESULTS, PARTIAL_WARNING_MESSAGE
  }

  /**
   * Static utility; the throw also stops reflective instantiation.
   */
  private CommandExecutionContext() {
    //prevent instantiation
    throw new UnsupportedOperationException ("cannot instantiate this class");
  }
  
  /**
   * Indicate if the execution did succeed partially.
   * @param isPartialResults true if execution did succeed partially, otherwise false
   */
  public static void setPartialResults(boolean isPartialResults) {
    // Stored in the shared LogContext, so clear() or any other LogContext reset also discards it.
    LogContext.setLogContext(Key.IS_PARTIAL_RESULTS.name(), isPartialResults);
  }
  
  /**
   * Get the partial results status.
   * @return true if command execution did succeed partially, otherwise false
   */
  public static boolean isPartialResults() {
    // Returns the stored value; false when unset, e.g. after clear().
    return Boolean.parseBoolean(String.valueOf(LogContext.getLogContext(Key.IS_PARTIAL_RESULTS.name())));
  }
  
  /**
   * Store a message if the result set is partial.
   * @param messageKey the message key to be used.
   */
  public static void setPartialResultWarnings(String messageKey) {
    // The key is stored as given, not resolved to message text; getPartialResultWarnings hands
    // back the same value.
    LogContext.setLogContext(Key.PARTIAL_WARNING_MESSAGE.name(), messageKey);
  }  
  
  /**
   * Retrieve the partial result message.
   * @return a string containing the partial result message.
   */
  public static String getPartialResultWarnings() {    
    // The cast holds because only setPartialResultWarnings writes this key, always with a String;
    // returns null when unset.
    return (String)LogContext.getLogContext(Key.PARTIAL_WARNING_MESSAGE.name());
  }
  
  /**
   * Remove all data from the command execution context.
   */
  public static void clear() {
    // Resets the whole LogContext, not just the two keys used here.
    LogContext.resetLogContext();
  }
}
