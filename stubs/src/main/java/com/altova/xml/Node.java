/*
 * Stand-in for com.altova.xml.Node, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.xml;

import java.io.Serializable;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Base of the generated bindings: wraps a DOM element and reaches its
 * children by kind, namespace and local name. Kinds: 0 attribute, 1 element,
 * 2 text, 3 CDATA section, 4 comment, 5 processing instruction.
 */
public class Node implements Serializable {

    private static final long serialVersionUID = 1L;

    protected static final int ATTRIBUTE = 0;
    protected static final int ELEMENT = 1;
    protected static final int TEXT = 2;
    protected static final int CDATA = 3;
    protected static final int COMMENT = 4;
    protected static final int PROCESSING_INSTRUCTION = 5;

    /** The wrapped DOM node: an element, or a document before it has one. */
    protected transient org.w3c.dom.Node domNode;

    public Node(Node node) {
        this.domNode = node.domNode;
    }

    public Node(org.w3c.dom.Node node) {
        this.domNode = node;
    }

    /**
     * Wraps the document element of a document.
     */
    public Node(org.w3c.dom.Document doc) {
        this.domNode = doc.getDocumentElement() != null ? doc.getDocumentElement() : doc;
    }

    /**
     * Makes a new document whose root is a new element.
     */
    public Node(Document doc, String nsUri, String localName, String prefix) {
        org.w3c.dom.Document dom = doc.createDomDocument();
        String qname = prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
        Element root = dom.createElementNS(emptyToNull(nsUri), qname);
        dom.appendChild(root);
        this.domNode = root;
        doc.declareNamespaces(this);
    }

    public org.w3c.dom.Node getDomNode() {
        return domNode;
    }

    /** Sets the prefixes of this node's elements from the namespaces in scope; overridden by bindings. */
    public void adjustPrefix() {
    }

    private static String emptyToNull(String s) {
        return s == null || s.length() == 0 ? null : s;
    }

    private static boolean matches(org.w3c.dom.Node n, String uri, String name) {
        String ns = emptyToNull(uri);
        String nodeNs = n.getNamespaceURI();
        String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        return (ns == null ? nodeNs == null : ns.equals(nodeNs)) && (name == null || name.equals(local));
    }

    private Element element() {
        if (!(domNode instanceof Element)) {
            throw new XmlException("node is not an element");
        }
        return (Element) domNode;
    }

    private org.w3c.dom.Document ownerDocument() {
        return domNode instanceof org.w3c.dom.Document ? (org.w3c.dom.Document) domNode
                : domNode.getOwnerDocument();
    }

    private Attr attribute(String uri, String name) {
        Element e = element();
        return emptyToNull(uri) == null ? e.getAttributeNode(name) : e.getAttributeNodeNS(uri, name);
    }

    /** @return the text of an attribute, element or text node */
    protected static String getDomNodeValue(org.w3c.dom.Node node) {
        if (node == null) {
            return null;
        }
        return node.getTextContent();
    }

    /** Sets the text of an attribute or element. */
    protected static void setDomNodeValue(org.w3c.dom.Node node, String value) {
        node.setTextContent(value);
    }

