package com.rsa.ims.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Field parameters correspond to fields drawn by the authentication method with
 * values that the user can alter.  Essentially, the authentication method dynamically
 * generates the authentication form (still using the original body resource) at runtime.
 * The field parameters define important information about the values.
 *
 */
public class FieldParameter extends AbstractParameter {

  private static final long serialVersionUID = -4495650559203840730L;

  private boolean masked;

  private boolean editable;

  /**
   * Constructor
   */
  public FieldParameter() {
    // With no arguments the result has a null key and a null value. It stays editable and
    // unmasked.
    this(null, null);
  }

  /**
   * Constructor
   * @param key
   */
  public FieldParameter(String key) {
    this(key, null);
  }

  /**
   * Constructor
   * @param key
   * @param value
   */
  public FieldParameter(String key, String value) {
    // These setters run inside the constructor, so an override of setValue in a subclass would run
    // before that subclass is initialised.
    setPromptKey(key);
    setValue(value);
    // New fields start out visible and editable until the caller changes that.
    setMasked(false);
    setEditable(true);
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractParameter#setValue(java.lang.Object)
   */
  @Override
  public void setValue(Object argValue) {
    super.setValue(argValue);
  }

  /**
   * Flag indicating whether the value can be edited.
   * @return
   */
  public boolean isEditable() {
    return editable;
  }

  /**
   * Flag indicating whether the value can be edited.
   * @param argEditable
   */
  public void setEditable(boolean argEditable) {
    this.editable = argEditable;
  }

  /**
   * Flag that can be used to notify relevant clients of whether the field contains
   * sensitive data.
   * @return
   */
  public boolean isMasked() {
    return masked;
  }

  /**
   * Flag that can be used to notify relevant clients of whether the field contains
   * sensitive data.
   * @param masked
   */
  public void setMasked(boolean masked) {
    this.masked = masked;
  }

  /**
   * Returns the value of the parameter ( as a String ) in a masked manner.
   *
   * @return
   */
  private String getMaskedValue() {

    String str = null;

    // When the field is unmasked, the value must be a String or null, or the cast fails.
    if (!masked) {
      str = (String) getValue();
    } else if ((getValue() == null) || "".equals(getValue())) {
      // When the field is masked, an empty value prints as <blank> and any other value prints as
      // *****. This lets logs show whether a value was entered without showing what it was.
      str = "<blank>";
    } else {
      str = "*****";
    }

    return str;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof FieldParameter)) {
      return false;
    }
    FieldParameter rhs = (FieldParameter) object;
    return new EqualsBuilder()
    .appendSuper(super.equals(object))
    .append(editable, rhs.editable)
    .append(masked, rhs.masked)
    .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(807162625, 1576425487).appendSuper(super.hashCode()).append(
            editable).append(masked).toHashCode();
  }

  /*
   * (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractParameter#toString()
   */
  @Override
  public String toString() {
    // toString goes through getMaskedValue, so masked values never appear in this output.
    return new ToStringBuilder(this).append("promptKey", getPromptKey()).append(
            "editable", editable).append("value", getMaskedValue()).append(
                "helpObject", getHelpObject()).append("masked", masked).toString();
  }
}
