package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A key (string) reference to the message in the language-specific properties file
 */
public final class Message implements Serializable {

  private static final long serialVersionUID = 1363719797264684143L;

  /**
   * These are the only reason codes the constructor accepts.
   */
  public static final int FAILURE = 6;

  public static final int INFORMATIONAL = 7;

  private String key;

  private Object[] arguments;

  private int reasonCode;

  /**
   * Constructor
   * @param argKey
   * @param args
   * @param code
   */
  public Message(String argKey, Object[] args, int code) {

    // Reality checks
    if ((argKey == null) || "".equals(argKey)) {
      // A null or empty key is rejected at construction time, so getKey() never returns null or an
      // empty string.
      throw new IllegalArgumentException(
              "Reason key for message not provided.  This indicates a programming error.");
    }
    if ((code != FAILURE) && (code != INFORMATIONAL)) {
      throw new IllegalArgumentException(
              "Reason code for message not recognized.  This indicates a programming error.");
    }

    // Set
    this.key = argKey;
    // The arguments array is stored as given and may be null.
    this.arguments = args;
    this.reasonCode = code;
  }

  /**
   * Insert any arguments into the message.
   * @return array of arguments for the message
   */
  public Object[] getArguments() {
    return arguments;
  }

  /**
   * A key (string) reference to the message in the language-specific properties file.
   * @return String
   */
  public String getKey() {
    return key;
  }

  /**
   * Get the reason for this message.
   * @return
   */
  public int getReasonCode() {
    return reasonCode;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Because the constructor accepts only FAILURE and INFORMATIONAL, "Unknown" cannot be reached
    // through the constructor.
    String reasonStr = "Unknown";
    if (reasonCode == FAILURE) {
      reasonStr = "Failure";
    } else if (reasonCode == INFORMATIONAL) {
      reasonStr = "Informational";
    }
    return new ToStringBuilder(this).append("key", key).append("arguments", arguments).append(
            "reason_code", reasonStr).toString();
  }

  @Override
  public int hashCode() {
    // The arguments are hashed element by element, matching the array comparison in equals.
    return new HashCodeBuilder(830675225, -1063330605).append(
            arguments).append(key).append(reasonCode).toHashCode();
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof Message)) {
      return false;
    }
    Message rhs = (Message) object;
    return new EqualsBuilder()
    .append(arguments, rhs.arguments)
    .append(key, rhs.key)
    .append(reasonCode, rhs.reasonCode)
    .isEquals();
  }
}
