/*
 * Wraps one DOM element that carries both its own text value and a name child element, found by
 * local name NAMES[1] with a null namespace. getValue and setValue read and write the element's
 * own text. The name accessors count, walk, add, insert, replace and remove the child elements.
 * adjustPrefix only touches those name children.
 */
package com.rsa.ims.license.schema.license;

import com.altova.xml.Node;

public class propertyType2 extends Node {
	private static final long serialVersionUID = 6072037146120901403L;

   public propertyType2(propertyType2 node) {
		super(node);
	}

	public propertyType2(org.w3c.dom.Node node) {
		super(node);
	}

	public propertyType2(org.w3c.dom.Document doc) {
		super(doc);
	}

	public propertyType2(com.altova.xml.Document doc, String nsUri, String localName, String prefix) {
		super(doc, nsUri, localName, prefix);
	}

	/**
	 * NAMES[1] is the name child's local name and NAMES[0] is the message thrown for a null
	 * cursor.
	 */
	private static String[] NAMES = {
		xorDecode(xorChars("")),
		xorDecode(xorChars(""))
	};

	/**
	 * Reads the text of this element itself, not of a child.
	 */
	public com.altova.types.SchemaString getValue() {
		return new com.altova.types.SchemaString(getDomNodeValue(unwrap(domNode)));
	}

	/**
	 * Takes any SchemaType and stores its toString() as the element's text; assignValue simply
	 * forwards here.
	 */
	public void setValue(com.altova.types.SchemaType value) {
		setDomNodeValue(domNode, value.toString());
	}

	public void assignValue(com.altova.types.SchemaType value) {
		setValue(value);
	}

	/**
	 * Passes false for each name child and does not descend further, unlike the strategy walk in
	 * featureType.
	 */
	public void adjustPrefix() {
		org.w3c.dom.Node child;

		child = getDomFirstChild(0,null, NAMES[1]);
		while (child != null) {
			internalAdjustPrefix(child, false);
			child = getDomNextChild(0,null, NAMES[1], child);
		}
	}

	/**
	 * The cardinality of 1 is only reported; addName does not check getnameCount, so a second name
	 * can be appended.
	 */
	static public int getnameMinCount() {
		return 1;
	}

	static public int getnameMaxCount() {
		return 1;
	}

	public int getnameCount() {
		return getDomChildCount(0,null, NAMES[1]);
	}

	public boolean hasName() {
		return hasDomChild(0,null, NAMES[1]);
	}

	public com.altova.types.SchemaString newName() {
		return new com.altova.types.SchemaString();
	}

	/**
	 * Reads the index-th name child's text into a new SchemaString; use replaceNameAt to write it
	 * back.
	 */
	public com.altova.types.SchemaString getNameAt(int index) {
		return new com.altova.types.SchemaString(getDomNodeValue(unwrap(getDomChildAt(0,null, NAMES[1], index))));
	}

	public org.w3c.dom.Node getStartingnameCursor() {
		return getDomFirstChild(0,null, NAMES[1]);
	}

	public org.w3c.dom.Node getNextName(org.w3c.dom.Node cursor) {
		return getDomNextChild(0,null, NAMES[1], cursor);
	}

	/**
	 * The null that ends a getNextName walk throws XmlException with NAMES[0].
	 */
	public com.altova.types.SchemaString getNameAtNode(org.w3c.dom.Node cursor) {
		if (cursor == null)
			throw new com.altova.xml.XmlException(NAMES[0]);
		return new com.altova.types.SchemaString(getDomNodeValue(unwrap(cursor)));
	}

	public com.altova.types.SchemaString getname() {
		return getNameAt(0);
	}

	public void removeNameAt(int index) {
		removeDomChildAt(0,null, NAMES[1], index);
	}

	/**
	 * Removes index 0 repeatedly until hasName is false, as later siblings shift down after each
	 * removal.
	 */
	public void removeAllNames() {
		while (hasName())
			removeNameAt(0);
	}

	/**
	 * Null SchemaString values are skipped here but not in insertNameAt or replaceNameAt.
	 */
	public void addName(com.altova.types.SchemaString value) {
		if (!value.isNull())
			appendDomChild(0,null, NAMES[1], value.toString());
	}

	public void addName(String _value) {
		addName(new com.altova.types.SchemaString(_value));
	}

	public void insertNameAt(com.altova.types.SchemaString value, int index) {
		insertDomChildAt(0,null, NAMES[1], index, value.toString());
	}

	public void insertNameAt(String _value, int index) {
		insertNameAt(new com.altova.types.SchemaString(_value), index);
	}

	public void replaceNameAt(com.altova.types.SchemaString value, int index) {
		replaceDomChildAt(0,null, NAMES[1], index, value.toString());
	}

	public void replaceNameAt(String _value, int index) {
		replaceNameAt(new com.altova.types.SchemaString(_value), index);
	}

	private org.w3c.dom.Node unwrap(org.w3c.dom.Node n) {
		return n;
	}
   // Single-character strings get an extra XOR before decoding.
   private static char[] xorChars(String s) {
      char[] chars = s.toCharArray();;
      if (chars.length < 2) {
         chars[0] = (char) (chars[0] ^ 'a');
      }
      return chars;
   }

   // Decodes in place with a repeating five-value XOR key.
   private static String xorDecode(char[] chars) {
      char[] result = chars;
      char key;
      for (int i = 0, len = chars.length; i < len; i++) {
         // Index 6 gives 6 % 5 = 1 and key 111.
         switch(i % 5) {
            case 0: key = 42; break;
            case 1: key = 111; break;
            case 2: key = 'j'; break;
            case 3: key = 79; break;
            default: key = 'a'; break;
        }
         result[i] = (char)(chars[i] ^ key);
      }

      return new String(result).intern();
   }
}
