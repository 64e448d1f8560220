package com.rsa.webservice.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.apache.axis.utils.DefaultEntityResolver;
import org.apache.xerces.jaxp.SAXParserFactoryImpl;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * SAXParserFactoryImpl extension to implement functional parameter processing
 * according to the SAX2 API. Override the newSAXParser() method to disable
 * external entity processing on the generated parser.
 */
public class DisabledExternalEntitySAXParserFactory extends SAXParserFactoryImpl {

    /**
     * @see org.apache.xerces.jaxp.SAXParserFactoryImpl#newSAXParser()
     */
    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException {
        // Get parser 
        SAXParser parser = super.newSAXParser();
        
        // Each step gets its own try so any failure becomes a ParserConfigurationException and no
        // half-configured parser is returned.
        try {
            // Get actual SAX implementation on which the parser is based
            Parser parserImpl = parser.getParser();

            // Disable external entities
            parserImpl.setEntityResolver(new DefaultEntityResolver());
        }
        catch (SAXException e) {
            ParserConfigurationException pce = new ParserConfigurationException(
                    "Failed to disable external entity resolution for SAXParser");
            // Keeps the original SAXException as the cause for diagnosis.
            pce.initCause(e);
            throw pce;
        }
        
        try {
            // Get XML reader for underlying SAX implementation
            XMLReader xmlReader = parser.getXMLReader();

            // Disable external parsing
            xmlReader.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
            // Parameter entities are turned off as well, since they can pull external content into
            // the DTD.
            xmlReader.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e) {
            ParserConfigurationException pce = new ParserConfigurationException(
                    "Failed to disable external entity resolution for SAXParser");
            pce.initCause(e);
            throw pce;
        }

        // The parser comes back only after both the resolver and the features are set.
        return parser;
    }

    
    
}
