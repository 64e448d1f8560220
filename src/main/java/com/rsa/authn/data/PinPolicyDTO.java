/*
 * Holds PIN rules: length bounds, an alphanumeric flag, a character type code and minimum counts
 * per character class. Equality, hashing and toString use only alphaNumeric, min and max.
 */
package com.rsa.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class PinPolicyDTO implements Serializable {

  static final long serialVersionUID = 7779346290851597090L;

  /**
   * characterType is stored as any int; nothing here checks it against these codes.
   */
  public static int ALPHANUMERIC = 0;
  public static int ALPHA_ONLY = 1;
  public static int NUMBER_ONLY = 2;

  private int min;
  private int max;
  /**
   * alphaNumeric is a separate flag from characterType, and the setters do not keep the two in
   * step.
   */
  private boolean alphaNumeric;
  private int characterType;
  private int minAlphabetic;
  private int minNumeric;
  private int minSpecial;

  public boolean isAlphaNumeric() {
    return alphaNumeric;
  }

  public void setAlphaNumeric(boolean alphaNumeric) {
    this.alphaNumeric = alphaNumeric;
  }

  public void setCharacterType(int characterType) {
    this.characterType = characterType;
  }

  public int getCharacterType() {
    return characterType;
  }

  public int getMax() {
    return max;
  }

  public void setMax(int max) {
    this.max = max;
  }

  public int getMin() {
    return min;
  }

  public void setMin(int min) {
    this.min = min;
  }

  public int getMinAlphabetic() {
    return minAlphabetic;
  }

  public void setMinAlphabetic(int minAlphabetic) {
    this.minAlphabetic = minAlphabetic;
  }

  public int getMinNumeric() {
    return minNumeric;
  }

  public void setMinNumeric(int minNumeric) {
    this.minNumeric = minNumeric;
  }

  public int getMinSpecial() {
    return minSpecial;
  }

  public void setMinSpecial(int minSpecial) {
    this.minSpecial = minSpecial;
  }

  /**
   * Compares this PinPolicyDTO to the specified object for value equality.
   * 
   * @param aObj the object to which this PinPolicyDTO is to be compared
   */
  @Override
  public boolean equals(Object aObj) {
    if (!(aObj instanceof PinPolicyDTO))
      return false;

    PinPolicyDTO obj = (PinPolicyDTO)aObj;
    // Only alphaNumeric, min and max are compared, so two policies with min 4, max 8 and
    // alphaNumeric false are equal even if their characterType or minNumeric differ.
    return new EqualsBuilder().append(this.alphaNumeric, obj.alphaNumeric).append(this.min, obj.min)
        .append(this.max, obj.max).isEquals();
  }

  @Override
  public String toString() {
    // characterType and the minimum counts are left out of the text.
    return new ToStringBuilder(this).append("max", this.max).append("min", this.min)
        .append("alphaNumeric", this.alphaNumeric).toString();
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects share a hash; both seeds
    // are odd, as HashCodeBuilder requires.
    return new HashCodeBuilder(32947829, 1690233629)
        .append(this.alphaNumeric).append(this.min).append(this.max).toHashCode();
  }

}
