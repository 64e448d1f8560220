/*
 * Wraps an XML element that carries its own string value and two entries addressed with kind 0 and
 * no namespace: a required Target named by strings[0] and an optional Id named by strings[1].
 * Target values travel as SchemaString and Id values as SchemaID, each made from or written as
 * node text through the inherited Node helpers. SignaturePropertiesType reaches instances through
 * getSignaturePropertyAt and calls adjustPrefix on each during its own prefix pass. Null-cursor
 * reads fail with strings[2] as the message.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaID;
import com.altova.types.SchemaString;
import com.altova.types.SchemaType;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

public class SignaturePropertyType extends Node {

   /** 
    * Creates a new instance of SignaturePropertyType
    */
   public SignaturePropertyType(SignaturePropertyType node) {
      super(node);
   }

   public SignaturePropertyType(org.w3c.dom.Node node) {
      super(node);
   }

   public SignaturePropertyType(org.w3c.dom.Document doc) {
      super(doc);
   }

   public SignaturePropertyType(com.altova.xml.Document doc, String namespaceURI, String prefix, String name) {
      super(doc, namespaceURI, prefix, name);
   }

   /**
    * Reads this element's own node text; setValue replaces it with value.toString(), and
    * assignValue simply forwards to setValue.
    */
   public SchemaString getValue() {
      return new SchemaString(getDomNodeValue(unwrapNode(domNode)));
   }

   public void setValue(SchemaType value) {
      setDomNodeValue(domNode, ((Object) value).toString());
   }

   public void assignValue(SchemaType value) {
      setValue(value);
   }

   /**
    * Both passes pass false, as every kind 0 pass in these classes does; each walks matching nodes
    * until getDomNextChild returns null.
    */
   public void adjustPrefix() {
      org.w3c.dom.Node tmpNode;

      {
         for (tmpNode = getDomFirstChild(0, null, strings[0]); tmpNode != null; tmpNode = getDomNextChild(0, null, strings[0], tmpNode))
            internalAdjustPrefix(tmpNode, false);
      }

      {
         for (tmpNode = getDomFirstChild(0, null, strings[1]); tmpNode != null; tmpNode = getDomNextChild(0, null, strings[1], tmpNode))
            internalAdjustPrefix(tmpNode, false);
      }
   }

   /**
    * Target must appear exactly once, yet neither addTarget nor insertTargetAt checks
    * getTargetCount against this.
    */
   static public int getTargetMinCount() {
      return 1;
   }

   static public int getTargetMaxCount() {
      return 1;
   }

   public int getTargetCount() {
      return getDomChildCount(0, null, strings[0]);
   }

   public boolean hasTarget() {
      return hasDomChild(0, null, strings[0]);
   }

   public SchemaString newTarget() {
      return new SchemaString();
   }

   /**
    * Wraps the index-th Target node's text in a new SchemaString; getTarget uses index 0.
    */
   public SchemaString getTargetAt(int index) {
      return new SchemaString(getDomNodeValue(unwrapNode(getDomChildAt(0, null, strings[0], index))));
   }

   public org.w3c.dom.Node getStartingTargetCursor() {
      return getDomFirstChild(0, null, strings[0]);
   }

   public org.w3c.dom.Node getNextTarget(org.w3c.dom.Node domCursor) {
      return getDomNextChild(0, null, strings[0], domCursor);

   }

   /**
    * Null cursors raise XmlException with strings[2] as the message before any DOM read.
    */
   public SchemaString getTargetValue(org.w3c.dom.Node domCursor) {
      if (domCursor == null)
         throw new XmlException(strings[2]);
      return new SchemaString(getDomNodeValue(unwrapNode(domCursor)));
   }

   public SchemaString getTarget() {
      return getTargetAt(0);
   }

   public void removeTargetAt(int index) {
      removeDomChildAt(0, null, strings[0], index);
   }

   /**
    * Deletes index 0 repeatedly until hasTarget is false, which avoids index shifts.
    */
   public void removeAllTargets() {

      while (hasTarget())
         removeTargetAt(0);
   }

   /**
    * Values whose isNull is true are dropped; insertTargetAt and replaceTargetAt write
    * value.toString() unconditionally.
    */
   public void addTarget(SchemaString value) {
      if (!value.isNull())
         appendDomChild(0, null, strings[0], value.toString());
   }

   public void addTarget(String value) {
      addTarget(new SchemaString(value));
   }

   public void insertTargetAt(SchemaString value, int index) {
      insertDomChildAt(0, null, strings[0], index, value.toString());
   }

   public void insertTarget(String value, int index) {
      insertTargetAt(new SchemaString(value), index);
   }

   public void replaceTargetAt(SchemaString value, int index) {
      replaceDomChildAt(0, null, strings[0], index, value.toString());
   }

   public void replaceTarget(String value, int index) {
      replaceTargetAt(new SchemaString(value), index);
   }

   /**
    * Id is optional, with zero or one occurrence.
    */
   static public int getIdMinCount() {
      return 0;
   }

   static public int getIdMaxCount() {
      return 1;
   }

   public int getIdCount() {
      return getDomChildCount(0, null, strings[1]);
   }

   public boolean hasId() {
      return hasDomChild(0, null, strings[1]);
   }

   public SchemaID newId() {
      return new SchemaID();
   }

   /**
    * Reads the index-th Id node's text into a new SchemaID; getId uses index 0.
    */
   public SchemaID getIdAt(int index) {
      return new SchemaID(getDomNodeValue(unwrapNode(getDomChildAt(0, null, strings[1], index))));
   }

   public org.w3c.dom.Node getStartingIdCursor() {
      return getDomFirstChild(0, null, strings[1]);
   }

   public org.w3c.dom.Node getNextId(org.w3c.dom.Node domCursor) {
      return getDomNextChild(0, null, strings[1], domCursor);

   }

   public SchemaID getIdValue(org.w3c.dom.Node domCursor) {
      if (domCursor == null)
         throw new XmlException(strings[2]);
      return new SchemaID(getDomNodeValue(unwrapNode(domCursor)));
   }

   public SchemaID getId() {
      return getIdAt(0);
   }

   public void removeIdAt(int index) {
      removeDomChildAt(0, null, strings[1], index);
   }

   /**
    * Same index-0 removal loop as removeAllTargets.
    */
   public void removeAllIds() {

      while (hasId())
         removeIdAt(0);
   }

   /**
    * Skips null SchemaID values, like addTarget.
    */
   public void addId(SchemaID value) {
      if (!value.isNull())
         appendDomChild(0, null, strings[1], value.toString());
   }

   public void addId(String value) {
      addId(new SchemaID(value));
   }

   public void insertIdAt(SchemaID value, int index) {
      insertDomChildAt(0, null, strings[1], index, value.toString());
   }

   public void insertId(String value, int index) {
      insertIdAt(new SchemaID(value), index);
   }

   public void replaceIdAt(SchemaID value, int index) {
      replaceDomChildAt(0, null, strings[1], index, value.toString());
   }

   public void replaceId(String value, int index) {
      replaceIdAt(new SchemaID(value), index);
   }

   /**
    * The four raw appenders pass kinds 2, 4, 3 and 5 with value.toString() as content; only
    * addAttribute fills the name slot, with its name argument.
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
         buf[0] ^= 117;
      return buf;
   }

   /**
    * Position keys are 70, 118, 44, 70 and 117 for index modulo 5, so index 8 (8 % 5 = 3) is XORed
    * with 70. A single-character input is XORed with 117 in toCharBuffer first, and results are
    * interned.
    */
   private static String decodeString(char[] buf) {
      for (int i = 0, len = buf.length; i < len; i++) {
         int j = 117;

         switch (i % 5) {
         case 0:
            j = 70;
            break;
         case 1:
            j = 118;
            break;
         case 2:
            j = 44;
            break;
         case 3:
            j = 70;
            break;
         default:
            j = 117;
            break;
         }

         buf[i] ^= j;
      }

      return new String(buf).intern();
   }

   private static String[] strings = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };

   private static final long serialVersionUID = 5178898614975021622L;
}
