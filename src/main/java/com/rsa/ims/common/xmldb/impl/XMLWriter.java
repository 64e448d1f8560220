package com.rsa.ims.common.xmldb.impl;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A SAX filter that writes the events it receives as an XML document and
 * passes them on to the next handler. Besides the SAX events it offers short
 * forms for elements without namespace, empty elements, elements holding only
 * text, and text written as CDATA.
 */
public class XMLWriter extends XMLFilterImpl {

    /**
     * Shared empty attribute list for the short forms that take no attributes.
     */
    private static final Attributes NO_ATTRIBUTES = new AttributesImpl();

    private Writer output;

    public XMLWriter() {
        this(null, null);
    }

    public XMLWriter(XMLReader xmlreader) {
        this(xmlreader, null);
    }

    public XMLWriter(Writer writer) {
        this(null, writer);
    }

    public XMLWriter(XMLReader xmlreader, Writer writer) {
        super(xmlreader);
        setOutput(writer);
    }

    /**
     * @param writer where the document is written; null writes to standard output
     */
    public void setOutput(Writer writer) {
        // The declaration written at startDocument names no encoding, so readers take the output
        // as UTF-8 or UTF-16. The Writer has to produce one of those.
        this.output = writer == null ? new OutputStreamWriter(System.out) : writer;
    }

    /**
     * Clears the state kept between documents; called when a document starts.
     */
    public void reset() {
        // This writer keeps no state of its own between documents.
    }

    public void flush() throws IOException {
        output.flush();
    }

    @Override
    public void startDocument() throws SAXException {
        // reset runs before anything is written, so a subclass such as DataWriter starts each
        // document at depth 0.
        reset();
        write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
        super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        write("\n");
        super.endDocument();
        try {
            // The Writer is flushed but not closed, so it stays open for whoever supplied it.
            flush();
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Each event is written to the output first and then forwarded to the next handler.
        write('<' + name(localName, qName));
        writeAttributes(atts);
        write(">");
        super.startElement(uri, localName, qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        write("</" + name(localName, qName) + '>');
        super.endElement(uri, localName, qName);
    }

    /**
     * Writes an element without content, as &lt;name/&gt;.
     */
    public void emptyElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        write('<' + name(localName, qName));
        writeAttributes(atts);
        write("/>");
        // Downstream handlers see an ordinary start and end pair. Only the output uses the
        // self-closing form.
        super.startElement(uri, localName, qName, atts);
        super.endElement(uri, localName, qName);
    }

    public void startElement(String localName) throws SAXException {
        // Empty uri and qName make name() fall back to localName.
        startElement("", localName, "", NO_ATTRIBUTES);
    }

    public void endElement(String localName) throws SAXException {
        endElement("", localName, "");
    }

    public void emptyElement(String localName) throws SAXException {
        emptyElement("", localName, "", NO_ATTRIBUTES);
    }

    /**
     * Writes an element that holds only text.
     * 
     * @param localName the element name
     * @param content the text
     * @param cdata true to write the text as a CDATA section
     */
    public void dataElement(String localName, String content, boolean cdata) throws SAXException {
        // These calls dispatch to subclass overrides, so DataWriter's indentation applies to data
        // elements.
        startElement(localName);
        characters(content, cdata);
        endElement(localName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        write(escape(new String(ch, start, length)));
        super.characters(ch, start, length);
    }

    /**
     * Writes text, escaped or as a CDATA section.
     */
    public void characters(String data, boolean cdata) throws SAXException {
        if (cdata) {
            // A "]]>" in the data would end the section early, so it is split across two sections.
            // For example, "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
            write("<![CDATA[" + data.replace("]]>", "]]]]><![CDATA[>") + "]]>");
        } else {
            write(escape(data));
        }
        char[] ch = data.toCharArray();
        // The next handler gets the raw text, not the escaped or CDATA form.
        super.characters(ch, 0, ch.length);
    }

    private static String name(String localName, String qName) {
        // The qualified name wins when it is non-empty.
        return qName != null && qName.length() > 0 ? qName : localName;
    }

    private void writeAttributes(Attributes atts) throws SAXException {
        for (int i = 0; i < atts.getLength(); i++) {
            // Attribute values are escaped, but attribute names are written as given.
            write(' ' + name(atts.getLocalName(i), atts.getQName(i)) + "=\"" + escape(atts.getValue(i)) + '"');
        }
    }

    /**
     * Escapes &, <, > and the double quote used around attribute values, so "a<b" becomes
     * "a&lt;b". A null text throws NullPointerException.
     */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void write(String text) throws SAXException {
        try {
            // IOException is wrapped so it can pass through SAX methods, which only declare
            // SAXException.
            output.write(text);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
