/*
 * Wraps a DOM element holding two CryptoBinary children that are each required exactly once. One
 * is looked up by xmlNames[2]/xmlNames[3] (the Modulus accessors) and the other by
 * xmlNames[2]/xmlNames[1] (the Exponent accessors). Every accessor passes the leading 1, equal to
 * ELEMENT_NODE, to the inherited DOM helpers. Reads wrap the child's text value and writes store
 * toString(). A null cursor raises XmlException carrying xmlNames[0]. The shared xmlNames table is
 * filled once at class load by decodeChars followed by decodeString.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.xml.Node;
import com.altova.xml.XmlException;

import org.w3c.dom.Document;

public class RSAKeyValueType extends Node
{

    public RSAKeyValueType(RSAKeyValueType rsakeyvaluetype)
    {
        super(rsakeyvaluetype);
    }

    public RSAKeyValueType(org.w3c.dom.Node node)
    {
        super(node);
    }

    public RSAKeyValueType(Document document)
    {
        super(document);
    }

    public RSAKeyValueType(com.altova.xml.Document document, String s, String s1, String s2)
    {
        super(document, s, s1, s2);
    }

    /**
     * Visits every existing child of both kinds, Modulus first and then Exponent, and adjusts each
     * one's prefix.
     */
    public void adjustPrefix()
    {
        for(org.w3c.dom.Node node = getDomFirstChild(1, xmlNames[2], xmlNames[3]); node != null; node = getDomNextChild(1, xmlNames[2], xmlNames[3], node))
            internalAdjustPrefix(node, true);

        for(org.w3c.dom.Node node1 = getDomFirstChild(1, xmlNames[2], xmlNames[1]); node1 != null; node1 = getDomNextChild(1, xmlNames[2], xmlNames[1], node1))
            internalAdjustPrefix(node1, true);

    }

    /**
     * Declares exactly one Modulus; nothing in the add or insert paths checks this count.
     */
    public static int getModulusMinCount()
    {
        return 1;
    }

    public static int getModulusMaxCount()
    {
        return 1;
    }

    public int getModulusCount()
    {
        return getDomChildCount(1, xmlNames[2], xmlNames[3]);
    }

    public boolean hasModulus()
    {
        return hasDomChild(1, xmlNames[2], xmlNames[3]);
    }

    public CryptoBinary newModulus()
    {
        return new CryptoBinary();
    }

    /**
     * Counts only children matching the Modulus name pair, so index 0 means the first Modulus even
     * if an Exponent comes earlier in the element.
     */
    public CryptoBinary getModulusAt(int i)
    {
        return new CryptoBinary(getDomNodeValue(toNode(getDomChildAt(1, xmlNames[2], xmlNames[3], i))));
    }

    public org.w3c.dom.Node getStartingModulusCursor()
    {
        return getDomFirstChild(1, xmlNames[2], xmlNames[3]);
    }

    public org.w3c.dom.Node nextModulus(org.w3c.dom.Node node)
    {
        return getDomNextChild(1, xmlNames[2], xmlNames[3], node);
    }

    /**
     * Expects a node from getStartingModulusCursor or nextModulus; null ends the walk by throwing
     * rather than returning an empty value.
     */
    public CryptoBinary getModulusAtCursor(org.w3c.dom.Node node)
    {
        if(node == null)
            throw new XmlException(xmlNames[0]);
        else
            return new CryptoBinary(getDomNodeValue(toNode(node)));
    }

    public CryptoBinary getModulus()
    {
        return getModulusAt(0);
    }

    public void removeModulusAt(int i)
    {
        removeDomChildAt(1, xmlNames[2], xmlNames[3], i);
    }

    public void clearModulus()
    {
        // Keeps deleting index 0 until hasModulus is false, so later children never need
        // reindexing.
        while(hasModulus()) 
            removeModulusAt(0);
    }

    public void addModulus(CryptoBinary cryptobinary)
    {
        // Skips a null-valued CryptoBinary, so appending never creates an empty Modulus child.
        if(cryptobinary.isNull())
        {
            return;
        } else
        {
            appendDomChild(1, xmlNames[2], xmlNames[3], cryptobinary.toString());
            return;
        }
    }

    public void addModulus(String s)
    {
        addModulus(new CryptoBinary(s));
    }

    public void insertModulus(CryptoBinary cryptobinary, int i)
    {
        // No isNull check here or in replaceModulus; the string form is written at index i as
        // given.
        insertDomChildAt(1, xmlNames[2], xmlNames[3], i, cryptobinary.toString());
    }

    public void insertModulus(String s, int i)
    {
        insertModulus(new CryptoBinary(s), i);
    }

    public void replaceModulus(CryptoBinary cryptobinary, int i)
    {
        replaceDomChildAt(1, xmlNames[2], xmlNames[3], i, cryptobinary.toString());
    }

    public void replaceModulus(String s, int i)
    {
        replaceModulus(new CryptoBinary(s), i);
    }

    /**
     * Exponent is required and single as well, with the same unchecked limits as Modulus.
     */
    public static int getExponentMinCount()
    {
        return 1;
    }

    public static int getExponentMaxCount()
    {
        return 1;
    }

    public int getExponentCount()
    {
        return getDomChildCount(1, xmlNames[2], xmlNames[1]);
    }

    public boolean hasExponent()
    {
        return hasDomChild(1, xmlNames[2], xmlNames[1]);
    }

    public CryptoBinary newExponent()
    {
        return new CryptoBinary();
    }

    public CryptoBinary getExponentAt(int i)
    {
        return new CryptoBinary(getDomNodeValue(toNode(getDomChildAt(1, xmlNames[2], xmlNames[1], i))));
    }

    public org.w3c.dom.Node getStartingExponentCursor()
    {
        return getDomFirstChild(1, xmlNames[2], xmlNames[1]);
    }

    public org.w3c.dom.Node nextExponent(org.w3c.dom.Node node)
    {
        return getDomNextChild(1, xmlNames[2], xmlNames[1], node);
    }

    /**
     * Same null-cursor rule as getModulusAtCursor, using the same message entry.
     */
    public CryptoBinary getExponentAtCursor(org.w3c.dom.Node node)
    {
        if(node == null)
            throw new XmlException(xmlNames[0]);
        else
            return new CryptoBinary(getDomNodeValue(toNode(node)));
    }

    public CryptoBinary getExponent()
    {
        return getExponentAt(0);
    }

    public void removeExponentAt(int i)
    {
        removeDomChildAt(1, xmlNames[2], xmlNames[1], i);
    }

    public void clearExponents()
    {
        // Same loop pattern as clearModulus, for the Exponent children.
        while(hasExponent()) 
            removeExponentAt(0);
    }

    public void addExponent(CryptoBinary cryptobinary)
    {
        // Null values are ignored; others are appended after existing Exponent children.
        if(cryptobinary.isNull())
        {
            return;
        } else
        {
            appendDomChild(1, xmlNames[2], xmlNames[1], cryptobinary.toString());
            return;
        }
    }

    public void addExponent(String s)
    {
        addExponent(new CryptoBinary(s));
    }

    public void insertExponent(CryptoBinary cryptobinary, int i)
    {
        insertDomChildAt(1, xmlNames[2], xmlNames[1], i, cryptobinary.toString());
    }

    public void insertExponent(String s, int i)
    {
        insertExponent(new CryptoBinary(s), i);
    }

    public void replaceExponent(CryptoBinary cryptobinary, int i)
    {
        replaceDomChildAt(1, xmlNames[2], xmlNames[1], i, cryptobinary.toString());
    }

    public void replaceExponent(String s, int i)
    {
        replaceExponent(new CryptoBinary(s), i);
    }

    /**
     * Returns its argument unchanged.
     */
    private org.w3c.dom.Node toNode(org.w3c.dom.Node node)
    {
        return node;
    }

    // First step of unmasking an embedded string: single-char strings get an extra XOR
    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        // A one-char input gets an extra XOR with 8, the key decodeString later applies at
        // positions where i%5 is 4.
        if(ac.length < 2)
        {
            int i = ac[0];
            ac[0] = (char)(i ^ 8);
        }
        return ac;
    }

    // Second step: XOR each char with a key that cycles every five positions
    private static String decodeString(char ac[])
    {
        char ac1[] = ac;
        // XORs each char in place with keys 0x7c, 0x2b, 0x45, 0x4b, 0x08 by i%5. For example,
        // position 6 gives 6%5 = 1 and uses 0x2b. XOR is its own inverse, so the same pass
        // restores the input.
        for(int i = 0; ac1.length > i; i++)
        {
            char ac2[] = ac1;
            int j = i;
            char c = ac2[j];
            switch(i % 5)
            {
            case 0:
                ac2[j] = (char)(c ^ 0x7c);
                break;

            case 1:
                ac2[j] = (char)(c ^ 0x2b);
                break;

            case 2:
                ac2[j] = (char)(c ^ 0x45);
                break;

            case 3:
                ac2[j] = (char)(c ^ 0x4b);
                break;

            default:
                ac2[j] = (char)(c ^ 8);
                break;
            }
        }

        // Interning lets the four names be shared with other equal strings.
        return (new String(ac1)).intern();
    }

    private static final long serialVersionUID = 5559849737790165259L;
    /**
     * Index 2 is part of every lookup, 3 and 1 pick Modulus and Exponent, and 0 is the exception
     * message.
     */
    private static String xmlNames[];

    /**
     * Fills the table at class load, so every accessor sees it already set.
     */
    static 
    {
        xmlNames = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }
}
