package com.rsa.ims.admin.impl;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

/**
 * Sets up, on first use, what the trust package handlers share: the namespace-aware parser
 * factory and the XML security library that canonicalizes a package before it is written.
 */
class TrustPackageLazyInitializer {

	private DocumentBuilderFactory factory = null;

	private boolean securityInitialized = false;

	/**
	 * Creates a namespace-aware document builder that reports to the given handler and resolves
	 * entities through it.
	 */
	synchronized <T extends ErrorHandler & EntityResolver> DocumentBuilder newDocumentBuilder(T handler)
			throws ParserConfigurationException {
		// The factory is built once and reused by every later call. Synchronizing the method
		// covers both the lazy creation and each use of the shared factory.
		if (this.factory == null) {
			this.factory = DocumentBuilderFactory.newInstance();
			this.factory.setNamespaceAware(true);
		}
		// Each call gets its own builder, so the handler set on one caller's builder never reaches
		// another caller.
		DocumentBuilder builder = this.factory.newDocumentBuilder();
		builder.setErrorHandler(handler);
		builder.setEntityResolver(handler);
		return builder;
	}

	/**
	 * Gives a canonicalizer (inclusive, without comments), initializing the XML security library
	 * on first use.
	 */
	synchronized Canonicalizer getCanonicalizer() throws XMLSecurityException {
		if (!this.securityInitialized) {
			// The flag is set only after init returns, so if init throws, the next call tries
			// again.
			Init.init();
			this.securityInitialized = true;
		}
		return Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
	}
}
