/*
 * Performs the process-wide OpenSAML setup once, then registers custom builder, marshaller and
 * unmarshaller sets for the SAML 2.0 Condition and Attribute element names and for the extension
 * advice element. The static, synchronized bootstrap method checks the static bootstrapDone flag,
 * so repeat calls return at once, and it sets the flag only after every registration has finished.
 * As a ParallelBeanInitializer, an instance passes itself to the injected initializer's run
 * method, and its own run simply delegates to bootstrap. Building objects by element name through
 * Configuration depends on these registrations being in place first.
 */
package com.rsa.riat.ws.security.saml2;

import com.rsa.ims.components.spring.BeanFactoryParallelInitializer;
import com.rsa.ims.components.spring.ParallelBeanInitializer;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.ws.security.saml2.elements.RSAAdviceBuilder;
import com.rsa.riat.ws.security.saml2.elements.RSAAdviceMarshaller;
import com.rsa.riat.ws.security.saml2.elements.RSAAdviceUnmarshaller;
import com.rsa.riat.ws.security.saml2.elements.RSAAttributeBuilder;
import com.rsa.riat.ws.security.saml2.elements.RestrictionBuilder;
import com.rsa.riat.ws.security.saml2.elements.RestrictionMarshaller;
import com.rsa.riat.ws.security.saml2.elements.RestrictionUnmarshaller;

import javax.xml.namespace.QName;

import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.impl.AttributeMarshaller;
import org.opensaml.saml2.core.impl.AttributeUnmarshaller;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;

public class SAML20Bootstrap implements ParallelBeanInitializer {
	private static TraceLog logger = TraceLog.getTraceLogger(SAML20Bootstrap.class);
    /**
     * Shared by all instances and threads, and read and written only inside the synchronized
     * bootstrap.
     */
    private static boolean bootstrapDone = false;
    
    /**
     * Synchronized on the class, so two threads can't both pass the flag check and register the
     * providers twice.
     */
    public static synchronized void bootstrap() {
        if (bootstrapDone) {
            return;
        }
        logger.log(Level.INFO, "Initializing OpenSAML bootstrap configuration information");
        
        // initialize OpenSaml libraries
        try {
            DefaultBootstrap.bootstrap();
        }
        catch (ConfigurationException e) {
            logger.log(Level.FATAL, "Failed Open SAML bootstrap", e);
            // The checked exception is rethrown as an Error, so callers declare nothing, and the
            // flag stays false.
            throw new Error("Failed Open SAML bootstrap", e);
        }
        //register condition
        QName renewQName = new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Condition", "saml2");
        // Runs after DefaultBootstrap.bootstrap, so this mapping for saml2:Condition replaces any
        // default provider for that name.
        Configuration.registerObjectProvider(renewQName, new RestrictionBuilder(), new RestrictionMarshaller(), new RestrictionUnmarshaller());
              
        //registering an extended Attribute type with Marshaller
        QName attributeQName = new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute", "saml2");
        // Keeps the stock Attribute marshaller and unmarshaller but swaps in the extended builder
        // for factory lookups by this name.
        Configuration.registerObjectProvider(attributeQName, new RSAAttributeBuilder(), new AttributeMarshaller(),
                new AttributeUnmarshaller());
        
        //registering Advice with Marshaller
        QName adviceQName = new QName(SAML20Constants.RSA_NS_URI, SAML20Constants.RSA_ADVICE_LOCAL_NAME, "rsa");
        Configuration.registerObjectProvider(adviceQName, new RSAAdviceBuilder(), new RSAAdviceMarshaller(),
                new RSAAdviceUnmarshaller());
               
        logger.log(Level.INFO, "Successfully initialized OpenSAML bootstrap configuration information");
        // Set only at the end, so an exception from an earlier step leaves it false.
        bootstrapDone = true;
    }

	@Override
	public void run() {
		bootstrap();	
	}

	@Override
	public void setBeanFactoryParallelInitializer(BeanFactoryParallelInitializer beanFactoryParallelInitializer) {
		// Hands this instance to the initializer instead of bootstrapping on the thread that
		// injects the factory.
		beanFactoryParallelInitializer.run(this);
	}
}
