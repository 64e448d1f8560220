/*
 * Wraps one DOM element as a typed view and reads and edits six kinds of children through the
 * inherited Node helpers. Three are plain-text items (Id, URI, Type), looked up with kind code 0
 * and no namespace. The other three (Transforms, DigestMethod, DigestValue) are looked up with
 * kind code 1 in the namespace held in strings[2]. Every name passed to those helpers comes from
 * the static strings table, which is built once at class load by running each literal through
 * stringToXorChars and then xorCharsToString. Each item has schema bounds, count and presence
 * checks, indexed get/insert/replace/remove, and a cursor walk that runs from getStarting...Cursor
 * through getNext...Cursor until null.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaID;
import com.altova.types.SchemaString;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class ReferenceType
  extends Node
{

  private static final long serialVersionUID = -3502709035846385855L;
  /**
   * Holds the names, the namespace and the error message used by every accessor: indexes 4, 6 and
   * 3 name the Id, URI and Type items; 5, 1 and 7 name Transforms, DigestMethod and DigestValue; 2
   * is their namespace; 0 is the message thrown for a null cursor. Reordering the literals changes
   * which child each accessor touches.
   */
  private static String[] strings = {
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars(""))
  };

  /**
   * Each constructor only forwards to Node, so which DOM node ends up wrapped is decided there.
   */
  public ReferenceType(ReferenceType pNode)
  {
    super(pNode);
  }

  public ReferenceType(org.w3c.dom.Node pNode)
  {
    super(pNode);
  }

  public ReferenceType(Document pDocument)
  {
    super(pDocument);
  }

  public ReferenceType(com.altova.xml.Document pDoc, String pNamespaceURI, String pLocalName, String pPrefix)
  {
    super(pDoc, pNamespaceURI, pLocalName, pPrefix);
  }

  /**
   * Visits each kind of child in a fixed order: the three kind-0 items get internalAdjustPrefix
   * with false and the three namespaced kind-1 items get true. Transforms and DigestMethod
   * children are also wrapped and asked to adjust their own descendants, while DigestValue is
   * handled only at its own level.
   */
  public void adjustPrefix()
  {
    for (org.w3c.dom.Node curNode = getDomFirstChild(0, null, strings[4]); curNode != null; curNode = getDomNextChild(0, null, strings[4], curNode))
    {
      internalAdjustPrefix(curNode, false);
    }
    for (org.w3c.dom.Node curNode = getDomFirstChild(0, null, strings[6]); curNode != null; curNode = getDomNextChild(0, null, strings[6], curNode))
    {
      internalAdjustPrefix(curNode, false);
    }
    for (org.w3c.dom.Node curNode = getDomFirstChild(0, null, strings[3]); curNode != null; curNode = getDomNextChild(0, null, strings[3], curNode))
    {
      internalAdjustPrefix(curNode, false);
    }
    for (org.w3c.dom.Node curNode = getDomFirstChild(1, strings[2], strings[5]); curNode != null; curNode = getDomNextChild(1, strings[2], strings[5], curNode))
    {
      internalAdjustPrefix(curNode, true);
      new TransformsType(curNode).adjustPrefix();
    }
    for (org.w3c.dom.Node curNode = getDomFirstChild(1, strings[2], strings[1]); curNode != null; curNode = getDomNextChild(1, strings[2], strings[1], curNode))
    {
      internalAdjustPrefix(curNode, true);
      new DigestMethodType(curNode).adjustPrefix();
    }
    for (org.w3c.dom.Node curNode = getDomFirstChild(1, strings[2], strings[7]); curNode != null; curNode = getDomNextChild(1, strings[2], strings[7], curNode))
    {
      internalAdjustPrefix(curNode, true);
    }
  }

  /**
   * Schema bounds for Id are zero or one. These are constants only, and addId and insertIdAt never
   * consult them, so a caller can still append a second Id.
   */
  public static int getIdMinCount()
  {
    return 0;
  }

  public static int getIdMaxCount()
  {
    return 1;
  }

  /**
   * Counts matching children; in a document that keeps the bounds above, this is 0 or 1.
   */
  public int getIdCount()
  {
    return getDomChildCount(0, null, strings[4]);
  }

  public boolean hasId()
  {
    return hasDomChild(0, null, strings[4]);
  }

  public SchemaID newId()
  {
    return new SchemaID();
  }

  /**
   * Reads the text value of the index-th Id child and wraps it; a valid document has only index 0,
   * which is the index getId passes.
   */
  public SchemaID getIdAt(int index)
  {
    return new SchemaID(getDomNodeValue(unwrapNode(getDomChildAt(0, null, strings[4], index))));
  }

  /**
   * Cursor walk: start here, pass each returned node to getNextIdCursor until it returns null, and
   * hand each non-null node to getIdFromCursor.
   */
  public org.w3c.dom.Node getStartingIdCursor()
  {
    return getDomFirstChild(0, null, strings[4]);
  }

  public org.w3c.dom.Node getNextIdCursor(org.w3c.dom.Node pNode)
  {
    return getDomNextChild(0, null, strings[4], pNode);
  }

  /**
   * A null cursor, which the walk returns after the last child, is rejected with an XmlException
   * carrying strings[0] instead of being read.
   */
  public SchemaID getIdFromCursor(org.w3c.dom.Node pNode)
  {
    if (pNode == null)
    {
      throw new XmlException(strings[0]);
    }
    return new SchemaID(getDomNodeValue(unwrapNode(pNode)));
  }

  public SchemaID getId()
  {
    return getIdAt(0);
  }

  public void removeIdAt(int index)
  {
    removeDomChildAt(0, null, strings[4], index);
  }

  /**
   * Always removes index 0 and re-checks, because each removal shifts later siblings down; a loop
   * removing 0, then 1, would skip every other child.
   */
  public void removeAllIds()
  {
    while (hasId())
    {
      removeIdAt(0);
    }
  }

  /**
   * A null SchemaID is dropped without adding anything; a non-null one is written as its string
   * form.
   */
  public void addId(SchemaID pValue)
  {
    if (!pValue.isNull())
    {
      appendDomChild(0, null, strings[4], pValue.toString());
    }
  }

  /**
   * Wraps the raw string and goes through the null check of the overload above.
   */
  public void addId(String pValue)
  {
    addId(new SchemaID(pValue));
  }

  /**
   * Unlike addId, this performs no isNull check; the value's string form is inserted as given at
   * the index.
   */
  public void insertIdAt(SchemaID pValue, int index)
  {
    insertDomChildAt(0, null, strings[4], index, pValue.toString());
  }

  public void insertIdAt(String pValue, int index)
  {
    insertIdAt(new SchemaID(pValue), index);
  }

  public void replaceIdAt(SchemaID pValue, int index)
  {
    replaceDomChildAt(0, null, strings[4], index, pValue.toString());
  }

  public void replaceIdAt(String pValue, int index)
  {
    replaceIdAt(new SchemaID(pValue), index);
  }

  public static int getURIMinCount()
  {
    return 0;
  }

  public static int getURIMaxCount()
  {
    return 1;
  }

  /**
   * Same accessor pattern as Id, on the child named strings[6] and with SchemaString values.
   */
  public int getURICount()
  {
    return getDomChildCount(0, null, strings[6]);
  }

  public boolean hasURI()
  {
    return hasDomChild(0, null, strings[6]);
  }

  public SchemaString newURI()
  {
    return new SchemaString();
  }

  public SchemaString getURIAt(int index)
  {
    return new SchemaString(getDomNodeValue(unwrapNode(getDomChildAt(0, null, strings[6], index))));
  }

  public org.w3c.dom.Node getStartingURICursor()
  {
    return getDomFirstChild(0, null, strings[6]);
  }

  public org.w3c.dom.Node getNextURICursor(org.w3c.dom.Node pNode)
  {
    return getDomNextChild(0, null, strings[6], pNode);
  }

  public SchemaString getURIFromCursor(org.w3c.dom.Node pNode)
  {
    if (pNode == null)
    {
      throw new XmlException(strings[0]);
    }
    return new SchemaString(getDomNodeValue(unwrapNode(pNode)));
  }

  public SchemaString getURI()
  {
    return getURIAt(0);
  }

  public void removeURIAt(int index)
  {
    removeDomChildAt(0, null, strings[6], index);
  }

  public void removeAllURIs()
  {
    while (hasURI())
    {
      removeURIAt(0);
    }
  }

  public void addURI(SchemaString pValue)
  {
    if (!pValue.isNull())
    {
      appendDomChild(0, null, strings[6], pValue.toString());
    }
  }

  public void addURI(String pValue)
  {
    addURI(new SchemaString(pValue));
  }

  public void insertURIAt(SchemaString pValue, int index)
  {
    insertDomChildAt(0, null, strings[6], index, pValue.toString());
  }

  public void insertURIAt(String pValue, int index)
  {
    insertURIAt(new SchemaString(pValue), index);
  }

  public void replaceURIAt(SchemaString pValue, int index)
  {
    replaceDomChildAt(0, null, strings[6], index, pValue.toString());
  }

  public void replaceURIAt(String pValue, int index)
  {
    replaceURIAt(new SchemaString(pValue), index);
  }

  public static int getTypeMinCount()
  {
    return 0;
  }

  public static int getTypeMaxCount()
  {
    return 1;
  }

  /**
   * Same accessor pattern again, on the child named strings[3].
   */
  public int getTypeCount()
  {
    return getDomChildCount(0, null, strings[3]);
  }

  public boolean hasType()
  {
    return hasDomChild(0, null, strings[3]);
  }

  public SchemaString newType()
  {
    return new SchemaString();
  }

  public SchemaString getTypeAt(int index)
  {
    return new SchemaString(getDomNodeValue(unwrapNode(getDomChildAt(0, null, strings[3], index))));
  }

  public org.w3c.dom.Node getStartingTypeCursor()
  {
    return getDomFirstChild(0, null, strings[3]);
  }

  public org.w3c.dom.Node getNextTypeCursor(org.w3c.dom.Node pNode)
  {
    return getDomNextChild(0, null, strings[3], pNode);
  }

  public SchemaString getTypeFromCursor(org.w3c.dom.Node pNode)
  {
    if (pNode == null)
    {
      throw new XmlException(strings[0]);
    }
    return new SchemaString(getDomNodeValue(unwrapNode(pNode)));
  }

  public SchemaString getType()
  {
    return getTypeAt(0);
  }

  public void removeTypeAt(int index)
  {
    removeDomChildAt(0, null, strings[3], index);
  }

  public void removeAllTypes()
  {
    while (hasType())
    {
      removeTypeAt(0);
    }
  }

  public void addType(SchemaString pValue)
  {
    if (!pValue.isNull())
    {
      appendDomChild(0, null, strings[3], pValue.toString());
    }
  }

  public void addType(String pValue)
  {
    addType(new SchemaString(pValue));
  }

  public void insertTypeAt(SchemaString pValue, int index)
  {
    insertDomChildAt(0, null, strings[3], index, pValue.toString());
  }

  public void insertTypeAt(String pValue, int index)
  {
    insertTypeAt(new SchemaString(pValue), index);
  }

  public void replaceTypeAt(SchemaString pValue, int index)
  {
    replaceDomChildAt(0, null, strings[3], index, pValue.toString());
  }

  public void replaceTypeAt(String pValue, int index)
  {
    replaceTypeAt(new SchemaString(pValue), index);
  }

  /**
   * Transforms is an optional nested element (0 or 1) found with kind code 1 under the namespace
   * strings[2].
   */
  public static int getTransformsMinCount()
  {
    return 0;
  }

  public static int getTransformsMaxCount()
  {
    return 1;
  }

  public int getTransformsCount()
  {
    return getDomChildCount(1, strings[2], strings[5]);
  }

  public boolean hasTransforms()
  {
    return hasDomChild(1, strings[2], strings[5]);
  }

  /**
   * Creates an unattached element in this node's owner document; it joins the tree only when
   * passed to addTransforms, insertTransformsAt or replaceTransformsAt.
   */
  public TransformsType newTransforms()
  {
    return new TransformsType(domNode.getOwnerDocument().createElementNS(strings[2], strings[5]));
  }

  /**
   * Wraps the child element itself rather than reading its text value, unlike the Id, URI and Type
   * getters.
   */
  public TransformsType getTransformsAt(int index)
  {
    return new TransformsType(unwrapNode(getDomChildAt(1, strings[2], strings[5], index)));
  }

  public org.w3c.dom.Node getStartingTransformsCursor()
  {
    return getDomFirstChild(1, strings[2], strings[5]);
  }

  public org.w3c.dom.Node getNextTransformsCursor(org.w3c.dom.Node pNode)
  {
    return getDomNextChild(1, strings[2], strings[5], pNode);
  }

  public TransformsType getTransformsFromCursor(org.w3c.dom.Node pNode)
  {
    if (pNode == null)
    {
      throw new XmlException(strings[0]);
    }
    return new TransformsType(unwrapNode(pNode));
  }

  public TransformsType getTransforms()
  {
    return getTransformsAt(0);
  }

  public void removeTransformsAt(int index)
  {
    removeDomChildAt(1, strings[2], strings[5], index);
  }

  public void removeAllTransforms()
  {
    while (hasTransforms())
    {
      removeTransformsAt(0);
    }
  }

  /**
   * Element-valued items are added through appendDomElement with the wrapper itself; there is no
   * isNull check and no String overload as for the text items.
   */
  public void addTransforms(TransformsType pValue)
  {
    appendDomElement(strings[2], strings[5], pValue);
  }

  public void insertTransformsAt(TransformsType pValue, int index)
  {
    insertDomElementAt(strings[2], strings[5], index, pValue);
  }

  public void replaceTransformsAt(TransformsType pValue, int index)
  {
    replaceDomElementAt(strings[2], strings[5], index, pValue);
  }

  /**
   * DigestMethod, like DigestValue below, is required exactly once (min 1, max 1); nothing here
   * enforces that, so removeAllDigestMethods can leave the element with none.
   */
  public static int getDigestMethodMinCount()
  {
    return 1;
  }

  public static int getDigestMethodMaxCount()
  {
    return 1;
  }

  public int getDigestMethodCount()
  {
    return getDomChildCount(1, strings[2], strings[1]);
  }

  public boolean hasDigestMethod()
  {
    return hasDomChild(1, strings[2], strings[1]);
  }

  /**
   * Same unattached-element pattern as newTransforms; attach the result with one of the add,
   * insert or replace methods.
   */
  public DigestMethodType newDigestMethod()
  {
    return new DigestMethodType(domNode.getOwnerDocument().createElementNS(strings[2], strings[1]));
  }

  public DigestMethodType getDigestMethodAt(int index)
  {
    return new DigestMethodType(unwrapNode(getDomChildAt(1, strings[2], strings[1], index)));
  }

  public org.w3c.dom.Node getStartingDigestMethodCursor()
  {
    return getDomFirstChild(1, strings[2], strings[1]);
  }

  public org.w3c.dom.Node getNextDigestMethodCursor(org.w3c.dom.Node pNode)
  {
    return getDomNextChild(1, strings[2], strings[1], pNode);
  }

  public DigestMethodType getDigestMethodFromCursor(org.w3c.dom.Node pNode)
  {
    if (pNode == null)
    {
      throw new XmlException(strings[0]);
    }
    return new DigestMethodType(unwrapNode(pNode));
  }

  public DigestMethodType getDigestMethod()
  {
    return getDigestMethodAt(0);
  }

  public void removeDigestMethodAt(int index)
  {
    removeDomChildAt(1, strings[2], strings[1], index);
  }

  public void removeAllDigestMethods()
  {
    while (hasDigestMethod())
    {
      removeDigestMethodAt(0);
    }
  }

  public void addDigestMethod(DigestMethodType pValue)
  {
    appendDomElement(strings[2], strings[1], pValue);
  }

  public void insertDigestMethodAt(DigestMethodType pValue, int index)
  {
    insertDomElementAt(strings[2], strings[1], index, pValue);
  }

  public void replaceDigestMethodAt(DigestMethodType pValue, int index)
  {
    replaceDomElementAt(strings[2], strings[1], index, pValue);
  }

  public static int getDigestValueMinCount()
  {
    return 1;
  }

  public static int getDigestValueMaxCount()
  {
    return 1;
  }

  public int getDigestValueCount()
  {
    return getDomChildCount(1, strings[2], strings[7]);
  }

  public boolean hasDigestValue()
  {
    return hasDomChild(1, strings[2], strings[7]);
  }

  /**
   * DigestValue is in the namespaced group but stored as text: it is read with getDomNodeValue and
   * written with appendDomChild, like Id, URI and Type, and this method builds a bare value
   * object, not an element.
   */
  public DigestValueType newDigestValue()
  {
    return new DigestValueType();
  }

  public DigestValueType getDigestValueAt(int index)
  {
    return new DigestValueType(getDomNodeValue(unwrapNode(getDomChildAt(1, strings[2], strings[7], index))));
  }

  public org.w3c.dom.Node getStartingDigestValueCursor()
  {
    return getDomFirstChild(1, strings[2], strings[7]);
  }

  public org.w3c.dom.Node getNextDigestValueCursor(org.w3c.dom.Node pNode)
  {
    return getDomNextChild(1, strings[2], strings[7], pNode);
  }

  public DigestValueType getDigestValueFromCursor(org.w3c.dom.Node pNode)
  {
    if (pNode == null)
    {
      throw new XmlException(strings[0]);
    }
    return new DigestValueType(getDomNodeValue(unwrapNode(pNode)));
  }

  public DigestValueType getDigestValue()
  {
    return getDigestValueAt(0);
  }

  public void removeDigestValueAt(int index)
  {
    removeDomChildAt(1, strings[2], strings[7], index);
  }

  public void removeAllDigestValues()
  {
    while (hasDigestValue())
    {
      removeDigestValueAt(0);
    }
  }

  /**
   * Null values are skipped as in addId, whereas insertDigestValueAt and replaceDigestValueAt
   * write the string form without that check.
   */
  public void addDigestValue(DigestValueType pValue)
  {
    if (!pValue.isNull())
    {
      appendDomChild(1, strings[2], strings[7], pValue.toString());
    }
  }

  public void addDigestValue(String pValue)
  {
    addDigestValue(new DigestValueType(pValue));
  }

  public void insertDigestValueAt(DigestValueType pValue, int index)
  {
    insertDomChildAt(1, strings[2], strings[7], index, pValue.toString());
  }

  public void insertDigestValueAt(String pValue, int index)
  {
    insertDigestValueAt(new DigestValueType(pValue), index);
  }

  public void replaceDigestValueAt(DigestValueType pValue, int index)
  {
    replaceDomChildAt(1, strings[2], strings[7], index, pValue.toString());
  }

  public void replaceDigestValueAt(String pValue, int index)
  {
    replaceDigestValueAt(new DigestValueType(pValue), index);
  }

  /**
   * Returns its argument unchanged, so every getter reads the node located by the DOM helper
   * directly.
   */
  private org.w3c.dom.Node unwrapNode(org.w3c.dom.Node pNode)
  {
    return pNode;
  }

  // First stage of the string decoding: single-character strings get an extra XOR
  private static char[] stringToXorChars(String str)
  {
    char[] res = str.toCharArray();
    // For a one-character literal, that character is XORed with 'J' here and then with the
    // position-0 key 'b' in the next stage.
    if (res.length < 2)
    {
      res[0] ^= 'J';
    }
    return res;
  }

  // Second stage: XOR each character with a five-character repeating key
  private static String xorCharsToString(char[] chars)
  {
    for (int i = 0, l = chars.length; i < l; i++)
    {
      char ch = chars[i];
      int k;
      // The key is chosen by position modulo 5, so it repeats every five characters: 'b', 'b',
      // 'F', '+', 'J'. For example, index 7 gives 7 % 5 = 2, key 'F'. Because XOR is its own
      // inverse, applying the same keys again restores the input.
      switch (i % 5)
      {
      case 0:
        k = 'b';
        break;
      case 1:
        k = 'b';
        break;
      case 2:
        k = 'F';
        break;
      case 3:
        k = '+';
        break;
      default:
        k = 'J';
        break;
      }
      // Overwrites the array in place, so the array from stringToXorChars becomes the decoded
      // text.
      chars[i] = (char)(ch ^ k);
    }
    // Interned, so equal decoded names share one String instance.
    return new String(chars).intern();
  }
}
