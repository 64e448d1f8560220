/*
 * Wraps one DOM element and gives typed access to two kinds of child. The first is an optional Id
 * value, stored as a string and located by a null namespace with kind code 0. The second is a
 * Reference element, located by namespace names[1] and local name names[0] and wrapped as
 * ReferenceType. Each kind has its own count, presence, index, cursor, remove, add, insert and
 * replace methods, and all of them delegate to the inherited Node helpers. The static names table
 * is built once at class load and shared by every method.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaID;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class ManifestType extends Node {

    private static final long serialVersionUID = 2807238261097008589L;
    /**
     * Index 0 is the Reference local name, 1 its namespace, 2 the Id name, and 3 the null-cursor
     * error message.
     */
    private static String[] names = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    public ManifestType(org.w3c.dom.Node node) {
        super(node);
    }

    public ManifestType(Document document) {
        super(document);
    }

    public ManifestType(ManifestType source) {
        super(source);
    }

    public ManifestType(com.altova.xml.Document document, String namespaceURI, String prefix, String elementName) {
        super(document, namespaceURI, prefix, elementName);
    }

    /**
     * Id children get their prefix adjusted with the flag set to false and are not descended into.
     * Reference children get the flag set to true and are then recursed into through
     * ReferenceType.
     */
    public void adjustPrefix() {
        for (Object child = this.getDomFirstChild(0, (String) null, names[2]); child != null; child = this.getDomNextChild(0, (String) null, names[2], (org.w3c.dom.Node) child)) {
            this.internalAdjustPrefix((org.w3c.dom.Node) child, false);
        }

        for (Object child = this.getDomFirstChild(1, names[1], names[0]); child != null; child = this.getDomNextChild(1, names[1], names[0], (org.w3c.dom.Node) child)) {
            this.internalAdjustPrefix((org.w3c.dom.Node) child, true);
            new ReferenceType((org.w3c.dom.Node) child).adjustPrefix();
        }

    }

    /**
     * Id may be absent (minimum 0) and appears at most once.
     */
    public static int getIdMinCount() {
        return 0;
    }

    public static int getIdMaxCount() {
        return 1;
    }

    public int getIdCount() {
        return this.getDomChildCount(0, (String) null, names[2]);
    }

    public boolean hasId() {
        return this.hasDomChild(0, (String) null, names[2]);
    }

    /**
     * Returns an empty SchemaID that is not linked to this node; it has effect only once passed to
     * addId, insertIdAt or replaceIdAt.
     */
    public SchemaID newId() {
        return new SchemaID();
    }

    /**
     * Reads the string content of the index-th Id match and wraps it as a SchemaID.
     */
    public SchemaID getIdAt(int index) {
        return new SchemaID(this.getDomNodeValue(this.unwrapNode(this.getDomChildAt(0, (String) null, names[2], index))));
    }

    public org.w3c.dom.Node getStartingIdCursor() {
        return this.getDomFirstChild(0, (String) null, names[2]);
    }

    public org.w3c.dom.Node nextIdCursor(org.w3c.dom.Node cursor) {
        return this.getDomNextChild(0, (String) null, names[2], cursor);
    }

    /**
     * A null cursor, as returned when iteration ends, raises XmlException with names[3].
     */
    public SchemaID getIdAtCursor(org.w3c.dom.Node cursor) {
        if (cursor == null) {
            throw new XmlException(names[3]);
        } else {
            return new SchemaID(this.getDomNodeValue(this.unwrapNode(cursor)));
        }
    }

    public SchemaID getId() {
        return this.getIdAt(0);
    }

    public void removeIdAt(int index) {
        this.removeDomChildAt(0, (String) null, names[2], index);
    }

    /**
     * Removes index 0 until none remain, which stays correct as later matches shift down.
     */
    public void removeAllId() {
        while (this.hasId()) {
            this.removeIdAt(0);
        }

    }

    /**
     * When id.isNull() is true, nothing is written. insertIdAt and replaceIdAt have no such check
     * and write id.toString() directly.
     */
    public void addId(SchemaID id) {
        if (!id.isNull()) {
            this.appendDomChild(0, (String) null, names[2], id.toString());
        }

    }

    /**
     * Wraps the text as a SchemaID and defers to addId, so the isNull check there also applies to
     * text input.
     */
    public void addIdText(String text) {
        this.addId(new SchemaID(text));
    }

    public void insertIdAt(SchemaID id, int index) {
        this.insertDomChildAt(0, (String) null, names[2], index, id.toString());
    }

    public void insertIdTextAt(String text, int index) {
        this.insertIdAt(new SchemaID(text), index);
    }

    public void replaceIdAt(SchemaID id, int index) {
        this.replaceDomChildAt(0, (String) null, names[2], index, id.toString());
    }

    public void replaceIdTextAt(String text, int index) {
        this.replaceIdAt(new SchemaID(text), index);
    }

    /**
     * At least one Reference is expected, and the maximum is Integer.MAX_VALUE; the add and insert
     * methods do not check either bound.
     */
    public static int getReferenceMinCount() {
        return 1;
    }

    public static int getReferenceMaxCount() {
        return Integer.MAX_VALUE;
    }

    public int getReferenceCount() {
        return this.getDomChildCount(1, names[1], names[0]);
    }

    public boolean hasReference() {
        return this.hasDomChild(1, names[1], names[0]);
    }

    /**
     * Creates a detached element in the owner document; it joins the tree only once passed to
     * addReference, insertReferenceAt or replaceReferenceAt.
     */
    public ReferenceType newReference() {
        return new ReferenceType(this.domNode.getOwnerDocument().createElementNS(names[1], names[0]));
    }

    public ReferenceType getReferenceAt(int index) {
        return new ReferenceType(this.unwrapNode(this.getDomChildAt(1, names[1], names[0], index)));
    }

    /**
     * Start iteration here, feed each result to nextReferenceCursor, and stop at null.
     */
    public org.w3c.dom.Node getStartingReferenceCursor() {
        return this.getDomFirstChild(1, names[1], names[0]);
    }

    public org.w3c.dom.Node nextReferenceCursor(org.w3c.dom.Node cursor) {
        return this.getDomNextChild(1, names[1], names[0], cursor);
    }

    public ReferenceType getReferenceAtCursor(org.w3c.dom.Node cursor) {
        if (cursor == null) {
            throw new XmlException(names[3]);
        } else {
            return new ReferenceType(this.unwrapNode(cursor));
        }
    }

    /**
     * Returns only the first Reference, even though many may exist.
     */
    public ReferenceType getReference() {
        return this.getReferenceAt(0);
    }

    public void removeReferenceAt(int index) {
        this.removeDomChildAt(1, names[1], names[0], index);
    }

    /**
     * Same repeat-remove-first loop as removeAllId.
     */
    public void removeAllReference() {
        while (this.hasReference()) {
            this.removeReferenceAt(0);
        }

    }

    public void addReference(ReferenceType reference) {
        this.appendDomElement(names[1], names[0], reference);
    }

    public void insertReferenceAt(ReferenceType reference, int index) {
        this.insertDomElementAt(names[1], names[0], index, reference);
    }

    public void replaceReferenceAt(ReferenceType reference, int index) {
        this.replaceDomElementAt(names[1], names[0], index, reference);
    }

    /**
     * Returns its argument unchanged; every read goes through it.
     */
    private org.w3c.dom.Node unwrapNode(org.w3c.dom.Node node) {
        return node;
    }

    /**
     * Arrays shorter than two characters have their first character XORed with a fixed constant;
     * longer ones are returned as given.
     */
    private static char[] prepareChars(String text) {
        var chars = text.toCharArray();
        if (chars.length < 2) {
            var target = chars;
            target[0] ^= 'X';
        }

        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        // buffer and target alias chars, so the argument array is rewritten in place.
        var buffer = chars;
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            var target = buffer;
            int index = i;
            char current = buffer[i];
            short key;
            // The key cycles every five positions; for example, position 6 leaves remainder 1 and
            // takes the case-1 value.
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 88;
            }

            target[index] = (char) (current ^ key);
        }

        // intern() makes equal results share one pooled String.
        return (new String(buffer)).intern();
    }
}
