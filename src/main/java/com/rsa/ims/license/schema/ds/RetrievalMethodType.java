/*
 * Wraps one DOM element as a typed view over three child items. URI and Type are plain-text items
 * found with kind code 0 and no namespace; Transforms is an optional nested element found with
 * kind code 1 in the namespace held in strings[3]. Accessors follow the same pattern of counts,
 * indexed access, cursor walks and add/insert/replace/remove. All names come from a static strings
 * table built at class load by the two XOR helpers at the bottom, whose keys differ from those in
 * ReferenceType.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaString;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class RetrievalMethodType
  extends Node
{

  private static final long serialVersionUID = 1706125575163001655L;
  /**
   * Index 1 names the URI item, 0 the Type item, 2 the Transforms element and 3 its namespace; 4
   * is the message for a null cursor. This order differs from ReferenceType's table.
   */
  private static String[] strings = {
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars("")),
    xorCharsToString(stringToXorChars(""))
  };

  public RetrievalMethodType(RetrievalMethodType pNode)
  {
    super(pNode);
  }

  public RetrievalMethodType(org.w3c.dom.Node pNode)
  {
    super(pNode);
  }

  public RetrievalMethodType(Document pDocument)
  {
    super(pDocument);
  }

  public RetrievalMethodType(com.altova.xml.Document pDoc, String pNamespaceURI, String pLocalName, String pPrefix)
  {
    super(pDoc, pNamespaceURI, pLocalName, pPrefix);
  }

  /**
   * Adjusts URI and Type without namespace handling, then adjusts each Transforms child with
   * namespace handling and recurses into its own children.
   */
  public void adjustPrefix()
  {
    for (org.w3c.dom.Node curNode = getDomFirstChild(0, null, strings[1]); curNode != null; curNode = getDomNextChild(0, null, strings[1], curNode))
    {
      internalAdjustPrefix(curNode, false);
    }
    for (org.w3c.dom.Node curNode = getDomFirstChild(0, null, strings[0]); curNode != null; curNode = getDomNextChild(0, null, strings[0], curNode))
    {
      internalAdjustPrefix(curNode, false);
    }
    for (org.w3c.dom.Node curNode = getDomFirstChild(1, strings[3], strings[2]); curNode != null; curNode = getDomNextChild(1, strings[3], strings[2], curNode))
    {
      internalAdjustPrefix(curNode, true);
      new TransformsType(curNode).adjustPrefix();
    }
  }

  /**
   * URI and Type are both optional singletons (0..1); the bounds are only reported, and add and
   * insert never check them.
   */
  public static int getURIMinCount()
  {
    return 0;
  }

  public static int getURIMaxCount()
  {
    return 1;
  }

  public int getURICount()
  {
    return getDomChildCount(0, null, strings[1]);
  }

  public boolean hasURI()
  {
    return hasDomChild(0, null, strings[1]);
  }

  public SchemaString newURI()
  {
    return new SchemaString();
  }

  public SchemaString getURIAt(int index)
  {
    // Reads the text of the index-th URI child; getURI reads index 0.
    return new SchemaString(getDomNodeValue(unwrapNode(getDomChildAt(0, null, strings[1], index))));
  }

  public org.w3c.dom.Node getStartingURICursor()
  {
    return getDomFirstChild(0, null, strings[1]);
  }

  public org.w3c.dom.Node getNextURICursor(org.w3c.dom.Node pNode)
  {
    return getDomNextChild(0, null, strings[1], pNode);
  }

  /**
   * Throws an XmlException with strings[4] once the cursor walk has passed the last child and
   * returned null.
   */
  public SchemaString getURIFromCursor(org.w3c.dom.Node pNode)
  {
    if (pNode == null)
    {
      throw new XmlException(strings[4]);
    }
    return new SchemaString(getDomNodeValue(unwrapNode(pNode)));
  }

  public SchemaString getURI()
  {
    return getURIAt(0);
  }

  public void removeURIAt(int index)
  {
    removeDomChildAt(0, null, strings[1], index);
  }

  /**
   * Removes index 0 until none remain, because each removal shifts the next sibling into index 0.
   */
  public void removeAllURIs()
  {
    while (hasURI())
    {
      removeURIAt(0);
    }
  }

  /**
   * Skips null values; insertURIAt and replaceURIAt have no such check.
   */
  public void addURI(SchemaString pValue)
  {
    if (!pValue.isNull())
    {
      appendDomChild(0, null, strings[1], pValue.toString());
    }
  }

  public void addURI(String pValue)
  {
    addURI(new SchemaString(pValue));
  }

  public void insertURIAt(SchemaString pValue, int index)
  {
    insertDomChildAt(0, null, strings[1], index, pValue.toString());
  }

  public void insertURIAt(String pValue, int index)
  {
    insertURIAt(new SchemaString(pValue), index);
  }

  public void replaceURIAt(SchemaString pValue, int index)
  {
    replaceDomChildAt(0, null, strings[1], index, pValue.toString());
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
   * Same accessor pattern as URI, on the child named strings[0].
   */
  public int getTypeCount()
  {
    return getDomChildCount(0, null, strings[0]);
  }

  public boolean hasType()
  {
    return hasDomChild(0, null, strings[0]);
  }

  public SchemaString newType()
  {
    return new SchemaString();
  }

  public SchemaString getTypeAt(int index)
  {
    return new SchemaString(getDomNodeValue(unwrapNode(getDomChildAt(0, null, strings[0], index))));
  }

  public org.w3c.dom.Node getStartingTypeCursor()
  {
    return getDomFirstChild(0, null, strings[0]);
  }

  public org.w3c.dom.Node getNextTypeCursor(org.w3c.dom.Node pNode)
  {
    return getDomNextChild(0, null, strings[0], pNode);
  }

  public SchemaString getTypeFromCursor(org.w3c.dom.Node pNode)
  {
    if (pNode == null)
    {
      throw new XmlException(strings[4]);
    }
    return new SchemaString(getDomNodeValue(unwrapNode(pNode)));
  }

  public SchemaString getType()
  {
    return getTypeAt(0);
  }

  public void removeTypeAt(int index)
  {
    removeDomChildAt(0, null, strings[0], index);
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
      appendDomChild(0, null, strings[0], pValue.toString());
    }
  }

  public void addType(String pValue)
  {
    addType(new SchemaString(pValue));
  }

  public void insertTypeAt(SchemaString pValue, int index)
  {
    insertDomChildAt(0, null, strings[0], index, pValue.toString());
  }

  public void insertTypeAt(String pValue, int index)
  {
    insertTypeAt(new SchemaString(pValue), index);
  }

  public void replaceTypeAt(SchemaString pValue, int index)
  {
    replaceDomChildAt(0, null, strings[0], index, pValue.toString());
  }

  public void replaceTypeAt(String pValue, int index)
  {
    replaceTypeAt(new SchemaString(pValue), index);
  }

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
    return getDomChildCount(1, strings[3], strings[2]);
  }

  public boolean hasTransforms()
  {
    return hasDomChild(1, strings[3], strings[2]);
  }

  /**
   * Builds an unattached element in the owner document; it appears in the tree only after
   * addTransforms, insertTransformsAt or replaceTransformsAt.
   */
  public TransformsType newTransforms()
  {
    return new TransformsType(domNode.getOwnerDocument().createElementNS(strings[3], strings[2]));
  }

  public TransformsType getTransformsAt(int index)
  {
    return new TransformsType(unwrapNode(getDomChildAt(1, strings[3], strings[2], index)));
  }

  public org.w3c.dom.Node getStartingTransformsCursor()
  {
    return getDomFirstChild(1, strings[3], strings[2]);
  }

  public org.w3c.dom.Node getNextTransformsCursor(org.w3c.dom.Node pNode)
  {
    return getDomNextChild(1, strings[3], strings[2], pNode);
  }

  /**
   * Returns a TransformsType over the cursor node itself rather than over its text.
   */
  public TransformsType getTransformsFromCursor(org.w3c.dom.Node pNode)
  {
    if (pNode == null)
    {
      throw new XmlException(strings[4]);
    }
    return new TransformsType(unwrapNode(pNode));
  }

  public TransformsType getTransforms()
  {
    return getTransformsAt(0);
  }

  public void removeTransformsAt(int index)
  {
    removeDomChildAt(1, strings[3], strings[2], index);
  }

  public void removeAllTransforms()
  {
    while (hasTransforms())
    {
      removeTransformsAt(0);
    }
  }

  public void addTransforms(TransformsType pValue)
  {
    appendDomElement(strings[3], strings[2], pValue);
  }

  public void insertTransformsAt(TransformsType pValue, int index)
  {
    insertDomElementAt(strings[3], strings[2], index, pValue);
  }

  public void replaceTransformsAt(TransformsType pValue, int index)
  {
    replaceDomElementAt(strings[3], strings[2], index, pValue);
  }

  /**
   * Returns its argument unchanged, so the getters use the located node as is.
   */
  private org.w3c.dom.Node unwrapNode(org.w3c.dom.Node pNode)
  {
    return pNode;
  }

  // First stage of the string decoding: single-character strings get an extra XOR
  private static char[] stringToXorChars(String str)
  {
    char[] res = str.toCharArray();
    // For a one-character literal, that character is XORed with '@' here and then with the
    // position-0 key '2' in the next stage.
    if (res.length < 2)
    {
      res[0] ^= '@';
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
      // The key repeats every five positions as '2', 'q', 'w', '<', '@'. For example, index 6
      // gives 6 % 5 = 1, key 'q'.
      switch (i % 5)
      {
      case 0:
        k = '2';
        break;
      case 1:
        k = 'q';
        break;
      case 2:
        k = 'w';
        break;
      case 3:
        k = '<';
        break;
      default:
        k = '@';
        break;
      }
      chars[i] = (char)(ch ^ k);
    }
    // Interned, so each decoded name is one shared String instance.
    return new String(chars).intern();
  }
}
