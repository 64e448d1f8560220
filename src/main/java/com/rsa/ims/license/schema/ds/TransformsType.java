/*
 * Wraps one DOM element whose content is a list of transform child elements, all looked up with
 * kind code 1, namespace strings[1] and name strings[2]. Each accessor forwards to the inherited
 * Node DOM helpers, and each child read comes back wrapped as a TransformType. adjustPrefix visits
 * every transform child and recurses into that child's own adjustPrefix.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class TransformsType extends Node {

	private static final long serialVersionUID = -2439326610765021514L;
	/**
	 * Built once when the class is initialised: index 0 is the message for a null cursor, 1 the
	 * namespace and 2 the name of the transform children.
	 */
	private static String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

	public TransformsType(TransformsType node) {
		super(node);
	}

	public TransformsType(org.w3c.dom.Node impl) {
		super(impl);
	}

	public TransformsType(Document doc) {
		super(doc);
	}

	public TransformsType(com.altova.xml.Document doc, String uri, String localName, String prefix) {
		super(doc, uri, localName, prefix);
	}

	public void adjustPrefix() {
		org.w3c.dom.Node child = this.getDomFirstChild(1, strings[1], strings[2]);

		while(child != null) {
			this.internalAdjustPrefix(child, true);
			(new TransformType(child)).adjustPrefix();
			child = this.getDomNextChild(1, strings[1], strings[2], child);
		}

	}

	/**
	 * At least one transform is required. The maximum is Integer.MAX_VALUE, in effect unbounded;
	 * nothing here enforces either bound.
	 */
	public static int getTransformMinCount() {
		return 1;
	}

	public static int getTransformMaxCount() {
		return Integer.MAX_VALUE;
	}

	public int getTransformCount() {
		return this.getDomChildCount(1, strings[1], strings[2]);
	}

	public boolean hasTransform() {
		return this.hasDomChild(1, strings[1], strings[2]);
	}

	/**
	 * Creates the element in this node's owner document but leaves it detached; it appears under
	 * this node only after addTransform, insertTransform or setTransformAt.
	 */
	public TransformType createTransform() {
		return new TransformType(this.domNode.getOwnerDocument().createElementNS(strings[1], strings[2]));
	}

	public TransformType getTransformAt(int index) {
		return new TransformType(this.asDomNode(this.getDomChildAt(1, strings[1], strings[2], index)));
	}

	public org.w3c.dom.Node getStartingTransformCursor() {
		return this.getDomFirstChild(1, strings[1], strings[2]);
	}

	public org.w3c.dom.Node getNextTransformCursor(org.w3c.dom.Node cursor) {
		return this.getDomNextChild(1, strings[1], strings[2], cursor);
	}

	/**
	 * A null cursor, as returned once a cursor walk is finished, raises XmlException with message
	 * strings[0].
	 */
	public TransformType getTransformFromCursor(org.w3c.dom.Node cursor) {
		if (cursor == null) {
			throw new XmlException(strings[0]);
		} else {
			return new TransformType(this.asDomNode(cursor));
		}
	}

	public TransformType getTransform() {
		return this.getTransformAt(0);
	}

	public void removeTransformAt(int index) {
		this.removeDomChildAt(1, strings[1], strings[2], index);
	}

	/**
	 * Each pass removes index 0 while a transform remains, so with three transforms it removes
	 * three times and leaves none.
	 */
	public void removeAllTransforms() {
		while(this.hasTransform()) {
			this.removeTransformAt(0);
		}

	}

	/**
	 * Appends after any existing transforms, so transforms stay in the order they were added.
	 */
	public void addTransform(TransformType newValue) {
		this.appendDomElement(strings[1], strings[2], newValue);
	}

	public void insertTransform(TransformType newValue, int index) {
		this.insertDomElementAt(strings[1], strings[2], index, newValue);
	}

	public void setTransformAt(TransformType newValue, int index) {
		this.replaceDomElementAt(strings[1], strings[2], index, newValue);
	}

	private org.w3c.dom.Node asDomNode(org.w3c.dom.Node n) {
		return n;
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 104;
		}

		return chars;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions (105, 74, 120, 105,
	 * 104), chosen by i % 5. For example, position 3 gives 3 % 5 = 3 and is XORed with 105. The
	 * result is interned.
	 */
	private static String decodeString(char[] input) {
		byte rounds = 5;
		int len = input.length;
		char[] result = input;

		for(int i = 0; len > i; ++i) {
			byte s;
			switch(i % rounds) {
			case 0:
				s = 105;
				break;
			case 1:
				s = 74;
				break;
			case 2:
				s = 120;
				break;
			case 3:
				s = 105;
				break;
			default:
				s = 104;
			}

			result[i] ^= s;
		}

		return (new String(result)).intern();
	}
}