    protected org.w3c.dom.Node getDomFirstChild(int kind, String uri, String name) {
        if (kind == ATTRIBUTE) {
            return attribute(uri, name);
        }
        for (org.w3c.dom.Node c = domNode.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && matches(c, uri, name)) {
                return c;
            }
        }
        return null;
    }

    protected org.w3c.dom.Node getDomNextChild(int kind, String uri, String name, org.w3c.dom.Node current) {
        if (kind == ATTRIBUTE || current == null) {
            return null;
        }
        for (org.w3c.dom.Node c = current.getNextSibling(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && matches(c, uri, name)) {
                return c;
            }
        }
        return null;
    }

    protected int getDomChildCount(int kind, String uri, String name) {
        if (kind == ATTRIBUTE) {
            return attribute(uri, name) == null ? 0 : 1;
        }
        int count = 0;
        for (org.w3c.dom.Node c = getDomFirstChild(kind, uri, name); c != null;
                c = getDomNextChild(kind, uri, name, c)) {
            count++;
        }
        return count;
    }

    protected boolean hasDomChild(int kind, String uri, String name) {
        return getDomFirstChild(kind, uri, name) != null;
    }

    /**
     * @throws XmlException if there is no such child
     */
    protected org.w3c.dom.Node getDomChildAt(int kind, String uri, String name, int index) {
        org.w3c.dom.Node c = getDomFirstChild(kind, uri, name);
        for (int i = 0; c != null && i < index; i++) {
            c = getDomNextChild(kind, uri, name, c);
        }
        if (c == null) {
            throw new XmlException("no " + name + " at index " + index);
        }
        return c;
    }

    protected void removeDomChildAt(int kind, String uri, String name, int index) {
        org.w3c.dom.Node c = getDomChildAt(kind, uri, name, index);
        if (kind == ATTRIBUTE) {
            element().removeAttributeNode((Attr) c);
        } else {
            domNode.removeChild(c);
        }
    }

    private org.w3c.dom.Node create(int kind, String uri, String name, String value) {
        org.w3c.dom.Document doc = ownerDocument();
        switch (kind) {
        case ELEMENT:
            Element e = doc.createElementNS(emptyToNull(uri), name);
            if (value != null) {
                e.appendChild(doc.createTextNode(value));
            }
            return e;
        case TEXT:
            return doc.createTextNode(value);
        case CDATA:
            return doc.createCDATASection(value);
        case COMMENT:
            return doc.createComment(value);
        case PROCESSING_INSTRUCTION:
            return doc.createProcessingInstruction(name, value);
        default:
            throw new XmlException("unknown node kind " + kind);
        }
    }

    protected org.w3c.dom.Node appendDomChild(int kind, String uri, String name, String value) {
        if (kind == ATTRIBUTE) {
            return setAttribute(uri, name, value);
        }
        return domNode.appendChild(create(kind, uri, name, value));
    }

    private org.w3c.dom.Node setAttribute(String uri, String name, String value) {
        Element e = element();
        if (emptyToNull(uri) == null) {
            e.setAttribute(name, value);
        } else {
            e.setAttributeNS(uri, name, value);
        }
        return attribute(uri, name);
    }

    protected org.w3c.dom.Node insertDomChildAt(int kind, String uri, String name, int index, String value) {
        if (kind == ATTRIBUTE) {
            return setAttribute(uri, name, value);
        }
        return insertAt(uri, name, index, create(kind, uri, name, value));
    }

    protected org.w3c.dom.Node replaceDomChildAt(int kind, String uri, String name, int index, String value) {
        if (kind == ATTRIBUTE) {
            return setAttribute(uri, name, value);
        }
        org.w3c.dom.Node old = getDomChildAt(kind, uri, name, index);
        org.w3c.dom.Node n = create(kind, uri, name, value);
        domNode.replaceChild(n, old);
        return n;
    }

    private org.w3c.dom.Node insertAt(String uri, String name, int index, org.w3c.dom.Node n) {
        org.w3c.dom.Node ref = getDomFirstChild(ELEMENT, uri, name);
        for (int i = 0; ref != null && i < index; i++) {
            ref = getDomNextChild(ELEMENT, uri, name, ref);
        }
        return ref == null ? domNode.appendChild(n) : domNode.insertBefore(n, ref);
    }

    /** @return the element of <code>node</code>, in this document and named as given */
    private org.w3c.dom.Node adopt(String uri, String name, Node node) {
        org.w3c.dom.Document doc = ownerDocument();
        org.w3c.dom.Node n = node.domNode;
        if (n.getOwnerDocument() != doc) {
            n = doc.importNode(n, true);
        }
        if (!matches(n, uri, name)) {
            n = doc.renameNode(n, emptyToNull(uri), name);
        }
        node.domNode = n;
        return n;
    }

    protected org.w3c.dom.Node appendDomElement(String uri, String name, Node node) {
        return domNode.appendChild(adopt(uri, name, node));
    }

    protected org.w3c.dom.Node insertDomElementAt(String uri, String name, int index, Node node) {
        org.w3c.dom.Node n = adopt(uri, name, node);
        return insertAt(uri, name, index, n);
    }

    protected org.w3c.dom.Node replaceDomElementAt(String uri, String name, int index, Node node) {
        org.w3c.dom.Node old = getDomChildAt(ELEMENT, uri, name, index);
        org.w3c.dom.Node n = adopt(uri, name, node);
        domNode.replaceChild(n, old);
        return n;
    }

    /**
     * Gives an element (and an attribute, when qualified) the prefix bound to
     * its namespace where the element stands, or none.
     *
     * @param node the node
     * @param qualified whether the node's name is namespace-qualified
     */
    protected void internalAdjustPrefix(org.w3c.dom.Node node, boolean qualified) {
        if (node == null || node.getNamespaceURI() == null) {
            return;
        }
        if (!qualified) {
            if (node.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE) {
                node.setPrefix(null);
            }
            return;
        }
        org.w3c.dom.Node scope = node.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE
                ? ((Attr) node).getOwnerElement() : node;
        String prefix = scope == null ? null : scope.lookupPrefix(node.getNamespaceURI());
        if (scope != null && !node.getNamespaceURI().equals(scope.lookupNamespaceURI(null))) {
            node.setPrefix(prefix);
        } else if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
            node.setPrefix(null);
        }
    }

    public void addText(String text) {
        appendDomChild(TEXT, null, null, text);
    }

    public void addComment(String text) {
        appendDomChild(COMMENT, null, null, text);
    }

    /** Appends a line break. */
    public void addReturn() {
        appendDomChild(TEXT, null, null, "\n");
    }

    @Override
    public String toString() {
        return getDomNodeValue(domNode);
    }
}
