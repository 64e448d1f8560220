/*
 * Wraps an XML element with one kind of child whose text is Base64 binary, and offers count,
 * indexed, cursor and editing access to it through the inherited Node DOM helpers. Every accessor
 * names that child with kind 1, strings[1] and strings[0], so all of them act on the same set of
 * children. Reads wrap a child's text in a new SchemaBase64Binary, and writes store
 * value.toString() as the child's text.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaBase64Binary;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

public class SPKIDataType extends Node {

   /** 
    * Creates a new instance of SPKIDataType
    */
   public SPKIDataType(SPKIDataType node) {
      super(node);
   }

   public SPKIDataType(org.w3c.dom.Node node) {
      super(node);
   }

   public SPKIDataType(org.w3c.dom.Document doc) {
      super(doc);
   }

   public SPKIDataType(com.altova.xml.Document doc, String namespaceURI, String prefix, String name) {
      super(doc, namespaceURI, prefix, name);
   }

   /**
    * Passes each matching child, first to last, to internalAdjustPrefix with true; the loop ends
    * when getDomNextChild returns null.
    */
   public void adjustPrefix() {
      org.w3c.dom.Node tmpNode;

      {
         for (tmpNode = getDomFirstChild(1, strings[1], strings[0]); tmpNode != null; tmpNode = getDomNextChild(1, strings[1], strings[0], tmpNode))
            internalAdjustPrefix(tmpNode, true);
      }
   }

   static public int getSPKISexpMinCount() {
      return 1;
   }

   static public int getSPKISexpMaxCount() {
      return 1;
   }

   public int getSPKISexpCount() {
      return getDomChildCount(1, strings[1], strings[0]);
   }

   public boolean hasSPKISexp() {
      return hasDomChild(1, strings[1], strings[0]);
   }

   public SchemaBase64Binary newSPKISexp() {
      return new SchemaBase64Binary();
   }

   public SchemaBase64Binary getSPKISexpAt(int index) {
      return new SchemaBase64Binary(getDomNodeValue(unwrapNode(getDomChildAt(1, strings[1], strings[0], index))));
   }

   /**
    * Iterate by starting here and feeding each returned node to getNextSPKISexp until it returns
    * null, reading each one with getSPKISexpValue.
    */
   public org.w3c.dom.Node getStartingSPKISexpCursor() {
      return getDomFirstChild(1, strings[1], strings[0]);
   }

   public org.w3c.dom.Node getNextSPKISexp(org.w3c.dom.Node domCursor) {
      return getDomNextChild(1, strings[1], strings[0], domCursor);

   }

   /**
    * A null cursor fails fast with an XmlException whose message is strings[2], before any DOM
    * read.
    */
   public SchemaBase64Binary getSPKISexpValue(org.w3c.dom.Node domCursor) {
      if (domCursor == null)
         throw new XmlException(strings[2]);
      return new SchemaBase64Binary(getDomNodeValue(unwrapNode(domCursor)));
   }

   public SchemaBase64Binary getSPKISexp() {
      return getSPKISexpAt(0);
   }

   public void removeSPKISexpAt(int index) {
      removeDomChildAt(1, strings[1], strings[0], index);
   }

   /**
    * Removing index 0 each time avoids shifting indexes; the loop stops once hasSPKISexp finds no
    * matching child.
    */
   public void removeAllSPKISexps() {

      while (hasSPKISexp())
         removeSPKISexpAt(0);
   }

   /**
    * Values whose isNull is true are skipped, while the insert and replace methods below have no
    * such check. None of the add, insert or replace methods consult the min and max counts.
    */
   public void addSPKISexp(SchemaBase64Binary value) {
      if (!value.isNull())
         appendDomChild(1, strings[1], strings[0], value.toString());
   }

   public void addSPKISexp(String value) {
      addSPKISexp(new SchemaBase64Binary(value));
   }

   public void insertSPKISexpAt(SchemaBase64Binary value, int index) {
      insertDomChildAt(1, strings[1], strings[0], index, value.toString());
   }

   public void insertSPKISexp(String value, int index) {
      insertSPKISexpAt(new SchemaBase64Binary(value), index);
   }

   public void replaceSPKISexpAt(SchemaBase64Binary value, int index) {
      replaceDomChildAt(1, strings[1], strings[0], index, value.toString());
   }

   public void replaceSPKISexp(String value, int index) {
      replaceSPKISexpAt(new SchemaBase64Binary(value), index);
   }

   private org.w3c.dom.Node unwrapNode(org.w3c.dom.Node domCursor) {

      return domCursor;

   }

   /**
    * A single-character input has that character XORed with 82 here before decodeString applies
    * its position keys.
    */
   private static char[] toCharBuffer(String in) {
      char[] buf = in.toCharArray();
      if (buf.length < 2)
         buf[0] ^= 82;
      return buf;
   }

   /**
    * XORs each character in place with a key picked by index modulo 5: 124, 53, 84, 84, then 82
    * for remainder 4, so index 7 (7 % 5 = 2) uses 84. Interning lets equal results share one
    * String.
    */
   private static String decodeString(char[] buf) {
      for (int i = 0, len = buf.length; i < len; i++) {
         int j = 82;

         switch (i % 5) {
         case 0:
            j = 124;
            break;
         case 1:
            j = 53;
            break;
         case 2:
            j = 84;
            break;
         case 3:
            j = 84;
            break;
         default:
            j = 82;
            break;
         }

         buf[i] ^= j;
      }

      return new String(buf).intern();
   }

   private static String[] strings = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };

   private static final long serialVersionUID = -5263725160365434229L;
}
