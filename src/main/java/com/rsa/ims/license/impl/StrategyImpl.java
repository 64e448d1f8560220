/*
 * Holds one strategy (id, name, class name, class version and optional name/value data) plus a
 * referenceId naming the license or feature it was read under. The package-private constructor
 * reads a strategyType element, and fillStrategyType writes the same fields back into a given
 * element. referenceId comes only from the constructor argument or the setter and is never written
 * to XML. data stays null when the source element has no strategyData.
 */
package com.rsa.ims.license.impl;

import com.altova.types.SchemaID;
import com.altova.types.SchemaString;
import com.altova.types.SchemaTypeException;
import com.altova.xml.XmlException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.schema.license.propertyType;
import com.rsa.ims.license.schema.license.propertyType2;
import com.rsa.ims.license.schema.license.strategyType;

import java.util.LinkedHashMap;
import java.util.Map;

public class StrategyImpl
  implements Strategy
{
  private String id = null;
  private String referenceId = null;
  private String name = null;
  private String className = null;
  private String classVersion = null;
  /**
   * Insertion-ordered when parsed. Null when the element had no strategyData.
   */
  private Map<String, String> data = null;

  public StrategyImpl() {  } 
  /**
   * LicenseImpl passes its license id and FeatureImpl passes its feature id as referenceId, so the
   * same class records either kind of owner.
   */
  StrategyImpl(strategyType st, String referenceId) throws XmlException, SchemaTypeException {
    this.referenceId = referenceId;
    this.id = st.getid().toString();
    this.name = st.getname().toString();
    this.className = st.getclassName().toString();
    this.classVersion = st.getclassVersion().toString();

    // Properties are copied in document order. A repeated name keeps its last value at the
    // position of its first occurrence.
    if (st.hasStrategyData()) {
      this.data = new LinkedHashMap();

      propertyType pt = st.getstrategyData();
      int count = pt.getpropertyCount();

      for (int i = 0; i < count; i++) {
        propertyType2 prop = pt.getPropertyAt(i);
        this.data.put(prop.getname().toString(), prop.getValue().toString());
      }
    }
  }

  /**
   * Appends id, name, class name, class version and then strategy data to the element passed in,
   * and returns that same element so callers can nest the call inside addStrategy.
   */
  public strategyType fillStrategyType(strategyType strategyType) {
    strategyType.addId(new SchemaID(this.id));

    strategyType.addName(new SchemaString(this.name));

    strategyType.addReturn();

    strategyType.addClassName(new SchemaString(this.className));

    strategyType.addClassVersion(new SchemaString(this.classVersion));

    // A null or empty map writes no strategyData element. Reading it back then gives null, so an
    // empty map does not survive a round trip.
    if ((this.data != null) && (!this.data.isEmpty())) {
      propertyType pt = strategyType.createStrategyData();

      pt.addReturn();

      // Each entry becomes one property with its name and value, in map order.
      for (Map.Entry entry : this.data.entrySet()) {
        propertyType2 pt2 = pt.newProperty();

        pt2.addName((String)entry.getKey());
        pt2.setValue(new SchemaString((String)entry.getValue()));

        pt.addProperty(pt2);
      }

      strategyType.addStrategyData(pt);
    }

    return strategyType;
  }

  public String getClassName() {
    return this.className;
  }
  public void setClassName(String className) {
    this.className = className;
  }
  public String getReferenceId() {
    return this.referenceId;
  }
  public void setReferenceId(String referenceId) {
    this.referenceId = referenceId;
  }
  public String getClassVersion() {
    return this.classVersion;
  }
  public void setClassVersion(String classVersion) {
    this.classVersion = classVersion;
  }
  public String getId() {
    return this.id;
  } 
  public void setId(String id) { this.id = id; } 
  public String getName() {
    return this.name;
  } 
  public void setName(String name) { this.name = name; } 
  public Map<String, String> getData() {
    return this.data;
  } 
  public void setData(Map<String, String> data) { this.data = data; }

  @Override
  public String toString()
  {
    // Puts a string-table entry before each field value.
    StringBuffer sb = new StringBuffer(1024);
    sb.append(encodedStrings[1]);
    sb.append(encodedStrings[3]).append(this.id);
    sb.append(encodedStrings[2]).append(this.name);
    sb.append(encodedStrings[0]).append(this.className);
    sb.append(encodedStrings[5]).append(this.classVersion);

    // Data prints as key=value pairs joined by commas, with the last comma dropped before the ']'.
    // For example, {x=1} gives "x=1]".
    if (this.data != null) {
      sb.append(encodedStrings[4]);

      for (Map.Entry entry : this.data.entrySet()) {
        sb.append((String)entry.getKey()).append('=').append((String)entry.getValue()).append(',');
      }

      sb.deleteCharAt(sb.length() - 1);
      sb.append(']');
    }

    sb.append(']');

    return sb.toString();
  }

  // First step of decoding an entry of the string table.
  private static char[] toKeyedChars(String str) {
    char[] chars = str.toCharArray();

    // Only a one-character entry gets this extra XOR with 0x3F before the shared key pass.
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ 0x3F);
    }

    return chars;
  }

  // XORs each character with a repeating five-value key.
  private static String fromKeyedChars(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int keyChar = 0;

      // The key cycles with i % 5 through 114, 122, 63, 102, 63, so positions 2 and 4 share the
      // same value.
      switch (i % 5) {
      case 0:
        keyChar = 114;
        break;
      case 1:
        keyChar = 122;
        break;
      case 2:
        keyChar = 63;
        break;
      case 3:
        keyChar = 102;
        break;
      default:
        keyChar = 63;
      }

      chars[i] = (char)(chars[i] ^ keyChar);
    }

    return new String(chars).intern();
  }

  /**
   * Built once when the class is initialized. toString picks entries by index, so reordering the
   * array changes its output.
   */
  private static String[] encodedStrings = {
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars(""))
  };
}
