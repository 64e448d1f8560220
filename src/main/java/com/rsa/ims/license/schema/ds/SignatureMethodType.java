/*
 * Wraps an XML element that carries its own string value plus two child groups: a required
 * Algorithm entry addressed with kind 0, no namespace and strings[3], and an optional
 * HMACOutputLength entry addressed with kind 1, strings[1] and strings[2]. Each group gets the
 * same set of operations: static bounds, count and presence tests, indexed and cursor reads, and
 * add, insert, replace and remove, all delegating to the inherited Node DOM helpers. Algorithm
 * values travel as SchemaString and HMACOutputLength values as HMACOutputLengthType, each built
 * from or written as node text. Both cursor reads use strings[0] as their error message.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaString;
import com.altova.types.SchemaType;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

public class SignatureMethodType extends Node {

   /** 
    * Creates a new instance of SignatureMethodType
    */
   public SignatureMethodType(SignatureMethodType node) {
      super(node);
   }

   public SignatureMethodType(org.w3c.dom.Node node) {
      super(node);
   }

   public SignatureMethodType(org.w3c.dom.Document doc) {
      super(doc);
   }

   public SignatureMethodType(com.altova.xml.Document doc, String namespaceURI, String prefix, String name) {
      super(doc, namespaceURI, prefix, name);
   }

   /**
    * Reads the text of this element's own DOM node, not of a child; setValue writes
    * value.toString() back to that same node.
    */
   public SchemaString getValue() {
      return new SchemaString(getDomNodeValue(unwrapNode(domNode)));
   }

   public void setValue(SchemaType value) {
      setDomNodeValue(domNode, ((Object) value).toString());
   }

   /**
    * Delegates to setValue with no further conversion.
    */
   public void assignValue(SchemaType value) {
      setValue(value);
   }

   /**
    * Adjusts prefixes in two passes: the Algorithm nodes with false, then the HMACOutputLength
    * nodes with true. Each pass walks from getDomFirstChild through getDomNextChild until null.
    */
   public void adjustPrefix() {
      org.w3c.dom.Node tmpNode;

      {
         for (tmpNode = getDomFirstChild(0, null, strings[3]); tmpNode != null; tmpNode = getDomNextChild(0, null, strings[3], tmpNode))
            internalAdjustPrefix(tmpNode, false);
      }

      {
         for (tmpNode = getDomFirstChild(1, strings[1], strings[2]); tmpNode != null; tmpNode = getDomNextChild(1, strings[1], strings[2], tmpNode))
            internalAdjustPrefix(tmpNode, true);
      }
   }

   /**
    * Algorithm must occur exactly once, but the add and insert methods do not enforce this, so
    * callers must compare getAlgorithmCount themselves.
    */
   static public int getAlgorithmMinCount() {
      return 1;
   }

   static public int getAlgorithmMaxCount() {
      return 1;
   }

   public int getAlgorithmCount() {
      return getDomChildCount(0, null, strings[3]);
   }

   public boolean hasAlgorithm() {
      return hasDomChild(0, null, strings[3]);
   }

   public SchemaString newAlgorithm() {
      return new SchemaString();
   }

   /**
    * Wraps the text of the index-th Algorithm node in a new SchemaString; getAlgorithm is this
    * call with index 0.
    */
   public SchemaString getAlgorithmAt(int index) {
      return new SchemaString(getDomNodeValue(unwrapNode(getDomChildAt(0, null, strings[3], index))));
   }

   public org.w3c.dom.Node getStartingAlgorithmCursor() {
      return getDomFirstChild(0, null, strings[3]);
   }

   public org.w3c.dom.Node getNextAlgorithm(org.w3c.dom.Node domCursor) {
      return getDomNextChild(0, null, strings[3], domCursor);

   }

   /**
    * Rejects a null cursor with XmlException (message strings[0]) before reading the node's text.
    */
   public SchemaString getAlgorithmValue(org.w3c.dom.Node domCursor) {
      if (domCursor == null)
         throw new XmlException(strings[0]);
      return new SchemaString(getDomNodeValue(unwrapNode(domCursor)));
   }

   public SchemaString getAlgorithm() {
      return getAlgorithmAt(0);
   }

   public void removeAlgorithmAt(int index) {
      removeDomChildAt(0, null, strings[3], index);
   }

   /**
    * Always deletes index 0 and rechecks, so the loop ends exactly when no Algorithm remains.
    */
   public void removeAllAlgorithms() {

      while (hasAlgorithm())
         removeAlgorithmAt(0);
   }

   /**
    * Skips values whose isNull is true; insertAlgorithmAt and replaceAlgorithmAt write
    * value.toString() with no such check.
    */
   public void addAlgorithm(SchemaString value) {
      if (!value.isNull())
         appendDomChild(0, null, strings[3], value.toString());
   }

   public void addAlgorithm(String value) {
      addAlgorithm(new SchemaString(value));
   }

   public void insertAlgorithmAt(SchemaString value, int index) {
      insertDomChildAt(0, null, strings[3], index, value.toString());
   }

   public void insertAlgorithm(String value, int index) {
      insertAlgorithmAt(new SchemaString(value), index);
   }

   public void replaceAlgorithmAt(SchemaString value, int index) {
      replaceDomChildAt(0, null, strings[3], index, value.toString());
   }

   public void replaceAlgorithm(String value, int index) {
      replaceAlgorithmAt(new SchemaString(value), index);
   }

   /**
    * HMACOutputLength is optional and single: minimum 0, maximum 1.
    */
   static public int getHMACOutputLengthMinCount() {
      return 0;
   }

   static public int getHMACOutputLengthMaxCount() {
      return 1;
   }

   public int getHMACOutputLengthCount() {
      return getDomChildCount(1, strings[1], strings[2]);
   }

   public boolean hasHMACOutputLength() {
      return hasDomChild(1, strings[1], strings[2]);
   }

   public HMACOutputLengthType newHMACOutputLength() {
      return new HMACOutputLengthType();
   }

   /**
    * Constructs an HMACOutputLengthType from the index-th node's text; getHMACOutputLength uses
    * index 0.
    */
   public HMACOutputLengthType getHMACOutputLengthAt(int index) {
      return new HMACOutputLengthType(getDomNodeValue(unwrapNode(getDomChildAt(1, strings[1], strings[2], index))));
   }

   public org.w3c.dom.Node getStartingHMACOutputLengthCursor() {
      return getDomFirstChild(1, strings[1], strings[2]);
   }

   public org.w3c.dom.Node getNextHMACOutputLength(org.w3c.dom.Node domCursor) {
      return getDomNextChild(1, strings[1], strings[2], domCursor);

   }

   public HMACOutputLengthType getHMACOutputLengthValue(org.w3c.dom.Node domCursor) {
      if (domCursor == null)
         throw new XmlException(strings[0]);
      return new HMACOutputLengthType(getDomNodeValue(unwrapNode(domCursor)));
   }

   public HMACOutputLengthType getHMACOutputLength() {
      return getHMACOutputLengthAt(0);
   }

   public void removeHMACOutputLengthAt(int index) {
      removeDomChildAt(1, strings[1], strings[2], index);
   }

   /**
    * Same index-0 removal loop as removeAllAlgorithms.
    */
   public void removeAllHMACOutputLengths() {

      while (hasHMACOutputLength())
         removeHMACOutputLengthAt(0);
   }

   /**
    * Null-valued input is dropped, matching addAlgorithm.
    */
   public void addHMACOutputLength(HMACOutputLengthType value) {
      if (!value.isNull())
         appendDomChild(1, strings[1], strings[2], value.toString());
   }

   public void addHMACOutputLength(String value) {
      addHMACOutputLength(new HMACOutputLengthType(value));
   }

   public void insertHMACOutputLengthAt(HMACOutputLengthType value, int index) {
      insertDomChildAt(1, strings[1], strings[2], index, value.toString());
   }

   public void insertHMACOutputLength(String value, int index) {
      insertHMACOutputLengthAt(new HMACOutputLengthType(value), index);
   }

   public void replaceHMACOutputLengthAt(HMACOutputLengthType value, int index) {
      replaceDomChildAt(1, strings[1], strings[2], index, value.toString());
   }

   public void replaceHMACOutputLength(String value, int index) {
      replaceHMACOutputLengthAt(new HMACOutputLengthType(value), index);
   }

   /**
    * These four methods append raw children of kinds 2, 4, 3 and 5 respectively, with
    * value.toString() as content. Only addAttribute fills the name slot, passing its name argument
    * there.
    */
   public void addProcessingInstruction(String value) {
      appendDomChild(2, null, null, value.toString());
   }

   @Override
   public void addComment(String value) {
      appendDomChild(4, null, null, value.toString());
   }

   public void addText(String value) {
      appendDomChild(3, null, null, value.toString());
   }

   public void addAttribute(String name, String value) {
      appendDomChild(5, null, name.toString(), value.toString());
   }

   private org.w3c.dom.Node unwrapNode(org.w3c.dom.Node domCursor) {

      return domCursor;

   }

   private static char[] toCharBuffer(String in) {
      char[] buf = in.toCharArray();
      if (buf.length < 2)
         buf[0] ^= 84;
      return buf;
   }

   /**
    * Same scheme as SPKIDataType, but with keys 89, 96, 70, 59 and 84 by index modulo 5, so index
    * 3 (3 % 5 = 3) uses 59. A lone character is first XORed with 84 in toCharBuffer.
    */
   private static String decodeString(char[] buf) {
      for (int i = 0, len = buf.length; i < len; i++) {
         int j = 84;

         switch (i % 5) {
         case 0:
            j = 89;
            break;
         case 1:
            j = 96;
            break;
         case 2:
            j = 70;
            break;
         case 3:
            j = 59;
            break;
         default:
            j = 84;
            break;
         }

         buf[i] ^= j;
      }

      return new String(buf).intern();
   }

   private static String[] strings = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")) };

   private static final long serialVersionUID = 5531449482295697749L;
}
