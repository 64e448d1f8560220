/*
 * Wraps one DOM element as a typed view with two child groups: one holds text values read as
 * SchemaString, the other holds text values read as SchemaInteger. Both groups use the namespace
 * decodedStrings[2], with local names decodedStrings[1] and decodedStrings[0]. X509DataType wraps
 * its issuer-serial children in this class and calls adjustPrefix on them during its own prefix
 * walk. Counts, reads and cursors query the live children on each call, and writes go straight to
 * the DOM through the inherited helpers.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaInteger;
import com.altova.types.SchemaString;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class X509IssuerSerialType
  extends Node
{
  private static final long serialVersionUID = 3957185869047780101L;
  /**
   * Decoded once at class load. Index 0 is the serial-number local name, index 1 the issuer-name
   * local name, index 2 the namespace both groups share, and index 3 the message for null-node
   * errors.
   */
  private static String[] decodedStrings = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
  
  public X509IssuerSerialType(X509IssuerSerialType other)
  {
    super(other);
  }
  
  public X509IssuerSerialType(org.w3c.dom.Node node)
  {
    super(node);
  }
  
  public X509IssuerSerialType(Document document)
  {
    super(document);
  }
  
  public X509IssuerSerialType(com.altova.xml.Document document, String namespaceURI, String prefix, String name)
  {
    super(document, namespaceURI, prefix, name);
  }
  
  /**
   * Adjusts issuer-name children first and then serial-number children. Neither group holds nested
   * elements, so there is no recursion.
   */
  public void adjustPrefix()
  {
    for (org.w3c.dom.Node child = getDomFirstChild(1, decodedStrings[2], decodedStrings[1]); child != null; child = getDomNextChild(1, decodedStrings[2], decodedStrings[1], child)) {
      internalAdjustPrefix(child, true);
    }
    for (org.w3c.dom.Node child = getDomFirstChild(1, decodedStrings[2], decodedStrings[0]); child != null; child = getDomNextChild(1, decodedStrings[2], decodedStrings[0], child)) {
      internalAdjustPrefix(child, true);
    }
  }
  
  /**
   * The minimum and maximum are both 1, so a conforming element has exactly one issuer name. The
   * add and insert methods do not check this bound.
   */
  public static int getX509IssuerNameMinCount()
  {
    return 1;
  }
  
  public static int getX509IssuerNameMaxCount()
  {
    return 1;
  }
  
  public int getX509IssuerNameCount()
  {
    return getDomChildCount(1, decodedStrings[2], decodedStrings[1]);
  }
  
  public boolean hasX509IssuerName()
  {
    return hasDomChild(1, decodedStrings[2], decodedStrings[1]);
  }
  
  /**
   * Returns a detached empty value. The DOM changes only once the value is passed to an add,
   * insert or replace method.
   */
  public SchemaString createX509IssuerName()
  {
    return new SchemaString();
  }
  
  /**
   * The index counts only children that match decodedStrings[2] and decodedStrings[1], and the
   * child's text becomes a SchemaString.
   */
  public SchemaString getX509IssuerNameAt(int index)
  {
    return new SchemaString(getDomNodeValue(asNode(getDomChildAt(1, decodedStrings[2], decodedStrings[1], index))));
  }
  
  public org.w3c.dom.Node getStartingX509IssuerNameCursor()
  {
    return getDomFirstChild(1, decodedStrings[2], decodedStrings[1]);
  }
  
  public org.w3c.dom.Node getNextX509IssuerNameNode(org.w3c.dom.Node node)
  {
    return getDomNextChild(1, decodedStrings[2], decodedStrings[1], node);
  }
  
  /**
   * A null node raises XmlException with decodedStrings[3] as the message, unlike X509DataType,
   * which uses its index 0.
   */
  public SchemaString getX509IssuerNameFromNode(org.w3c.dom.Node node)
  {
    if (node == null) {
      throw new XmlException(decodedStrings[3]);
    }
    return new SchemaString(getDomNodeValue(asNode(node)));
  }
  
  public SchemaString getX509IssuerName()
  {
    return getX509IssuerNameAt(0);
  }
  
  public void removeX509IssuerNameAt(int index)
  {
    removeDomChildAt(1, decodedStrings[2], decodedStrings[1], index);
  }
  
  /**
   * Removes index 0 until hasX509IssuerName reports none, so the count ends at zero.
   */
  public void removeAllX509IssuerName()
  {
    while (hasX509IssuerName()) {
      removeX509IssuerNameAt(0);
    }
  }
  
  /**
   * A value whose isNull is true adds nothing and raises no error. Otherwise its toString text
   * becomes a new child appended at the end.
   */
  public void addX509IssuerName(SchemaString value)
  {
    if (!value.isNull()) {
      appendDomChild(1, decodedStrings[2], decodedStrings[1], value.toString());
    }
  }
  
  public void addX509IssuerNameFromString(String value)
  {
    addX509IssuerName(new SchemaString(value));
  }
  
  /**
   * Inserts the text at the index with no isNull check, unlike addX509IssuerName.
   */
  public void insertX509IssuerNameAt(SchemaString value, int index)
  {
    insertDomChildAt(1, decodedStrings[2], decodedStrings[1], index, value.toString());
  }
  
  public void insertX509IssuerNameFromStringAt(String value, int index)
  {
    insertX509IssuerNameAt(new SchemaString(value), index);
  }
  
  public void replaceX509IssuerNameAt(SchemaString value, int index)
  {
    replaceDomChildAt(1, decodedStrings[2], decodedStrings[1], index, value.toString());
  }
  
  public void replaceX509IssuerNameFromStringAt(String value, int index)
  {
    replaceX509IssuerNameAt(new SchemaString(value), index);
  }
  
  public static int getX509SerialNumberMinCount()
  {
    return 1;
  }
  
  public static int getX509SerialNumberMaxCount()
  {
    return 1;
  }
  
  public int getX509SerialNumberCount()
  {
    return getDomChildCount(1, decodedStrings[2], decodedStrings[0]);
  }
  
  public boolean hasX509SerialNumber()
  {
    return hasDomChild(1, decodedStrings[2], decodedStrings[0]);
  }
  
  /**
   * Returns a detached empty integer value with no DOM node behind it.
   */
  public SchemaInteger createX509SerialNumber()
  {
    return new SchemaInteger();
  }
  
  /**
   * Parses the text of the index-th serial-number child into a SchemaInteger.
   */
  public SchemaInteger getX509SerialNumberAt(int index)
  {
    return new SchemaInteger(getDomNodeValue(asNode(getDomChildAt(1, decodedStrings[2], decodedStrings[0], index))));
  }
  
  public org.w3c.dom.Node getStartingX509SerialNumberCursor()
  {
    return getDomFirstChild(1, decodedStrings[2], decodedStrings[0]);
  }
  
  public org.w3c.dom.Node getNextX509SerialNumberNode(org.w3c.dom.Node node)
  {
    return getDomNextChild(1, decodedStrings[2], decodedStrings[0], node);
  }
  
  /**
   * A null node raises XmlException with decodedStrings[3] as the message. Otherwise the node's
   * text is parsed as an integer.
   */
  public SchemaInteger getX509SerialNumberFromNode(org.w3c.dom.Node node)
  {
    if (node == null) {
      throw new XmlException(decodedStrings[3]);
    }
    return new SchemaInteger(getDomNodeValue(asNode(node)));
  }
  
  public SchemaInteger getX509SerialNumber()
  {
    return getX509SerialNumberAt(0);
  }
  
  public void removeX509SerialNumberAt(int index)
  {
    removeDomChildAt(1, decodedStrings[2], decodedStrings[0], index);
  }
  
  /**
   * Removes the first serial number until none remain.
   */
  public void removeAllX509SerialNumber()
  {
    while (hasX509SerialNumber()) {
      removeX509SerialNumberAt(0);
    }
  }
  
  /**
   * Skips values whose isNull is true. Otherwise the integer's toString text is appended as a new
   * serial-number child.
   */
  public void addX509SerialNumber(SchemaInteger value)
  {
    if (!value.isNull()) {
      appendDomChild(1, decodedStrings[2], decodedStrings[0], value.toString());
    }
  }
  
  /**
   * Wraps the string as a SchemaInteger and then follows addX509SerialNumber, including its null
   * skip.
   */
  public void addX509SerialNumberFromString(String value)
  {
    addX509SerialNumber(new SchemaInteger(value));
  }
  
  public void insertX509SerialNumberAt(SchemaInteger value, int index)
  {
    insertDomChildAt(1, decodedStrings[2], decodedStrings[0], index, value.toString());
  }
  
  public void insertX509SerialNumberFromStringAt(String value, int index)
  {
    insertX509SerialNumberAt(new SchemaInteger(value), index);
  }
  
  /**
   * Overwrites the text of the index-th serial-number child, with no isNull check.
   */
  public void replaceX509SerialNumberAt(SchemaInteger value, int index)
  {
    replaceDomChildAt(1, decodedStrings[2], decodedStrings[0], index, value.toString());
  }
  
  public void replaceX509SerialNumberFromStringAt(String value, int index)
  {
    replaceX509SerialNumberAt(new SchemaInteger(value), index);
  }
  
  // Returns the given node unchanged.
  private org.w3c.dom.Node asNode(org.w3c.dom.Node node)
  {
    return node;
  }
  
  /**
   * Returns the literal as a char array for decodeString. Only a one-character array has its
   * character XORed with 0x3 first.
   */
  private static char[] toXorChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length < 2) {
      chars[0] = ((char)(chars[0] ^ 0x3));
    }
    return chars;
  }
  
  // XORs each character with a repeating five-value key.
  private static String decodeString(char[] source)
  {
    // The key for this class is 44, 27, 4, 87 or 3, chosen by position mod 5. For example, the
    // character at index 9 has 9 % 5 = 4 and is XORed with 3.
    for (int i = 0; source.length > i; i++)
    {
      // chars is the same array as source, so the input array is rewritten in place.
      char[] chars = source;
      int j = i;
      char c = chars[j];
      int k;
      switch (i % 5)
      {
      case 0: 
        k = 44;
        break;
      case 1: 
        k = 27;
        break;
      case 2: 
        k = 4;
        break;
      case 3: 
        k = 87;
        break;
      default: 
        k = 3;
      }
      chars[j] = ((char)(c ^ k));
    }
    // Interned so that equal decoded names share one String instance.
    return new String(source).intern();
  }
}
