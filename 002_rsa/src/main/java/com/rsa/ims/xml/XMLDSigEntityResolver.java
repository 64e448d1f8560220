/*
 * Supplies locally bundled copies of the XML, XML Signature core and XPath filter 2 schemas so
 * that signature schema validation can resolve them without fetching them. The three schemas are
 * read from the classpath once when the class loads and kept as byte arrays. Each resolveEntity
 * call matches the requested systemId by suffix and wraps a fresh stream over the cached bytes.
 * Other systemIds fall through to secondary resolvers added with registerSchema, which also keeps
 * a namespace-to-location map and rebuilds a space-separated pair list that callers read through
 * getSchemaLocations.
 */
package com.rsa.ims.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is used in local schema validation of XML signatures.
 */
public class XMLDSigEntityResolver implements EntityResolver {
	public static final String XMLSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
	private static final String XPATH2_NS = "http://www.w3.org/2002/06/xmldsig-filter2";
	private static final String XML_SCHEMA_ID = "xml.xsd";
	private static final String XMLSIG_SCHEMA_ID = "xmldsig-core-schema.xsd";
	private static final String XPATH2_SCHEMA_ID = "xmldsig-filter2.xsd";

	// cache some schema data
	private static byte[] XMLSig_schema;
	private static byte[] XPath2_schema;
	private static byte[] XML_schema;

	/**
	 * Secondary resolvers, tried in the order they were added; entries are only ever appended, so
	 * registering the same resolver twice makes it be queried twice.
	 */
	private Vector<EntityResolver> resolvers = null;
	/**
	 * Alternating namespace and location tokens, e.g. "nsA a.xsd nsB b.xsd", rebuilt from
	 * schemaLocMap on every registration.
	 */
	private String schemaLocations = null;
	private Hashtable<String,String> schemaLocMap = null;

	static {
		try {
			XMLSig_schema = loadSchema(XMLSIG_SCHEMA_ID);
			XPath2_schema = loadSchema(XPATH2_SCHEMA_ID);
			XML_schema = loadSchema(XML_SCHEMA_ID);
		} catch(IOException ioEx) {
			// A missing resource is reported by loadSchema as a RuntimeException, which is not
			// caught here; either way class initialization fails.
			throw new RuntimeException("XMLDSigEntityResolver static initializer caught an I/O error");
		}
	}

	public XMLDSigEntityResolver() {
		resolvers = new Vector<EntityResolver>();
		schemaLocMap = new Hashtable<String,String>();
		registerSchema(XML_NS,XML_SCHEMA_ID,null);
		registerSchema(XMLSIG_NS,XMLSIG_SCHEMA_ID,null);
		registerSchema(XPATH2_NS,XPATH2_SCHEMA_ID,null);

		// use Xerces' grammar caching parser configuration
		System.setProperty("org.apache.xerces.xni.parser.Configuration", "org.apache.xerces.parsers.XMLGrammarCachingConfiguration");
	}

	public String getSchemaLocations() {
		return schemaLocations;
	}

	/**
	 * Registers a schema location for a namespace, replacing any earlier one,
	 * and rebuilds the schema location list. Does nothing if either the
	 * namespace or the location is null.
	 *
	 * @param nsStr The namespace the schema supports.
	 * @param xsdSystemId The "systemId" of the schema's location.
	 * @param resolver An optional 'secondary' resolver to use. Null is ok.
	 */
	public synchronized void registerSchema(String nsStr, String xsdSystemId, EntityResolver resolver) {
		if(nsStr == null || xsdSystemId == null) {
			return;
		}

		if(schemaLocMap.containsKey(nsStr)) {
			schemaLocMap.remove(nsStr);
		}
		// A later registration for the same namespace replaces its location, so the map holds at
		// most one location per namespace.
		schemaLocMap.put(nsStr,xsdSystemId);
		if(resolver != null) {
			resolvers.add(resolver);
		}
		schemaLocations = null;
		// Pairs come out in Hashtable iteration order, not registration order; after the
		// constructor the string holds the three default namespace/location pairs.
		for(Map.Entry<String,String> mapEntry : schemaLocMap.entrySet()) {
			if(schemaLocations == null) {
				schemaLocations = mapEntry.getKey() + " " + mapEntry.getValue();
			} else {
				schemaLocations += " " + mapEntry.getKey() + " " + mapEntry.getValue();
			}
		}
	}

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		InputSource source = null;

		// Matching is by suffix only, so a systemId such as "schemas/xmldsig-core-schema.xsd"
		// under any base is served the cached copy; each hit gets a new stream, so repeated
		// resolutions never share a read position.
		if(systemId.endsWith(XMLSIG_SCHEMA_ID) && XMLSig_schema != null) {
			source = new InputSource(new ByteArrayInputStream(XMLSig_schema));
		} else if(systemId.endsWith(XML_SCHEMA_ID) && XML_schema != null) {
			source = new InputSource(new ByteArrayInputStream(XML_schema));
		} else if(systemId.endsWith(XPATH2_SCHEMA_ID) && XPath2_schema != null) {
			source = new InputSource(new ByteArrayInputStream(XPath2_schema));
		} else if(resolvers != null) {
			Iterator<EntityResolver> iter = resolvers.iterator();
			while(source == null && iter.hasNext()) {
				EntityResolver eres = iter.next();
				source = eres.resolveEntity(publicId, systemId);
			}
		}
		return(source);
	}

	public static byte[] loadSchema(String schemaName) throws IOException {
		// The leading slash makes getResourceAsStream look the name up from the classpath root
		// rather than relative to this class's package.
		String file = "/" + schemaName;
		StringBuffer buff = new StringBuffer(1024);
		InputStream in = XMLDSigEntityResolver.class.getResourceAsStream(file);
		int nchar;

		if(in == null) {
			throw new RuntimeException("unable to locate " + schemaName + " schema");
		}

		// Each byte read becomes one char of the same value, and getBytes converts the text back
		// using the platform default charset.
		while((nchar = in.read()) != -1) {
			buff.append((char)nchar);
		}
		in.close();

		return(buff.toString().getBytes());
	}
}
