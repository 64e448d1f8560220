/*
 * Holds one licensed feature (id, name, version and an optional list of strategies) and converts
 * it between a generated schema element and plain Java fields. The package-private constructor
 * reads a featureType element and builds one StrategyImpl per nested strategy, giving each this
 * feature's id as its reference. fillFeatureType writes the same fields back into a given
 * featureType in the order id, name, version, then strategies. The strategies field stays null
 * when the source element has none, and both fillFeatureType and toString check for that null.
 */
package com.rsa.ims.license.impl;

import com.altova.types.SchemaID;
import com.altova.types.SchemaString;
import com.altova.types.SchemaTypeException;
import com.altova.xml.XmlException;
import com.rsa.ims.license.Feature;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.schema.license.featureType;
import com.rsa.ims.license.schema.license.strategyType;

import java.util.ArrayList;
import java.util.List;

public class FeatureImpl
  implements Feature
{
  private String id = null;
  /**
   * Comes from the constructor argument or the setter, never from the featureType element, and
   * fillFeatureType does not write it out.
   */
  private String licenseId = null;
  private String name = null;
  private String version = null;
  /**
   * Null when the element had no strategies or nothing was set. Elements must be StrategyImpl,
   * because fillFeatureType and toString cast each one to that class.
   */
  private List<Strategy> strategies = null;

  public FeatureImpl() {  } 
  /**
   * The feature id must be read before the loop, since it becomes the referenceId of every child
   * strategy.
   */
  FeatureImpl(featureType ft, String licenseId) throws XmlException, SchemaTypeException {
    this.licenseId = licenseId;
    this.id = ft.getid().toString();
    this.name = ft.getname().toString();
    this.version = ft.getversion().toString();

    // With no strategy elements the list is left null rather than empty. With a count of 3, the
    // list gets three StrategyImpl in document order.
    if (ft.hasStrategy()) {
      this.strategies = new ArrayList();

      int count = ft.getstrategyCount();

      for (int i = 0; i < count; i++) {
        strategyType st = ft.getStrategyAt(i);

        this.strategies.add(new StrategyImpl(st, this.id));
      }
    }
  }

  /**
   * Appends children to the element passed in and returns that same element, so a caller can nest
   * the call inside addFeature, as LicenseImpl does. The order of the add calls fixes the element
   * order in the output.
   */
  public featureType fillFeatureType(featureType featureType) {
    featureType.addId(new SchemaID(this.id));

    featureType.addName(new SchemaString(this.name));

    featureType.addVersion(new SchemaString(this.version));

    featureType.addReturn();

    // A null list and an empty list both skip this block, so no strategy element is written.
    if ((this.strategies != null) && (!this.strategies.isEmpty())) {
      // Each strategy fills a fresh child from newStrategy() before it is attached.
      for (StrategyImpl strat : (List<StrategyImpl>) (List) this.strategies) {
        featureType.addStrategy(strat.fillStrategyType(featureType.newStrategy()));
      }

    }

    return featureType;
  }

  public String getId() {
    return this.id;
  } 
  public void setId(String id) { this.id = id; } 
  public String getLicenseId() {
    return this.licenseId;
  }
  public void setLicenseId(String licenseId) {
    this.licenseId = licenseId;
  }
  public String getName() {
    return this.name;
  } 
  public void setName(String name) { this.name = name; } 
  public List<Strategy> getStrategies() {
    return this.strategies;
  } 
  public void setStrategies(List<Strategy> strategies) { this.strategies = strategies; } 
  public String getVersion() {
    return this.version;
  } 
  public void setVersion(String version) { this.version = version; }

  @Override
  public String toString()
  {
    // Puts a string-table entry before each field value, then the strategies joined by commas.
    // deleteCharAt drops the last comma before the closing bracket, so two strategies give
    // "s1,s2," and then "s1,s2]".
    StringBuffer sb = new StringBuffer(1024);
    sb.append(encodedStrings[3]);
    sb.append(encodedStrings[0]).append(this.id);
    sb.append(encodedStrings[4]).append(this.name);
    sb.append(encodedStrings[2]).append(this.version);

    if (this.strategies != null) {
      sb.append(encodedStrings[1]);

      for (StrategyImpl strat : (List<StrategyImpl>) (List) this.strategies) {
        sb.append(strat).append(',');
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

    // Only a one-character entry gets this extra XOR with 0x6D before the shared key pass.
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ 0x6D);
    }

    return chars;
  }

  // XORs each character with a repeating five-value key.
  private static String fromKeyedChars(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int keyChar = 0;

      // The key cycles with i % 5, so positions 0, 5, 10 use 68, positions 1, 6, 11 use 18, and so
      // on.
      switch (i % 5) {
      case 0:
        keyChar = 68;
        break;
      case 1:
        keyChar = 18;
        break;
      case 2:
        keyChar = 24;
        break;
      case 3:
        keyChar = 103;
        break;
      default:
        keyChar = 109;
      }

      chars[i] = (char)(chars[i] ^ keyChar);
    }

    // intern returns the pooled canonical instance of the result.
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
    fromKeyedChars(toKeyedChars(""))
  };
}
