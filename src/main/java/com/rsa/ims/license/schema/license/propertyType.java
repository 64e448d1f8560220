package com.rsa.ims.license.schema.license;

import com.altova.xml.Node;

public class propertyType extends Node {
	private static final long serialVersionUID = 1624791773956585388L;

   public propertyType(propertyType node) {
		super(node);
	}

	public propertyType(org.w3c.dom.Node node) {
		super(node);
	}

	public propertyType(org.w3c.dom.Document doc) {
		super(doc);
	}

	public propertyType(com.altova.xml.Document doc, String nsUri, String localName, String prefix) {
		super(doc, nsUri, localName, prefix);
	}

	private static String[] ELEMENT_NAMES = {
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars(""))
	};

	public void adjustPrefix() {
		org.w3c.dom.Node child;

		child = getDomFirstChild(1,ELEMENT_NAMES[1], ELEMENT_NAMES[0]);
		while (child != null) {
			internalAdjustPrefix(child, true);
			(new propertyType2(child)).adjustPrefix();
			child = getDomNextChild(1,ELEMENT_NAMES[1], ELEMENT_NAMES[0], child);
		}
	}

	static public int getpropertyMinCount() {
		return 1;
	}

	static public int getpropertyMaxCount() {
		return 1;
	}

	public int getpropertyCount() {
		return getDomChildCount(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0]);
	}

	public boolean hasProperty() {
		return hasDomChild(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0]);
	}

	public propertyType2 newProperty() {
		return  new propertyType2(this.domNode.getOwnerDocument().createElementNS(ELEMENT_NAMES[1], ELEMENT_NAMES[0]));
	}

	public propertyType2 getPropertyAt(int index) {
		return new propertyType2(unwrap(getDomChildAt(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0], index)));
	}

	public org.w3c.dom.Node getStartingpropertyCursor() {
		return getDomFirstChild(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0]);
	}

	public org.w3c.dom.Node getNextProperty(org.w3c.dom.Node cursor) {
		return getDomNextChild(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0], cursor);
	}

	public propertyType2 getPropertyAtNode(org.w3c.dom.Node cursor) {
		if (cursor == null)
			throw new com.altova.xml.XmlException(ELEMENT_NAMES[2]);
		return new propertyType2(unwrap(cursor));
	}

	public propertyType2 getproperty() {
		return getPropertyAt(0);
	}

	public void removePropertyAt(int index) {
		removeDomChildAt(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0], index);
	}

	public void removeAllProperties() {
		while (hasProperty())
			removePropertyAt(0);
	}

	public void addProperty(propertyType2 value) {
		appendDomElement(ELEMENT_NAMES[1], ELEMENT_NAMES[0], value);
	}

	public void insertPropertyAt(propertyType2 value, int index) {
		insertDomElementAt(ELEMENT_NAMES[1], ELEMENT_NAMES[0], index, value);
	}

	public void replacePropertyAt(propertyType2 value, int index) {
		replaceDomElementAt(ELEMENT_NAMES[1], ELEMENT_NAMES[0], index, value);
	}

	private org.w3c.dom.Node unwrap(org.w3c.dom.Node n) {
		return n;
	}
   // Single-character strings get an extra XOR before decoding.
   private static char[] xorChars(String s) {
      char[] chars = s.toCharArray();;
      if (chars.length < 2) {
         chars[0] = (char) (chars[0] ^ '\u000e');
      }
      return chars;
   }

   // Decodes in place with a repeating five-value XOR key.
   private static String xorDecode(char[] chars) {
      char[] result = chars;
      char key;
      for (int i = 0, len = chars.length; i < len; i++) {
         switch(i % 5) {
            case 0: key = 10; break;
            case 1: key = 106; break;
            case 2: key = 'Q'; break;
            case 3: key = 57; break;
            default: key = '\u000e'; break;
        }
         result[i] = (char)(chars[i] ^ key);
      }

      return new String(result).intern();
   }
}
