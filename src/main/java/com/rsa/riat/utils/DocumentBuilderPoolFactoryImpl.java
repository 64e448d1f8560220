/*
 * Creates namespace-aware DOM document builders for an Apache Commons object pool, with external
 * entity expansion switched off, and resets each builder whenever the pool validates it.
 */
package com.rsa.riat.utils;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.pool.PoolableObjectFactory;

class DocumentBuilderPoolFactoryImpl implements PoolableObjectFactory {

	private DocumentBuilderFactory dbf;

	public DocumentBuilderPoolFactoryImpl() {
		dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// do not resolve external entities in parsed documents
		try {
			// If the parser rejects either feature, the exception is ignored and builders are
			// still made, without that setting.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
	}

	public void activateObject(Object builder) throws Exception {
		assert builder != null;
	}

	public void destroyObject(Object builder) throws Exception {
		assert builder != null;
	}

	public Object makeObject() throws Exception {
		return dbf.newDocumentBuilder();
	}

	public void passivateObject(Object builder) throws Exception {
		assert builder != null;
	}

	public boolean validateObject(Object builder) {
		DocumentBuilder dBuilder = (DocumentBuilder) builder;
		// The pool tests on borrow and on return, so each builder is reset before reuse.
		// Validation always reports the builder as valid.
		dBuilder.reset();
		return true;
	}

}
