/*
 * Stand-in for com.altova.xml.Document, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.xml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads and saves the XML documents of a schema's bindings.
 */
public abstract class Document implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient EntityResolver entityResolver;
    private String schemaLocations;

    public void setEntityResolver(EntityResolver resolver) {
        this.entityResolver = resolver;
    }

    /**
     * @param locations namespace / location pairs written as xsi:schemaLocation on save
     */
    public void setSchemaLocations(String locations) {
        this.schemaLocations = locations;
    }

    /** Declares the schema's namespaces on a new root; written by each document class. */
    public abstract void declareNamespaces(Node root);

    protected void declareNamespace(Node root, String prefix, String uri) {
        Element e = (Element) root.getDomNode();
        String qname = prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix;
        e.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, qname, uri);
    }

    private DocumentBuilder builder() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder b = f.newDocumentBuilder();
            if (entityResolver != null) {
                b.setEntityResolver(entityResolver);
            }
            return b;
        } catch (ParserConfigurationException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }

    org.w3c.dom.Document createDomDocument() {
        return builder().newDocument();
    }

    /**
     * Parses a document.
     *
     * @return its root element
     * @throws XmlException if it cannot be read or is not well-formed
     */
    public org.w3c.dom.Node load(Reader reader) {
        try {
            return builder().parse(new InputSource(reader)).getDocumentElement();
        } catch (SAXException e) {
            throw new XmlException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }

    public org.w3c.dom.Node load(String fileName) {
        try {
            return builder().parse(new File(fileName)).getDocumentElement();
        } catch (SAXException e) {
            throw new XmlException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }

    /**
     * Writes the document that holds <code>node</code> to a file, indented.
     */
    public void save(String fileName, Node node) {
        org.w3c.dom.Node dom = node.getDomNode();
        org.w3c.dom.Document doc = dom instanceof org.w3c.dom.Document ? (org.w3c.dom.Document) dom
                : dom.getOwnerDocument();
        if (schemaLocations != null && doc.getDocumentElement() != null) {
            doc.getDocumentElement().setAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI,
                    "xsi:schemaLocation", schemaLocations);
        }
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(new File(fileName)));
        } catch (TransformerException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }
}
