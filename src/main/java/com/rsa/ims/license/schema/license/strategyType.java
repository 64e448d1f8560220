/*
 * Wraps one DOM element and gives read and write access to five kinds of child nodes, each picked
 * by a first argument (0 or 1), a namespace and a local name taken from the strings table. Every
 * kind has count bounds, lookup by index, cursor walking, and append, insert, replace and remove
 * operations, all handed to the Node helpers. Four kinds hold text, read and written as SchemaID
 * or SchemaString; the strategyData kind holds elements wrapped as propertyType. adjustPrefix
 * walks all five kinds and descends into the strategyData elements. The strings table is filled
 * once when the class loads, before any method can use it.
 */
package com.rsa.ims.license.schema.license;

import com.altova.types.SchemaID;
import com.altova.types.SchemaString;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class strategyType extends Node {

	private static final long serialVersionUID = 8512801816863870832L;

	public strategyType(strategyType n) {
		super(n);
	}

	public strategyType(org.w3c.dom.Node n) {
		super(n);
	}

	public strategyType(Document n) {
		super(n);
	}

	public strategyType(com.altova.xml.Document aDocument, String namespaceURI, String localName, String prefix) {
		super(aDocument, namespaceURI, localName, prefix);
	}

	/**
	 * Calls internalAdjustPrefix on each node of each kind. It passes false for the two kinds with
	 * first argument 0 and no namespace, and true for the three in namespace strings[2]. Only
	 * strategyData nodes are also passed on to propertyType.adjustPrefix, because they are the
	 * only kind wrapped as a nested type.
	 */
	public void adjustPrefix() {
		org.w3c.dom.Node tmpNode;
		for (tmpNode = getDomFirstChild(0, null,
				strings[6]); tmpNode != null; tmpNode = getDomNextChild(
				0, null,
				strings[6], tmpNode)) {
			internalAdjustPrefix(tmpNode, false);
		}
		for (tmpNode = getDomFirstChild(0, null,
				strings[0]); tmpNode != null; tmpNode = getDomNextChild(
				0, null,
				strings[0], tmpNode)) {
			internalAdjustPrefix(tmpNode, false);
		}
		for (tmpNode = getDomFirstChild(1, strings[2],
				strings[3]); tmpNode != null; tmpNode = getDomNextChild(
				1, strings[2],
				strings[3], tmpNode)) {
			internalAdjustPrefix(tmpNode, true);
		}
		for (tmpNode = getDomFirstChild(1, strings[2],
				strings[5]); tmpNode != null; tmpNode = getDomNextChild(
				1, strings[2],
				strings[5], tmpNode)) {
			internalAdjustPrefix(tmpNode, true);
		}
		for (tmpNode = getDomFirstChild(1, strings[2],
				strings[1]); tmpNode != null; tmpNode = getDomNextChild(
				1, strings[2],
				strings[1], tmpNode)) {
			internalAdjustPrefix(tmpNode, true);
			new propertyType(tmpNode).adjustPrefix();
		}
	}

	/**
	 * Every MinCount and MaxCount pair in this class returns 1. None of the add or insert methods
	 * checks that bound, so the live counts can go above it.
	 */
	public static int getidMinCount() {
		return 1;
	}

	public static int getidMaxCount() {
		return 1;
	}

	/**
	 * Counts the matching nodes again on every call, so the result follows any add or remove made
	 * before it.
	 */
	public int getidCount() {
		return getDomChildCount(0, null,
				strings[6]);
	}

	public boolean hasId() {
		return hasDomChild(0, null,
				strings[6]);
	}

	public SchemaID createId() {
		return new SchemaID();
	}

	/**
	 * Reads the text of the index-th matching node and wraps it as SchemaID. resolveNode returns
	 * its argument unchanged, so the value comes straight from getDomChildAt.
	 */
	public SchemaID getIdAt(int index) {
		return new SchemaID(
				getDomNodeValue(resolveNode(getDomChildAt(
						0, null,
						strings[6], index))));
	}

	/**
	 * Cursor walk without indices: start here, pass each result to getNextidCursor, and stop at
	 * null. The loops in adjustPrefix use the same pattern.
	 */
	public org.w3c.dom.Node getStartingidCursor() {
		return getDomFirstChild(0, null,
				strings[6]);
	}

	public org.w3c.dom.Node getNextidCursor(org.w3c.dom.Node domCursor) {
		return getDomNextChild(0, null,
				strings[6], domCursor);
	}

	/**
	 * A null cursor, which is what the walk returns once it ends, is rejected with an XmlException
	 * carrying strings[4] and is not read.
	 */
	public SchemaID getIdFromNode(org.w3c.dom.Node domCursor) {
		if (domCursor == null) {
			throw new XmlException(strings[4]);
		} else {
			return new SchemaID(getDomNodeValue(resolveNode(domCursor)));
		}
	}

	/**
	 * Shorthand for index 0, the only slot the count bounds allow.
	 */
	public SchemaID getid() {
		return getIdAt(0);
	}

	public void removeIdAt(int index) {
		removeDomChildAt(0, null,
				strings[6], index);
	}

	/**
	 * Removes index 0 until hasId is false, so each pass shifts the remaining nodes down. The loop
	 * also ends at once when there are none.
	 */
	public void removeAllIds() {
		for (; hasId(); removeIdAt(0))
			;
	}

	/**
	 * A null value is dropped without error, so this method never appends an empty node.
	 * insertIdAt and setIdAt have no such check and pass value.toString() as it is.
	 */
	public void addId(SchemaID value) {
		if (!value.isNull()) {
			appendDomChild(0, null,
					strings[6], value.toString());
		}
	}

	public void addId(String value) {
		addId(new SchemaID(value));
	}

	public void insertIdAt(SchemaID value, int index) {
		insertDomChildAt(0, null,
				strings[6], index, value.toString());
	}

	public void insertIdAt(String value, int index) {
		insertIdAt(new SchemaID(value), index);
	}

	public void setIdAt(SchemaID value, int index) {
		replaceDomChildAt(0, null,
				strings[6], index, value.toString());
	}

	public void setIdAt(String value, int index) {
		setIdAt(new SchemaID(value), index);
	}

	public static int getnameMinCount() {
		return 1;
	}

	public static int getnameMaxCount() {
		return 1;
	}

	public int getnameCount() {
		return getDomChildCount(0, null,
				strings[0]);
	}

	public boolean hasName() {
		return hasDomChild(0, null,
				strings[0]);
	}

	public SchemaString createName() {
		return new SchemaString();
	}

	/**
	 * Same read path as getIdAt, but the text is wrapped as SchemaString.
	 */
	public SchemaString getNameAt(int index) {
		return new SchemaString(
				getDomNodeValue(resolveNode(getDomChildAt(
						0, null,
						strings[0], index))));
	}

	public org.w3c.dom.Node getStartingnameCursor() {
		return getDomFirstChild(0, null,
				strings[0]);
	}

	public org.w3c.dom.Node getNextnameCursor(org.w3c.dom.Node domCursor) {
		return getDomNextChild(0, null,
				strings[0], domCursor);
	}

	public SchemaString getNameFromNode(org.w3c.dom.Node domCursor) {
		if (domCursor == null) {
			throw new XmlException(strings[4]);
		} else {
			return new SchemaString(getDomNodeValue(resolveNode(domCursor)));
		}
	}

	public SchemaString getname() {
		return getNameAt(0);
	}

	public void removeNameAt(int index) {
		removeDomChildAt(0, null,
				strings[0], index);
	}

	public void removeAllNames() {
		for (; hasName(); removeNameAt(0))
			;
	}

	/**
	 * Same null filter as addId: a null SchemaString appends nothing.
	 */
	public void addName(SchemaString value) {
		if (!value.isNull()) {
			appendDomChild(0, null,
					strings[0], value.toString());
		}
	}

	public void addName(String value) {
		addName(new SchemaString(value));
	}

	public void insertNameAt(SchemaString value, int index) {
		insertDomChildAt(0, null,
				strings[0], index, value.toString());
	}

	public void insertNameAt(String value, int index) {
		insertNameAt(new SchemaString(value), index);
	}

	public void setNameAt(SchemaString value, int index) {
		replaceDomChildAt(0, null,
				strings[0], index, value.toString());
	}

	public void setNameAt(String value, int index) {
		setNameAt(new SchemaString(value), index);
	}

	public static int getclassNameMinCount() {
		return 1;
	}

	public static int getclassNameMaxCount() {
		return 1;
	}

	/**
	 * From here on, every kind uses first argument 1 with namespace strings[2]. Any change to that
	 * pairing must be made in adjustPrefix as well.
	 */
	public int getclassNameCount() {
		return getDomChildCount(1, strings[2],
				strings[3]);
	}

	public boolean hasClassName() {
		return hasDomChild(1, strings[2],
				strings[3]);
	}

	public SchemaString createClassName() {
		return new SchemaString();
	}

	public SchemaString getClassNameAt(int index) {
		return new SchemaString(
				getDomNodeValue(resolveNode(getDomChildAt(
						1, strings[2],
						strings[3], index))));
	}

	public org.w3c.dom.Node getStartingclassNameCursor() {
		return getDomFirstChild(1, strings[2],
				strings[3]);
	}

	public org.w3c.dom.Node getNextclassNameCursor(org.w3c.dom.Node domCursor) {
		return getDomNextChild(1, strings[2],
				strings[3], domCursor);
	}

	public SchemaString getClassNameFromNode(org.w3c.dom.Node domCursor) {
		if (domCursor == null) {
			throw new XmlException(strings[4]);
		} else {
			return new SchemaString(getDomNodeValue(resolveNode(domCursor)));
		}
	}

	public SchemaString getclassName() {
		return getClassNameAt(0);
	}

	public void removeClassNameAt(int index) {
		removeDomChildAt(1, strings[2],
				strings[3], index);
	}

	public void removeAllClassNames() {
		for (; hasClassName(); removeClassNameAt(0))
			;
	}

	/**
	 * Drops a null value, as the other text adders do; insert and set do not.
	 */
	public void addClassName(SchemaString value) {
		if (!value.isNull()) {
			appendDomChild(1, strings[2],
					strings[3], value.toString());
		}
	}

	public void addClassName(String value) {
		addClassName(new SchemaString(value));
	}

	public void insertClassNameAt(SchemaString value, int index) {
		insertDomChildAt(1, strings[2],
				strings[3], index, value.toString());
	}

	public void insertClassNameAt(String value, int index) {
		insertClassNameAt(new SchemaString(value), index);
	}

	public void setClassNameAt(SchemaString value, int index) {
		replaceDomChildAt(1, strings[2],
				strings[3], index, value.toString());
	}

	public void setClassNameAt(String value, int index) {
		setClassNameAt(new SchemaString(value), index);
	}

	public static int getclassVersionMinCount() {
		return 1;
	}

	public static int getclassVersionMaxCount() {
		return 1;
	}

	/**
	 * classVersion follows the same pattern as className, with local name strings[5] in place of
	 * strings[3].
	 */
	public int getclassVersionCount() {
		return getDomChildCount(1, strings[2],
				strings[5]);
	}

	public boolean hasClassVersion() {
		return hasDomChild(1, strings[2],
				strings[5]);
	}

	public SchemaString createClassVersion() {
		return new SchemaString();
	}

	public SchemaString getClassVersionAt(int index) {
		return new SchemaString(
				getDomNodeValue(resolveNode(getDomChildAt(
						1, strings[2],
						strings[5], index))));
	}

	public org.w3c.dom.Node getStartingclassVersionCursor() {
		return getDomFirstChild(1, strings[2],
				strings[5]);
	}

	public org.w3c.dom.Node getNextclassVersionCursor(org.w3c.dom.Node domCursor) {
		return getDomNextChild(1, strings[2],
				strings[5], domCursor);
	}

	public SchemaString getClassVersionFromNode(org.w3c.dom.Node domCursor) {
		if (domCursor == null) {
			throw new XmlException(strings[4]);
		} else {
			return new SchemaString(getDomNodeValue(resolveNode(domCursor)));
		}
	}

	public SchemaString getclassVersion() {
		return getClassVersionAt(0);
	}

	public void removeClassVersionAt(int index) {
		removeDomChildAt(1, strings[2],
				strings[5], index);
	}

	public void removeAllClassVersions() {
		for (; hasClassVersion(); removeClassVersionAt(0))
			;
	}

	public void addClassVersion(SchemaString value) {
		if (!value.isNull()) {
			appendDomChild(1, strings[2],
					strings[5], value.toString());
		}
	}

	public void addClassVersion(String value) {
		addClassVersion(new SchemaString(value));
	}

	public void insertClassVersionAt(SchemaString value, int index) {
		insertDomChildAt(1, strings[2],
				strings[5], index, value.toString());
	}

	public void insertClassVersionAt(String value, int index) {
		insertClassVersionAt(new SchemaString(value), index);
	}

	public void setClassVersionAt(SchemaString value, int index) {
		replaceDomChildAt(1, strings[2],
				strings[5], index, value.toString());
	}

	public void setClassVersionAt(String value, int index) {
		setClassVersionAt(new SchemaString(value), index);
	}

	public static int getstrategyDataMinCount() {
		return 1;
	}

	public static int getstrategyDataMaxCount() {
		return 1;
	}

	public int getstrategyDataCount() {
		return getDomChildCount(1, strings[2],
				strings[1]);
	}

	public boolean hasStrategyData() {
		return hasDomChild(1, strings[2],
				strings[1]);
	}

	/**
	 * Builds a new element in this node's owner document with the strategyData namespace and name.
	 * It stays outside the tree until it is passed to addStrategyData, insertStrategyDataAt or
	 * setStrategyDataAt.
	 */
	public propertyType createStrategyData() {
		return new propertyType(domNode.getOwnerDocument().createElementNS(strings[2],

		strings[1]));
	}

	/**
	 * Unlike the text kinds, returns a propertyType built from the child element itself, not from
	 * its text.
	 */
	public propertyType getStrategyDataAt(int index) {
		return new propertyType(resolveNode(getDomChildAt(1, strings[2],
				strings[1], index)));
	}

	public org.w3c.dom.Node getStartingstrategyDataCursor() {
		return getDomFirstChild(1, strings[2],
				strings[1]);
	}

	public org.w3c.dom.Node getNextStrategyDataCursor(org.w3c.dom.Node domCursor) {
		return getDomNextChild(1, strings[2],
				strings[1], domCursor);
	}

	public propertyType getStrategyDataFromNode(org.w3c.dom.Node domCursor) {
		if (domCursor == null) {
			throw new XmlException(strings[4]);
		} else {
			return new propertyType(resolveNode(domCursor));
		}
	}

	public propertyType getstrategyData() {
		return getStrategyDataAt(0);
	}

	public void removeStrategyDataAt(int index) {
		removeDomChildAt(1, strings[2],
				strings[1], index);
	}

	public void removeAllStrategyData() {
		for (; hasStrategyData(); removeStrategyDataAt(0))
			;
	}

	/**
	 * Takes an element wrapper rather than a string and has no null filter, unlike the text
	 * adders.
	 */
	public void addStrategyData(propertyType value) {
		appendDomElement(strings[2],
				strings[1], value);
	}

	public void insertStrategyDataAt(propertyType value, int index) {
		insertDomElementAt(strings[2],
				strings[1], index, value);
	}

	public void setStrategyDataAt(propertyType value, int index) {
		replaceDomElementAt(strings[2],
				strings[1], index, value);
	}

	static {
		// Fills the lookup table once, when the class loads. The declaration further down has no
		// initializer, so it does not overwrite this array.
		strings = (new String[] {
				decodeString(toCharBuffer("")),
				decodeString(toCharBuffer("")),
				decodeString(toCharBuffer("")),
				decodeString(toCharBuffer("")),
				decodeString(toCharBuffer("")),
				decodeString(toCharBuffer("")),
				decodeString(toCharBuffer(""))
		});
	}

	/**
	 * Returns its argument unchanged. Every read in this class passes its node through here.
	 */
	private org.w3c.dom.Node resolveNode(org.w3c.dom.Node n) {
		return n;
	}

	/**
	 * Indices as used above: 6 and 0 are the kinds with first argument 0; 3, 5 and 1 are the kinds
	 * in namespace 2; 4 is the null-cursor message.
	 */
	private static String[] strings;

	/**
	 * Returns the input as a char array. Arrays of two or more characters come back unchanged; a
	 * one-character array has that character XORed with '/' first.
	 */
	private static char[] toCharBuffer(String a) {
		char buffer[] = a.toCharArray();
		if (buffer.length < 2) {
			buffer[0] ^= '/';
		}
		return buffer;
	}

	// Decodes an obfuscated string constant with a repeating five-key XOR.
	private static String decodeString(char buffer[]) {
		// Changes the given array in place. For example, index 7 gives 7 % 5 = 2 and is XORed with
		// '$', and index 9 falls to the default and uses '/'. The result is interned, so equal
		// constants share one String.
		int i = 0;
		int l = buffer.length;
		for (; l > i; i++) {
			switch (i % 5) {
			case 0:
				buffer[i] ^= '9';
				break;

			case 1:
				buffer[i] ^= 'w';
				break;

			case 2:
				buffer[i] ^= '$';
				break;

			case 3:
				buffer[i] ^= '[';
				break;

			default:
				buffer[i] ^= '/';
				break;
			}
		}
		return (new String(buffer)).intern();
	}

}
