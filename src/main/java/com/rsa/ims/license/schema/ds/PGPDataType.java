/*
 * Wraps one DOM element and gives typed access to two kinds of child element that hold base64
 * text. One kind is looked up by the pair xmlNames[0]/xmlNames[1], the other by
 * xmlNames[0]/xmlNames[2]. Each kind offers the same operations: count, presence test, indexed or
 * cursor read, append, insert, replace, remove and clear. All of them delegate to the inherited
 * DOM helpers with a leading 1, which equals org.w3c.dom.Node.ELEMENT_NODE. Reads wrap the child's
 * text in SchemaBase64Binary and writes store toString(). The static xmlNames table is built once
 * at class load and shared by every method.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaBase64Binary;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class PGPDataType extends Node
{

    public PGPDataType(PGPDataType pgpdatatype)
    {
        super(pgpdatatype);
    }

    public PGPDataType(org.w3c.dom.Node node)
    {
        super(node);
    }

    public PGPDataType(Document document)
    {
        super(document);
    }

    public PGPDataType(com.altova.xml.Document document, String s, String s1, String s2)
    {
        super(document, s, s1, s2);
    }

    /**
     * Walks each child kind with the same first/next pattern the public cursor methods expose,
     * applying the prefix adjustment to every matching child.
     */
    public void adjustPrefix()
    {
        for(org.w3c.dom.Node node = getDomFirstChild(1, xmlNames[0], xmlNames[1]); node != null; node = getDomNextChild(1, xmlNames[0], xmlNames[1], node))
            internalAdjustPrefix(node, true);

        for(org.w3c.dom.Node node1 = getDomFirstChild(1, xmlNames[0], xmlNames[2]); node1 != null; node1 = getDomNextChild(1, xmlNames[0], xmlNames[2], node1))
            internalAdjustPrefix(node1, true);

    }

    /**
     * The min and max counts of 1 describe this kind as required and single, but add and insert do
     * not consult them and will append further children.
     */
    public static int getPGPKeyIDMinCount()
    {
        return 1;
    }

    public static int getPGPKeyIDMaxCount()
    {
        return 1;
    }

    public int getPGPKeyIDCount()
    {
        return getDomChildCount(1, xmlNames[0], xmlNames[1]);
    }

    public boolean hasPGPKeyID()
    {
        return hasDomChild(1, xmlNames[0], xmlNames[1]);
    }

    public SchemaBase64Binary newPGPKeyID()
    {
        return new SchemaBase64Binary();
    }

    /**
     * Index i counts only children that match this name pair, so i=0 is the first such child even
     * when children of the other kind come before it; the child's text value is what gets wrapped.
     */
    public SchemaBase64Binary getPGPKeyIDAt(int i)
    {
        return new SchemaBase64Binary(getDomNodeValue(toNode(getDomChildAt(1, xmlNames[0], xmlNames[1], i))));
    }

    public org.w3c.dom.Node getStartingPGPKeyIDCursor()
    {
        return getDomFirstChild(1, xmlNames[0], xmlNames[1]);
    }

    public org.w3c.dom.Node nextPGPKeyID(org.w3c.dom.Node node)
    {
        return getDomNextChild(1, xmlNames[0], xmlNames[1], node);
    }

    /**
     * Pass the node from getStartingPGPKeyIDCursor or nextPGPKeyID; a null cursor, which marks the
     * end of the walk, raises XmlException with xmlNames[3] as its message instead of reading.
     */
    public SchemaBase64Binary getPGPKeyIDAtCursor(org.w3c.dom.Node node)
    {
        if(node == null)
            throw new XmlException(xmlNames[3]);
        else
            return new SchemaBase64Binary(getDomNodeValue(toNode(node)));
    }

    /**
     * Shorthand for index 0, which fits the maximum count of one.
     */
    public SchemaBase64Binary getPGPKeyID()
    {
        return getPGPKeyIDAt(0);
    }

    public void removePGPKeyIDAt(int i)
    {
        removeDomChildAt(1, xmlNames[0], xmlNames[1], i);
    }

    public void clearPGPKeyIDs()
    {
        // Always removes index 0 and then re-tests, so the shifting indices after each removal do
        // not matter; three children take three passes.
        while(hasPGPKeyID()) 
            removePGPKeyIDAt(0);
    }

    public void addPGPKeyID(SchemaBase64Binary schemabase64binary)
    {
        // A null-valued input is ignored, so no empty element is appended; any other value goes
        // after the existing children of this kind.
        if(schemabase64binary.isNull())
        {
            return;
        } else
        {
            appendDomChild(1, xmlNames[0], xmlNames[1], schemabase64binary.toString());
            return;
        }
    }

    public void addPGPKeyID(String s)
    {
        addPGPKeyID(new SchemaBase64Binary(s));
    }

    public void insertPGPKeyID(SchemaBase64Binary schemabase64binary, int i)
    {
        // Unlike add, insert and replace skip the isNull check and write toString() as it is.
        insertDomChildAt(1, xmlNames[0], xmlNames[1], i, schemabase64binary.toString());
    }

    public void insertPGPKeyID(String s, int i)
    {
        insertPGPKeyID(new SchemaBase64Binary(s), i);
    }

    public void replacePGPKeyID(SchemaBase64Binary schemabase64binary, int i)
    {
        replaceDomChildAt(1, xmlNames[0], xmlNames[1], i, schemabase64binary.toString());
    }

    public void replacePGPKeyID(String s, int i)
    {
        replacePGPKeyID(new SchemaBase64Binary(s), i);
    }

    /**
     * Min 0 and max 1: this kind is optional and single.
     */
    public static int getPGPKeyPacketMinCount()
    {
        return 0;
    }

    public static int getPGPKeyPacketMaxCount()
    {
        return 1;
    }

    public int getPGPKeyPacketCount()
    {
        return getDomChildCount(1, xmlNames[0], xmlNames[2]);
    }

    public boolean hasPGPKeyPacket()
    {
        return hasDomChild(1, xmlNames[0], xmlNames[2]);
    }

    public SchemaBase64Binary newPGPKeyPacket()
    {
        return new SchemaBase64Binary();
    }

    public SchemaBase64Binary getPGPKeyPacketAt(int i)
    {
        return new SchemaBase64Binary(getDomNodeValue(toNode(getDomChildAt(1, xmlNames[0], xmlNames[2], i))));
    }

    public org.w3c.dom.Node getStartingPGPKeyPacketCursor()
    {
        return getDomFirstChild(1, xmlNames[0], xmlNames[2]);
    }

    public org.w3c.dom.Node nextPGPKeyPacket(org.w3c.dom.Node node)
    {
        return getDomNextChild(1, xmlNames[0], xmlNames[2], node);
    }

    public SchemaBase64Binary getPGPKeyPacketAtCursor(org.w3c.dom.Node node)
    {
        if(node == null)
            throw new XmlException(xmlNames[3]);
        else
            return new SchemaBase64Binary(getDomNodeValue(toNode(node)));
    }

    public SchemaBase64Binary getPGPKeyPacket()
    {
        return getPGPKeyPacketAt(0);
    }

    public void removePGPKeyPacketAt(int i)
    {
        removeDomChildAt(1, xmlNames[0], xmlNames[2], i);
    }

    public void clearPGPKeyPackets()
    {
        // Same remove-first-until-absent loop as clearPGPKeyIDs, for the second child kind.
        while(hasPGPKeyPacket()) 
            removePGPKeyPacketAt(0);
    }

    public void addPGPKeyPacket(SchemaBase64Binary schemabase64binary)
    {
        if(schemabase64binary.isNull())
        {
            return;
        } else
        {
            appendDomChild(1, xmlNames[0], xmlNames[2], schemabase64binary.toString());
            return;
        }
    }

    public void addPGPKeyPacket(String s)
    {
        addPGPKeyPacket(new SchemaBase64Binary(s));
    }

    public void insertPGPKeyPacket(SchemaBase64Binary schemabase64binary, int i)
    {
        insertDomChildAt(1, xmlNames[0], xmlNames[2], i, schemabase64binary.toString());
    }

    public void insertPGPKeyPacket(String s, int i)
    {
        insertPGPKeyPacket(new SchemaBase64Binary(s), i);
    }

    public void replacePGPKeyPacket(SchemaBase64Binary schemabase64binary, int i)
    {
        replaceDomChildAt(1, xmlNames[0], xmlNames[2], i, schemabase64binary.toString());
    }

    public void replacePGPKeyPacket(String s, int i)
    {
        replacePGPKeyPacket(new SchemaBase64Binary(s), i);
    }

    /**
     * Identity helper that returns its argument unchanged.
     */
    private org.w3c.dom.Node toNode(org.w3c.dom.Node node)
    {
        return node;
    }

    // First step of unmasking an embedded string: single-char strings get an extra XOR
    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        // For a one-char input the sole char is XORed with 0x3d, the key decodeString uses at
        // positions where i%5 is 4. For example, 'A' (0x41) becomes 0x7C here, and position 0 then
        // XORs it with 0x25.
        if(ac.length < 2)
        {
            int i = ac[0];
            ac[0] = (char)(i ^ 0x3d);
        }
        return ac;
    }

    // Second step: XOR each char with a key that cycles every five positions
    private static String decodeString(char ac[])
    {
        char ac1[] = ac;
        // Works in place on the array passed in, because ac1 and ac2 both alias it. Keys repeat
        // every five chars: 0x25, 0x12, 0x77, 0x7b, 0x3d. For example, position 7 gives 7%5 = 2
        // and uses 0x77.
        for(int i = 0; ac1.length > i; i++)
        {
            char ac2[] = ac1;
            int j = i;
            char c = ac2[j];
            switch(i % 5)
            {
            case 0:
                ac2[j] = (char)(c ^ 0x25);
                break;

            case 1:
                ac2[j] = (char)(c ^ 0x12);
                break;

            case 2:
                ac2[j] = (char)(c ^ 0x77);
                break;

            case 3:
                ac2[j] = (char)(c ^ 0x7b);
                break;

            default:
                ac2[j] = (char)(c ^ 0x3d);
                break;
            }
        }

        // Copies the array into a new String and interns it, so equal names share one instance.
        return (new String(ac1)).intern();
    }

    private static final long serialVersionUID = -3539835273071354968L;
    /**
     * Index 0 is used in every child lookup, 1 and 2 select the two child kinds, and 3 is used
     * only as the exception message.
     */
    private static String xmlNames[];

    /**
     * Runs once when the class loads, before any instance method can index the table.
     */
    static 
    {
        xmlNames = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }
}
