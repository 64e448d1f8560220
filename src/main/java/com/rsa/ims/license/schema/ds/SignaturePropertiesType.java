/*
 * Wraps an XML element holding an optional Id, addressed with kind 0, no namespace and strings[0],
 * and a list of one or more SignatureProperty child elements in namespace strings[2] with name
 * strings[1]. Id values are text wrapped in SchemaID, while SignatureProperty entries are handed
 * out as SignaturePropertyType wrappers around the child DOM elements themselves. adjustPrefix
 * recurses into every SignatureProperty child, and new entries are created against this node's
 * owner document before being added. strings[3] is the message for null-cursor errors.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaID;
import com.altova.xml.Node;
import com.altova.xml.XmlException;

public class SignaturePropertiesType extends Node {

   /** 
    * Creates a new instance of SignaturePropertiesType
    */
   public SignaturePropertiesType(SignaturePropertiesType node) {
      super(node);
   }

   public SignaturePropertiesType(org.w3c.dom.Node node) {
      super(node);
   }

   public SignaturePropertiesType(org.w3c.dom.Document doc) {
      super(doc);
   }

   public SignaturePropertiesType(com.altova.xml.Document doc, String namespaceURI, String prefix, String name) {
      super(doc, namespaceURI, prefix, name);
   }

   /**
    * First pass handles Id nodes with false; the second handles SignatureProperty elements with
    * true.
    */
   public void adjustPrefix() {
      org.w3c.dom.Node tmpNode;

      {
         for (tmpNode = getDomFirstChild(0, null, strings[0]); tmpNode != null; tmpNode = getDomNextChild(0, null, strings[0], tmpNode))
            internalAdjustPrefix(tmpNode, false);
      }

      {
         for (tmpNode = getDomFirstChild(1, strings[2], strings[1]); tmpNode != null; tmpNode = getDomNextChild(1, strings[2], strings[1], tmpNode)) {
            internalAdjustPrefix(tmpNode, true);
            // Recurses so that each child's own Target and Id nodes are adjusted as well.
            new SignaturePropertyType(tmpNode).adjustPrefix();
         }

      }
   }

   static public int getIdMinCount() {
      return 0;
   }

   static public int getIdMaxCount() {
      return 1;
   }

   public int getIdCount() {
      return getDomChildCount(0, null, strings[0]);
   }

   public boolean hasId() {
      return hasDomChild(0, null, strings[0]);
   }

   public SchemaID newId() {
      return new SchemaID();
   }

   /**
    * Wraps the index-th Id node's text in a new SchemaID; getId uses index 0.
    */
   public SchemaID getIdAt(int index) {
      return new SchemaID(getDomNodeValue(unwrapNode(getDomChildAt(0, null, strings[0], index))));
   }

   public org.w3c.dom.Node getStartingIdCursor() {
      return getDomFirstChild(0, null, strings[0]);
   }

   public org.w3c.dom.Node getNextId(org.w3c.dom.Node domCursor) {
      return getDomNextChild(0, null, strings[0], domCursor);

   }

   /**
    * A null cursor raises XmlException with strings[3] as its message.
    */
   public SchemaID getIdValue(org.w3c.dom.Node domCursor) {
      if (domCursor == null)
         throw new XmlException(strings[3]);
      return new SchemaID(getDomNodeValue(unwrapNode(domCursor)));
   }

   public SchemaID getId() {
      return getIdAt(0);
   }

   public void removeIdAt(int index) {
      removeDomChildAt(0, null, strings[0], index);
   }

   /**
    * Deletes index 0 until hasId reports that none remain.
    */
   public void removeAllIds() {

      while (hasId())
         removeIdAt(0);
   }

   /**
    * Null SchemaID values are skipped; insertIdAt and replaceIdAt perform no isNull test.
    */
   public void addId(SchemaID value) {
      if (!value.isNull())
         appendDomChild(0, null, strings[0], value.toString());
   }

   public void addId(String value) {
      addId(new SchemaID(value));
   }

   public void insertIdAt(SchemaID value, int index) {
      insertDomChildAt(0, null, strings[0], index, value.toString());
   }

   public void insertId(String value, int index) {
      insertIdAt(new SchemaID(value), index);
   }

   public void replaceIdAt(SchemaID value, int index) {
      replaceDomChildAt(0, null, strings[0], index, value.toString());
   }

   public void replaceId(String value, int index) {
      replaceIdAt(new SchemaID(value), index);
   }

   static public int getSignaturePropertyMinCount() {
      return 1;
   }

   /**
    * Integer.MAX_VALUE stands for no upper bound; the minimum of 1 is not enforced by any method
    * here.
    */
   static public int getSignaturePropertyMaxCount() {
      return Integer.MAX_VALUE;
   }

   public int getSignaturePropertyCount() {
      return getDomChildCount(1, strings[2], strings[1]);
   }

   public boolean hasSignatureProperty() {
      return hasDomChild(1, strings[2], strings[1]);
   }

   /**
    * Creates a namespaced element with createElementNS in the document that owns this node. The
    * element is unattached until it is passed to addSignatureProperty, insertSignaturePropertyAt
    * or replaceSignaturePropertyAt.
    */
   public SignaturePropertyType newSignatureProperty() {
      return new SignaturePropertyType(domNode.getOwnerDocument().createElementNS(strings[2], strings[1]));
   }

   /**
    * Unlike the Id getters, this wraps the child DOM element itself in SignaturePropertyType
    * rather than reading its text.
    */
   public SignaturePropertyType getSignaturePropertyAt(int index) {
      return new SignaturePropertyType(unwrapNode(getDomChildAt(1, strings[2], strings[1], index)));
   }

   public org.w3c.dom.Node getStartingSignaturePropertyCursor() {
      return getDomFirstChild(1, strings[2], strings[1]);
   }

   public org.w3c.dom.Node getNextSignatureProperty(org.w3c.dom.Node domCursor) {
      return getDomNextChild(1, strings[2], strings[1], domCursor);

   }

   public SignaturePropertyType getSignaturePropertyValue(org.w3c.dom.Node domCursor) {
      if (domCursor == null)
         throw new XmlException(strings[3]);
      return new SignaturePropertyType(unwrapNode(domCursor));
   }

   public SignaturePropertyType getSignatureProperty() {
      return getSignaturePropertyAt(0);
   }

   public void removeSignaturePropertyAt(int index) {
      removeDomChildAt(1, strings[2], strings[1], index);
   }

   /**
    * Index-0 removal loop that ends when hasSignatureProperty is false.
    */
   public void removeAllSignatureProperties() {

      while (hasSignatureProperty())
         removeSignaturePropertyAt(0);
   }

   /**
    * Element entries go through appendDomElement, insertDomElementAt and replaceDomElementAt with
    * the same namespace and name that newSignatureProperty uses; there is no null-value skip as
    * there is for Id.
    */
   public void addSignatureProperty(SignaturePropertyType value) {
      appendDomElement(strings[2], strings[1], value);
   }

   public void insertSignaturePropertyAt(SignaturePropertyType value, int index) {
      insertDomElementAt(strings[2], strings[1], index, value);
   }

   public void replaceSignaturePropertyAt(SignaturePropertyType value, int index) {
      replaceDomElementAt(strings[2], strings[1], index, value);
   }

   private org.w3c.dom.Node unwrapNode(org.w3c.dom.Node domCursor) {

      return domCursor;

   }

   private static char[] toCharBuffer(String in) {
      char[] buf = in.toCharArray();
      if (buf.length < 2)
         buf[0] ^= 102;
      return buf;
   }

   /**
    * Position keys here are 14, 51, 75, 12 and 102 for index modulo 5, so index 6 (6 % 5 = 1) is
    * XORed with 51. toCharBuffer XORs a lone character with 102 first.
    */
   private static String decodeString(char[] buf) {
      for (int i = 0, len = buf.length; i < len; i++) {
         int j = 102;

         switch (i % 5) {
         case 0:
            j = 14;
            break;
         case 1:
            j = 51;
            break;
         case 2:
            j = 75;
            break;
         case 3:
            j = 12;
            break;
         default:
            j = 102;
            break;
         }

         buf[i] ^= j;
      }

      return new String(buf).intern();
   }

   private static String[] strings = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")) };

   private static final long serialVersionUID = 3210482383706047487L;
}
