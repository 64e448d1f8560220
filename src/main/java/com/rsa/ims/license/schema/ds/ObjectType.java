/*
 * Wraps one DOM element and gives typed access to its own text and to three optional string-valued
 * children: Id, MimeType and Encoding. All three are located by a null namespace with kind code 0
 * and a local name from the names table. Each child has the same set of operations: count,
 * presence, index, cursor, remove, add, insert and replace. Every one of them delegates to the
 * inherited Node helpers, which read or write the child's string content. The class also appends
 * text, comment, processing-instruction and entity-reference children under their own kind codes.
 * The static names table is built once at class load.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaID;
import com.altova.types.SchemaString;
import com.altova.types.SchemaType;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class ObjectType extends Node {

    private static final long serialVersionUID = 5113248438626820722L;
    /**
     * Index 0 is the null-cursor error message, and 1, 2 and 3 are the Encoding, Id and MimeType
     * local names.
     */
    private static String[] names = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    public ObjectType(org.w3c.dom.Node node) {
        super(node);
    }

    public ObjectType(Document document) {
        super(document);
    }

    public ObjectType(ObjectType source) {
        super(source);
    }

    public ObjectType(com.altova.xml.Document document, String namespaceURI, String prefix, String elementName) {
        super(document, namespaceURI, prefix, elementName);
    }

    /**
     * Reads this node's own text, not a child's.
     */
    public SchemaString getValue() {
        return new SchemaString(this.getDomNodeValue(this.unwrapNode(this.domNode)));
    }

    /**
     * Writes value.toString() as this node's text; a null value throws NullPointerException.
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
     * Adjusts the prefix of every Id, then every MimeType, then every Encoding child, each with
     * the flag set to false. None of them is recursed into, because all three are plain string
     * values.
     */
    public void adjustPrefix() {
        for (Object child = this.getDomFirstChild(0, (String) null, names[2]); child != null; child = this.getDomNextChild(0, (String) null, names[2], (org.w3c.dom.Node) child)) {
            this.internalAdjustPrefix((org.w3c.dom.Node) child, false);
        }

        for (Object child = this.getDomFirstChild(0, (String) null, names[3]); child != null; child = this.getDomNextChild(0, (String) null, names[3], (org.w3c.dom.Node) child)) {
            this.internalAdjustPrefix((org.w3c.dom.Node) child, false);
        }

        for (Object child = this.getDomFirstChild(0, (String) null, names[1]); child != null; child = this.getDomNextChild(0, (String) null, names[1], (org.w3c.dom.Node) child)) {
            this.internalAdjustPrefix((org.w3c.dom.Node) child, false);
        }

    }

    /**
     * Id is optional and appears at most once; nothing here stops a second add.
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
     * Returns an empty SchemaID that is not linked to this node; it has effect only when passed to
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

    /**
     * Returns null after the last match, which ends the loop started by getStartingIdCursor.
     */
    public org.w3c.dom.Node nextIdCursor(org.w3c.dom.Node cursor) {
        return this.getDomNextChild(0, (String) null, names[2], cursor);
    }

    /**
     * A null cursor raises XmlException with names[0] instead of wrapping null; the MimeType and
     * Encoding cursor reads use the same message.
     */
    public SchemaID getIdAtCursor(org.w3c.dom.Node cursor) {
        if (cursor == null) {
            throw new XmlException(names[0]);
        } else {
            return new SchemaID(this.getDomNodeValue(this.unwrapNode(cursor)));
        }
    }

    /**
     * Shortcut for index 0, the only slot the bounds allow.
     */
    public SchemaID getId() {
        return this.getIdAt(0);
    }

    public void removeIdAt(int index) {
        this.removeDomChildAt(0, (String) null, names[2], index);
    }

    /**
     * Repeatedly removes index 0 until none remain, so the later matches shift into place and none
     * is skipped.
     */
    public void removeAllId() {
        while (this.hasId()) {
            this.removeIdAt(0);
        }

    }

    /**
     * An Id whose isNull() is true is not written at all. insertIdAt and replaceIdAt skip this
     * check and write id.toString() whatever it holds.
     */
    public void addId(SchemaID id) {
        if (!id.isNull()) {
            this.appendDomChild(0, (String) null, names[2], id.toString());
        }

    }

    /**
     * Wraps the text and defers to addId, so the isNull check applies to text input too.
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
     * MimeType has the same zero-to-one bounds as Id, and the add and insert methods do not check
     * them either.
     */
    public static int getMimeTypeMinCount() {
        return 0;
    }

    public static int getMimeTypeMaxCount() {
        return 1;
    }

    public int getMimeTypeCount() {
        return this.getDomChildCount(0, (String) null, names[3]);
    }

    public boolean hasMimeType() {
        return this.hasDomChild(0, (String) null, names[3]);
    }

    /**
     * Returns an unattached SchemaString; add, insert or replace must be called to store it.
     */
    public SchemaString newMimeType() {
        return new SchemaString();
    }

    /**
     * Wraps the string content of the index-th MimeType match.
     */
    public SchemaString getMimeTypeAt(int index) {
        return new SchemaString(this.getDomNodeValue(this.unwrapNode(this.getDomChildAt(0, (String) null, names[3], index))));
    }

    public org.w3c.dom.Node getStartingMimeTypeCursor() {
        return this.getDomFirstChild(0, (String) null, names[3]);
    }

    public org.w3c.dom.Node nextMimeTypeCursor(org.w3c.dom.Node cursor) {
        return this.getDomNextChild(0, (String) null, names[3], cursor);
    }

    /**
     * Null cursor handling is the same as getIdAtCursor.
     */
    public SchemaString getMimeTypeAtCursor(org.w3c.dom.Node cursor) {
        if (cursor == null) {
            throw new XmlException(names[0]);
        } else {
            return new SchemaString(this.getDomNodeValue(this.unwrapNode(cursor)));
        }
    }

    public SchemaString getMimeType() {
        return this.getMimeTypeAt(0);
    }

    public void removeMimeTypeAt(int index) {
        this.removeDomChildAt(0, (String) null, names[3], index);
    }

    /**
     * Same remove-first loop as removeAllId.
     */
    public void removeAllMimeType() {
        while (this.hasMimeType()) {
            this.removeMimeTypeAt(0);
        }

    }

    /**
     * A null-valued SchemaString is dropped. insertMimeTypeAt and replaceMimeTypeAt write
     * value.toString() without that check.
     */
    public void addMimeType(SchemaString value) {
        if (!value.isNull()) {
            this.appendDomChild(0, (String) null, names[3], value.toString());
        }

    }

    /**
     * Defers to addMimeType, so the isNull check applies to the wrapped text.
     */
    public void addMimeTypeText(String text) {
        this.addMimeType(new SchemaString(text));
    }

    public void insertMimeTypeAt(SchemaString value, int index) {
        this.insertDomChildAt(0, (String) null, names[3], index, value.toString());
    }

    public void insertMimeTypeTextAt(String text, int index) {
        this.insertMimeTypeAt(new SchemaString(text), index);
    }

    public void replaceMimeTypeAt(SchemaString value, int index) {
        this.replaceDomChildAt(0, (String) null, names[3], index, value.toString());
    }

    public void replaceMimeTypeTextAt(String text, int index) {
        this.replaceMimeTypeAt(new SchemaString(text), index);
    }

    /**
     * Encoding follows the same zero-to-one bounds, with the same unchecked add path.
     */
    public static int getEncodingMinCount() {
        return 0;
    }

    public static int getEncodingMaxCount() {
        return 1;
    }

    public int getEncodingCount() {
        return this.getDomChildCount(0, (String) null, names[1]);
    }

    public boolean hasEncoding() {
        return this.hasDomChild(0, (String) null, names[1]);
    }

    public SchemaString newEncoding() {
        return new SchemaString();
    }

    /**
     * Wraps the string content of the index-th Encoding match.
     */
    public SchemaString getEncodingAt(int index) {
        return new SchemaString(this.getDomNodeValue(this.unwrapNode(this.getDomChildAt(0, (String) null, names[1], index))));
    }

    public org.w3c.dom.Node getStartingEncodingCursor() {
        return this.getDomFirstChild(0, (String) null, names[1]);
    }

    public org.w3c.dom.Node nextEncodingCursor(org.w3c.dom.Node cursor) {
        return this.getDomNextChild(0, (String) null, names[1], cursor);
    }

    /**
     * Null cursor handling is the same as getIdAtCursor.
     */
    public SchemaString getEncodingAtCursor(org.w3c.dom.Node cursor) {
        if (cursor == null) {
            throw new XmlException(names[0]);
        } else {
            return new SchemaString(this.getDomNodeValue(this.unwrapNode(cursor)));
        }
    }

    public SchemaString getEncoding() {
        return this.getEncodingAt(0);
    }

    public void removeEncodingAt(int index) {
        this.removeDomChildAt(0, (String) null, names[1], index);
    }

    /**
     * Same remove-first loop as removeAllId.
     */
    public void removeAllEncoding() {
        while (this.hasEncoding()) {
            this.removeEncodingAt(0);
        }

    }

    /**
     * A null-valued SchemaString is dropped. The insert and replace variants below do not check
     * it.
     */
    public void addEncoding(SchemaString value) {
        if (!value.isNull()) {
            this.appendDomChild(0, (String) null, names[1], value.toString());
        }

    }

    /**
     * Defers to addEncoding, so the isNull check applies.
     */
    public void addEncodingText(String text) {
        this.addEncoding(new SchemaString(text));
    }

    public void insertEncodingAt(SchemaString value, int index) {
        this.insertDomChildAt(0, (String) null, names[1], index, value.toString());
    }

    public void insertEncodingTextAt(String text, int index) {
        this.insertEncodingAt(new SchemaString(text), index);
    }

    public void replaceEncodingAt(SchemaString value, int index) {
        this.replaceDomChildAt(0, (String) null, names[1], index, value.toString());
    }

    public void replaceEncodingTextAt(String text, int index) {
        this.replaceEncodingAt(new SchemaString(text), index);
    }

    /**
     * Appends a text child with kind code 2; the toString call makes a null argument throw
     * NullPointerException.
     */
    public void addText(String text) {
        this.appendDomChild(2, (String) null, (String) null, text.toString());
    }

    @Override
    public void addComment(String text) {
        // Same as addText, but with kind code 4.
        this.appendDomChild(4, (String) null, (String) null, text.toString());
    }

    public void addProcessingInstruction(String text) {
        // Same as addText, but with kind code 3.
        this.appendDomChild(3, (String) null, (String) null, text.toString());
    }

    public void addEntityReference(String name, String value) {
        // Kind code 5, with the name in the local-name slot and the value as content; no namespace
        // is passed.
        this.appendDomChild(5, (String) null, name.toString(), value.toString());
    }

    /**
     * Returns its argument unchanged; every read goes through it.
     */
    private org.w3c.dom.Node unwrapNode(org.w3c.dom.Node node) {
        return node;
    }

    /**
     * For arrays shorter than two characters, the first character is XORed with a fixed constant;
     * other arrays are returned unchanged.
     */
    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            char[] target = chars;
            target[0] ^= 'J';
        }

        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        // buffer and target both alias the argument array, so decoding overwrites it in place.
        var buffer = chars;
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            var target = buffer;
            int index = i;
            char current = buffer[i];
            short key;
            // The key depends only on i % 5; for example, position 8 leaves remainder 3 and takes
            // the case-3 value.
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 74;
            }

            target[index] = (char) (current ^ key);
        }

        // intern() makes equal results share one pooled String instance.
        return (new String(buffer)).intern();
    }
}
