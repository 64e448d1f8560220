/*
 * Wraps one DOM element and gives typed access to its own text and to two kinds of element child,
 * wrapped as DSAKeyValueType and RSAKeyValueType. Both child kinds are looked up by one shared
 * namespace and their own local name. Every accessor hands the kind code, namespace and name to
 * the inherited Node helpers, which do the DOM work. The static names table is built once at class
 * load and read by every method. adjustPrefix is the only method that walks into the wrapped
 * children.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaString;
import com.altova.types.SchemaType;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class KeyValueType extends Node {

    private static final long serialVersionUID = 2902283439201052582L;
    /**
     * Index 0 is the namespace for both child kinds, 1 and 3 are the DSA and RSA local names, and
     * 2 is the null-cursor error message; every lookup below depends on this ordering.
     */
    private static String[] names = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    public KeyValueType(org.w3c.dom.Node node) {
        super(node);
    }

    public KeyValueType(Document document) {
        super(document);
    }

    public KeyValueType(KeyValueType source) {
        super(source);
    }

    public KeyValueType(com.altova.xml.Document document, String namespaceURI, String prefix, String elementName) {
        super(document, namespaceURI, prefix, elementName);
    }

    /**
     * Reads the text of this node itself, not of a child; unwrapNode hands the node back
     * unchanged.
     */
    public SchemaString getValue() {
        return new SchemaString(this.getDomNodeValue(this.unwrapNode(this.domNode)));
    }

    /**
     * Stores value.toString() as this node's text, so a null value throws NullPointerException
     * before the DOM is touched.
     */
    public void setValue(SchemaType value) {
        this.setDomNodeValue(this.domNode, value.toString());
    }

    /**
     * Same effect as setValue.
     */
    public void assignValue(SchemaType value) {
        this.setValue(value);
    }

    /**
     * Handles every matching DSA child first, then every RSA child. It fixes each child's own
     * prefix with the flag set to true, then recurses through a fresh wrapper so deeper elements
     * get the same treatment.
     */
    public void adjustPrefix() {
        for (Object child = this.getDomFirstChild(1, names[0], names[1]); child != null; child = this.getDomNextChild(1, names[0], names[1], (org.w3c.dom.Node) child)) {
            this.internalAdjustPrefix((org.w3c.dom.Node) child, true);
            new DSAKeyValueType((org.w3c.dom.Node) child).adjustPrefix();
        }

        for (Object child = this.getDomFirstChild(1, names[0], names[3]); child != null; child = this.getDomNextChild(1, names[0], names[3], (org.w3c.dom.Node) child)) {
            this.internalAdjustPrefix((org.w3c.dom.Node) child, true);
            new RSAKeyValueType((org.w3c.dom.Node) child).adjustPrefix();
        }
    }

    /**
     * The schema bounds for the DSA child are exactly one; addDSAKeyValue and insertDSAKeyValueAt
     * do not check them.
     */
    public static int getDSAKeyValueMinCount() {
        return 1;
    }

    public static int getDSAKeyValueMaxCount() {
        return 1;
    }

    public int getDSAKeyValueCount() {
        return this.getDomChildCount(1, names[0], names[1]);
    }

    public boolean hasDSAKeyValue() {
        return this.hasDomChild(1, names[0], names[1]);
    }

    /**
     * Creates a detached element in this node's owner document; it joins the tree only once passed
     * to addDSAKeyValue, insertDSAKeyValueAt or replaceDSAKeyValueAt.
     */
    public DSAKeyValueType newDSAKeyValue() {
        return new DSAKeyValueType(this.domNode.getOwnerDocument().createElementNS(names[0], names[1]));
    }

    public DSAKeyValueType getDSAKeyValueAt(int index) {
        return new DSAKeyValueType(this.unwrapNode(this.getDomChildAt(1, names[0], names[1], index)));
    }

    /**
     * Start iteration here, pass each result to nextDSAKeyValueCursor, and stop when it returns
     * null.
     */
    public org.w3c.dom.Node getStartingDSAKeyValueCursor() {
        return this.getDomFirstChild(1, names[0], names[1]);
    }

    public org.w3c.dom.Node nextDSAKeyValueCursor(org.w3c.dom.Node cursor) {
        return this.getDomNextChild(1, names[0], names[1], cursor);
    }

    /**
     * A null cursor, which is what iteration returns at its end, raises XmlException with names[2]
     * instead of wrapping null.
     */
    public DSAKeyValueType getDSAKeyValueAtCursor(org.w3c.dom.Node cursor) {
        if (cursor == null) {
            throw new XmlException(names[2]);
        } else {
            return new DSAKeyValueType(this.unwrapNode(cursor));
        }
    }

    /**
     * Shortcut for index 0, the only slot the one-to-one bounds allow.
     */
    public DSAKeyValueType getDSAKeyValue() {
        return this.getDSAKeyValueAt(0);
    }

    public void removeDSAKeyValueAt(int index) {
        this.removeDomChildAt(1, names[0], names[1], index);
    }

    /**
     * Always removes index 0 and checks again, so it stays correct as the remaining children shift
     * down; with no match it does nothing.
     */
    public void removeAllDSAKeyValue() {
        while (this.hasDSAKeyValue()) {
            this.removeDSAKeyValueAt(0);
        }

    }

    public void addDSAKeyValue(DSAKeyValueType keyValue) {
        this.appendDomElement(names[0], names[1], keyValue);
    }

    public void insertDSAKeyValueAt(DSAKeyValueType keyValue, int index) {
        this.insertDomElementAt(names[0], names[1], index, keyValue);
    }

    public void replaceDSAKeyValueAt(DSAKeyValueType keyValue, int index) {
        this.replaceDomElementAt(names[0], names[1], index, keyValue);
    }

    /**
     * The RSA child has the same exactly-one bounds and the same unchecked add path as the DSA
     * child.
     */
    public static int getRSAKeyValueMinCount() {
        return 1;
    }

    public static int getRSAKeyValueMaxCount() {
        return 1;
    }

    public int getRSAKeyValueCount() {
        return this.getDomChildCount(1, names[0], names[3]);
    }

    public boolean hasRSAKeyValue() {
        return this.hasDomChild(1, names[0], names[3]);
    }

    /**
     * Detached like newDSAKeyValue, but named by names[3].
     */
    public RSAKeyValueType newRSAKeyValue() {
        return new RSAKeyValueType(this.domNode.getOwnerDocument().createElementNS(names[0], names[3]));
    }

    public RSAKeyValueType getRSAKeyValueAt(int index) {
        return new RSAKeyValueType(this.unwrapNode(this.getDomChildAt(1, names[0], names[3], index)));
    }

    public org.w3c.dom.Node getStartingRSAKeyValueCursor() {
        return this.getDomFirstChild(1, names[0], names[3]);
    }

    public org.w3c.dom.Node nextRSAKeyValueCursor(org.w3c.dom.Node cursor) {
        return this.getDomNextChild(1, names[0], names[3], cursor);
    }

    /**
     * Same null-cursor rule as getDSAKeyValueAtCursor.
     */
    public RSAKeyValueType getRSAKeyValueAtCursor(org.w3c.dom.Node cursor) {
        if (cursor == null) {
            throw new XmlException(names[2]);
        } else {
            return new RSAKeyValueType(this.unwrapNode(cursor));
        }
    }

    public RSAKeyValueType getRSAKeyValue() {
        return this.getRSAKeyValueAt(0);
    }

    public void removeRSAKeyValueAt(int index) {
        this.removeDomChildAt(1, names[0], names[3], index);
    }

    /**
     * Same repeat-remove-first loop as removeAllDSAKeyValue.
     */
    public void removeAllRSAKeyValue() {
        while (this.hasRSAKeyValue()) {
            this.removeRSAKeyValueAt(0);
        }

    }

    public void addRSAKeyValue(RSAKeyValueType keyValue) {
        this.appendDomElement(names[0], names[3], keyValue);
    }

    public void insertRSAKeyValueAt(RSAKeyValueType keyValue, int index) {
        this.insertDomElementAt(names[0], names[3], index, keyValue);
    }

    public void replaceRSAKeyValueAt(RSAKeyValueType keyValue, int index) {
        this.replaceDomElementAt(names[0], names[3], index, keyValue);
    }

    /**
     * Appends a text child using kind code 2; the toString call on the String argument makes a
     * null argument throw NullPointerException.
     */
    public void addText(String text) {
        this.appendDomChild(2, (String) null, (String) null, text.toString());
    }

    @Override
    public void addComment(String text) {
        // Same pattern as addText, with kind code 4.
        this.appendDomChild(4, (String) null, (String) null, text.toString());
    }

    public void addProcessingInstruction(String text) {
        this.appendDomChild(3, (String) null, (String) null, text.toString());
    }

    /**
     * The name goes in the local-name slot and the value in the content slot; no namespace is
     * passed.
     */
    public void addEntityReference(String name, String value) {
        this.appendDomChild(5, (String) null, name.toString(), value.toString());
    }

    /**
     * Returns its argument unchanged; every read in the class goes through it.
     */
    private org.w3c.dom.Node unwrapNode(org.w3c.dom.Node node) {
        return node;
    }

    /**
     * When the array has fewer than two characters, its first character is XORed with a fixed
     * constant before decodeString runs. Longer arrays pass through untouched.
     */
    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            char[] target = chars;
            target[0] ^= '2';
        }

        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        // buffer and target both alias chars, so the caller's array is overwritten in place before
        // being copied into the returned String.
        char[] buffer = chars;
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char current = buffer[i];
            short key;
            // The key depends only on i % 5, so positions 0, 5 and 10 share one value; for
            // example, position 7 leaves remainder 2 and takes the case-2 value.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 50;
            }

            target[index] = (char) (current ^ key);
        }

        // intern() returns the pooled instance, so equal results across calls share one String
        // object.
        return (new String(buffer)).intern();
    }
}
