package com.rsa.ims.security.crypto.config;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;
import org.jdom.input.DOMBuilder;

public class CryptoConfiguration {
    protected static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(CryptoConfiguration.class);
    private static final String CRYPTO_CONFIG = "com.rsa.ims.security.crypto.config.";

    // Crypto configuration resources
    private CryptoConfigDef configDef = null;
    private String fileName;

    public CryptoConfiguration() throws CryptoConfigurationException {
        // Default resource name, looked up on the context class loader.
        this("crypto-config.xml");
    }

    public CryptoConfiguration(final String fileName) throws CryptoConfigurationException {
        this.fileName = fileName;
    }

    public void init() throws CryptoConfigurationException {

        // try to open configuration file
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // A missing resource leaves url null; the resulting exception is reported as a parse
        // failure.
        URL url = loader.getResource(fileName);

        try {
            InputStream inStream = url.openStream();
            try {
                // set the flag so that the DocumentBuilderFactory does not validate against a DTD
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // DTD validation and external entities stay off so parsing never fetches outside
                // content.
                dbf.setValidating(false);
                // do not resolve external entities or DTDs
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setExpandEntityReferences(false);
                DocumentBuilder docBuilder = dbf.newDocumentBuilder();

                // create JDOM document from XML config file
                DOMBuilder domBuilder = new DOMBuilder();
                Document doc = domBuilder.build(docBuilder.parse(inStream));

                // now navigate through the doc,
                // get the root element and recurse
                Element root = doc.getRootElement();

                // The root element must map to a CryptoConfigDef, otherwise the cast fails and
                // init throws.
                configDef = (CryptoConfigDef) recurse(root);

                // load crypto definitions now
                processLoadedDefinitions();

            } finally {
                // The stream is closed even when parsing or loading fails.
                IOUtils.closeQuietly(inStream);
            }
        } catch (Exception e) {
            String msg = "Failed to parse crypto configuration";
            TRACE_LOG.log(Level.WARN, msg, e);
            // Every failure, including missing file or bad class names, surfaces as this one
            // exception type.
            throw new CryptoConfigurationException(msg + ':' + e.getMessage(), e);
        }
    }

    /**
     * Finish any processing on the configuration definitions.
     * 
     * @throws DefException if the definitions cannot be loaded.
     */
    protected void processLoadedDefinitions() throws DefException {
        // Link must run before load, because linking merges nested definitions into the root map.
        configDef.link();
        configDef.load();
    }

    /**
     * Builds the definition for the given element and its child elements.
     */
    private CryptoDef recurse(final Element root) throws DefUncompilableException {

        CryptoDef def = null;
        CryptoDef subDef = null;

        List<Attribute> attributes = root.getAttributes();
        List<?> children = root.getChildren();

        // the element name is resolved to a class in this package, e.g., for <CryptoPKCS11Def>
        // the class is com.rsa.ims.security.crypto.config.CryptoPKCS11Def
        String type = CRYPTO_CONFIG + root.getName();

        // get a Class object associated with the element
        try {
            // Each element name must match a CryptoDef class in this package, or the whole
            // configuration fails.
            Class<?> def_class = Class.forName(type);
            // and instantiate the class
            def = (CryptoDef) def_class.newInstance();

        } catch (Exception e) {
            String msg = "Could not instantiate: " + type;
            TRACE_LOG.log(Level.WARN, msg);
            throw new DefUncompilableException(msg, e);
        }

        // insert Attributes into a hash map	
        HashMap<String, Attribute> attrMap = new HashMap<String, Attribute>(11);
        // Duplicate attribute names keep the last value.
        for (Attribute attr : attributes) {
            attrMap.put(attr.getName(), attr);
        }
        def.setAttributes(attrMap);

        // if there are children - recurse further
        for (Object obj : children) {
            if (obj instanceof Element) {
                Element element = (Element)obj;

                Class<?> sub_class = null;
                try {
                    // name of the subelement class
                    String fullClassName = CRYPTO_CONFIG + element.getName();                	
                    sub_class = Class.forName(fullClassName);
                    
                    // Only elements that map to CryptoDef classes become child definitions; any
                    // other element goes to parseElement.
                    if (CryptoDef.class.isAssignableFrom(sub_class)) {
                        subDef = recurse(element);
                        try {
                            def.addDef(subDef);
                        } catch (DefAlreadyExistsException e) {
                            throw new DefUncompilableException(
                                    "duplicate definition encountered", e);
                        }
                        continue;
                    }
                    else {
                        def.parseElement(element);
                    }
                }
                // if no such class exists in "com.rsa.ims.security.crypto.config" -
                // just parse the element
                catch(ClassNotFoundException e) {
                    // pass the element to current def so it can parse it itself
                    def.parseElement(element);
                    // Elements with no matching class are handed to the parent def to interpret.
                    continue;
                }
            } else if (obj instanceof Comment) {
                TRACE_LOG.log(Level.VERBOSE, "XML Comment: not handled");
            } else if (obj instanceof ProcessingInstruction) {
                TRACE_LOG.log(Level.VERBOSE, "XML ProcessingInstruction: not handled");
            } else if (obj instanceof String) {
                TRACE_LOG.log(Level.VERBOSE, "XML String: not handled");
            }
        }

        // compile def now
        def.compile();
        TRACE_LOG.log(Level.VERBOSE, "Loaded crypto definition: " + def.getDefName());
        return def;
    }

    public CryptoConfigDef getCryptoDef() {
        return configDef;
    }
}
