package com.rsa.ims.security.crypto.config;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;
import org.jdom.input.DOMBuilder;

/**
 * This class is responsible for loading the crypto-config.xml file.
 * The output of this class is a CryptoDef object which represents the XML in a tree
 * at the top, generic CryptoDef node at the bottom-most children classes which represent
 * actual cryptographic functionality definitions (i.e. Symmetric AES keys)
 * 
 */
public class CryptoConfiguration {
	/**
	 * Resolved from the context class loader, so a missing resource leaves url null and init fails
	 * with the wrapped exception.
	 */
	protected static TraceLog debug = TraceLog.getTraceLogger(CryptoConfiguration.class);

	private CryptoConfigDef configDef = null;
	private String fileName;

	/**
	 * @throws CryptoConfigurationException
	 */
	public CryptoConfiguration() throws CryptoConfigurationException {
		this("crypto-config.xml");
	}
	
	public CryptoConfiguration(String config) throws CryptoConfigurationException {
		this.fileName = config;
	}
	
	/**
	 * This method loads the crypto configuration from the crypto-config 
	 * XML file and creates the CryptoConfigDef object (available from the getCryptoDef() method
	 */
	public void init() throws CryptoConfigurationException {
		// Parsing, instantiation, linking and loading failures are all rethrown as
		// CryptoConfigurationException, with the cause message appended directly.
		URL url = Thread.currentThread().getContextClassLoader().getResource(fileName);
		InputStream input = null;
		try {
			input = url.openStream();
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setValidating(false);
			// external entities and DTDs are not resolved
			try {
				// These features keep the parser from fetching external entities or DTDs; parsers
				// that reject them still parse with their defaults.
				docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException pce) {
				// the parser does not support these features
			}
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	        org.w3c.dom.Document w3cDoc = docBuilder.parse(input);
	        DOMBuilder builder = new DOMBuilder();
	        org.jdom.Document doc = builder.build(w3cDoc);
	        Element root = doc.getRootElement();
	        // the root definition is expected to be a CryptoConfigDef
	        configDef = (CryptoConfigDef) recurse(root);
			processLoadedDefinitions();
		} catch (Exception e) {
			String msg = "failed to parse crypto configuration";
			debug.log(Level.WARN, msg, e);
			throw new CryptoConfigurationException(msg+e.getMessage(), e);
		} finally {
			try {
				if (input != null) input.close();
			} catch(Exception e) {}
		}
	}
	/**
	 * Linking must come before loading so nested path names exist when loading runs.
	 */
	protected void processLoadedDefinitions() throws DefException {
		// upon having loaded the file into memory, call:
		//  link(); 		        //to link it into a namespace tree
		configDef.link();
		// and
		//  load(object);  	// to replace all strings with objects and class references
		configDef.load();		
	}
	
	/**
	 * 
	 * @param parent a JDOM Element
	 * @return a CryptoDef loaded by this class for further processing.
	 * @throws DefUncompilableException
	 */
	private CryptoDef recurse(Element parent) throws DefUncompilableException {
		// Builds one definition per element whose namespace URI plus "." plus local name is a
		// CryptoDef class name.
		CryptoDef def = null;
		String namespaceURI = null;
		
		List children = null;
		List attributes = null;
		Map attrMap = null;
		
		// store attribute list/names in a map for later.
		attributes = parent.getAttributes();
		
		// store children list to recurse on.
		children = parent.getChildren();
		
		// get namespace and class name
		namespaceURI = parent.getNamespaceURI();
		
		try {
			String cn = namespaceURI + "." + parent.getName();
			// Needs a public no-argument constructor; the namespace URI doubles as the Java
			// package name.
			def = (CryptoDef)Class.forName(cn).newInstance();
		} catch (Exception e) {
			String msg = "could not instantiate: " + namespaceURI + "." + parent.getName();
			debug.log(Level.WARN, msg);
			throw new DefUncompilableException(msg, e);
		}
		
		// this increases the efficiency of searching for an Attribute by name
		attrMap = new HashMap(11);
		for (Iterator iter = attributes.iterator(); iter.hasNext(); ) {
			Attribute a = (Attribute) iter.next();
			attrMap.put(a.getName(), a);
		}
		
		def.setAttributes(attrMap);
		
		// The list iterator iterates through its children and recurses through them
		// when appropriate; recursed definitions are added to this definition
		for (Iterator iter = children.iterator(); iter.hasNext(); ) {
			Object o = iter.next();
			if (o instanceof Element) {
				try {
					// Gets the namespace and class name and class
					String className = ((Element)o).getNamespaceURI() + "." + ((Element)o).getName();
					// Child elements that do not name a class, or name a non-CryptoDef class, go
					// to parseElement instead.
					Class<?> c = Class.forName(className);
					// uses the class to determine if a subclass of CryptoDef
					if (CryptoDef.class.isAssignableFrom(c) ) {
						// if so, recurse
						CryptoDef cDef = recurse((Element)o); // <--- note recursion here!!!
						// add this definition to its parent definition
						try {
							// A duplicate name under the same parent aborts the whole load.
							def.addDef(cDef);
						}catch (DefAlreadyExistsException deae) {
							//TODO: we should have a code for this
							throw new DefUncompilableException("duplicate definition encountered", deae);
						}
					} else {
						def.parseElement((Element)o);	
					}
				} catch (ClassNotFoundException cnfe) { // if class isn't a valid class
					//TODO: we need a code here
					def.parseElement((Element)o);
				}
			} else if (o instanceof Comment) {
				// Comments are only logged
				debug.log(Level.INFO,"INSTANCE OF org.jdom.Comment: " + "UNHANDLED CASE");
			} else if (o instanceof ProcessingInstruction) {
				// Processing Instructions are only logged
				debug.log(Level.INFO,"INSTANCE OF org.jdom.ProcessingInstruction: " + "UNHANDLED CASE");
			} else if (o instanceof String) {
				// Strings are only logged
				debug.log(Level.INFO,"INSTANCE OF java.lang.String: " + "UNHANDLED CASE");
			}
		}
		
		// The CryptoDef is done handling the attributes and children
		def.compile();
		debug.log(Level.INFO,"DEFINITION NAME: " + def.getDefName());
		return def;
	}
	
	/**
	 * Retrieves the top-level CryptoDef
	 * @return a CryptoConfigDef object which contains all crypto configuration.
	 */
	public CryptoConfigDef getCryptoDef() {
		return configDef;
	}
}
