/*
 * Wraps one DOM element and gives typed access to four kinds of child element: id, name and
 * version, whose text is read into SchemaID or SchemaString values, and strategy, whose children
 * are wrapped as strategyType nodes. The simple children are looked up by local name with a null
 * namespace and a leading 0. The strategy children are looked up by namespace ELEMENT_NAMES[1] and
 * local name ELEMENT_NAMES[0] with a leading 1. Each kind has the same accessor family: counts,
 * indexed get, cursor walking, add, insert, replace and remove. adjustPrefix walks all four kinds
 * and descends into each strategy.
 */
package com.rsa.ims.license.schema.license;

import com.altova.xml.Node;

public class featureType extends Node {
	private static final long serialVersionUID = -2575903542137753846L;

   public featureType(featureType node) {
		super(node);
	}

	public featureType(org.w3c.dom.Node node) {
		super(node);
	}

	public featureType(org.w3c.dom.Document doc) {
		super(doc);
	}

	public featureType(com.altova.xml.Document doc, String nsUri, String localName, String prefix) {
		super(doc, nsUri, localName, prefix);
	}

	/**
	 * The index roles follow from the accessors: 0 and 1 are the strategy local name and
	 * namespace, 2 is name, 3 is version, 5 is id, and 4 is the message for a null cursor.
	 */
	private static String[] ELEMENT_NAMES = {
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars(""))
	};

	/**
	 * Visits id, name and version children, passing false for these null-namespace kinds, and then
	 * strategy children, passing true for the namespaced kind.
	 */
	public void adjustPrefix() {
		org.w3c.dom.Node child;

		child = getDomFirstChild(0,null, ELEMENT_NAMES[5]);
		while (child != null) {
			internalAdjustPrefix(child, false);
			child = getDomNextChild(0,null, ELEMENT_NAMES[5], child);
		}
		child = getDomFirstChild(0,null, ELEMENT_NAMES[2]);
		while (child != null) {
			internalAdjustPrefix(child, false);
			child = getDomNextChild(0,null, ELEMENT_NAMES[2], child);
		}
		child = getDomFirstChild(0,null, ELEMENT_NAMES[3]);
		while (child != null) {
			internalAdjustPrefix(child, false);
			child = getDomNextChild(0,null, ELEMENT_NAMES[3], child);
		}
		// Each strategy child is also wrapped and asked to adjust its own children, so the walk
		// reaches nested elements; the three simple kinds have no such step.
		child = getDomFirstChild(1,ELEMENT_NAMES[1], ELEMENT_NAMES[0]);
		while (child != null) {
			internalAdjustPrefix(child, true);
			(new strategyType(child)).adjustPrefix();
			child = getDomNextChild(1,ELEMENT_NAMES[1], ELEMENT_NAMES[0], child);
		}
	}

	/**
	 * Min and max counts only report the schema cardinality; no accessor here checks them, so
	 * addId can append a second id although the maximum is 1.
	 */
	static public int getidMinCount() {
		return 1;
	}

	static public int getidMaxCount() {
		return 1;
	}

	/**
	 * Counts the id children actually present, which can be 0 or more than getidMaxCount.
	 */
	public int getidCount() {
		return getDomChildCount(0,null, ELEMENT_NAMES[5]);
	}

	public boolean hasId() {
		return hasDomChild(0,null, ELEMENT_NAMES[5]);
	}

	public com.altova.types.SchemaID newId() {
		return new com.altova.types.SchemaID();
	}

	/**
	 * Reads the text value of the index-th id child and wraps it in a new SchemaID; write changes
	 * back with replaceIdAt.
	 */
	public com.altova.types.SchemaID getIdAt(int index) {
		return new com.altova.types.SchemaID(getDomNodeValue(unwrap(getDomChildAt(0,null, ELEMENT_NAMES[5], index))));
	}

	/**
	 * To walk the ids, start here, pass each returned node to getNextId and stop at null;
	 * getIdAtNode reads each node's value.
	 */
	public org.w3c.dom.Node getStartingidCursor() {
		return getDomFirstChild(0,null, ELEMENT_NAMES[5]);
	}

	public org.w3c.dom.Node getNextId(org.w3c.dom.Node cursor) {
		return getDomNextChild(0,null, ELEMENT_NAMES[5], cursor);
	}

	/**
	 * Passing the null that ends a walk throws an XmlException carrying ELEMENT_NAMES[4] instead
	 * of returning null.
	 */
	public com.altova.types.SchemaID getIdAtNode(org.w3c.dom.Node cursor) {
		if (cursor == null)
			throw new com.altova.xml.XmlException(ELEMENT_NAMES[4]);
		return new com.altova.types.SchemaID(getDomNodeValue(unwrap(cursor)));
	}

	/**
	 * Returns the first id, the single one the cardinality allows.
	 */
	public com.altova.types.SchemaID getid() {
		return getIdAt(0);
	}

	public void removeIdAt(int index) {
		removeDomChildAt(0,null, ELEMENT_NAMES[5], index);
	}

	/**
	 * Always removes index 0, since each removal shifts the later siblings down, and loops until
	 * hasId is false, leaving zero ids.
	 */
	public void removeAllIds() {
		while (hasId())
			removeIdAt(0);
	}

	/**
	 * A SchemaID whose isNull is true is skipped silently; insertIdAt and replaceIdAt have no such
	 * check and write value.toString() as given.
	 */
	public void addId(com.altova.types.SchemaID value) {
		if (!value.isNull())
			appendDomChild(0,null, ELEMENT_NAMES[5], value.toString());
	}

	/**
	 * Wraps the string in a SchemaID and delegates, so the isNull skip applies here too.
	 */
	public void addId(String _value) {
		addId(new com.altova.types.SchemaID(_value));
	}

	public void insertIdAt(com.altova.types.SchemaID value, int index) {
		insertDomChildAt(0,null, ELEMENT_NAMES[5], index, value.toString());
	}

	public void insertIdAt(String _value, int index) {
		insertIdAt(new com.altova.types.SchemaID(_value), index);
	}

	public void replaceIdAt(com.altova.types.SchemaID value, int index) {
		replaceDomChildAt(0,null, ELEMENT_NAMES[5], index, value.toString());
	}

	public void replaceIdAt(String _value, int index) {
		replaceIdAt(new com.altova.types.SchemaID(_value), index);
	}

	/**
	 * The name accessors mirror the id ones, using ELEMENT_NAMES[2] and SchemaString values.
	 */
	static public int getnameMinCount() {
		return 1;
	}

	static public int getnameMaxCount() {
		return 1;
	}

	public int getnameCount() {
		return getDomChildCount(0,null, ELEMENT_NAMES[2]);
	}

	public boolean hasName() {
		return hasDomChild(0,null, ELEMENT_NAMES[2]);
	}

	public com.altova.types.SchemaString newName() {
		return new com.altova.types.SchemaString();
	}

	public com.altova.types.SchemaString getNameAt(int index) {
		return new com.altova.types.SchemaString(getDomNodeValue(unwrap(getDomChildAt(0,null, ELEMENT_NAMES[2], index))));
	}

	public org.w3c.dom.Node getStartingnameCursor() {
		return getDomFirstChild(0,null, ELEMENT_NAMES[2]);
	}

	public org.w3c.dom.Node getNextName(org.w3c.dom.Node cursor) {
		return getDomNextChild(0,null, ELEMENT_NAMES[2], cursor);
	}

	public com.altova.types.SchemaString getNameAtNode(org.w3c.dom.Node cursor) {
		if (cursor == null)
			throw new com.altova.xml.XmlException(ELEMENT_NAMES[4]);
		return new com.altova.types.SchemaString(getDomNodeValue(unwrap(cursor)));
	}

	public com.altova.types.SchemaString getname() {
		return getNameAt(0);
	}

	public void removeNameAt(int index) {
		removeDomChildAt(0,null, ELEMENT_NAMES[2], index);
	}

	public void removeAllNames() {
		while (hasName())
			removeNameAt(0);
	}

	public void addName(com.altova.types.SchemaString value) {
		if (!value.isNull())
			appendDomChild(0,null, ELEMENT_NAMES[2], value.toString());
	}

	public void addName(String _value) {
		addName(new com.altova.types.SchemaString(_value));
	}

	public void insertNameAt(com.altova.types.SchemaString value, int index) {
		insertDomChildAt(0,null, ELEMENT_NAMES[2], index, value.toString());
	}

	public void insertNameAt(String _value, int index) {
		insertNameAt(new com.altova.types.SchemaString(_value), index);
	}

	public void replaceNameAt(com.altova.types.SchemaString value, int index) {
		replaceDomChildAt(0,null, ELEMENT_NAMES[2], index, value.toString());
	}

	public void replaceNameAt(String _value, int index) {
		replaceNameAt(new com.altova.types.SchemaString(_value), index);
	}

	/**
	 * The version accessors mirror the id ones, using ELEMENT_NAMES[3] and SchemaString values.
	 */
	static public int getversionMinCount() {
		return 1;
	}

	static public int getversionMaxCount() {
		return 1;
	}

	public int getversionCount() {
		return getDomChildCount(0,null, ELEMENT_NAMES[3]);
	}

	public boolean hasVersion() {
		return hasDomChild(0,null, ELEMENT_NAMES[3]);
	}

	public com.altova.types.SchemaString newVersion() {
		return new com.altova.types.SchemaString();
	}

	public com.altova.types.SchemaString getVersionAt(int index) {
		return new com.altova.types.SchemaString(getDomNodeValue(unwrap(getDomChildAt(0,null, ELEMENT_NAMES[3], index))));
	}

	public org.w3c.dom.Node getStartingversionCursor() {
		return getDomFirstChild(0,null, ELEMENT_NAMES[3]);
	}

	public org.w3c.dom.Node getNextVersion(org.w3c.dom.Node cursor) {
		return getDomNextChild(0,null, ELEMENT_NAMES[3], cursor);
	}

	public com.altova.types.SchemaString getVersionAtNode(org.w3c.dom.Node cursor) {
		if (cursor == null)
			throw new com.altova.xml.XmlException(ELEMENT_NAMES[4]);
		return new com.altova.types.SchemaString(getDomNodeValue(unwrap(cursor)));
	}

	public com.altova.types.SchemaString getversion() {
		return getVersionAt(0);
	}

	public void removeVersionAt(int index) {
		removeDomChildAt(0,null, ELEMENT_NAMES[3], index);
	}

	public void removeAllVersions() {
		while (hasVersion())
			removeVersionAt(0);
	}

	public void addVersion(com.altova.types.SchemaString value) {
		if (!value.isNull())
			appendDomChild(0,null, ELEMENT_NAMES[3], value.toString());
	}

	public void addVersion(String _value) {
		addVersion(new com.altova.types.SchemaString(_value));
	}

	public void insertVersionAt(com.altova.types.SchemaString value, int index) {
		insertDomChildAt(0,null, ELEMENT_NAMES[3], index, value.toString());
	}

	public void insertVersionAt(String _value, int index) {
		insertVersionAt(new com.altova.types.SchemaString(_value), index);
	}

	public void replaceVersionAt(com.altova.types.SchemaString value, int index) {
		replaceDomChildAt(0,null, ELEMENT_NAMES[3], index, value.toString());
	}

	public void replaceVersionAt(String _value, int index) {
		replaceVersionAt(new com.altova.types.SchemaString(_value), index);
	}

	static public int getstrategyMinCount() {
		return 1;
	}

	/**
	 * The maximum is Integer.MAX_VALUE, the largest int, while the minimum is one strategy.
	 */
	static public int getstrategyMaxCount() {
		return Integer.MAX_VALUE;
	}

	public int getstrategyCount() {
		return getDomChildCount(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0]);
	}

	public boolean hasStrategy() {
		return hasDomChild(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0]);
	}

	/**
	 * Creates a namespaced element in this node's owner document without attaching it; pass the
	 * result to addStrategy, insertStrategyAt or replaceStrategyAt to place it in the tree.
	 */
	public strategyType newStrategy() {
		return  new strategyType(this.domNode.getOwnerDocument().createElementNS(ELEMENT_NAMES[1], ELEMENT_NAMES[0]));
	}

	/**
	 * Unlike the simple accessors, this wraps the child element node itself rather than reading
	 * out its text.
	 */
	public strategyType getStrategyAt(int index) {
		return new strategyType(unwrap(getDomChildAt(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0], index)));
	}

	public org.w3c.dom.Node getStartingstrategyCursor() {
		return getDomFirstChild(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0]);
	}

	public org.w3c.dom.Node getNextStrategy(org.w3c.dom.Node cursor) {
		return getDomNextChild(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0], cursor);
	}

	/**
	 * A null cursor throws XmlException with ELEMENT_NAMES[4], as for the other kinds.
	 */
	public strategyType getStrategyAtNode(org.w3c.dom.Node cursor) {
		if (cursor == null)
			throw new com.altova.xml.XmlException(ELEMENT_NAMES[4]);
		return new strategyType(unwrap(cursor));
	}

	public strategyType getstrategy() {
		return getStrategyAt(0);
	}

	public void removeStrategyAt(int index) {
		removeDomChildAt(1, ELEMENT_NAMES[1], ELEMENT_NAMES[0], index);
	}

	/**
	 * Removes from index 0 until none are left, which leaves fewer than getstrategyMinCount.
	 */
	public void removeAllStrategies() {
		while (hasStrategy())
			removeStrategyAt(0);
	}

	/**
	 * Appends the wrapped element under the strategy namespace and name; unlike addId, there is no
	 * isNull check.
	 */
	public void addStrategy(strategyType value) {
		appendDomElement(ELEMENT_NAMES[1], ELEMENT_NAMES[0], value);
	}

	public void insertStrategyAt(strategyType value, int index) {
		insertDomElementAt(ELEMENT_NAMES[1], ELEMENT_NAMES[0], index, value);
	}

	public void replaceStrategyAt(strategyType value, int index) {
		replaceDomElementAt(ELEMENT_NAMES[1], ELEMENT_NAMES[0], index, value);
	}

	/**
	 * Returns its argument unchanged, so every call site gets the node as found.
	 */
	private org.w3c.dom.Node unwrap(org.w3c.dom.Node n) {
		return n;
	}
   // Single-character strings get an extra XOR before decoding.
   private static char[] xorChars(String s) {
      char[] chars = s.toCharArray();;
      if (chars.length < 2) {
         chars[0] = (char) (chars[0] ^ 'n');
      }
      return chars;
   }

   // Decodes in place with a repeating five-value XOR key.
   private static String xorDecode(char[] chars) {
      char[] result = chars;
      char key;
      for (int i = 0, len = chars.length; i < len; i++) {
         // Index 8 gives 8 % 5 = 3 and key 127; indexes 4, 9 and 14 use 'n', the same char
         // xorChars uses.
         switch(i % 5) {
            case 0: key = 27; break;
            case 1: key = 45; break;
            case 2: key = 'p'; break;
            case 3: key = 127; break;
            default: key = 'n'; break;
        }
         result[i] = (char)(chars[i] ^ key);
      }

      return new String(result).intern();
   }
}
