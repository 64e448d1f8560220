/*
 * Wraps one DOM element as a typed view whose child elements fall into five groups: nested
 * issuer-serial elements (read as X509IssuerSerialType), SKI, certificate and CRL values (read as
 * SchemaBase64Binary), and subject-name values (read as SchemaString). All five groups share the
 * namespace decodedStrings[1], and each has its own local name from decodedStrings. Every accessor
 * delegates to inherited DOM helpers and passes 1, the value of org.w3c.dom.Node.ELEMENT_NODE.
 * This class adds no instance fields, so counts, reads and cursors query the live children on each
 * call, and add, insert, replace and remove change the wrapped DOM directly. adjustPrefix walks
 * every group and recurses into the nested issuer-serial children.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaBase64Binary;
import com.altova.types.SchemaString;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class X509DataType
  extends Node
{
  private static final long serialVersionUID = 3283854007368912777L;
  /**
   * Built once at class load by passing each literal through toXorChars and then decodeString.
   * Index 0 is the message for null-node errors. Index 1 is the namespace URI shared by every
   * child group. Indexes 2 to 6 are the local names used by the CRL, subject-name, certificate,
   * SKI and issuer-serial accessors, in that order.
   */
  private static String[] decodedStrings = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
  
  public X509DataType(X509DataType other)
  {
    super(other);
  }
  
  public X509DataType(org.w3c.dom.Node node)
  {
    super(node);
  }
  
  public X509DataType(Document document)
  {
    super(document);
  }
  
  public X509DataType(com.altova.xml.Document document, String namespaceURI, String prefix, String name)
  {
    super(document, namespaceURI, prefix, name);
  }
  
  /**
   * Visits the groups in a fixed order (issuer-serial, SKI, subject-name, certificate, CRL) and
   * calls internalAdjustPrefix with true on every matching child element.
   */
  public void adjustPrefix()
  {
    // Each loop is a cursor walk: getDomNextChild takes the current child and returns the next
    // child matching the same namespace and name, and the loop stops when it returns null.
    for (org.w3c.dom.Node child = getDomFirstChild(1, decodedStrings[1], decodedStrings[6]); child != null; child = getDomNextChild(1, decodedStrings[1], decodedStrings[6], child))
    {
      internalAdjustPrefix(child, true);
      // Issuer-serial children hold child elements of their own, so each one is wrapped and asked
      // to adjust its IssuerName and SerialNumber children as well. The other four groups hold
      // only text and need no recursion.
      new X509IssuerSerialType(child).adjustPrefix();
    }
    for (org.w3c.dom.Node child = getDomFirstChild(1, decodedStrings[1], decodedStrings[5]); child != null; child = getDomNextChild(1, decodedStrings[1], decodedStrings[5], child)) {
      internalAdjustPrefix(child, true);
    }
    for (org.w3c.dom.Node child = getDomFirstChild(1, decodedStrings[1], decodedStrings[3]); child != null; child = getDomNextChild(1, decodedStrings[1], decodedStrings[3], child)) {
      internalAdjustPrefix(child, true);
    }
    for (org.w3c.dom.Node child = getDomFirstChild(1, decodedStrings[1], decodedStrings[4]); child != null; child = getDomNextChild(1, decodedStrings[1], decodedStrings[4], child)) {
      internalAdjustPrefix(child, true);
    }
    for (org.w3c.dom.Node child = getDomFirstChild(1, decodedStrings[1], decodedStrings[2]); child != null; child = getDomNextChild(1, decodedStrings[1], decodedStrings[2], child)) {
      internalAdjustPrefix(child, true);
    }
  }
  
  /**
   * The minimum and maximum are both fixed at 1, so a conforming element has exactly one
   * issuer-serial child. The add and insert methods below do not check these bounds.
   */
  public static int getX509IssuerSerialMinCount()
  {
    return 1;
  }
  
  public static int getX509IssuerSerialMaxCount()
  {
    return 1;
  }
  
  /**
   * Counts the matching children again on each call, because nothing is cached between calls.
   */
  public int getX509IssuerSerialCount()
  {
    return getDomChildCount(1, decodedStrings[1], decodedStrings[6]);
  }
  
  public boolean hasX509IssuerSerial()
  {
    return hasDomChild(1, decodedStrings[1], decodedStrings[6]);
  }
  
  /**
   * Creates the element in the wrapped node's owner document with this group's namespace and name.
   * The element stays detached until it is passed to addX509IssuerSerial, insertX509IssuerSerialAt
   * or replaceX509IssuerSerialAt.
   */
  public X509IssuerSerialType createX509IssuerSerial()
  {
    return new X509IssuerSerialType(domNode.getOwnerDocument().createElementNS(decodedStrings[1], decodedStrings[6]));
  }
  
  /**
   * The index is counted among the children that match this group's namespace and name. For
   * example, with the children SKI, IssuerSerial and IssuerSerial, index 1 selects the second
   * IssuerSerial.
   */
  public X509IssuerSerialType getX509IssuerSerialAt(int index)
  {
    return new X509IssuerSerialType(asNode(getDomChildAt(1, decodedStrings[1], decodedStrings[6], index)));
  }
  
  /**
   * Begins a cursor walk: pass each returned node to getNextX509IssuerSerialNode until it returns
   * null, and turn each node into a typed value with getX509IssuerSerialFromNode.
   */
  public org.w3c.dom.Node getStartingX509IssuerSerialCursor()
  {
    return getDomFirstChild(1, decodedStrings[1], decodedStrings[6]);
  }
  
  public org.w3c.dom.Node getNextX509IssuerSerialNode(org.w3c.dom.Node node)
  {
    return getDomNextChild(1, decodedStrings[1], decodedStrings[6], node);
  }
  
  /**
   * A null node, which is how a cursor walk ends, raises XmlException with decodedStrings[0] as
   * the message. Any other node is wrapped as it is.
   */
  public X509IssuerSerialType getX509IssuerSerialFromNode(org.w3c.dom.Node node)
  {
    if (node == null) {
      throw new XmlException(decodedStrings[0]);
    }
    return new X509IssuerSerialType(asNode(node));
  }
  
  /**
   * Reads index 0, the only position allowed by the bounds of 1 and 1.
   */
  public X509IssuerSerialType getX509IssuerSerial()
  {
    return getX509IssuerSerialAt(0);
  }
  
  public void removeX509IssuerSerialAt(int index)
  {
    removeDomChildAt(1, decodedStrings[1], decodedStrings[6], index);
  }
  
  /**
   * Removes index 0 until hasX509IssuerSerial reports none. The count therefore ends at zero even
   * when the document held more children than the maximum.
   */
  public void removeAllX509IssuerSerial()
  {
    while (hasX509IssuerSerial()) {
      removeX509IssuerSerialAt(0);
    }
  }
  
  /**
   * Appends the element of the given wrapper under this group's namespace and name. That element
   * is typically the one made by createX509IssuerSerial.
   */
  public void addX509IssuerSerial(X509IssuerSerialType issuerSerial)
  {
    appendDomElement(decodedStrings[1], decodedStrings[6], issuerSerial);
  }
  
  public void insertX509IssuerSerialAt(X509IssuerSerialType issuerSerial, int index)
  {
    insertDomElementAt(decodedStrings[1], decodedStrings[6], index, issuerSerial);
  }
  
  public void replaceX509IssuerSerialAt(X509IssuerSerialType issuerSerial, int index)
  {
    replaceDomElementAt(decodedStrings[1], decodedStrings[6], index, issuerSerial);
  }
  
  public static int getX509SKIMinCount()
  {
    return 1;
  }
  
  public static int getX509SKIMaxCount()
  {
    return 1;
  }
  
  public int getX509SKICount()
  {
    return getDomChildCount(1, decodedStrings[1], decodedStrings[5]);
  }
  
  public boolean hasX509SKI()
  {
    return hasDomChild(1, decodedStrings[1], decodedStrings[5]);
  }
  
  /**
   * Returns an empty value and builds nothing in the DOM. The value reaches the document only when
   * it is passed to an add, insert or replace method.
   */
  public SchemaBase64Binary createX509SKI()
  {
    return new SchemaBase64Binary();
  }
  
  /**
   * Reads the text of the index-th matching child and parses it into a base64 value.
   */
  public SchemaBase64Binary getX509SKIAt(int index)
  {
    return new SchemaBase64Binary(getDomNodeValue(asNode(getDomChildAt(1, decodedStrings[1], decodedStrings[5], index))));
  }
  
  public org.w3c.dom.Node getStartingX509SKICursor()
  {
    return getDomFirstChild(1, decodedStrings[1], decodedStrings[5]);
  }
  
  public org.w3c.dom.Node getNextX509SKINode(org.w3c.dom.Node node)
  {
    return getDomNextChild(1, decodedStrings[1], decodedStrings[5], node);
  }
  
  public SchemaBase64Binary getX509SKIFromNode(org.w3c.dom.Node node)
  {
    if (node == null) {
      throw new XmlException(decodedStrings[0]);
    }
    return new SchemaBase64Binary(getDomNodeValue(asNode(node)));
  }
  
  public SchemaBase64Binary getX509SKI()
  {
    return getX509SKIAt(0);
  }
  
  public void removeX509SKIAt(int index)
  {
    removeDomChildAt(1, decodedStrings[1], decodedStrings[5], index);
  }
  
  /**
   * Removes index 0 repeatedly, as removeAllX509IssuerSerial does, until no SKI child remains.
   */
  public void removeAllX509SKI()
  {
    while (hasX509SKI()) {
      removeX509SKIAt(0);
    }
  }
  
  /**
   * A value whose isNull is true adds nothing and raises no error. Otherwise the value's toString
   * text goes into a new child element appended after the existing ones. The value reference
   * itself must not be null.
   */
  public void addX509SKI(SchemaBase64Binary value)
  {
    if (!value.isNull()) {
      appendDomChild(1, decodedStrings[1], decodedStrings[5], value.toString());
    }
  }
  
  /**
   * Wraps the string first and then follows addX509SKI, including its skip of null values.
   */
  public void addX509SKIFromString(String value)
  {
    addX509SKI(new SchemaBase64Binary(value));
  }
  
  /**
   * Unlike addX509SKI, this method makes no isNull check, so the value's toString text is inserted
   * at the index as it is.
   */
  public void insertX509SKIAt(SchemaBase64Binary value, int index)
  {
    insertDomChildAt(1, decodedStrings[1], decodedStrings[5], index, value.toString());
  }
  
  public void insertX509SKIFromStringAt(String value, int index)
  {
    insertX509SKIAt(new SchemaBase64Binary(value), index);
  }
  
  /**
   * Overwrites the text of the index-th SKI child, and likewise makes no isNull check.
   */
  public void replaceX509SKIAt(SchemaBase64Binary value, int index)
  {
    replaceDomChildAt(1, decodedStrings[1], decodedStrings[5], index, value.toString());
  }
  
  public void replaceX509SKIFromStringAt(String value, int index)
  {
    replaceX509SKIAt(new SchemaBase64Binary(value), index);
  }
  
  public static int getX509SubjectNameMinCount()
  {
    return 1;
  }
  
  public static int getX509SubjectNameMaxCount()
  {
    return 1;
  }
  
  public int getX509SubjectNameCount()
  {
    return getDomChildCount(1, decodedStrings[1], decodedStrings[3]);
  }
  
  public boolean hasX509SubjectName()
  {
    return hasDomChild(1, decodedStrings[1], decodedStrings[3]);
  }
  
  /**
   * Returns a detached empty string value. Nothing is written to the DOM until the value is added,
   * inserted or replaced.
   */
  public SchemaString createX509SubjectName()
  {
    return new SchemaString();
  }
  
  public SchemaString getX509SubjectNameAt(int index)
  {
    return new SchemaString(getDomNodeValue(asNode(getDomChildAt(1, decodedStrings[1], decodedStrings[3], index))));
  }
  
  public org.w3c.dom.Node getStartingX509SubjectNameCursor()
  {
    return getDomFirstChild(1, decodedStrings[1], decodedStrings[3]);
  }
  
  public org.w3c.dom.Node getNextX509SubjectNameNode(org.w3c.dom.Node node)
  {
    return getDomNextChild(1, decodedStrings[1], decodedStrings[3], node);
  }
  
  /**
   * A null node raises XmlException with decodedStrings[0] as the message. Otherwise the node's
   * text becomes a SchemaString.
   */
  public SchemaString getX509SubjectNameFromNode(org.w3c.dom.Node node)
  {
    if (node == null) {
      throw new XmlException(decodedStrings[0]);
    }
    return new SchemaString(getDomNodeValue(asNode(node)));
  }
  
  public SchemaString getX509SubjectName()
  {
    return getX509SubjectNameAt(0);
  }
  
  public void removeX509SubjectNameAt(int index)
  {
    removeDomChildAt(1, decodedStrings[1], decodedStrings[3], index);
  }
  
  /**
   * Removes the first subject name until none remain.
   */
  public void removeAllX509SubjectName()
  {
    while (hasX509SubjectName()) {
      removeX509SubjectNameAt(0);
    }
  }
  
  /**
   * A value whose isNull is true is skipped without error. Otherwise its text is appended as a new
   * subject-name child.
   */
  public void addX509SubjectName(SchemaString value)
  {
    if (!value.isNull()) {
      appendDomChild(1, decodedStrings[1], decodedStrings[3], value.toString());
    }
  }
  
  public void addX509SubjectNameFromString(String value)
  {
    addX509SubjectName(new SchemaString(value));
  }
  
  /**
   * Inserts the value's text at the index without the isNull check that addX509SubjectName makes.
   */
  public void insertX509SubjectNameAt(SchemaString value, int index)
  {
    insertDomChildAt(1, decodedStrings[1], decodedStrings[3], index, value.toString());
  }
  
  public void insertX509SubjectNameFromStringAt(String value, int index)
  {
    insertX509SubjectNameAt(new SchemaString(value), index);
  }
  
  public void replaceX509SubjectNameAt(SchemaString value, int index)
  {
    replaceDomChildAt(1, decodedStrings[1], decodedStrings[3], index, value.toString());
  }
  
  public void replaceX509SubjectNameFromStringAt(String value, int index)
  {
    replaceX509SubjectNameAt(new SchemaString(value), index);
  }
  
  public static int getX509CertificateMinCount()
  {
    return 1;
  }
  
  public static int getX509CertificateMaxCount()
  {
    return 1;
  }
  
  public int getX509CertificateCount()
  {
    return getDomChildCount(1, decodedStrings[1], decodedStrings[4]);
  }
  
  public boolean hasX509Certificate()
  {
    return hasDomChild(1, decodedStrings[1], decodedStrings[4]);
  }
  
  /**
   * Returns a detached empty base64 value that has no DOM node behind it.
   */
  public SchemaBase64Binary createX509Certificate()
  {
    return new SchemaBase64Binary();
  }
  
  public SchemaBase64Binary getX509CertificateAt(int index)
  {
    // Parses the text of the index-th certificate child into a base64 value.
    return new SchemaBase64Binary(getDomNodeValue(asNode(getDomChildAt(1, decodedStrings[1], decodedStrings[4], index))));
  }
  
  public org.w3c.dom.Node getStartingX509CertificateCursor()
  {
    return getDomFirstChild(1, decodedStrings[1], decodedStrings[4]);
  }
  
  public org.w3c.dom.Node getNextX509CertificateNode(org.w3c.dom.Node node)
  {
    return getDomNextChild(1, decodedStrings[1], decodedStrings[4], node);
  }
  
  /**
   * A null node raises XmlException with decodedStrings[0] as the message. Otherwise the node's
   * text is parsed as base64.
   */
  public SchemaBase64Binary getX509CertificateFromNode(org.w3c.dom.Node node)
  {
    if (node == null) {
      throw new XmlException(decodedStrings[0]);
    }
    return new SchemaBase64Binary(getDomNodeValue(asNode(node)));
  }
  
  public SchemaBase64Binary getX509Certificate()
  {
    return getX509CertificateAt(0);
  }
  
  public void removeX509CertificateAt(int index)
  {
    removeDomChildAt(1, decodedStrings[1], decodedStrings[4], index);
  }
  
  public void removeAllX509Certificate()
  {
    while (hasX509Certificate()) {
      removeX509CertificateAt(0);
    }
  }
  
  /**
   * A value whose isNull is true is dropped without error. Otherwise its text is appended as a new
   * certificate child.
   */
  public void addX509Certificate(SchemaBase64Binary value)
  {
    if (!value.isNull()) {
      appendDomChild(1, decodedStrings[1], decodedStrings[4], value.toString());
    }
  }
  
  public void addX509CertificateFromString(String value)
  {
    addX509Certificate(new SchemaBase64Binary(value));
  }
  
  /**
   * Inserts the value's text with no isNull check.
   */
  public void insertX509CertificateAt(SchemaBase64Binary value, int index)
  {
    insertDomChildAt(1, decodedStrings[1], decodedStrings[4], index, value.toString());
  }
  
  public void insertX509CertificateFromStringAt(String value, int index)
  {
    insertX509CertificateAt(new SchemaBase64Binary(value), index);
  }
  
  public void replaceX509CertificateAt(SchemaBase64Binary value, int index)
  {
    replaceDomChildAt(1, decodedStrings[1], decodedStrings[4], index, value.toString());
  }
  
  public void replaceX509CertificateFromStringAt(String value, int index)
  {
    replaceX509CertificateAt(new SchemaBase64Binary(value), index);
  }
  
  public static int getX509CRLMinCount()
  {
    return 1;
  }
  
  public static int getX509CRLMaxCount()
  {
    return 1;
  }
  
  /**
   * Counts CRL children that match decodedStrings[1] and decodedStrings[2].
   */
  public int getX509CRLCount()
  {
    return getDomChildCount(1, decodedStrings[1], decodedStrings[2]);
  }
  
  public boolean hasX509CRL()
  {
    return hasDomChild(1, decodedStrings[1], decodedStrings[2]);
  }
  
  public SchemaBase64Binary createX509CRL()
  {
    return new SchemaBase64Binary();
  }
  
  public SchemaBase64Binary getX509CRLAt(int index)
  {
    return new SchemaBase64Binary(getDomNodeValue(asNode(getDomChildAt(1, decodedStrings[1], decodedStrings[2], index))));
  }
  
  public org.w3c.dom.Node getStartingX509CRLCursor()
  {
    return getDomFirstChild(1, decodedStrings[1], decodedStrings[2]);
  }
  
  public org.w3c.dom.Node getNextX509CRLNode(org.w3c.dom.Node node)
  {
    return getDomNextChild(1, decodedStrings[1], decodedStrings[2], node);
  }
  
  /**
   * A null node, such as the end of a CRL cursor walk, raises XmlException with decodedStrings[0]
   * as the message.
   */
  public SchemaBase64Binary getX509CRLFromNode(org.w3c.dom.Node node)
  {
    if (node == null) {
      throw new XmlException(decodedStrings[0]);
    }
    return new SchemaBase64Binary(getDomNodeValue(asNode(node)));
  }
  
  public SchemaBase64Binary getX509CRL()
  {
    return getX509CRLAt(0);
  }
  
  public void removeX509CRLAt(int index)
  {
    removeDomChildAt(1, decodedStrings[1], decodedStrings[2], index);
  }
  
  /**
   * Removes CRL children from index 0 until hasX509CRL reports none.
   */
  public void removeAllX509CRL()
  {
    while (hasX509CRL()) {
      removeX509CRLAt(0);
    }
  }
  
  /**
   * Appends the value's text as a new CRL child, and skips values whose isNull is true.
   */
  public void addX509CRL(SchemaBase64Binary value)
  {
    if (!value.isNull()) {
      appendDomChild(1, decodedStrings[1], decodedStrings[2], value.toString());
    }
  }
  
  public void addX509CRLFromString(String value)
  {
    addX509CRL(new SchemaBase64Binary(value));
  }
  
  public void insertX509CRLAt(SchemaBase64Binary value, int index)
  {
    insertDomChildAt(1, decodedStrings[1], decodedStrings[2], index, value.toString());
  }
  
  public void insertX509CRLFromStringAt(String value, int index)
  {
    insertX509CRLAt(new SchemaBase64Binary(value), index);
  }
  
  /**
   * Overwrites the text of the index-th CRL child, with no isNull check.
   */
  public void replaceX509CRLAt(SchemaBase64Binary value, int index)
  {
    replaceDomChildAt(1, decodedStrings[1], decodedStrings[2], index, value.toString());
  }
  
  public void replaceX509CRLFromStringAt(String value, int index)
  {
    replaceX509CRLAt(new SchemaBase64Binary(value), index);
  }
  
  // Returns the given node unchanged.
  private org.w3c.dom.Node asNode(org.w3c.dom.Node node)
  {
    return node;
  }
  
  /**
   * Returns the literal as a char array, which decodeString then rewrites in place. A
   * one-character array has its character XORed with 0x37 first, and longer arrays pass through
   * unchanged.
   */
  private static char[] toXorChars(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length < 2) {
      chars[0] = ((char)(chars[0] ^ 0x37));
    }
    return chars;
  }
  
  // XORs each character with a repeating five-value key.
  private static String decodeString(char[] source)
  {
    // The key is chosen by position mod 5 as 93, 108, 79, 6 or 55. For example, the character at
    // index 7 has 7 % 5 = 2 and is XORed with 79. Because XOR undoes itself, a second pass would
    // restore the input.
    for (int i = 0; source.length > i; i++)
    {
      // chars is the same array as source, so the caller's array is overwritten.
      char[] chars = source;
      int j = i;
      char c = chars[j];
      int k;
      switch (i % 5)
      {
      case 0: 
        k = 93;
        break;
      case 1: 
        k = 108;
        break;
      case 2: 
        k = 79;
        break;
      case 3: 
        k = 6;
        break;
      default: 
        k = 55;
      }
      chars[j] = ((char)(c ^ k));
    }
    // Interning makes each decoded name a canonical String, so equal names produced anywhere share
    // one instance.
    return new String(source).intern();
  }
}
