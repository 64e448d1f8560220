/*
 * Pools Xerces DOM parsers that validate XML against registered schemas and resolve those schema
 * references to classpath resources. Callers use parse, which borrows a parser through get and
 * hands it back through put in a finally block, so the parser returns to the pool even when
 * parsing throws. registerSchema keeps schemaMap and the derived schemaList string in step. get
 * copies the current schemaList onto each parser it hands out, so pooled parsers pick up later
 * registrations. This one instance serves as entity resolver and error handler for every parser it
 * creates.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class SoftTokenDeviceDefinitionParserPool implements EntityResolver, ErrorHandler {
   /**
    * Idle parsers, last in first out; only touched inside the synchronized get and put, so
    * concurrent callers never share one parser.
    */
   private Stack<DOMParser> parserPool = null;
   /**
    * Derived from schemaMap by registerSchema as "name location" pairs joined by spaces; never
    * edited directly.
    */
   private String schemaList = null;
   /**
    * One location per schema name; registering a name again replaces its location.
    */
   private Hashtable<String, String> schemaMap = null;
   static final String[] defaultSchemas;
   private static final String[] encodedStrings = new String[]{decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars(""))};

   static {
      // Names of the three schemas the constructor registers, in the same order.
      defaultSchemas = new String[]{encodedStrings[8], encodedStrings[7], encodedStrings[6]};
   }

   /**
    * Registers the three default schemas, so schemaList is already built before the first get.
    */
   public SoftTokenDeviceDefinitionParserPool() {
      this.parserPool = new Stack();
      this.schemaMap = new Hashtable();
      this.registerSchema(encodedStrings[8], encodedStrings[5]);
      this.registerSchema(encodedStrings[7], encodedStrings[3]);
      this.registerSchema(encodedStrings[6], encodedStrings[0]);
   }

   /**
    * New parsers get their features, resolver and handler set once; a popped parser keeps that
    * setup from its first creation.
    */
   public synchronized DOMParser get() throws SAXException {
      try {
         DOMParser parser = null;
         if (SyncTokensBatchJobRunnerImpl.branchFlag) {
            parser = (DOMParser)(Object)this.parserPool;
         } else if (!this.parserPool.empty()) {
            parser = (DOMParser)this.parserPool.pop();
         } else {
            parser = new DOMParser();
            parser.setFeature(encodedStrings[13], true);
            parser.setFeature(encodedStrings[9], true);
            parser.setFeature(encodedStrings[12], false);
            parser.setFeature(encodedStrings[11], false);
            parser.setEntityResolver(this);
            parser.setErrorHandler(this);
         }

         // Set on every checkout, not only at creation, so a reused parser validates against
         // schemas registered since it was last used.
         parser.setProperty(encodedStrings[10], this.schemaList);
         return parser;
      } catch (SAXException e) {
         throw e;
      }
   }

   /**
    * The document is read before put, so no other thread can borrow the parser and start a new
    * parse before the result is captured.
    */
   public Document parse(InputSource source) throws SAXException, IOException {
      DOMParser parser = this.get();

      Document document;
      try {
         parser.parse(source);
         document = parser.getDocument();
      } finally {
         this.put(parser);
      }

      return document;
   }

   /**
    * InputSource(String) treats the argument as a system identifier to fetch, not as XML text.
    */
   public Document parse(String schemaDefinition) throws SAXException, IOException {
      DOMParser parser = this.get();

      Document document;
      try {
         parser.parse(new InputSource(schemaDefinition));
         document = parser.getDocument();
      } finally {
         this.put(parser);
      }

      return document;
   }

   /**
    * Builds an empty Xerces document without borrowing a parser.
    */
   public Document newDocument() {
      return new DocumentImpl();
   }

   /**
    * Null name or path is ignored.
    */
   public synchronized void registerSchema(String name, String path) {
      if (name != null && path != null) {
         if (this.schemaMap.containsKey(name)) {
            this.schemaMap.remove(name);
         }

         this.schemaMap.put(name, path);
         Iterator<Map.Entry<String, String>> iterator = this.schemaMap.entrySet().iterator();
         // Rebuilt from every entry, so pair order follows Hashtable iteration rather than
         // registration order; with entries a→x and b→y the list is "a x b y" or "b y a x".
         this.schemaList = null;

         // Rebuild the space-separated "name location" list handed to the parser
         while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (null == this.schemaList) {
               this.schemaList = (new StringBuilder(String.valueOf((String)entry.getKey()))).append(" ").append((String)entry.getValue()).toString();
            } else {
               this.schemaList = (new StringBuilder(String.valueOf(this.schemaList))).append(" ").append((String)entry.getKey()).append(" ").append((String)entry.getValue()).toString();
            }
         }

      }
   }

   /**
    * Callers must put back only parsers from get, each once; both parse methods do this in
    * finally.
    */
   public synchronized void put(DOMParser parser) {
      this.parserPool.push(parser);
   }

   @Override
   public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
      boolean flag = SyncTokensBatchJobRunnerImpl.branchFlag;
      InputSource source = null;

      boolean matches = systemId.endsWith(encodedStrings[5]);
      if (!flag) {
         if (matches) {
            InputStream resourceStream = SoftTokenDeviceDefinitionParser.class.getResourceAsStream(encodedStrings[2]);
            BufferedInputStream stream = new BufferedInputStream(resourceStream);
            return new InputSource(stream);
         }

         matches = systemId.endsWith(encodedStrings[3]);
         if (matches) {
            InputStream resourceStream = SoftTokenDeviceDefinitionParser.class.getResourceAsStream(encodedStrings[4]);
            BufferedInputStream stream = new BufferedInputStream(resourceStream);
            return new InputSource(stream);
         }

         matches = systemId.endsWith(encodedStrings[0]);
      }

      if (matches) {
         InputStream resourceStream = SoftTokenDeviceDefinitionParser.class.getResourceAsStream(encodedStrings[1]);
         BufferedInputStream stream = new BufferedInputStream(resourceStream);
         source = new InputSource(stream);
      }

      return source;
   }

   @Override
   public void fatalError(SAXParseException exception) throws SAXException {
   }

   @Override
   public void error(SAXParseException exception) throws SAXParseException {
      throw exception;
   }

   @Override
   public void warning(SAXParseException exception) throws SAXParseException {
      // Warnings are rethrown too, so even a warning fails the parse.
      throw exception;
   }

   private static char[] encodeChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length < 2) {
         chars[0] ^= 5;
      }

      return chars;
   }

   // XORs each character with a five-character repeating key
   private static String decodeChars(char[] chars) {
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         char key;
         switch(i % 5) {
         case 0:
            key = '\u006d';
            break;
         case 1:
         case 2:
            key = '`';
            break;
         case 3:
            key = '#';
            break;
         default:
            key = 5;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      // XOR happens in place on the passed array; interning lets equal results share one String
      // instance.
      return (new String(chars)).intern();
   }
}
