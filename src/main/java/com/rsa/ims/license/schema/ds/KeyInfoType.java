/*
 * Wraps one DOM node as a typed view with eight child groups. One is an Id group reached with node
 * kind 0 and no namespace; the other seven are kind-1 children (KeyName, KeyValue,
 * RetrievalMethod, X509Data, PGPData, SPKIData, MgmtData), all in the namespace held in
 * string-table entry 1. Each group gets the same accessor set: static min and max counts, count
 * and presence checks, index and cursor reads, and add, insert, replace and remove by index. Id,
 * KeyName and MgmtData read and write text values, while the other five return wrappers around the
 * child element that are built anew on every call. adjustPrefix walks every group and recurses
 * into the five structured ones.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaID;
import com.altova.types.SchemaString;
import com.altova.types.SchemaType;
import com.altova.xml.XmlException;

public class KeyInfoType extends com.altova.xml.Node {
	
	private static final long serialVersionUID = -1924319706650683387L;

	// Repeating XOR key used to decode the string table
	private static final int[] bistream = { 55, 102, 12, 43, 4 };
	
	/**
	 * Ten entries filled once by the static block. Entry 1 is the namespace of every kind-1 child,
	 * and entry 7 is the message every FromNode method throws on null. Entries 6, 0, 8, 3, 2, 9, 4
	 * and 5 are the child names used by the Id, KeyName, KeyValue, RetrievalMethod, X509Data,
	 * PGPData, SPKIData and MgmtData accessors.
	 */
	private static String[] encodedStrings;

	static {
		encodedStrings = new String[] {
				decryptChars(stringToChars("")),
				decryptChars(stringToChars("")),
				decryptChars(stringToChars("")),
				decryptChars(stringToChars("")),
				decryptChars(stringToChars("")),
				decryptChars(stringToChars("")),
				decryptChars(stringToChars("")),
				decryptChars(stringToChars("")),
				decryptChars(stringToChars("")),
				decryptChars(stringToChars("")) };
	}
	
    public KeyInfoType(org.w3c.dom.Node impl) {
    	super(impl);
    }

    public KeyInfoType(org.w3c.dom.Document doc) {
    	super(doc);
    }
    
    /**
     * Reads the wrapped node's own text, not a child's; setValue writes value.toString() back to
     * the same node, and setValueFrom only delegates to setValue.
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
    
    /**
     * Runs seven loops in a fixed order, one per child group. Each loop steps from
     * getDomFirstChild through getDomNextChild until null. The kind-0 Id children get
     * internalAdjustPrefix with false, while every kind-1 child gets true.
     */
    public void adjustPrefix() {
        org.w3c.dom.Node tmpNode;
        for (tmpNode = getDomFirstChild(0, (String)null, encodedStrings[6]);
        tmpNode != null; tmpNode = getDomNextChild(0, (String)null, encodedStrings[6], tmpNode))
        {
        	internalAdjustPrefix(tmpNode, false);
        }
        // KeyName here, and MgmtData in the last loop, are text children, so they get the flag but
        // no nested adjustPrefix call.
        for (tmpNode = getDomFirstChild(1, encodedStrings[1], encodedStrings[0]);
        tmpNode != null; tmpNode = getDomNextChild(1, encodedStrings[1], encodedStrings[0], tmpNode))
        {
        	internalAdjustPrefix(tmpNode, true);
        }
        for (tmpNode = getDomFirstChild(1, encodedStrings[1], encodedStrings[8]);
        tmpNode != null; tmpNode = getDomNextChild(1, encodedStrings[1], encodedStrings[8], tmpNode))
        {
        	internalAdjustPrefix(tmpNode, true);
			// Wrapping the same child node hands the nested adjustment to KeyValueType; the
			// RetrievalMethod, X509Data, PGPData and SPKIData loops below do the same with their
			// own types.
			new KeyValueType(tmpNode).adjustPrefix();
        }
        for (tmpNode = getDomFirstChild(1, encodedStrings[1], encodedStrings[3]);
        tmpNode != null; tmpNode = getDomNextChild(1, encodedStrings[1], encodedStrings[3], tmpNode))
        {
        	internalAdjustPrefix(tmpNode, true);
			new RetrievalMethodType(tmpNode).adjustPrefix();
        }
        for (tmpNode = getDomFirstChild(1, encodedStrings[1], encodedStrings[2]);
        tmpNode != null; tmpNode = getDomNextChild(1, encodedStrings[1], encodedStrings[2], tmpNode))
        {
        	internalAdjustPrefix(tmpNode, true);
			new X509DataType(tmpNode).adjustPrefix();
        }
        for (tmpNode = getDomFirstChild(1, encodedStrings[1], encodedStrings[9]);
        tmpNode != null; tmpNode = getDomNextChild(1, encodedStrings[1], encodedStrings[9], tmpNode))
        {
        	internalAdjustPrefix(tmpNode, true);
			new PGPDataType(tmpNode).adjustPrefix();
        }
        for (tmpNode = getDomFirstChild(1, encodedStrings[1], encodedStrings[4]);
        tmpNode != null; tmpNode = getDomNextChild(1, encodedStrings[1], encodedStrings[4], tmpNode))
        {
        	internalAdjustPrefix(tmpNode, true);
			new SPKIDataType(tmpNode).adjustPrefix();
        }
        for (tmpNode = getDomFirstChild(1, encodedStrings[1], encodedStrings[5]);
        tmpNode != null; tmpNode = getDomNextChild(1, encodedStrings[1], encodedStrings[5], tmpNode))
        {
        	internalAdjustPrefix(tmpNode, true);
        }
    }

	/**
	 * Id is the only optional group here, bounded 0 to 1, while every other group reports exactly
	 * 1 to 1. Nothing in this class checks adds or inserts against these bounds.
	 */
	public static int getIdMinCount() {
		return 0;
	}
	
	public static int getIdMaxCount() {
		return 1;
	}
	
	/**
	 * Counts kind-0 children carrying the Id name; within the bounds above, a conforming result is
	 * 0 or 1.
	 */
	public int getIdCount() {
		return getDomChildCount(0, (String)null, encodedStrings[6]);
	}
	
	public boolean hasId() {
		return hasDomChild(0, (String)null, encodedStrings[6]);
	}
	
	/**
	 * Only builds a new SchemaID value; nothing reaches the DOM until it is passed to addId,
	 * insertIdAt or replaceIdAt.
	 */
	public SchemaID createId() {
		return new SchemaID();
	}
	
	/**
	 * Wraps the text of the i-th matching child in a new SchemaID; getId is this same call with i
	 * = 0.
	 */
	public SchemaID getIdAt(int i) {
		return new SchemaID(getDomNodeValue(toDomNode(getDomChildAt(0, (String)null, encodedStrings[6], i))));
	}
	
	/**
	 * Cursor walk: start here, step with getNextId until it returns null, and turn each node into
	 * a value with getIdFromNode.
	 */
	public org.w3c.dom.Node getStartingIdCursor() {
		return getDomFirstChild(0, (String)null, encodedStrings[6]);
	}
	
	public org.w3c.dom.Node getNextId(org.w3c.dom.Node domNode) {
		return getDomNextChild(0, (String)null, encodedStrings[6], domNode);
	}
	
	/**
	 * A null cursor raises XmlException with table entry 7, the same message used by every other
	 * FromNode method in this class.
	 */
	public SchemaID getIdFromNode(org.w3c.dom.Node domNode) {
		if (domNode != null)
			return new SchemaID(getDomNodeValue(toDomNode(domNode)));
		else
			throw new XmlException(encodedStrings[7]);
	}
	
	public SchemaID getId() {
		return getIdAt(0);
	}
	
	public void removeIdAt(int i) {
		removeDomChildAt(0, (String)null, encodedStrings[6], i);
	}
	
	/**
	 * Removes index 0 repeatedly because each removal shifts later children down; two Id children
	 * mean two passes before hasId turns false.
	 */
	public void removeAllIds() {
		while (hasId())
			removeIdAt(0);
	}
	
	/**
	 * A null SchemaID adds nothing, and the String overload wraps its argument and goes through
	 * this same check; insertIdAt and replaceIdAt write value.toString() without it.
	 */
	public void addId(SchemaID value) {
		if (!value.isNull())
			appendDomChild(0, (String)null, encodedStrings[6], value.toString());
	}
	
	public void addId(String value) {
		addId(new SchemaID(value));
	}
	
	public void insertIdAt(SchemaID value, int i) {
		insertDomChildAt(0, (String)null, encodedStrings[6], i, value.toString());
	}
	
	public void insertIdAt(String value, int i) {
		insertIdAt(new SchemaID(value), i);
	}
	
	public void replaceIdAt(SchemaID value, int i ) {
		replaceDomChildAt(0, (String)null, encodedStrings[6], i, value.toString());
	}
	
	public void replaceIdAt(String value, int i) {
		replaceIdAt(new SchemaID(value), i);
	}
	
	public static int getKeyNameMinCount() {
		return 1;
	}
	
	public static int getKeyNameMaxCount() {
		return 1;
	}
	
	/**
	 * KeyName and every later kind-1 group are matched by namespace entry 1 plus the group's own
	 * local name from the table.
	 */
	public int getKeyNameCount() {
		return getDomChildCount(1, encodedStrings[1], encodedStrings[0]);
	}
	
	public boolean hasKeyName() {
		return hasDomChild(1, encodedStrings[1], encodedStrings[0]);
	}
	
	public SchemaString createKeyName() {
		return new SchemaString();
	}
	
	public SchemaString getKeyNameAt(int i) {
		return new SchemaString(getDomNodeValue(toDomNode(getDomChildAt(1, encodedStrings[1], encodedStrings[0], i))));
	}
	
	public org.w3c.dom.Node getStartingKeyNameCursor() {
		return getDomFirstChild(1, encodedStrings[1], encodedStrings[0]);
	}
	
	public org.w3c.dom.Node getNextKeyName(org.w3c.dom.Node domNode) {
		return getDomNextChild(1, encodedStrings[1], encodedStrings[0], domNode);
	}
	
	public SchemaString getKeyNameFromNode(org.w3c.dom.Node domNode) {
		if (domNode != null)
			return new SchemaString(getDomNodeValue(toDomNode(domNode)));
		else
			throw new XmlException(encodedStrings[7]);
	}
	
	public SchemaString getKeyName() {
		return getKeyNameAt(0);
	}
	
	public void removeKeyNameAt(int i) {
		removeDomChildAt(1, encodedStrings[1], encodedStrings[0], i);
	}
	
	/**
	 * Same shift-safe pattern as removeAllIds: keep removing index 0 while hasKeyName is true.
	 */
	public void removeAllKeyNames() {
		while (hasKeyName())
			removeKeyNameAt(0);
	}
	
	/**
	 * Null SchemaString values are dropped here, as in addId; the insert and replace variants
	 * write whatever toString returns.
	 */
	public void addKeyName(SchemaString value) {
		if (!value.isNull())
			appendDomChild(1, encodedStrings[1], encodedStrings[0], value.toString());
	}
	
	public void addKeyName(String value) {
		addKeyName(new SchemaString(value));
	}
	
	public void insertKeyNameAt(SchemaString value, int i) {
		insertDomChildAt(1, encodedStrings[1], encodedStrings[0], i, value.toString());
	}
	
	public void insertKeyNameAt(String value, int i) {
		insertKeyNameAt(new SchemaString(value), i);
	}
	
	public void replaceKeyNameAt(SchemaString value, int i ) {
		replaceDomChildAt(1, encodedStrings[1], encodedStrings[0], i, value.toString());
	}
	
	public void replaceKeyNameAt(String value, int i) {
		replaceKeyNameAt(new SchemaString(value), i);
	}
	
	public static int getKeyValueMinCount() {
		return 1;
	}
	
	public static int getKeyValueMaxCount() {
		return 1;
	}
	
	public int getKeyValueCount() {
		return getDomChildCount(1, encodedStrings[1], encodedStrings[8]);
	}
	
	public boolean hasKeyValue() {
		return hasDomChild(1, encodedStrings[1], encodedStrings[8]);
	}
	
	/**
	 * Builds a detached element in the wrapped node's owner document, with namespace entry 1 and
	 * the KeyValue name, and wraps it. It joins the tree only when passed to addKeyValue,
	 * insertKeyValueAt or replaceKeyValueAt.
	 */
	public KeyValueType createKeyValue() {
		return new KeyValueType(domNode.getOwnerDocument().createElementNS(encodedStrings[1], encodedStrings[8]));
	}
	
	/**
	 * Returns a new KeyValueType around the child found at index i; wrappers are not cached, so
	 * two calls give two objects.
	 */
	public KeyValueType getKeyValueAt(int i) {
		return new KeyValueType(toDomNode(getDomChildAt(1, encodedStrings[1], encodedStrings[8], i)));
	}
	
	public org.w3c.dom.Node getStartingKeyValueCursor() {
		return getDomFirstChild(1, encodedStrings[1], encodedStrings[8]);
	}
	
	public org.w3c.dom.Node getNextKeyValue(org.w3c.dom.Node domNode) {
		return getDomNextChild(1, encodedStrings[1], encodedStrings[8], domNode);
	}
	
	/**
	 * Wraps whatever node the cursor methods returned; a null cursor ends in XmlException with
	 * entry 7 rather than a wrapper around nothing.
	 */
	public KeyValueType getKeyValueFromNode(org.w3c.dom.Node domNode) {
		if (domNode != null)
			return new KeyValueType(toDomNode(domNode));
		else
			throw new XmlException(encodedStrings[7]);
	}
	
	public KeyValueType getKeyValue() {
		return getKeyValueAt(0);
	}
	
	public void removeKeyValueAt(int i) {
		removeDomChildAt(1, encodedStrings[1], encodedStrings[8], i);
	}
	
	/**
	 * Removes index 0 until hasKeyValue is false, so later KeyValue children shift down after each
	 * removal.
	 */
	public void removeAllKeyValues() {
		while (hasKeyValue())
			removeKeyValueAt(0);
	}
	
	/**
	 * Element groups add through appendDomElement with the namespace and name instead of
	 * appendDomChild, and unlike the text groups there is no null check on value.
	 */
	public void addKeyValue(KeyValueType value) {
		appendDomElement(encodedStrings[1], encodedStrings[8], value);
	}
	
	public void insertKeyValueAt(KeyValueType value, int i) {
		insertDomElementAt(encodedStrings[1], encodedStrings[8], i, value);
	}
	
	public void replaceKeyValueAt(KeyValueType value, int i ) {
		replaceDomElementAt(encodedStrings[1], encodedStrings[8], i, value);
	}
	
	/**
	 * RetrievalMethod follows the KeyValue pattern with table entry 3 as its name, and is bounded
	 * to exactly one occurrence.
	 */
	public static int getRetrievalMethodMinCount() {
		return 1;
	}
	
	public static int getRetrievalMethodMaxCount() {
		return 1;
	}
	
	public int getRetrievalMethodCount() {
		return getDomChildCount(1, encodedStrings[1], encodedStrings[3]);
	}
	
	public boolean hasRetrievalMethod() {
		return hasDomChild(1, encodedStrings[1], encodedStrings[3]);
	}
	
	/**
	 * Detached element in the owner document; it is not in the tree until added, inserted or
	 * replaced.
	 */
	public RetrievalMethodType createRetrievalMethod() {
		return new RetrievalMethodType(domNode.getOwnerDocument().createElementNS(encodedStrings[1], encodedStrings[3]));
	}
	
	public RetrievalMethodType getRetrievalMethodAt(int i) {
		return new RetrievalMethodType(toDomNode(getDomChildAt(1, encodedStrings[1], encodedStrings[3], i)));
	}
	
	public org.w3c.dom.Node getStartingRetrievalMethodCursor() {
		return getDomFirstChild(1, encodedStrings[1], encodedStrings[3]);
	}
	
	public org.w3c.dom.Node getNextRetrievalMethod(org.w3c.dom.Node domNode) {
		return getDomNextChild(1, encodedStrings[1], encodedStrings[3], domNode);
	}
	
	public RetrievalMethodType getRetrievalMethodFromNode(org.w3c.dom.Node domNode) {
		if (domNode != null)
			return new RetrievalMethodType(toDomNode(domNode));
		else
			throw new XmlException(encodedStrings[7]);
	}
	
	public RetrievalMethodType getRetrievalMethod() {
		return getRetrievalMethodAt(0);
	}
	
	public void removeRetrievalMethodAt(int i) {
		removeDomChildAt(1, encodedStrings[1], encodedStrings[3], i);
	}
	
	/**
	 * Shift-safe removal: index 0 each pass until hasRetrievalMethod is false.
	 */
	public void removeAllRetrievalMethods() {
		while (hasRetrievalMethod())
			removeRetrievalMethodAt(0);
	}
	
	/**
	 * Appends via appendDomElement under namespace entry 1 and name entry 3, the same pair the
	 * readers match.
	 */
	public void addRetrievalMethod(RetrievalMethodType value) {
		appendDomElement(encodedStrings[1], encodedStrings[3], value);
	}
	
	public void insertRetrievalMethodAt(RetrievalMethodType value, int i) {
		insertDomElementAt(encodedStrings[1], encodedStrings[3], i, value);
	}
	
	public void replaceRetrievalMethodAt(RetrievalMethodType value, int i ) {
		replaceDomElementAt(encodedStrings[1], encodedStrings[3], i, value);
	}
	
	/**
	 * X509Data follows the same element pattern with table entry 2 as its name and fixed bounds of
	 * 1 to 1.
	 */
	public static int getX509DataMinCount() {
		return 1;
	}
	
	public static int getX509DataMaxCount() {
		return 1;
	}
	
	public int getX509DataCount() {
		return getDomChildCount(1, encodedStrings[1], encodedStrings[2]);
	}
	
	public boolean hasX509Data() {
		return hasDomChild(1, encodedStrings[1], encodedStrings[2]);
	}
	
	/**
	 * Creates a detached X509Data element in the owner document and wraps it; it joins the tree
	 * only once passed to an add, insert or replace method.
	 */
	public X509DataType createX509Data() {
		return new X509DataType(domNode.getOwnerDocument().createElementNS(encodedStrings[1], encodedStrings[2]));
	}
	
	public X509DataType getX509DataAt(int i) {
		return new X509DataType(toDomNode(getDomChildAt(1, encodedStrings[1], encodedStrings[2], i)));
	}
	
	public org.w3c.dom.Node getStartingX509DataCursor() {
		return getDomFirstChild(1, encodedStrings[1], encodedStrings[2]);
	}
	
	public org.w3c.dom.Node getNextX509Data(org.w3c.dom.Node domNode) {
		return getDomNextChild(1, encodedStrings[1], encodedStrings[2], domNode);
	}
	
	public X509DataType getX509DataFromNode(org.w3c.dom.Node domNode) {
		if (domNode != null)
			return new X509DataType(toDomNode(domNode));
		else
			throw new XmlException(encodedStrings[7]);
	}
	
	public X509DataType getX509Data() {
		return getX509DataAt(0);
	}
	
	public void removeX509DataAt(int i) {
		removeDomChildAt(1, encodedStrings[1], encodedStrings[2], i);
	}
	
	/**
	 * Removes index 0 until none remain; with one child this is a single pass.
	 */
	public void removeAllX509Data() {
		while (hasX509Data())
			removeX509DataAt(0);
	}
	
	public void addX509Data(X509DataType value) {
		appendDomElement(encodedStrings[1], encodedStrings[2], value);
	}
	
	public void insertX509DataAt(X509DataType value, int i) {
		insertDomElementAt(encodedStrings[1], encodedStrings[2], i, value);
	}
	
	public void replaceX509DataAt(X509DataType value, int i ) {
		replaceDomElementAt(encodedStrings[1], encodedStrings[2], i, value);
	}
	
	/**
	 * PGPData follows the element pattern with table entry 9 as its name and fixed bounds of 1 to
	 * 1.
	 */
	public static int getPGPDataMinCount() {
		return 1;
	}
	
	public static int getPGPDataMaxCount() {
		return 1;
	}
	
	public int getPGPDataCount() {
		return getDomChildCount(1, encodedStrings[1], encodedStrings[9]);
	}
	
	public boolean hasPGPData() {
		return hasDomChild(1, encodedStrings[1], encodedStrings[9]);
	}
	
	/**
	 * Detached element built from namespace entry 1 and name entry 9; it stays outside the tree
	 * until passed to addPGPData or an insert or replace call.
	 */
	public PGPDataType createPGPData() {
		return new PGPDataType(domNode.getOwnerDocument().createElementNS(encodedStrings[1], encodedStrings[9]));
	}
	
	public PGPDataType getPGPDataAt(int i) {
		return new PGPDataType(toDomNode(getDomChildAt(1, encodedStrings[1], encodedStrings[9], i)));
	}
	
	public org.w3c.dom.Node getStartingPGPDataCursor() {
		return getDomFirstChild(1, encodedStrings[1], encodedStrings[9]);
	}
	
	public org.w3c.dom.Node getNextPGPData(org.w3c.dom.Node domNode) {
		return getDomNextChild(1, encodedStrings[1], encodedStrings[9], domNode);
	}
	
	public PGPDataType getPGPDataFromNode(org.w3c.dom.Node domNode) {
		if (domNode != null)
			return new PGPDataType(toDomNode(domNode));
		else
			throw new XmlException(encodedStrings[7]);
	}
	
	public PGPDataType getPGPData() {
		return getPGPDataAt(0);
	}
	
	public void removePGPDataAt(int i) {
		removeDomChildAt(1, encodedStrings[1], encodedStrings[9], i);
	}
	
	/**
	 * Shift-safe removal loop keyed on hasPGPData.
	 */
	public void removeAllPGPData() {
		while (hasPGPData())
			removePGPDataAt(0);
	}
	
	public void addPGPData(PGPDataType value) {
		appendDomElement(encodedStrings[1], encodedStrings[9], value);
	}
	
	public void insertPGPDataAt(PGPDataType value, int i) {
		insertDomElementAt(encodedStrings[1], encodedStrings[9], i, value);
	}
	
	public void replacePGPDataAt(PGPDataType value, int i ) {
		replaceDomElementAt(encodedStrings[1], encodedStrings[9], i, value);
	}
	
	/**
	 * SPKIData follows the element pattern with table entry 4 as its name and fixed bounds of 1 to
	 * 1.
	 */
	public static int getSPKIDataMinCount() {
		return 1;
	}
	
	public static int getSPKIDataMaxCount() {
		return 1;
	}
	
	public int getSPKIDataCount() {
		return getDomChildCount(1, encodedStrings[1], encodedStrings[4]);
	}
	
	public boolean hasSPKIData() {
		return hasDomChild(1, encodedStrings[1], encodedStrings[4]);
	}
	
	/**
	 * Detached element built from namespace entry 1 and name entry 4; it stays outside the tree
	 * until passed to addSPKIData or an insert or replace call.
	 */
	public SPKIDataType createSPKIData() {
		return new SPKIDataType(domNode.getOwnerDocument().createElementNS(encodedStrings[1], encodedStrings[4]));
	}
	
	public SPKIDataType getSPKIDataAt(int i) {
		return new SPKIDataType(toDomNode(getDomChildAt(1, encodedStrings[1], encodedStrings[4], i)));
	}
	
	public org.w3c.dom.Node getStartingSPKIDataCursor() {
		return getDomFirstChild(1, encodedStrings[1], encodedStrings[4]);
	}
	
	public org.w3c.dom.Node getNextSPKIData(org.w3c.dom.Node domNode) {
		return getDomNextChild(1, encodedStrings[1], encodedStrings[4], domNode);
	}
	
	public SPKIDataType getSPKIDataFromNode(org.w3c.dom.Node domNode) {
		if (domNode != null)
			return new SPKIDataType(toDomNode(domNode));
		else
			throw new XmlException(encodedStrings[7]);
	}
	
	public SPKIDataType getSPKIData() {
		return getSPKIDataAt(0);
	}
	
	public void removeSPKIDataAt(int i) {
		removeDomChildAt(1, encodedStrings[1], encodedStrings[4], i);
	}
	
	/**
	 * Shift-safe removal loop keyed on hasSPKIData.
	 */
	public void removeAllSPKIData() {
		while (hasSPKIData())
			removeSPKIDataAt(0);
	}
	
	public void addSPKIData(SPKIDataType value) {
		appendDomElement(encodedStrings[1], encodedStrings[4], value);
	}
	
	public void insertSPKIDataAt(SPKIDataType value, int i) {
		insertDomElementAt(encodedStrings[1], encodedStrings[4], i, value);
	}
	
	public void replaceSPKIDataAt(SPKIDataType value, int i ) {
		replaceDomElementAt(encodedStrings[1], encodedStrings[4], i, value);
	}
	
	/**
	 * MgmtData is a text group like KeyName: string values, table entry 5 as its name, and a null
	 * check only in addMgmtData.
	 */
	public static int getMgmtDataMinCount() {
		return 1;
	}
	
	public static int getMgmtDataMaxCount() {
		return 1;
	}
	
	public int getMgmtDataCount() {
		return getDomChildCount(1, encodedStrings[1], encodedStrings[5]);
	}
	
	public boolean hasMgmtData() {
		return hasDomChild(1, encodedStrings[1], encodedStrings[5]);
	}
	
	/**
	 * Only builds an empty SchemaString value; nothing changes in the DOM until it is passed to an
	 * add, insert or replace method.
	 */
	public SchemaString createMgmtData() {
		return new SchemaString();
	}
	
	/**
	 * Wraps the text of the i-th MgmtData child in a new SchemaString; getMgmtData is this call
	 * with i = 0.
	 */
	public SchemaString getMgmtDataAt(int i) {
		return new SchemaString(getDomNodeValue(toDomNode(getDomChildAt(1, encodedStrings[1], encodedStrings[5], i))));
	}
	
	public org.w3c.dom.Node getStartingMgmtDataCursor() {
		return getDomFirstChild(1, encodedStrings[1], encodedStrings[5]);
	}
	
	public org.w3c.dom.Node getNextMgmtData(org.w3c.dom.Node domNode) {
		return getDomNextChild(1, encodedStrings[1], encodedStrings[5], domNode);
	}
	
	public SchemaString getMgmtDataFromNode(org.w3c.dom.Node domNode) {
		if (domNode != null)
			return new SchemaString(getDomNodeValue(toDomNode(domNode)));
		else
			throw new XmlException(encodedStrings[7]);
	}
	
	public SchemaString getMgmtData() {
		return getMgmtDataAt(0);
	}
	
	public void removeMgmtDataAt(int i) {
		removeDomChildAt(1, encodedStrings[1], encodedStrings[5], i);
	}
	
	/**
	 * Removes index 0 until hasMgmtData is false, because each removal shifts the rest down.
	 */
	public void removeAllMgmtData() {
		while (hasMgmtData())
			removeMgmtDataAt(0);
	}
	
	/**
	 * Null SchemaString values are dropped; the String overload wraps its argument and ends up
	 * here.
	 */
	public void addMgmtData(SchemaString value) {
		if (!value.isNull())
			appendDomChild(1, encodedStrings[1], encodedStrings[5], value.toString());
	}
	
	public void addMgmtData(String value) {
		addMgmtData(new SchemaString(value));
	}
	
	public void insertMgmtDataAt(SchemaString value, int i) {
		insertDomChildAt(1, encodedStrings[1], encodedStrings[5], i, value.toString());
	}
	
	public void insertMgmtDataAt(String value, int i) {
		insertMgmtDataAt(new SchemaString(value), i);
	}
	
	public void replaceMgmtDataAt(SchemaString value, int i ) {
		replaceDomChildAt(1, encodedStrings[1], encodedStrings[5], i, value.toString());
	}
	
	public void replaceMgmtDataAt(String value, int i) {
		replaceMgmtDataAt(new SchemaString(value), i);
	}
	
	/**
	 * Kind codes 2, 4, 3 and 5 pick text, comment, processing-instruction and attribute children,
	 * all with no namespace; addAttribute passes its name argument as the child name.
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
	 * A one-character input has that char XORed with 4 before decryptChars applies the cycling
	 * key; longer input passes through unchanged.
	 */
	private static char[] stringToChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 4);
		}
		return chars;
	}
	
	/**
	 * Each char is XORed with bistream[i % 5]; for example, index 6 uses bistream[1], which is
	 * 102. Interning lets equal table entries share one String.
	 */
	private static String decryptChars(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ bistream[i % 5]);
		}
		return new String(chars).intern();
	}

	/**
	 * Passes another KeyInfoType straight to the base constructor.
	 */
	public KeyInfoType(
			KeyInfoType base) {
		super(base);
	}

	/**
	 * Passes the document, namespace, local name and prefix straight to the base constructor.
	 */
	public KeyInfoType(
			com.altova.xml.Document doc, String namespaceURI, String localName, String prefix) {
		super(doc, namespaceURI, localName, prefix);
	}	
}
