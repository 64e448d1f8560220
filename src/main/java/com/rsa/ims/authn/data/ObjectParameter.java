package com.rsa.ims.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The following class represents a list of parameters in a form that the local authentication
 * data service can use.  An external service will create these parameters and assign their values,
 * then use them as needed.
 *
 */
public final class ObjectParameter extends AbstractParameter implements Parameter {

  private static final long serialVersionUID = 4238300464236185870L;

  private boolean masked;

  /**
   * This stays null until one of the typed setters runs. It records which getter matches the
   * stored value.
   */
  private Class<?> valueType;

  /**
   * Default constructor
   */
  public ObjectParameter() {
    // The result has a null key, a null value and no value type.
    this(null);
  }

  /**
   * Create a parameter with a prompt key and no value
   * @param key
   */
  public ObjectParameter(String key) {
    setPromptKey(key);
    // The constructor calls super.setValue because this class's setValue always throws.
    super.setValue(null);
  }

  /**
   * Get the class type of the value.
   * @return
   */
  public Class<?> getValueType() {
    return valueType;
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.data.AbstractParameter#setValue(java.lang.Object)
   */
  @Override
  public void setValue(Object argValue) {
    // A value can be stored only through a typed setter, so that valueType is recorded in the same
    // step.
    throw new UnsupportedOperationException(
            "Generic setValue not supported for ObjectParameters.");
  }

  /**
   * Store the value and record its type.
   * @param value
   */
  public void setBooleanValue(Boolean value) {
    // The type is recorded even when the value passed in is null.
    valueType = Boolean.class;
    super.setValue(value);
  }

  /**
   * Get the value by casting the object to the wrapper class and returning it.
   * @return
   */
  public Boolean getBooleanValue() {
    // Each typed getter casts the stored value. Calling a getter that does not match the last
    // setter throws ClassCastException.
    return (Boolean) getValue();
  }

  /**
   * Store the value and record its type.
   * @param value
   */
  public void setByteArrayValue(byte[] value) {
    valueType = byte[].class;
    super.setValue(value);
  }

  /**
   * Get the value by casting the object to a byte array and returning it.
   * @return
   */
  public byte[] getByteArrayValue() {
    // The array is returned by reference, not copied.
    return (byte[]) getValue();
  }

  /**
   * Store the value and record its type.
   * @param value
   */
  public void setDoubleValue(Double value) {
    valueType = Double.class;
    super.setValue(value);
  }

  /**
   * Get the value by casting the object to the wrapper class and returning it.
   * @return
   */
  public Double getDoubleValue() {
    return (Double) getValue();
  }

  /**
   * Store the value and record its type.
   * @param value
   */
  public void setFloatValue(Float value) {
    valueType = Float.class;
    super.setValue(value);
  }

  /**
   * Get the value by casting the object to the wrapper class and returning it.
   * @return
   */
  public Float getFloatValue() {
    return (Float) getValue();
  }

  /**
   * Store the value and record its type.
   * @param value
   */
  public void setIntegerValue(Integer value) {
    valueType = Integer.class;
    super.setValue(value);
  }

  /**
   * Get the value by casting the object to the wrapper class and returning it.
   * @return
   */
  public Integer getIntegerValue() {
    return (Integer) getValue();
  }

  /**
   * Store the value and record its type.
   * @param value
   */
  public void setLongValue(Long value) {
    valueType = Long.class;
    super.setValue(value);
  }

  /**
   * Get the value by casting the object to the wrapper class and returning it.
   * @return
   */
  public Long getLongValue() {
    return (Long) getValue();
  }

  /**
   * Store the value and record its type.
   * @param value
   */
  public void setStringValue(String value) {
    valueType = String.class;
    super.setValue(value);
  }

  /**
   * Get the value by casting the object to a String and returning it.
   * @return
   */
  public String getStringValue() {
    return (String) getValue();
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

    // When the field is unmasked, a null value prints as an empty string and a byte array prints
    // as a placeholder. Any other value uses its own toString.
    if (!masked) {
      if (getValue() == null) {
        str = "";
      } else if (valueType.equals(byte[].class)) {
        str = "<byte[...]>";
      } else {
        str = getValue().toString();
      }
    } else if ((getValue() == null) || "".equals(getValue().toString())) {
      str = "<blank>";
    } else {
      str = "*****";
    }

    return str;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof ObjectParameter)) {
      return false;
    }
    ObjectParameter rhs = (ObjectParameter) object;
    // valueType is not compared. Two values that are equal but of different types are already
    // unequal through value.
    return new EqualsBuilder()
    .appendSuper(super.equals(object))
    .append(masked, rhs.masked)
    .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(807162625, 1576425487).appendSuper(super.hashCode()).append(
            masked).toHashCode();
  }

  @Override
  public String toString() {
    // The value is printed through getMaskedValue, so masked contents never reach logs.
    return new ToStringBuilder(this).append("promptKey", getPromptKey()).append(
            "value", getMaskedValue()).append("masked", masked).append("helpObject",
                getHelpObject()).toString();
  }
}
