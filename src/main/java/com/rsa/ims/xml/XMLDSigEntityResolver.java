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

/***************************************************************
 * Entity resolver for the XML Digital Signature (XMLDSIG) 
 * namespace, such that it returns the schemas from internal
 * resources.  Other system IDs are delegated to the registered
 * resolvers.
 ***************************************************************/
public class XMLDSigEntityResolver implements EntityResolver 
{
	/** The XMLDSig namespace URI */
	public static final String XMLSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	/** The URI for the W3 defined XML namespace */
	private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
	/** The URI for the W3 defined XPATH2 namespace */
	private static final String XPATH2_NS = "http://www.w3.org/2002/06/xmldsig-filter2";
	
	/** The ID of the local schema for the XML namespace schema */
	private static final String XML_SCHEMA_ID = "xml.xsd";
	/** The ID of the local schema for the XMLDSIG namespace schema */
	private static final String XMLSIG_SCHEMA_ID = "xmldsig-core-schema.xsd";
	/** The ID of the local schema for the XPATH2 schema */
	private static final String XPATH2_SCHEMA_ID = "xmldsig-filter2.xsd";
	

	/** Static initialization for "well-known" namespaces */
	private static byte[] xmlSchema, xmlSigSchema, xpath2Schema;
	/**
	 * Schemas are read once per class load; a missing resource makes class initialization fail.
	 */
	static
	{
		try {
			xmlSigSchema = loadSchema(XMLSIG_SCHEMA_ID);			
			xpath2Schema = loadSchema(XPATH2_SCHEMA_ID);
			xmlSchema = loadSchema(XML_SCHEMA_ID);
		}
		catch(IOException ie) {
			throw new RuntimeException("XMLDSigEntityResolver static initializer caught an I/O error");
		}
	}

	/** A list of registered entity resolvers */
	private Vector<EntityResolver> resolvers = null;
	/** A string containing a concatenation of all the schema locations */
	private String schemaLocations = null;
	/** A hash table containing the schema locations */
	private Hashtable<String, String> schemaLocMap = null;
		

	/**
	 * Each instance sets a JVM-wide system property, which affects every parser created afterwards
	 * in the process.
	 */
	public XMLDSigEntityResolver() {
		/* Prepare and register the well-known namespace URIs. */
		this.resolvers = new Vector<EntityResolver>();
		this.schemaLocMap = new Hashtable<String, String>();
		
		// A null resolver registers a location only, with nothing added to the delegation list.
		registerSchema(XML_NS, XML_SCHEMA_ID, null);
		registerSchema(XMLSIG_NS, XMLSIG_SCHEMA_ID, null);
		registerSchema(XPATH2_NS, XPATH2_SCHEMA_ID, null);
				
		// select the grammar-caching Xerces parser configuration
	    System.setProperty("org.apache.xerces.xni.parser.Configuration", "org.apache.xerces.parsers.XMLGrammarCachingConfiguration");		

	}
	

	/***********************************************************
	 * Retrieve the string representation of the schema locations.
	 * @return String - The string-encoded "hints" about where
	 * 		to find the schemas for serialised schemas.
	 ***********************************************************/
	public String getSchemaLocations() {
		return this.schemaLocations;
	}
	

	/***********************************************************
	 * Register a schema location for a namespace, and optionally
	 * a resolver to consult for other entities.
	 ***********************************************************/
	public synchronized void registerSchema(String nspace, String location, EntityResolver resolver)
	{
		// Null namespace or location is ignored silently, leaving the existing state unchanged.
		if(nspace == null || location == null) {
			return;
		}
		else if(schemaLocMap.containsKey(nspace)) {
			schemaLocMap.remove(nspace);
		}
		
		schemaLocMap.put(nspace, location);
		if(resolver != null) {
			this.resolvers.add(resolver);
		}
		
		// Rebuilt from scratch as space-separated "namespace location" pairs in schemaLocation
		// format; the order follows Hashtable iteration, not registration order.
		this.schemaLocations = null;
		
		// now re-build the concatenated string of schema locations
		Iterator<Map.Entry<String, String>> i=this.schemaLocMap.entrySet().iterator();
		
		while(i.hasNext()) {
			Map.Entry<String, String> e=i.next();
			if(this.schemaLocations == null) {
				this.schemaLocations = e.getKey() + " " + e.getValue();
			}
			else {
				this.schemaLocations = this.schemaLocations + " " + e.getKey() + " " + e.getValue(); 
			}
		}
	}
		
	
	/***********************************************************
	 * EntityResolver interface to retrieve input sources
	 * for the W3C XMLDSIG namespace.
	 ***********************************************************/ 
	public InputSource resolveEntity(String publicId, String systemId)
		throws SAXException, IOException 
	{
		InputSource src = null;

		// these schemas are held internally
		if(systemId.endsWith(XMLSIG_SCHEMA_ID) && XMLDSigEntityResolver.xmlSigSchema != null) {
			// A new stream per call, because InputSource streams are consumed by the parser.
			src = new InputSource(new ByteArrayInputStream(xmlSigSchema));
		}
		else if(systemId.endsWith(XML_SCHEMA_ID) && XMLDSigEntityResolver.xmlSchema != null) {
			src = new InputSource(new ByteArrayInputStream(xmlSchema));
		}
		else if(systemId.endsWith(XPATH2_SCHEMA_ID) && XMLDSigEntityResolver.xpath2Schema != null) {
			src = new InputSource(new ByteArrayInputStream(xpath2Schema));
		}
		else if(this.resolvers != null) {
			Iterator<EntityResolver> i=this.resolvers.iterator();
		
			// The first resolver returning a non-null source wins; resolvers are tried in
			// registration order.
			while(src == null && i.hasNext()) 
			{
				EntityResolver r=i.next();
				// delegate to the registered resolvers
				src = r.resolveEntity(publicId, systemId);
			}
		}
		
		// Null tells the parser to use its default resolution for the system ID.
		return src;
	}
	
	
	/***********************************************************
	 * Load a schema as a byte-array.
	 * @param String systemId - The systemId of the schema we
	 * 		wish to load.
	 * @return byte[] - The schema content.
	 ***********************************************************/
	public static byte[] loadSchema(String systemId)
		throws IOException 
	{
		// A leading slash makes the lookup absolute from the classpath root, not relative to this
		// package.
		String resource = "/" + systemId;
		
		StringBuffer buf = new StringBuffer(1024);
		InputStream xmlin = XMLDSigEntityResolver.class.getResourceAsStream(resource);
		if(xmlin == null) {
			throw new RuntimeException("unable to locate " + systemId + " schema");
		}
		
		int b;

		// Each byte is widened to a char and getBytes re-encodes with the platform charset, so the
		// content round-trips unchanged only for bytes that charset maps back to themselves, such
		// as ASCII.
		while((b=xmlin.read()) != -1) {
			buf.append((char)b);
		}
		
		xmlin.close();

		return buf.toString().getBytes();
	}
	
	 	
}
