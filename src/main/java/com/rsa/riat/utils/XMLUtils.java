package com.rsa.riat.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM look-ups on SOAP messages used by the STS handlers.
 */
public class XMLUtils {

    private static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    /**
     * Returns the first child element of the parent with the given namespace and local name, or
     * null when there is none or the parent is null.
     */
    public Element getElement(String namespace, Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        // Only direct children of the parent are searched, not deeper descendants. Text, comment
        // and other non-element nodes are skipped.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // The match is on namespace URI and local name, so the prefix used in the message does
            // not matter. A node built without namespace awareness has a null local name and never
            // matches.
            if (node.getNodeType() == Node.ELEMENT_NODE && localName.equals(node.getLocalName())
                    && namespace.equals(node.getNamespaceURI())) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * Returns the wsu:Timestamp element of the Security header, or null.
     */
    public Element getTimeStampElement(Element securityHeader) {
        return getElement(WSU_NS, securityHeader, "Timestamp");
    }
}
