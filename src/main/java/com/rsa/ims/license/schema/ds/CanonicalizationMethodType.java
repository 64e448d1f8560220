/*
 * Lets a DOM element's own text and its Algorithm children be read and edited as SchemaString
 * values. Every Algorithm accessor passes the base Node helpers the same first argument 0 and the
 * name in strings[0], so count, index, cursor and edit calls all work on one child list. Values
 * are written as text through toString and read back by wrapping getDomNodeValue. The static
 * strings table is filled when the class initializes, before any instance method can run.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaString;
import com.altova.types.SchemaType;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class CanonicalizationMethodType extends Node {

	private static final long serialVersionUID = -3134177372110337102L;

	/**
	 * Name table. Entry 0 selects Algorithm children and entry 1 is the message for
	 * getAlgorithmAtNode; only the static initializer assigns it.
	 */
	private static String[] strings;

	public CanonicalizationMethodType(CanonicalizationMethodType paramNode) {
		super(paramNode);
	}

	public CanonicalizationMethodType(org.w3c.dom.Node paramNode) {
		super(paramNode);
	}

	public CanonicalizationMethodType(Document paramDocument) {
		super(paramDocument);
	}

	public CanonicalizationMethodType(com.altova.xml.Document paramDocument, String paramString1, String paramString2, String paramString3)
	{
		super(paramDocument, paramString1, paramString2, paramString3);
	}

	/**
	 * Reads this element's own text, not a child's, and wraps it in a new SchemaString on each
	 * call.
	 */
	public SchemaString getValue() {
		return new SchemaString(getDomNodeValue(unwrapNode(this.domNode)));
	}

	/**
	 * Stores paramSchemaType.toString() as the element text, so any SchemaType subtype is
	 * accepted; a null argument throws NullPointerException.
	 */
	public void setValue(SchemaType paramSchemaType) {
		setDomNodeValue(this.domNode, paramSchemaType.toString());
	}

	public void assignValue(SchemaType paramSchemaType) {
		setValue(paramSchemaType);
	}

	/**
	 * Walks each Algorithm child from first to last with the same cursor helpers the public
	 * iterator uses, passing false to internalAdjustPrefix for every one.
	 */
	public void adjustPrefix() {
		for (org.w3c.dom.Node localNode = getDomFirstChild(0, null, strings[0]); localNode != null; localNode = getDomNextChild(0, null, strings[0], localNode)) {
			internalAdjustPrefix(localNode, false);
		}
	}

	/**
	 * Min and max are both 1, so a valid element holds exactly one Algorithm, which getAlgorithm
	 * reads at index 0.
	 */
	public static int getAlgorithmMinCount() {
		return 1;
	}

	public static int getAlgorithmMaxCount() {
		return 1;
	}

	public int getAlgorithmCount() {
		return getDomChildCount(0, null, strings[0]);
	}

	public boolean hasAlgorithm() {
		return hasDomChild(0, null, strings[0]);
	}

	public SchemaString createAlgorithm() {
		return new SchemaString();
	}

	public SchemaString getAlgorithmAt(int paramInt) {
		return new SchemaString(getDomNodeValue(unwrapNode(getDomChildAt(0, null, strings[0], paramInt))));
	}

	public org.w3c.dom.Node getStartingAlgorithmCursor() {
		return getDomFirstChild(0, null, strings[0]);
	}

	public org.w3c.dom.Node getNextAlgorithmNode(org.w3c.dom.Node paramNode) {
		return getDomNextChild(0, null, strings[0], paramNode);
	}

	/**
	 * Takes a node obtained from the cursor methods; passing the null that ends iteration throws
	 * XmlException instead of returning a value.
	 */
	public SchemaString getAlgorithmAtNode(org.w3c.dom.Node paramNode) {
		if (paramNode == null)
			throw new XmlException(strings[1]);
		return new SchemaString(getDomNodeValue(unwrapNode(paramNode)));
	}

	public SchemaString getAlgorithm() {
		return getAlgorithmAt(0);
	}

	public void removeAlgorithmAt(int paramInt) {
		removeDomChildAt(0, null, strings[0], paramInt);
	}

	/**
	 * Always removes index 0 because each removal shifts the rest down; with three Algorithm
	 * children the loop runs three times before hasAlgorithm turns false.
	 */
	public void clearAlgorithms() {
		while (hasAlgorithm())
			removeAlgorithmAt(0);
	}

	/**
	 * A value whose isNull is true is dropped without error, so the child count stays the same.
	 */
	public void addAlgorithm(SchemaString paramSchemaString) {
		if (!paramSchemaString.isNull())
			appendDomChild(0, null, strings[0], paramSchemaString.toString());
	}

	public void addAlgorithm(String paramString)
	{
		addAlgorithm(new SchemaString(paramString));
	}

	public void insertAlgorithmAt(SchemaString paramSchemaString, int paramInt) {
		insertDomChildAt(0, null, strings[0], paramInt, paramSchemaString.toString());
	}

	public void insertAlgorithmAt(String paramString, int paramInt) {
		insertAlgorithmAt(new SchemaString(paramString), paramInt);
	}

	public void replaceAlgorithmAt(SchemaString paramSchemaString, int paramInt) {
		replaceDomChildAt(0, null, strings[0], paramInt, paramSchemaString.toString());
	}

	public void replaceAlgorithmAt(String paramString, int paramInt) {
		replaceAlgorithmAt(new SchemaString(paramString), paramInt);
	}

	/**
	 * Each raw add appends a child whose kind is picked by the first number given to
	 * appendDomChild; the toString call makes a null argument throw NullPointerException.
	 */
	public void addAttribute(String paramString) {
		appendDomChild(2, null, null, paramString.toString());
	}

	@Override
	public void addComment(String paramString) {
		appendDomChild(4, null, null, paramString.toString());
	}

	public void addText(String paramString) {
		appendDomChild(3, null, null, paramString.toString());
	}

	public void addProcessingInstruction(String paramString1, String paramString2) {
		appendDomChild(5, null, paramString1.toString(), paramString2.toString());
	}

	private org.w3c.dom.Node unwrapNode(org.w3c.dom.Node paramNode) {
		return paramNode;
	}

	// First step of decoding the obfuscated string table.
	private static char[] toXorChars(String paramString) {
		char[] arrayOfChar = paramString.toCharArray();
		// Only a one-character input is changed, by XOR with a fixed value; arrays of two or more
		// characters come back as they went in.
		if (arrayOfChar.length < 2)
			arrayOfChar[0] = (char)(arrayOfChar[0] ^ 0x19);
		return arrayOfChar;
	}

	// XORs each char with a repeating five-value key and interns the result.
	private static String decodeStrings(char[] paramArrayOfChar) { int j = paramArrayOfChar.length;
		for (int i = 0; i < j; i++) {
			char current = paramArrayOfChar[i];
			int k;
			// The key cycles with the index. Index 7 gives 7 % 5 = 2, so that character is XORed
			// with 8; index 4 falls to the default, 25.
			switch (i % 5)
			{
			case 0:
				k = 49; break;
			case 1:
				k = 120; break;
			case 2:
				k = 8; break;
			case 3:
				k = 58; break;
			default:
				k = 25;
			}
			paramArrayOfChar[i] = (char)(current ^ k);
		}
		return new String(paramArrayOfChar).intern();
	}

	/**
	 * Runs once at class initialization, so the table is set before any accessor reads it.
	 */
	static
	{
		strings = new String[] { decodeStrings(toXorChars("")), decodeStrings(toXorChars("")) };
	}
}
