/*
 * Gives access to a DOM element's CryptoBinary children P, Q, G, Y, J, Seed and PgenCounter, each
 * through the same set of count, index, cursor and edit methods. Every group passes the base Node
 * helpers the lookup arguments 1, strings[0] and a name argument, so the methods within one group
 * all act on one child list. Values enter the DOM as toString text and come back as new
 * CryptoBinary objects built from getDomNodeValue. The static strings table is set when the class
 * initializes, before any accessor can run.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class DSAKeyValueType extends Node {

	/**
	 * A fixed serialization id keeps the serialized form stable when the class is recompiled.
	 */
	private static final long serialVersionUID = 869819037555718415L;

	/**
	 * Lookup names and one message string. Entry 0 is used by every group, entries 1 and 3 pick
	 * PgenCounter and Seed, and entry 2 is the XmlException message of each AtNode reader.
	 */
	private static String[] strings;

	public DSAKeyValueType(DSAKeyValueType paramNode) {
		super(paramNode);
	}

	public DSAKeyValueType(org.w3c.dom.Node paramNode) {
		super(paramNode);
	}

	public DSAKeyValueType(Document paramDocument) {
		super(paramDocument);
	}

	/**
	 * Builds a new element in the given Altova document; all three strings go unchanged to the
	 * base constructor.
	 */
	public DSAKeyValueType(com.altova.xml.Document paramDocument, String paramString1, String paramString2, String paramString3)
	{
		super(paramDocument, paramString1, paramString2, paramString3);
	}

	/**
	 * Each loop walks the children a group's lookup selects, from first to last, and passes true
	 * to internalAdjustPrefix; the last two loops use the Seed and PgenCounter names.
	 */
	public void adjustPrefix() {
		for (org.w3c.dom.Node localNode = getDomFirstChild(1, strings[0], ""); localNode != null; localNode = getDomNextChild(1, strings[0], "", localNode)) {
			internalAdjustPrefix(localNode, true);
		}
		for (org.w3c.dom.Node localNode = getDomFirstChild(1, strings[0], ""); localNode != null; localNode = getDomNextChild(1, strings[0], "", localNode)) {
			internalAdjustPrefix(localNode, true);
		}
		for (org.w3c.dom.Node localNode = getDomFirstChild(1, strings[0], ""); localNode != null; localNode = getDomNextChild(1, strings[0], "", localNode)) {
			internalAdjustPrefix(localNode, true);
		}
		for (org.w3c.dom.Node localNode = getDomFirstChild(1, strings[0], ""); localNode != null; localNode = getDomNextChild(1, strings[0], "", localNode)) {
			internalAdjustPrefix(localNode, true);
		}
		for (org.w3c.dom.Node localNode = getDomFirstChild(1, strings[0], ""); localNode != null; localNode = getDomNextChild(1, strings[0], "", localNode)) {
			internalAdjustPrefix(localNode, true);
		}
		for (org.w3c.dom.Node localNode = getDomFirstChild(1, strings[0], strings[3]); localNode != null; localNode = getDomNextChild(1, strings[0], strings[3], localNode)) {
			internalAdjustPrefix(localNode, true);
		}
		for (org.w3c.dom.Node localNode = getDomFirstChild(1, strings[0], strings[1]); localNode != null; localNode = getDomNextChild(1, strings[0], strings[1], localNode)) {
			internalAdjustPrefix(localNode, true);
		}
	}

	/**
	 * Min 1 and max 1 mark P as required exactly once, so getP at index 0 is the value expected in
	 * a valid element.
	 */
	public static int getPMinCount() {
		return 1;
	}

	public static int getPMaxCount() {
		return 1;
	}

	/**
	 * Counts the children the P lookup matches; the result is the bound for indexes passed to
	 * getPAt, removePAt and replacePAt.
	 */
	public int getPCount() {
		return getDomChildCount(1, strings[0], "");
	}

	public boolean hasP() {
		return hasDomChild(1, strings[0], "");
	}

	/**
	 * Returns an empty detached value that joins the document only when passed to addP, insertPAt
	 * or replacePAt.
	 */
	public CryptoBinary createP() {
		return new CryptoBinary();
	}

	/**
	 * Finds the child at paramInt within the matching list and wraps its text; each call builds a
	 * fresh CryptoBinary, so editing the result does not touch the DOM.
	 */
	public CryptoBinary getPAt(int paramInt) {
		return new CryptoBinary(getDomNodeValue(unwrapNode(getDomChildAt(1, strings[0], "", paramInt))));
	}

	/**
	 * Gives the first matching node or null. Feed it to getNextPNode until null is returned,
	 * reading each node with getPAtNode, to visit the list in document order.
	 */
	public org.w3c.dom.Node getStartingPCursor() {
		return getDomFirstChild(1, strings[0], "");
	}

	public org.w3c.dom.Node getNextPNode(org.w3c.dom.Node paramNode) {
		return getDomNextChild(1, strings[0], "", paramNode);
	}

	/**
	 * Throws XmlException when given the null that ends a cursor walk, rather than returning an
	 * empty value.
	 */
	public CryptoBinary getPAtNode(org.w3c.dom.Node paramNode) {
		if (paramNode == null)
			throw new XmlException(strings[2]);
		return new CryptoBinary(getDomNodeValue(unwrapNode(paramNode)));
	}

	public CryptoBinary getP() {
		return getPAt(0);
	}

	public void removePAt(int paramInt) {
		removeDomChildAt(1, strings[0], "", paramInt);
	}

	/**
	 * Removes index 0 until hasP is false, because each removal shifts later children down; two
	 * matching children take two passes.
	 */
	public void clearP() {
		while (hasP())
			removePAt(0);
	}

	/**
	 * A value whose isNull is true is skipped silently, so the child count does not grow.
	 */
	public void addP(CryptoBinary paramCryptoBinary) {
		if (!paramCryptoBinary.isNull())
			appendDomChild(1, strings[0], "", paramCryptoBinary.toString());
	}

	/**
	 * Wraps the text in a CryptoBinary first, so it follows the same isNull rule as the typed
	 * overload.
	 */
	public void addP(String paramString)
	{
		addP(new CryptoBinary(paramString));
	}

	/**
	 * Places the new child at paramInt among the matching children and writes its toString text.
	 */
	public void insertPAt(CryptoBinary paramCryptoBinary, int paramInt) {
		insertDomChildAt(1, strings[0], "", paramInt, paramCryptoBinary.toString());
	}

	public void insertPAt(String paramString, int paramInt) {
		insertPAt(new CryptoBinary(paramString), paramInt);
	}

	/**
	 * Overwrites the text of the child at paramInt; the child count stays the same.
	 */
	public void replacePAt(CryptoBinary paramCryptoBinary, int paramInt) {
		replaceDomChildAt(1, strings[0], "", paramInt, paramCryptoBinary.toString());
	}

	public void replacePAt(String paramString, int paramInt) {
		replacePAt(new CryptoBinary(paramString), paramInt);
	}

	/**
	 * Q has the same required-once bounds as P and uses the same lookup arguments.
	 */
	public static int getQMinCount() {
		return 1;
	}

	public static int getQMaxCount() {
		return 1;
	}

	public int getQCount() {
		return getDomChildCount(1, strings[0], "");
	}

	public boolean hasQ() {
		return hasDomChild(1, strings[0], "");
	}

	public CryptoBinary createQ() {
		return new CryptoBinary();
	}

	public CryptoBinary getQAt(int paramInt) {
		return new CryptoBinary(getDomNodeValue(unwrapNode(getDomChildAt(1, strings[0], "", paramInt))));
	}

	public org.w3c.dom.Node getStartingQCursor() {
		return getDomFirstChild(1, strings[0], "");
	}

	public org.w3c.dom.Node getNextQNode(org.w3c.dom.Node paramNode) {
		return getDomNextChild(1, strings[0], "", paramNode);
	}

	public CryptoBinary getQAtNode(org.w3c.dom.Node paramNode) {
		if (paramNode == null)
			throw new XmlException(strings[2]);
		return new CryptoBinary(getDomNodeValue(unwrapNode(paramNode)));
	}

	public CryptoBinary getQ() {
		return getQAt(0);
	}

	public void removeQAt(int paramInt) {
		removeDomChildAt(1, strings[0], "", paramInt);
	}

	/**
	 * Same index-0 removal loop as clearP, ending when hasQ reports no match.
	 */
	public void clearQ() {
		while (hasQ())
			removeQAt(0);
	}

	public void addQ(CryptoBinary paramCryptoBinary) {
		if (!paramCryptoBinary.isNull())
			appendDomChild(1, strings[0], "", paramCryptoBinary.toString());
	}

	public void addQ(String paramString)
	{
		addQ(new CryptoBinary(paramString));
	}

	public void insertQAt(CryptoBinary paramCryptoBinary, int paramInt) {
		insertDomChildAt(1, strings[0], "", paramInt, paramCryptoBinary.toString());
	}

	public void insertQAt(String paramString, int paramInt) {
		insertQAt(new CryptoBinary(paramString), paramInt);
	}

	public void replaceQAt(CryptoBinary paramCryptoBinary, int paramInt) {
		replaceDomChildAt(1, strings[0], "", paramInt, paramCryptoBinary.toString());
	}

	public void replaceQAt(String paramString, int paramInt) {
		replaceQAt(new CryptoBinary(paramString), paramInt);
	}

	/**
	 * Min 0 makes G optional, so call hasG or getGCount before getG, which reads index 0.
	 */
	public static int getGMinCount() {
		return 0;
	}

	public static int getGMaxCount() {
		return 1;
	}

	public int getGCount() {
		return getDomChildCount(1, strings[0], "");
	}

	public boolean hasG() {
		return hasDomChild(1, strings[0], "");
	}

	public CryptoBinary createG() {
		return new CryptoBinary();
	}

	public CryptoBinary getGAt(int paramInt) {
		return new CryptoBinary(getDomNodeValue(unwrapNode(getDomChildAt(1, strings[0], "", paramInt))));
	}

	public org.w3c.dom.Node getStartingGCursor() {
		return getDomFirstChild(1, strings[0], "");
	}

	public org.w3c.dom.Node getNextGNode(org.w3c.dom.Node paramNode) {
		return getDomNextChild(1, strings[0], "", paramNode);
	}

	public CryptoBinary getGAtNode(org.w3c.dom.Node paramNode) {
		if (paramNode == null)
			throw new XmlException(strings[2]);
		return new CryptoBinary(getDomNodeValue(unwrapNode(paramNode)));
	}

	/**
	 * Reads index 0 of the matching list; with no match the lookup at index 0 finds no node.
	 */
	public CryptoBinary getG() {
		return getGAt(0);
	}

	public void removeGAt(int paramInt) {
		removeDomChildAt(1, strings[0], "", paramInt);
	}

	public void clearG() {
		while (hasG())
			removeGAt(0);
	}

	public void addG(CryptoBinary paramCryptoBinary) {
		if (!paramCryptoBinary.isNull())
			appendDomChild(1, strings[0], "", paramCryptoBinary.toString());
	}

	public void addG(String paramString)
	{
		addG(new CryptoBinary(paramString));
	}

	public void insertGAt(CryptoBinary paramCryptoBinary, int paramInt) {
		insertDomChildAt(1, strings[0], "", paramInt, paramCryptoBinary.toString());
	}

	public void insertGAt(String paramString, int paramInt) {
		insertGAt(new CryptoBinary(paramString), paramInt);
	}

	public void replaceGAt(CryptoBinary paramCryptoBinary, int paramInt) {
		replaceDomChildAt(1, strings[0], "", paramInt, paramCryptoBinary.toString());
	}

	public void replaceGAt(String paramString, int paramInt) {
		replaceGAt(new CryptoBinary(paramString), paramInt);
	}

	/**
	 * Y is required once, with the same bounds as P and Q.
	 */
	public static int getYMinCount() {
		return 1;
	}

	public static int getYMaxCount() {
		return 1;
	}

	public int getYCount() {
		return getDomChildCount(1, strings[0], "");
	}

	public boolean hasY() {
		return hasDomChild(1, strings[0], "");
	}

	public CryptoBinary createY() {
		return new CryptoBinary();
	}

	public CryptoBinary getYAt(int paramInt) {
		return new CryptoBinary(getDomNodeValue(unwrapNode(getDomChildAt(1, strings[0], "", paramInt))));
	}

	public org.w3c.dom.Node getStartingYCursor() {
		return getDomFirstChild(1, strings[0], "");
	}

	public org.w3c.dom.Node getNextYNode(org.w3c.dom.Node paramNode) {
		return getDomNextChild(1, strings[0], "", paramNode);
	}

	public CryptoBinary getYAtNode(org.w3c.dom.Node paramNode) {
		if (paramNode == null)
			throw new XmlException(strings[2]);
		return new CryptoBinary(getDomNodeValue(unwrapNode(paramNode)));
	}

	public CryptoBinary getY() {
		return getYAt(0);
	}

	public void removeYAt(int paramInt) {
		removeDomChildAt(1, strings[0], "", paramInt);
	}

	public void clearY() {
		while (hasY())
			removeYAt(0);
	}

	public void addY(CryptoBinary paramCryptoBinary) {
		if (!paramCryptoBinary.isNull())
			appendDomChild(1, strings[0], "", paramCryptoBinary.toString());
	}

	public void addY(String paramString)
	{
		addY(new CryptoBinary(paramString));
	}

	public void insertYAt(CryptoBinary paramCryptoBinary, int paramInt) {
		insertDomChildAt(1, strings[0], "", paramInt, paramCryptoBinary.toString());
	}

	public void insertYAt(String paramString, int paramInt) {
		insertYAt(new CryptoBinary(paramString), paramInt);
	}

	public void replaceYAt(CryptoBinary paramCryptoBinary, int paramInt) {
		replaceDomChildAt(1, strings[0], "", paramInt, paramCryptoBinary.toString());
	}

	public void replaceYAt(String paramString, int paramInt) {
		replaceYAt(new CryptoBinary(paramString), paramInt);
	}

	/**
	 * J is optional like G, with min 0 and max 1.
	 */
	public static int getJMinCount() {
		return 0;
	}

	public static int getJMaxCount() {
		return 1;
	}

	public int getJCount() {
		return getDomChildCount(1, strings[0], "");
	}

	public boolean hasJ() {
		return hasDomChild(1, strings[0], "");
	}

	public CryptoBinary createJ() {
		return new CryptoBinary();
	}

	public CryptoBinary getJAt(int paramInt) {
		return new CryptoBinary(getDomNodeValue(unwrapNode(getDomChildAt(1, strings[0], "", paramInt))));
	}

	public org.w3c.dom.Node getStartingJCursor() {
		return getDomFirstChild(1, strings[0], "");
	}

	public org.w3c.dom.Node getNextJNode(org.w3c.dom.Node paramNode) {
		return getDomNextChild(1, strings[0], "", paramNode);
	}

	public CryptoBinary getJAtNode(org.w3c.dom.Node paramNode) {
		if (paramNode == null)
			throw new XmlException(strings[2]);
		return new CryptoBinary(getDomNodeValue(unwrapNode(paramNode)));
	}

	/**
	 * Check hasJ first, since J may be absent and this reads index 0.
	 */
	public CryptoBinary getJ() {
		return getJAt(0);
	}

	public void removeJAt(int paramInt) {
		removeDomChildAt(1, strings[0], "", paramInt);
	}

	public void clearJ() {
		while (hasJ())
			removeJAt(0);
	}

	public void addJ(CryptoBinary paramCryptoBinary) {
		if (!paramCryptoBinary.isNull())
			appendDomChild(1, strings[0], "", paramCryptoBinary.toString());
	}

	public void addJ(String paramString)
	{
		addJ(new CryptoBinary(paramString));
	}

	public void insertJAt(CryptoBinary paramCryptoBinary, int paramInt) {
		insertDomChildAt(1, strings[0], "", paramInt, paramCryptoBinary.toString());
	}

	public void insertJAt(String paramString, int paramInt) {
		insertJAt(new CryptoBinary(paramString), paramInt);
	}

	public void replaceJAt(CryptoBinary paramCryptoBinary, int paramInt) {
		replaceDomChildAt(1, strings[0], "", paramInt, paramCryptoBinary.toString());
	}

	public void replaceJAt(String paramString, int paramInt) {
		replaceJAt(new CryptoBinary(paramString), paramInt);
	}

	/**
	 * Seed is required once and is the first group whose name argument, strings[3], differs from
	 * the empty name the earlier groups pass.
	 */
	public static int getSeedMinCount() {
		return 1;
	}

	public static int getSeedMaxCount() {
		return 1;
	}

	/**
	 * Counts only children matched by strings[0] together with strings[3].
	 */
	public int getSeedCount() {
		return getDomChildCount(1, strings[0], strings[3]);
	}

	public boolean hasSeed() {
		return hasDomChild(1, strings[0], strings[3]);
	}

	public CryptoBinary createSeed() {
		return new CryptoBinary();
	}

	public CryptoBinary getSeedAt(int paramInt) {
		return new CryptoBinary(getDomNodeValue(unwrapNode(getDomChildAt(1, strings[0], strings[3], paramInt))));
	}

	public org.w3c.dom.Node getStartingSeedCursor() {
		return getDomFirstChild(1, strings[0], strings[3]);
	}

	public org.w3c.dom.Node getNextSeedNode(org.w3c.dom.Node paramNode) {
		return getDomNextChild(1, strings[0], strings[3], paramNode);
	}

	public CryptoBinary getSeedAtNode(org.w3c.dom.Node paramNode) {
		if (paramNode == null)
			throw new XmlException(strings[2]);
		return new CryptoBinary(getDomNodeValue(unwrapNode(paramNode)));
	}

	public CryptoBinary getSeed() {
		return getSeedAt(0);
	}

	public void removeSeedAt(int paramInt) {
		removeDomChildAt(1, strings[0], strings[3], paramInt);
	}

	public void clearSeed() {
		while (hasSeed())
			removeSeedAt(0);
	}

	/**
	 * Null-valued input is ignored; other values become a new child matched by the Seed lookup.
	 */
	public void addSeed(CryptoBinary paramCryptoBinary) {
		if (!paramCryptoBinary.isNull())
			appendDomChild(1, strings[0], strings[3], paramCryptoBinary.toString());
	}

	public void addSeed(String paramString)
	{
		addSeed(new CryptoBinary(paramString));
	}

	public void insertSeedAt(CryptoBinary paramCryptoBinary, int paramInt) {
		insertDomChildAt(1, strings[0], strings[3], paramInt, paramCryptoBinary.toString());
	}

	public void insertSeedAt(String paramString, int paramInt) {
		insertSeedAt(new CryptoBinary(paramString), paramInt);
	}

	public void replaceSeedAt(CryptoBinary paramCryptoBinary, int paramInt) {
		replaceDomChildAt(1, strings[0], strings[3], paramInt, paramCryptoBinary.toString());
	}

	public void replaceSeedAt(String paramString, int paramInt) {
		replaceSeedAt(new CryptoBinary(paramString), paramInt);
	}

	/**
	 * PgenCounter is required once and uses strings[1] as its name argument.
	 */
	public static int getPgenCounterMinCount() {
		return 1;
	}

	public static int getPgenCounterMaxCount() {
		return 1;
	}

	/**
	 * Counts only children matched by strings[0] together with strings[1].
	 */
	public int getPgenCounterCount() {
		return getDomChildCount(1, strings[0], strings[1]);
	}

	public boolean hasPgenCounter() {
		return hasDomChild(1, strings[0], strings[1]);
	}

	public CryptoBinary createPgenCounter() {
		return new CryptoBinary();
	}

	public CryptoBinary getPgenCounterAt(int paramInt) {
		return new CryptoBinary(getDomNodeValue(unwrapNode(getDomChildAt(1, strings[0], strings[1], paramInt))));
	}

	public org.w3c.dom.Node getStartingPgenCounterCursor() {
		return getDomFirstChild(1, strings[0], strings[1]);
	}

	public org.w3c.dom.Node getNextPgenCounterNode(org.w3c.dom.Node paramNode) {
		return getDomNextChild(1, strings[0], strings[1], paramNode);
	}

	/**
	 * Same null-cursor rule as the other AtNode readers, with the shared message in strings[2].
	 */
	public CryptoBinary getPgenCounterAtNode(org.w3c.dom.Node paramNode) {
		if (paramNode == null)
			throw new XmlException(strings[2]);
		return new CryptoBinary(getDomNodeValue(unwrapNode(paramNode)));
	}

	public CryptoBinary getPgenCounter() {
		return getPgenCounterAt(0);
	}

	public void removePgenCounterAt(int paramInt) {
		removeDomChildAt(1, strings[0], strings[1], paramInt);
	}

	/**
	 * Removes index 0 until hasPgenCounter is false, so shifting indexes never skip a child.
	 */
	public void clearPgenCounter() {
		while (hasPgenCounter())
			removePgenCounterAt(0);
	}

	/**
	 * Skips a value whose isNull is true; otherwise appends its text as a new PgenCounter child.
	 */
	public void addPgenCounter(CryptoBinary paramCryptoBinary) {
		if (!paramCryptoBinary.isNull())
			appendDomChild(1, strings[0], strings[1], paramCryptoBinary.toString());
	}

	public void addPgenCounter(String paramString)
	{
		addPgenCounter(new CryptoBinary(paramString));
	}

	public void insertPgenCounterAt(CryptoBinary paramCryptoBinary, int paramInt) {
		insertDomChildAt(1, strings[0], strings[1], paramInt, paramCryptoBinary.toString());
	}

	public void insertPgenCounterAt(String paramString, int paramInt) {
		insertPgenCounterAt(new CryptoBinary(paramString), paramInt);
	}

	public void replacePgenCounterAt(CryptoBinary paramCryptoBinary, int paramInt) {
		replaceDomChildAt(1, strings[0], strings[1], paramInt, paramCryptoBinary.toString());
	}

	public void replacePgenCounterAt(String paramString, int paramInt) {
		replacePgenCounterAt(new CryptoBinary(paramString), paramInt);
	}

	/**
	 * Returns its argument unchanged; every read passes the node through it before taking its
	 * value.
	 */
	private org.w3c.dom.Node unwrapNode(org.w3c.dom.Node paramNode) {
		return paramNode;
	}

	// First step of decoding the obfuscated string table.
	private static char[] toXorChars(String paramString) {
		char[] arrayOfChar = paramString.toCharArray();
		// Only a one-character input is altered, by XOR with a fixed value; arrays of two or more
		// characters are returned unchanged.
		if (arrayOfChar.length < 2)
			arrayOfChar[0] = (char)(arrayOfChar[0] ^ 0x48);
		return arrayOfChar;
	}

	// XORs each char with a repeating five-value key and interns the result.
	private static String decodeStrings(char[] paramArrayOfChar) { int j = paramArrayOfChar.length;
		for (int i = 0; i < j; i++) {
			char current = paramArrayOfChar[i];
			int k;
			// The key cycles with the index. Index 6 gives 6 % 5 = 1, so that character is XORed
			// with 61; index 9 falls to the default, 72.
			switch (i % 5)
			{
			case 0:
				k = 74; break;
			case 1:
				k = 61; break;
			case 2:
				k = 111; break;
			case 3:
				k = 123; break;
			default:
				k = 72;
			}
			paramArrayOfChar[i] = (char)(current ^ k);
		}
		// Interning makes equal decoded names share one String instance.
		return new String(paramArrayOfChar).intern();
	}

	/**
	 * Runs once at class initialization, filling all four entries before any accessor reads the
	 * table.
	 */
	static
	{
		strings = new String[] { decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")) };
	}
}
