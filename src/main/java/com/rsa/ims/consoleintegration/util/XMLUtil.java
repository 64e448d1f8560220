/*
 * Parses, serializes and writes DOM documents, and merges menu-style XML trees from a second
 * element into a first. Most merges match child elements by an attribute ("name", "id" or "owner")
 * and either recurse into the match or deep-import the missing element into the first tree's
 * document. updateMenuAttributes stamps an owner on a subtree and turns relative links into links
 * under a product URL. removePrductFromMenu deletes the elements stamped with a given owner. The
 * merge and remove methods catch exceptions per node, so one bad node is skipped instead of ending
 * the whole operation.
 */
package com.rsa.ims.consoleintegration.util;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * This overload turns off external general entities, external parameter entities and external
	 * DTD loading before parsing the string. The other parsing methods here use factory defaults.
	 */
	public static Document getXMLDoc(String xmlStr) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		return docBuilder.parse(new InputSource(new StringReader(xmlStr)));
	}

	public static Document getXMLDoc(InputStream file) throws Exception {
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		return docBuilder.parse(file);
	}

	public static String getXMLString(Document document) throws Exception {
		Transformer tran = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		tran.transform(new DOMSource(document), new StreamResult(writer));

		return writer.toString();
	}

	public static void updateMenuAttributes(Element eMenu, String owner, String prodLink, String location) {

		if (location == null) {
			location = "location";
		}
		if (owner != null) {
			eMenu.setAttribute("owner", owner);
		}
		String loc = StringUtils.trimToNull(eMenu.getAttribute(location));
		String _prodLink = StringUtils.trimToNull(prodLink);
		if (_prodLink != null) {
			if (!_prodLink.endsWith("/")) {
				_prodLink = _prodLink + "/";
			}
		}
		if (loc != null && loc.toLowerCase().indexOf("http") == -1 && loc.indexOf("#") == -1) {
			if (loc.startsWith("/")) {
				loc = loc.substring(1);
			}
			eMenu.setAttribute(location, _prodLink + loc);
		}
		NodeList nodelist = eMenu.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node item = nodelist.item(i);
			if (item instanceof Element) {
				// Recursion passes the resolved attribute name, so children use the same attribute
				// even when the caller passed null.
				updateMenuAttributes((Element) item, owner, prodLink, location);
			}
		}
	}

	/**
	 * Merges e2's child elements into e1 by their "name" attribute. A matched child is merged
	 * recursively, and an unmatched one is deep-copied into doc1 and appended. A missing name
	 * reads as "", so it matches an e1 child with an empty or absent name.
	 */
	public static void mergeMenu(Element e1, Element e2, Document doc1) {
		NodeList n1 = e1.getChildNodes();
		NodeList n2 = e2.getChildNodes();
		for (int i = 0; i < n2.getLength(); i++) {
			try {
				Node n = n2.item(i);
				if (n instanceof Element) {
					Element ce2 = (Element) n;
					String name = ce2.getAttribute("name");
					Element ce1 = null;
					boolean match = false;
					int j = 0;
					// n1 is a live list, so elements appended earlier in this loop are also
					// candidates; a repeated name in e2 merges into the copy already added.
					for (; j < n1.getLength(); j++) {
						try {
							if (!(n1.item(j) instanceof Element)) {
								continue;
							}
							ce1 = (Element) n1.item(j);
							match = name.equals(ce1.getAttribute("name"));
							if (match) {
								break;
							}
						} catch (Exception ex) {
							continue;
						}
					}
					if (!match) {
						Element ce = (Element) doc1.importNode(ce2, true);
						e1.appendChild(ce);
					} else {
						mergeMenu(ce1, ce2, doc1);
					}
				}
			} catch (Exception e) {
				continue;
			}
		}
	}

	/**
	 * Top-level children are matched by name as in mergeMenu. For a match, the ActionMenus,
	 * ObjectMenus and ContextMenus sections are each handled in turn: the section is copied whole
	 * when ce1 lacks it, and merged with mergeMenu otherwise.
	 */
	public static void mergeDomainObjMenu(Element e1, Element e2, Document doc1) {
		NodeList n1 = e1.getChildNodes();
		NodeList n2 = e2.getChildNodes();
		for (int i = 0; i < n2.getLength(); i++) {
			try {
				Node n = n2.item(i);
				if (!(n instanceof Element)) {
					continue;
				}
				Element ce2 = (Element) n;
				String id = ce2.getAttribute("name");
				Element ce1 = null;
				boolean match = false;
				int j = 0;
				for (; j < n1.getLength(); j++) {
					try {
						n = n1.item(j);
						if (!(n instanceof Element)) {
							continue;
						}
						ce1 = (Element) n;
						match = id.equals(ce1.getAttribute("name"));
						if (match) {
							break;
						}
					} catch (Exception ex) {
						continue;
					}
				}
				if (!match) {
					Element ce = (Element) doc1.importNode(ce2, true);
					e1.appendChild(ce);
				} else {
					// a failure in one section skips the remaining sections
					try {
						// getElementsByTagName searches all descendants, so the first section
						// found in document order is used, even a nested one.
						Element ac2 = (Element) ce2.getElementsByTagName("ActionMenus").item(0);
						if (ac2 != null) {
							Element ac1 = (Element) ce1.getElementsByTagName("ActionMenus").item(0);
							if (ac1 == null) {
								ce1.appendChild(doc1.importNode(ac2, true));
							} else {
								mergeMenu(ac1, ac2, doc1);
							}
						}
						ac2 = (Element) ce2.getElementsByTagName("ObjectMenus").item(0);
						if (ac2 != null) {
							Element ac1 = (Element) ce1.getElementsByTagName("ObjectMenus").item(0);
							if (ac1 == null) {
								ce1.appendChild(doc1.importNode(ac2, true));
							} else {
								mergeMenu(ac1, ac2, doc1);
							}
						}
						ac2 = (Element) ce2.getElementsByTagName("ContextMenus").item(0);
						if (ac2 != null) {
							Element ac1 = (Element) ce1.getElementsByTagName("ContextMenus").item(0);
							if (ac1 == null) {
								ce1.appendChild(doc1.importNode(ac2, true));
							} else {
								mergeMenu(ac1, ac2, doc1);
							}
						}
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {
				continue;
			}
		}
	}

	/**
	 * If e2 has a Product element, its owner decides what happens. A blank owner, or an e1 child
	 * Product with the same owner, returns before any Block is merged. Otherwise the Product is
	 * copied into e1.
	 */
	public static void mergePageHelp(Element e1, Element e2, Document doc1) {
		Element productElem = null;
		try {
			NodeList node = e2.getElementsByTagName("Product");
			if (node.getLength() > 0) {
				productElem = (Element) node.item(0);
				String owner = StringUtils.trimToNull(productElem.getAttribute("owner"));
				if (owner == null) {
					return;
				}
				String xpath = "Product[@owner=\"" + owner + "\"]";
				if (XMLUtil.getNodesByXpath(e1, xpath).getLength() > 0) {
					// Contains
					return;
				}
				productElem = (Element) doc1.importNode(productElem, true);
				e1.appendChild(productElem);
			}
		} catch (Exception e) {
		}
		// Every Block anywhere under e2 with a non-blank id is copied unless e1 already has a
		// direct child Block with that id. Because e1 is queried after each append, duplicate ids
		// in e2 are added once.
		NodeList blockNodes = e2.getElementsByTagName("Block");
		Element blockElem = null;
		for (int i = 0; i < blockNodes.getLength(); i++) {
			try {
				blockElem = (Element) blockNodes.item(i);
				String id = StringUtils.trimToNull(blockElem.getAttribute("id"));
				if (id != null) {
					String xpath = "Block[@id=\"" + id + "\"]";
					if (XMLUtil.getNodesByXpath(e1, xpath).getLength() == 0) {
						e1.appendChild(doc1.importNode(blockElem, true));
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Only the first integration-definition under e2 is considered. It is appended when its owner
	 * is non-blank and e1 has no direct child with that owner; otherwise e1 is unchanged.
	 */
	public static void mergeConsoleConfigurations(Element e1, Element e2, Document doc1) {
		Element configElem = null;		
		String xpath = null;
		Node node = null;
		NodeList eList = e2.getElementsByTagName("integration-definition");
		if (eList.getLength() > 0) {
			configElem = (Element) eList.item(0);
			String owner = StringUtils.trimToNull(configElem.getAttribute("owner"));
			if (owner == null) {
				return;
			}
			xpath = "integration-definition[@owner=\"" + owner + "\"]";
			try {
				NodeList tempNode = getNodesByXpath(e1, xpath);
				if(tempNode.getLength() == 0) {
					node = (Element) doc1.importNode(configElem, true);
					e1.appendChild(node);
				}
			} catch (Exception syntaxEx) {
				// DO nothing;
			}
		}
	}	
	
	
	public static void removePrductFromMenu(Element e, String owner) {
    	NodeList nodelist = e.getChildNodes();
    	// Iterates backwards because the child list is live and shrinks on removeChild; a forward
    	// loop would skip the sibling after each removal. A removed element's subtree is not
    	// searched further.
    	for (int i = nodelist.getLength() - 1; i >= 0 ; i--) {
    		try {
	    		Node item = nodelist.item(i);
	    		if (!(item instanceof Element)) {
	    			continue;
	    		}
	    		Element eItem = (Element) item;
	    		if (owner.equals(eItem.getAttribute("owner"))) {
	    			e.removeChild(eItem);
	    		} else {
	    			removePrductFromMenu(eItem, owner);
	    		}
    		} catch (Exception ex) {
    			continue;
    		}
    	}
    }
	

	
	public static Document getComponentListTemplate() throws Exception {
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = docBuilder.newDocument();
		Element element = document.createElement("Componentlist");
		document.appendChild(element);
		return document;
	}

	/**
	 * The expression is compiled on each call and evaluated with root as context, so relative
	 * paths like "Product[...]" select only root's direct children.
	 */
	public static NodeList getNodesByXpath(Node root, String xml) throws Exception {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		XPathExpression expr = xpath.compile(xml);
		return (NodeList) expr.evaluate(root, XPathConstants.NODESET);
	}

	public static Document getXmlDocByFileName(String fileName) throws Exception {
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		File file = new File(fileName);
		return docBuilder.parse(file);
	}

	/**
	 * The identity transformer writes the whole document to the named file, replacing any existing
	 * content.
	 */
	public static void writeXmlFile(Document doc, String file) throws Exception {
		DOMSource source = new DOMSource(doc);
		File f = new File(file);
		StreamResult result = new StreamResult(f);
		// Write the DOM document to the file
		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		xformer.transform(source, result);
	}
	
}
