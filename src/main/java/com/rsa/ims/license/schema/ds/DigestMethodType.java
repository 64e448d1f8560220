/*
 * Wraps one DOM node as a typed view with one repeatable child group, Algorithm. That group is
 * reached through the inherited child helpers using node kind 0, no namespace and the name in
 * entry 1 of a static string table. The table is built once in the static block by passing each
 * literal through stringToChars and then decryptChars. Reads go by index (getAlgorithmAt) or by
 * cursor (getStartingAlgorithmCursor, getNextAlgorithm, getAlgorithmFromNode), and writes append,
 * insert, replace or remove by index. adjustPrefix visits the Algorithm children in turn.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaString;
import com.altova.types.SchemaType;
import com.altova.xml.XmlException;

public class DigestMethodType extends com.altova.xml.Node {
	private static final long serialVersionUID = -4536595065956987333L;

	// Repeating XOR key used to decode the string table
	private static final int[] bistream = { 95, 40, 101, 109, 66 };

	/**
	 * Filled once by the static block: entry 1 is the child name passed by every Algorithm
	 * accessor, and entry 0 is the message getAlgorithmFromNode throws for a null node.
	 */
	private static String[] encodedStrings;

	static {
		encodedStrings = new String[] {
				decryptChars(stringToChars("")),
				decryptChars(stringToChars("")) };
	}
	
    public DigestMethodType(org.w3c.dom.Node impl) {
    	super(impl);
    }

    public DigestMethodType(org.w3c.dom.Document doc) {
    	super(doc);
    }
    
    /**
     * Reads the text value of the wrapped node itself, not of any child; setValue writes
     * value.toString() back to that same node.
     */
    public SchemaString getValue() {
    	return new SchemaString(getDomNodeValue(toDomNode(domNode)));
    }
    
    public void setValue(SchemaType value) {
    	setDomNodeValue(domNode, value.toString());
    }
    
    public void setValueFrom(SchemaType value) {
    	setValue(value);
    }
    
    public void adjustPrefix() {
        org.w3c.dom.Node tmpNode;
        // Walks the matching children from getDomFirstChild through getDomNextChild until null,
        // passing false to internalAdjustPrefix for each.
        for (tmpNode = getDomFirstChild(0, (String)null, encodedStrings[1]);
        tmpNode != null; tmpNode = getDomNextChild(0, (String)null, encodedStrings[1], tmpNode))
        {
        	internalAdjustPrefix(tmpNode, false);
        }
    }

	/**
	 * Schema bounds only; nothing in this class compares them with getAlgorithmCount, so add and
	 * insert can go past a maximum of 1.
	 */
	public static int getAlgorithmMinCount() {
		return 1;
	}
	
	public static int getAlgorithmMaxCount() {
		return 1;
	}
	
	public int getAlgorithmCount() {
		return getDomChildCount(0, (String)null, encodedStrings[1]);
	}
	
	public boolean hasAlgorithm() {
		return hasDomChild(0, (String)null, encodedStrings[1]);
	}
	
	public SchemaString createAlgorithm() {
		return new SchemaString();
	}
	
	public SchemaString getAlgorithmAt(int i) {
		return new SchemaString(getDomNodeValue(toDomNode(getDomChildAt(0, (String)null, encodedStrings[1], i))));
	}
	
	public org.w3c.dom.Node getStartingAlgorithmCursor() {
		return getDomFirstChild(0, (String)null, encodedStrings[1]);
	}
	
	public org.w3c.dom.Node getNextAlgorithm(org.w3c.dom.Node domNode) {
		return getDomNextChild(0, (String)null, encodedStrings[1], domNode);
	}
	
	/**
	 * Final step of a cursor walk over nodes from getStartingAlgorithmCursor and getNextAlgorithm;
	 * a null node raises XmlException instead of yielding a value.
	 */
	public SchemaString getAlgorithmFromNode(org.w3c.dom.Node domNode) {
		if (domNode != null)
			return new SchemaString(getDomNodeValue(toDomNode(domNode)));
		else
			throw new XmlException(encodedStrings[0]);
	}
	
	/**
	 * Shorthand for index 0, the first Algorithm child.
	 */
	public SchemaString getAlgorithm() {
		return getAlgorithmAt(0);
	}
	
	public void removeAlgorithmAt(int i) {
		removeDomChildAt(0, (String)null, encodedStrings[1], i);
	}
	
	/**
	 * Always removes index 0 because each removal shifts the remaining children down; with three
	 * children the loop runs three times, then hasAlgorithm turns false.
	 */
	public void removeAllAlgorithms() {
		while (hasAlgorithm())
			removeAlgorithmAt(0);
	}
	
	/**
	 * A null SchemaString is skipped and the DOM is left unchanged; the String overload goes
	 * through this same check, but insertAlgorithmAt and replaceAlgorithmAt have none.
	 */
	public void addAlgorithm(SchemaString value) {
		if (!value.isNull())
			appendDomChild(0, (String)null, encodedStrings[1], value.toString());
	}
	
	public void addAlgorithm(String value) {
		addAlgorithm(new SchemaString(value));
	}
	
	public void insertAlgorithmAt(SchemaString value, int i) {
		insertDomChildAt(0, (String)null, encodedStrings[1], i, value.toString());
	}
	
	public void insertAlgorithmAt(String value, int i) {
		insertAlgorithmAt(new SchemaString(value), i);
	}
	
	public void replaceAlgorithmAt(SchemaString value, int i ) {
		replaceDomChildAt(0, (String)null, encodedStrings[1], i, value.toString());
	}
	
	public void replaceAlgorithmAt(String value, int i) {
		replaceAlgorithmAt(new SchemaString(value), i);
	}
	
	/**
	 * Kind codes 2, 4, 3 and 5 pick text, comment, processing-instruction and attribute children;
	 * addAttribute passes its name argument as the child name.
	 */
	public void addText(String value) {
		appendDomChild(2, (String)null, (String)null, value.toString());
	}
	
	@Override
	public void addComment(String value) {
		appendDomChild(4, (String)null, (String)null, value.toString());
	}
	
	public void addProcessingInstruction(String value) {
		appendDomChild(3, (String)null, (String)null, value.toString());
	}
	
	public void addAttribute(String name, String value) {
		appendDomChild(5, (String)null, name.toString(), value.toString());
	}
	
	/**
	 * Identity: returns its argument unchanged.
	 */
	private org.w3c.dom.Node toDomNode(org.w3c.dom.Node domNode) {
		return domNode;
	}
	
	/**
	 * A one-character input has that char XORed with 'B' before decryptChars applies the cycling
	 * key; longer input passes through unchanged.
	 */
	private static char[] stringToChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 'B');
		}
		return chars;
	}
	
	/**
	 * Each char is XORed with bistream[i % 5], cycling through the five key values; for example,
	 * index 7 uses bistream[2], which is 101. The result is interned, so equal table entries share
	 * one String.
	 */
	private static String decryptChars(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ bistream[i % 5]);
		}
		return new String(chars).intern();
	}

	public DigestMethodType(
			DigestMethodType base) {
		super(base);
	}

	public DigestMethodType(
			com.altova.xml.Document doc, String namespaceURI, String localName, String prefix) {
		super(doc, namespaceURI, localName, prefix);
	}	
}
