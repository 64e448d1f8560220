/*
 * Wraps one DOM element that carries its own text value plus two groups of string children.
 * Algorithm children use kind 0 with no namespace; XPath children use kind 1 in namespace
 * strings[2]. getValue and setValue read and write this element's own text, while the group
 * accessors count, read, walk by cursor, add, insert, replace and remove children through the
 * inherited Node DOM helpers. The last four add methods append raw text, comment,
 * processing-instruction and attribute children without any schema bounds.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaString;
import com.altova.types.SchemaType;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class TransformType extends Node {

	private static final long serialVersionUID = -6086437251064624706L;
	/**
	 * Built once when the class is initialised. Index 0 is the name for the algorithm children, 1
	 * the name for the XPath children, 2 the XPath namespace and 3 the message for a null cursor.
	 */
	private static String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

	public TransformType(TransformType node) {
		super(node);
	}

	public TransformType(org.w3c.dom.Node impl) {
		super(impl);
	}

	public TransformType(Document doc) {
		super(doc);
	}

	public TransformType(com.altova.xml.Document doc, String uri, String localName, String prefix) {
		super(doc, uri, localName, prefix);
	}

	/**
	 * Reads this element's own node value, not a child's, and wraps it as a SchemaString.
	 */
	public SchemaString getValue() {
		return new SchemaString(this.getDomNodeValue(this.asDomNode(this.domNode)));
	}

	/**
	 * Writes newValue.toString() as this element's node value, so a null newValue throws
	 * NullPointerException before the DOM changes; assignValue simply forwards here.
	 */
	public void setValue(SchemaType newValue) {
		this.setDomNodeValue(this.domNode, newValue.toString());
	}

	public void assignValue(SchemaType newValue) {
		this.setValue(newValue);
	}

	/**
	 * Adjusts algorithm children with the flag false and XPath children with true. Neither group
	 * is wrapped or recursed into, because both hold only text.
	 */
	public void adjustPrefix() {
		org.w3c.dom.Node child = this.getDomFirstChild(0, (String)null, strings[0]);

		while(child != null) {
			this.internalAdjustPrefix(child, false);
			child = this.getDomNextChild(0, (String)null, strings[0], child);
		}

		child = this.getDomFirstChild(1, strings[2], strings[1]);

		while(child != null) {
			this.internalAdjustPrefix(child, true);
			child = this.getDomNextChild(1, strings[2], strings[1], child);
		}

	}

	/**
	 * Exactly one algorithm and, below, exactly one XPath by these bounds; no add or insert method
	 * checks them.
	 */
	public static int getAlgorithmMinCount() {
		return 1;
	}

	public static int getAlgorithmMaxCount() {
		return 1;
	}

	public int getAlgorithmCount() {
		return this.getDomChildCount(0, (String)null, strings[0]);
	}

	public boolean hasAlgorithm() {
		return this.hasDomChild(0, (String)null, strings[0]);
	}

	/**
	 * Returns an empty SchemaString without changing the DOM; nothing is added until it is passed
	 * to addAlgorithm, insertAlgorithm or setAlgorithmAt.
	 */
	public SchemaString createAlgorithm() {
		return new SchemaString();
	}

	public SchemaString getAlgorithmAt(int index) {
		return new SchemaString(this.getDomNodeValue(this.asDomNode(this.getDomChildAt(0, (String)null, strings[0], index))));
	}

	public org.w3c.dom.Node getStartingAlgorithmCursor() {
		return this.getDomFirstChild(0, (String)null, strings[0]);
	}

	public org.w3c.dom.Node getNextAlgorithmCursor(org.w3c.dom.Node cursor) {
		return this.getDomNextChild(0, (String)null, strings[0], cursor);
	}

	/**
	 * A null cursor, as returned at the end of a cursor walk, raises XmlException with message
	 * strings[3].
	 */
	public SchemaString getAlgorithmFromCursor(org.w3c.dom.Node cursor) {
		if (cursor == null) {
			throw new XmlException(strings[3]);
		} else {
			return new SchemaString(this.getDomNodeValue(this.asDomNode(cursor)));
		}
	}

	public SchemaString getAlgorithm() {
		return this.getAlgorithmAt(0);
	}

	public void removeAlgorithmAt(int index) {
		this.removeDomChildAt(0, (String)null, strings[0], index);
	}

	/**
	 * Removes index 0 until hasAlgorithm is false; with one algorithm present the loop runs once.
	 */
	public void removeAllAlgorithms() {
		while(this.hasAlgorithm()) {
			this.removeAlgorithmAt(0);
		}

	}

	/**
	 * Skips values whose isNull() is true, so adding such a value leaves the DOM unchanged. The
	 * insert and set variants below write newValue.toString() without that check.
	 */
	public void addAlgorithm(SchemaString newValue) {
		if (!newValue.isNull()) {
			this.appendDomChild(0, (String)null, strings[0], newValue.toString());
		}

	}

	public void addAlgorithm(String newValue) {
		this.addAlgorithm(new SchemaString(newValue));
	}

	public void insertAlgorithm(SchemaString newValue, int index) {
		this.insertDomChildAt(0, (String)null, strings[0], index, newValue.toString());
	}

	public void insertAlgorithm(String newValue, int index) {
		this.insertAlgorithm(new SchemaString(newValue), index);
	}

	public void setAlgorithmAt(SchemaString newValue, int index) {
		this.replaceDomChildAt(0, (String)null, strings[0], index, newValue.toString());
	}

	public void setAlgorithmAt(String newValue, int index) {
		this.setAlgorithmAt(new SchemaString(newValue), index);
	}

	public static int getXPathMinCount() {
		return 1;
	}

	public static int getXPathMaxCount() {
		return 1;
	}

	/**
	 * XPath lookups pass kind 1 with namespace strings[2], whereas the algorithm lookups above
	 * pass kind 0 and no namespace.
	 */
	public int getXPathCount() {
		return this.getDomChildCount(1, strings[2], strings[1]);
	}

	public boolean hasXPath() {
		return this.hasDomChild(1, strings[2], strings[1]);
	}

	public SchemaString createXPath() {
		return new SchemaString();
	}

	public SchemaString getXPathAt(int index) {
		return new SchemaString(this.getDomNodeValue(this.asDomNode(this.getDomChildAt(1, strings[2], strings[1], index))));
	}

	public org.w3c.dom.Node getStartingXPathCursor() {
		return this.getDomFirstChild(1, strings[2], strings[1]);
	}

	public org.w3c.dom.Node getNextXPathCursor(org.w3c.dom.Node cursor) {
		return this.getDomNextChild(1, strings[2], strings[1], cursor);
	}

	public SchemaString getXPathFromCursor(org.w3c.dom.Node cursor) {
		if (cursor == null) {
			throw new XmlException(strings[3]);
		} else {
			return new SchemaString(this.getDomNodeValue(this.asDomNode(cursor)));
		}
	}

	public SchemaString getXPath() {
		return this.getXPathAt(0);
	}

	public void removeXPathAt(int index) {
		this.removeDomChildAt(1, strings[2], strings[1], index);
	}

	public void removeAllXPaths() {
		while(this.hasXPath()) {
			this.removeXPathAt(0);
		}

	}

	/**
	 * Same rule as addAlgorithm: a value whose isNull() is true is not appended.
	 */
	public void addXPath(SchemaString newValue) {
		if (!newValue.isNull()) {
			this.appendDomChild(1, strings[2], strings[1], newValue.toString());
		}

	}

	public void addXPath(String newValue) {
		this.addXPath(new SchemaString(newValue));
	}

	public void insertXPath(SchemaString newValue, int index) {
		this.insertDomChildAt(1, strings[2], strings[1], index, newValue.toString());
	}

	public void insertXPath(String newValue, int index) {
		this.insertXPath(new SchemaString(newValue), index);
	}

	public void setXPathAt(SchemaString newValue, int index) {
		this.replaceDomChildAt(1, strings[2], strings[1], index, newValue.toString());
	}

	public void setXPathAt(String newValue, int index) {
		this.setXPathAt(new SchemaString(newValue), index);
	}

	/**
	 * Appends a child with kind code 2 and no name. Calling toString on a null String throws
	 * NullPointerException, so null text is rejected before anything is appended.
	 */
	public void addText(String newValue) {
		this.appendDomChild(2, (String)null, (String)null, newValue.toString());
	}

	@Override
	public void addComment(String newValue) {
		this.appendDomChild(4, (String)null, (String)null, newValue.toString());
	}

	public void addProcessingInstruction(String newValue) {
		this.appendDomChild(3, (String)null, (String)null, newValue.toString());
	}

	/**
	 * Uses kind code 5 and passes name as the child's name. Both arguments must be non-null,
	 * because toString is called on each before the append.
	 */
	public void addAttribute(String name, String newValue) {
		this.appendDomChild(5, (String)null, name.toString(), newValue.toString());
	}

	private org.w3c.dom.Node asDomNode(org.w3c.dom.Node n) {
		return n;
	}

	/**
	 * Copies the literal into a new char array and, when it is shorter than two chars, XORs its
	 * first char with 104.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 104;
		}

		return chars;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions (99, 124, 127, 30,
	 * 104), chosen by i % 5. For example, position 4 gives 4 % 5 = 4, which falls to the default
	 * and uses 104. The result is interned.
	 */
	private static String decodeString(char[] input) {
		byte rounds = 5;
		int len = input.length;
		char[] result = input;

		for(int i = 0; len > i; ++i) {
			byte s;
			switch(i % rounds) {
			case 0:
				s = 99;
				break;
			case 1:
				s = 124;
				break;
			case 2:
				s = 127;
				break;
			case 3:
				s = 30;
				break;
			default:
				s = 104;
			}

			result[i] ^= s;
		}

		return (new String(result)).intern();
	}
}
