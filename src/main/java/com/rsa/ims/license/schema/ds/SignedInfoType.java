/*
 * Wraps one DOM element and gives typed access to four groups of its children: id children read
 * and written as SchemaID text, plus canonicalization-method, signature-method and reference child
 * elements, each wrapped in its own type. Every accessor forwards to the inherited Node DOM
 * helpers, passing a kind code and a namespace and name taken from the static strings table, so
 * all reads and writes go straight to the DOM with no state kept here. Each group follows the same
 * pattern: static min and max counts, count and presence checks, indexed and cursor reads, and
 * add, insert, replace and remove operations. adjustPrefix walks every group and recurses into the
 * child wrapper types.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaID;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class SignedInfoType extends Node {

	private static final long serialVersionUID = -3557177207354993685L;
	/**
	 * Built once when the class is initialised, by running each literal through toXorChars and
	 * then decodeString. Index 5 is the name for the id children; 1, 4 and 3 are the names for the
	 * three element groups; 2 is their shared namespace; 0 is the message for a null cursor.
	 */
	private static String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

	public SignedInfoType(SignedInfoType node) {
		super(node);
	}

	public SignedInfoType(org.w3c.dom.Node impl) {
		super(impl);
	}

	public SignedInfoType(Document doc) {
		super(doc);
	}

	public SignedInfoType(com.altova.xml.Document doc, String uri, String localName, String prefix) {
		super(doc, uri, localName, prefix);
	}

	/**
	 * Adjusts prefixes group by group in a fixed order: id children first with the flag false,
	 * then canonicalization-method, signature-method and reference elements with the flag true.
	 * Each element is also wrapped and told to adjust its own subtree, so one call here covers the
	 * whole nested tree. Each loop moves to the next sibling of the same kind and ends when
	 * getDomNextChild returns null.
	 */
	public void adjustPrefix() {
		org.w3c.dom.Node child = this.getDomFirstChild(0, (String)null, strings[5]);

		while(child != null) {
			this.internalAdjustPrefix(child, false);
			child = this.getDomNextChild(0, (String)null, strings[5], child);
		}

		child = this.getDomFirstChild(1, strings[2], strings[1]);

		while(child != null) {
			this.internalAdjustPrefix(child, true);
			(new CanonicalizationMethodType(child)).adjustPrefix();
			child = this.getDomNextChild(1, strings[2], strings[1], child);
		}

		child = this.getDomFirstChild(1, strings[2], strings[4]);

		while(child != null) {
			this.internalAdjustPrefix(child, true);
			(new SignatureMethodType(child)).adjustPrefix();
			child = this.getDomNextChild(1, strings[2], strings[4], child);
		}

		child = this.getDomFirstChild(1, strings[2], strings[3]);

		while(child != null) {
			this.internalAdjustPrefix(child, true);
			(new ReferenceType(child)).adjustPrefix();
			child = this.getDomNextChild(1, strings[2], strings[3], child);
		}

	}

	/**
	 * Schema bounds for the id group: optional, at most one. These values are only reported; addId
	 * and insertId do not consult them.
	 */
	public static int getIdMinCount() {
		return 0;
	}

	public static int getIdMaxCount() {
		return 1;
	}

	/**
	 * Counts DOM children of kind 0 with no namespace and name strings[5], so the count reflects
	 * changes made through the other id methods at once.
	 */
	public int getIdCount() {
		return this.getDomChildCount(0, (String)null, strings[5]);
	}

	public boolean hasId() {
		return this.hasDomChild(0, (String)null, strings[5]);
	}

	/**
	 * Returns a new SchemaID without touching the DOM. It becomes a child only when passed to
	 * addId, insertId or setIdAt.
	 */
	public SchemaID createId() {
		return new SchemaID();
	}

	/**
	 * Reads the text of the id child at that index and parses it into a SchemaID; getId is this
	 * call with index 0.
	 */
	public SchemaID getIdAt(int index) {
		return new SchemaID(this.getDomNodeValue(this.asDomNode(this.getDomChildAt(0, (String)null, strings[5], index))));
	}

	/**
	 * To walk the ids, start here, pass each returned node to getNextIdCursor until it yields
	 * null, and read each value with getIdFromCursor.
	 */
	public org.w3c.dom.Node getStartingIdCursor() {
		return this.getDomFirstChild(0, (String)null, strings[5]);
	}

	public org.w3c.dom.Node getNextIdCursor(org.w3c.dom.Node cursor) {
		return this.getDomNextChild(0, (String)null, strings[5], cursor);
	}

	/**
	 * A null cursor, as returned at the end of a walk, raises XmlException with message strings[0]
	 * instead of reading a value.
	 */
	public SchemaID getIdFromCursor(org.w3c.dom.Node cursor) {
		if (cursor == null) {
			throw new XmlException(strings[0]);
		} else {
			return new SchemaID(this.getDomNodeValue(this.asDomNode(cursor)));
		}
	}

	public SchemaID getId() {
		return this.getIdAt(0);
	}

	public void removeIdAt(int index) {
		this.removeDomChildAt(0, (String)null, strings[5], index);
	}

	/**
	 * Removes index 0 until hasId is false; each removal shifts the rest down, so with two ids
	 * present the loop runs twice and ends with none.
	 */
	public void removeAllIds() {
		while(this.hasId()) {
			this.removeIdAt(0);
		}

	}

	/**
	 * Appends an id child holding newValue's text unless newValue.isNull() is true, in which case
	 * nothing is added. insertId and setIdAt below have no such check and write
	 * newValue.toString() as given.
	 */
	public void addId(SchemaID newValue) {
		if (!newValue.isNull()) {
			this.appendDomChild(0, (String)null, strings[5], newValue.toString());
		}

	}

	public void addId(String newValue) {
		this.addId(new SchemaID(newValue));
	}

	public void insertId(SchemaID newValue, int index) {
		this.insertDomChildAt(0, (String)null, strings[5], index, newValue.toString());
	}

	public void insertId(String newValue, int index) {
		this.insertId(new SchemaID(newValue), index);
	}

	public void setIdAt(SchemaID newValue, int index) {
		this.replaceDomChildAt(0, (String)null, strings[5], index, newValue.toString());
	}

	public void setIdAt(String newValue, int index) {
		this.setIdAt(new SchemaID(newValue), index);
	}

	/**
	 * Exactly one canonicalization method by these bounds; as with every bound here, the add and
	 * insert methods do not check them.
	 */
	public static int getCanonicalizationMethodMinCount() {
		return 1;
	}

	public static int getCanonicalizationMethodMaxCount() {
		return 1;
	}

	public int getCanonicalizationMethodCount() {
		return this.getDomChildCount(1, strings[2], strings[1]);
	}

	public boolean hasCanonicalizationMethod() {
		return this.hasDomChild(1, strings[2], strings[1]);
	}

	/**
	 * Creates a new element in this node's owner document with namespace strings[2] and name
	 * strings[1]. createElementNS leaves it detached, so it appears under this node only after an
	 * add, insert or set call.
	 */
	public CanonicalizationMethodType createCanonicalizationMethod() {
		return new CanonicalizationMethodType(this.domNode.getOwnerDocument().createElementNS(strings[2], strings[1]));
	}

	public CanonicalizationMethodType getCanonicalizationMethodAt(int index) {
		return new CanonicalizationMethodType(this.asDomNode(this.getDomChildAt(1, strings[2], strings[1], index)));
	}

	public org.w3c.dom.Node getStartingCanonicalizationMethodCursor() {
		return this.getDomFirstChild(1, strings[2], strings[1]);
	}

	public org.w3c.dom.Node getNextCanonicalizationMethodCursor(org.w3c.dom.Node cursor) {
		return this.getDomNextChild(1, strings[2], strings[1], cursor);
	}

	public CanonicalizationMethodType getCanonicalizationMethodFromCursor(org.w3c.dom.Node cursor) {
		if (cursor == null) {
			throw new XmlException(strings[0]);
		} else {
			return new CanonicalizationMethodType(this.asDomNode(cursor));
		}
	}

	public CanonicalizationMethodType getCanonicalizationMethod() {
		return this.getCanonicalizationMethodAt(0);
	}

	public void removeCanonicalizationMethodAt(int index) {
		this.removeDomChildAt(1, strings[2], strings[1], index);
	}

	public void removeAllCanonicalizationMethods() {
		while(this.hasCanonicalizationMethod()) {
			this.removeCanonicalizationMethodAt(0);
		}

	}

	/**
	 * appendDomElement places the element after any existing canonicalization-method children; the
	 * count bounds above are not consulted.
	 */
	public void addCanonicalizationMethod(CanonicalizationMethodType newValue) {
		this.appendDomElement(strings[2], strings[1], newValue);
	}

	/**
	 * Places the element at the given index among the canonicalization-method children, ahead of
	 * the one previously there.
	 */
	public void insertCanonicalizationMethod(CanonicalizationMethodType newValue, int index) {
		this.insertDomElementAt(strings[2], strings[1], index, newValue);
	}

	public void setCanonicalizationMethodAt(CanonicalizationMethodType newValue, int index) {
		this.replaceDomElementAt(strings[2], strings[1], index, newValue);
	}

	/**
	 * Exactly one signature method by these bounds.
	 */
	public static int getSignatureMethodMinCount() {
		return 1;
	}

	public static int getSignatureMethodMaxCount() {
		return 1;
	}

	public int getSignatureMethodCount() {
		return this.getDomChildCount(1, strings[2], strings[4]);
	}

	public boolean hasSignatureMethod() {
		return this.hasDomChild(1, strings[2], strings[4]);
	}

	/**
	 * Same as createCanonicalizationMethod, but with name strings[4]: the element stays detached
	 * until added, inserted or set.
	 */
	public SignatureMethodType createSignatureMethod() {
		return new SignatureMethodType(this.domNode.getOwnerDocument().createElementNS(strings[2], strings[4]));
	}

	public SignatureMethodType getSignatureMethodAt(int index) {
		return new SignatureMethodType(this.asDomNode(this.getDomChildAt(1, strings[2], strings[4], index)));
	}

	public org.w3c.dom.Node getStartingSignatureMethodCursor() {
		return this.getDomFirstChild(1, strings[2], strings[4]);
	}

	public org.w3c.dom.Node getNextSignatureMethodCursor(org.w3c.dom.Node cursor) {
		return this.getDomNextChild(1, strings[2], strings[4], cursor);
	}

	public SignatureMethodType getSignatureMethodFromCursor(org.w3c.dom.Node cursor) {
		if (cursor == null) {
			throw new XmlException(strings[0]);
		} else {
			return new SignatureMethodType(this.asDomNode(cursor));
		}
	}

	public SignatureMethodType getSignatureMethod() {
		return this.getSignatureMethodAt(0);
	}

	public void removeSignatureMethodAt(int index) {
		this.removeDomChildAt(1, strings[2], strings[4], index);
	}

	/**
	 * Same drain loop as removeAllIds: each pass removes index 0 until no signature method
	 * remains.
	 */
	public void removeAllSignatureMethods() {
		while(this.hasSignatureMethod()) {
			this.removeSignatureMethodAt(0);
		}

	}

	public void addSignatureMethod(SignatureMethodType newValue) {
		this.appendDomElement(strings[2], strings[4], newValue);
	}

	public void insertSignatureMethod(SignatureMethodType newValue, int index) {
		this.insertDomElementAt(strings[2], strings[4], index, newValue);
	}

	public void setSignatureMethodAt(SignatureMethodType newValue, int index) {
		this.replaceDomElementAt(strings[2], strings[4], index, newValue);
	}

	/**
	 * At least one reference is required. The maximum is Integer.MAX_VALUE, so the count is in
	 * effect unbounded.
	 */
	public static int getReferenceMinCount() {
		return 1;
	}

	public static int getReferenceMaxCount() {
		return Integer.MAX_VALUE;
	}

	public int getReferenceCount() {
		return this.getDomChildCount(1, strings[2], strings[3]);
	}

	public boolean hasReference() {
		return this.hasDomChild(1, strings[2], strings[3]);
	}

	/**
	 * Creates a detached reference element in the owner document; it appears under this node only
	 * once passed to addReference, insertReference or setReferenceAt.
	 */
	public ReferenceType createReference() {
		return new ReferenceType(this.domNode.getOwnerDocument().createElementNS(strings[2], strings[3]));
	}

	public ReferenceType getReferenceAt(int index) {
		return new ReferenceType(this.asDomNode(this.getDomChildAt(1, strings[2], strings[3], index)));
	}

	public org.w3c.dom.Node getStartingReferenceCursor() {
		return this.getDomFirstChild(1, strings[2], strings[3]);
	}

	public org.w3c.dom.Node getNextReferenceCursor(org.w3c.dom.Node cursor) {
		return this.getDomNextChild(1, strings[2], strings[3], cursor);
	}

	public ReferenceType getReferenceFromCursor(org.w3c.dom.Node cursor) {
		if (cursor == null) {
			throw new XmlException(strings[0]);
		} else {
			return new ReferenceType(this.asDomNode(cursor));
		}
	}

	/**
	 * Returns only the first reference; use getReferenceAt or the cursor methods to reach the
	 * others.
	 */
	public ReferenceType getReference() {
		return this.getReferenceAt(0);
	}

	public void removeReferenceAt(int index) {
		this.removeDomChildAt(1, strings[2], strings[3], index);
	}

	public void removeAllReferences() {
		while(this.hasReference()) {
			this.removeReferenceAt(0);
		}

	}

	/**
	 * Each call appends after the existing references, so references keep the order in which they
	 * were added.
	 */
	public void addReference(ReferenceType newValue) {
		this.appendDomElement(strings[2], strings[3], newValue);
	}

	public void insertReference(ReferenceType newValue, int index) {
		this.insertDomElementAt(strings[2], strings[3], index, newValue);
	}

	public void setReferenceAt(ReferenceType newValue, int index) {
		this.replaceDomElementAt(strings[2], strings[3], index, newValue);
	}

	/**
	 * Returns its argument unchanged; DOM lookups pass through it before being wrapped.
	 */
	private org.w3c.dom.Node asDomNode(org.w3c.dom.Node n) {
		return n;
	}

	/**
	 * Copies the literal into a new char array and, when it holds fewer than two chars, XORs the
	 * first char with 3 before decodeString runs.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 3;
		}

		return chars;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions (76, 109, 16, 96, 3),
	 * chosen by i % 5. For example, position 7 gives 7 % 5 = 2 and is XORed with 16. Editing the
	 * array in place is harmless because toXorChars passes a fresh copy. The result is interned,
	 * so equal strings share one instance.
	 */
	private static String decodeString(char[] input) {
		byte rounds = 5;
		int len = input.length;
		char[] result = input;

		for(int i = 0; len > i; ++i) {
			byte s;
			switch(i % rounds) {
			case 0:
				s = 76;
				break;
			case 1:
				s = 109;
				break;
			case 2:
				s = 16;
				break;
			case 3:
				s = 96;
				break;
			default:
				s = 3;
			}

			result[i] ^= s;
		}

		return (new String(result)).intern();
	}
}
