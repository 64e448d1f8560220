/*
 * Converts between a Trust record and a TrustPackage value object, and between a TrustPackage and
 * a namespaced XML document. fromTrust and toTrust copy the primary, replica, realm, root
 * certificate and deployment UUID fields in either direction, with the certificate held as Base64
 * text on the Trust side. parse reads a stream through the handler's own DocumentBuilder, and the
 * SAX callbacks at the end turn parser errors into exceptions and serve the schema file from the
 * classpath. build assembles the same element layout, canonicalizes it with the shared
 * Canonicalizer and writes the bytes out. The Id attribute carries the UUID behind a leading
 * underscore, which parse strips again.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustPackage;
import com.rsa.ims.admin.TrustPackageHandler;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.utils.X509CertificateUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class TrustPackageHandlerImpl implements ErrorHandler, EntityResolver, TrustPackageHandler {

	private static final String REALM = "Realm";

	private static final String DEPLOYMENT = "Deployment";

	private static final String ID = "Id";

	private static final String ROOT_CA_CERT = "RootCACert";

	private static final String PRIMARY = "Primary";

	private static final String REPLICA = "Replica";

	private static final String NAME = "Name";

	private static final String URL = "URL";

	/**
	 * Resource name looked up at the classpath root by resolveEntity, and the suffix a system ID
	 * must end with to be served from there.
	 */
	public static final String SCHEMA_ID = "trust_package.xsd";

	/**
	 * Namespace URI on every element and attribute that build creates, and the namespace parse
	 * uses to find child elements.
	 */
	public static final String SCHEMA_NS = "http://www.rsasecurity.com/schemas/2007/04/trust_package.xsd";

	/**
	 * Shared by all instances; supplies each handler's DocumentBuilder and the Canonicalizer used
	 * by build.
	 */
	private static final TrustPackageLazyInitializer LAZY_INIT = new TrustPackageLazyInitializer();

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(TrustPackageHandlerImpl.class);

	/**
	 * One builder per handler; DocumentBuilder is not thread-safe, so calls to parse and build on
	 * the same handler should not overlap.
	 */
	private final DocumentBuilder builder;

	public TrustPackageHandlerImpl() throws ParserConfigurationException {
		// Hands this instance, which implements the error and entity callbacks below, to the
		// initializer that creates the builder.
		builder = LAZY_INIT.newDocumentBuilder(this);
	}

	public void fromTrust(Trust trust, TrustPackage trustPackage)
			throws InvalidArgumentException {

		TrustInstance[] instances = trust.getTrustInstances();
		// The capacity assumes one primary among the instances; an empty array gives a capacity of
		// -1, which the ArrayList constructor rejects with IllegalArgumentException.
		List<String> replicaURLList = new ArrayList<String>(instances.length - 1);
		for (TrustInstance instance : instances) {
			// Type 1 fills the primary fields, and a later type 1 overwrites an earlier one; type
			// 2 adds a replica URL; any other type is skipped.
			switch (instance.getType()) {
			case 1:
				trustPackage.setPrimaryName(instance.getName());
				trustPackage.setPrimaryURL(instance.getLocation());
				break;
			case 2:
				replicaURLList.add(instance.getLocation());
			}
		}
		String[] replicaURLs = new String[replicaURLList.size()];
		replicaURLs = replicaURLList.toArray(replicaURLs);
		trustPackage.setReplicaURLs(replicaURLs);

		trustPackage.setRealmName(trust.getExternalRealmName());

		String asBase64 = trust.getDeploymentCert();
		// The Trust stores the root certificate as Base64 text, decoded here into an
		// X509Certificate.
		X509Certificate rootCertificate = com.rsa.ims.security.utils.X509CertificateUtils.base64ToCertificate(asBase64);
		trustPackage.setRootCertificate(rootCertificate);

		// UUID.fromString throws IllegalArgumentException for text that is not a UUID, after every
		// other package field has already been set.
		trustPackage.setDeploymentUUID(UUID.fromString(trust.getDeploymentUUID()));
	}

	public void toTrust(TrustPackage trustPackage, Trust trust)
			throws InvalidArgumentException {
		// The primary name is stored on the Trust itself and again on the type 1 instance built
		// below.
		trust.setPrimaryName(trustPackage.getPrimaryName());

		List<TrustInstance> instanceList = new ArrayList<TrustInstance>();

		// The primary instance goes first, so the array holds one type 1 entry followed by the
		// replicas in package order.
		TrustInstance primary = new TrustInstance();
		primary.setName(trustPackage.getPrimaryName());
		primary.setLocation(trustPackage.getPrimaryURL());
		primary.setType(1);
		instanceList.add(primary);

		String[] replicaURLs = trustPackage.getReplicaURLs();		
		if (replicaURLs != null) {
			for (String replicaURL : replicaURLs) {
				TrustInstance replica = new TrustInstance();
				// The package holds no separate replica names, so the URL also serves as the
				// instance name.
				replica.setName(replicaURL);
				replica.setLocation(replicaURL);
				replica.setType(2);
				instanceList.add(replica);
			}
		}

		TrustInstance[] instances = new TrustInstance[instanceList.size()];
		instances = instanceList.toArray(instances);
		trust.setTrustInstances(instances);

		trust.setExternalRealmName(trustPackage.getRealmName());

		
		X509Certificate rootCertificate = trustPackage.getRootCertificate();
		String asBase64 = com.rsa.ims.security.utils.X509CertificateUtils.certificateToBase64(rootCertificate);		
		trust.setDeploymentCert(asBase64);

		// A null deployment UUID throws NullPointerException here, after the other Trust fields
		// are set.
		trust.setDeploymentUUID(trustPackage.getDeploymentUUID().toString());
	}

	public TrustPackage parse(InputStream is)
			throws InvalidArgumentException {

		if (is == null) {
			throw new InvalidArgumentException(
					"Trust package could not be parsed due to null parameter.",
					"TRUST_PACKAGE_HANDLER_FAILURE");
		}

		TrustPackage trustPackage = new TrustPackageImpl();

		Document doc = null;

		try {
			// Errors passed to error or fatalError are rethrown by the callbacks below and reach
			// this catch as SAXException.
			doc = builder.parse(is);
		} catch (SAXException e) {
			throw new InvalidArgumentException(
					"Trust package could not be parsed due to SAXException.",
					"TRUST_PACKAGE_HANDLER_FAILURE");
		} catch (IOException e) {
			throw new InvalidArgumentException(
					"Trust package could not be parsed due to IOException.",
					"TRUST_PACKAGE_HANDLER_FAILURE");
		}

		Element deployment = doc.getDocumentElement();

		// build writes "_" before the UUID text, and substring(1) drops exactly that one
		// character, so "_1b4e28ba-2fa1-11d2-883f-0016d3cca427" becomes
		// "1b4e28ba-2fa1-11d2-883f-0016d3cca427".
		String deploymentUUID = deployment.getAttribute(ID);		
		deploymentUUID = deploymentUUID.substring("_".length());		
		trustPackage.setDeploymentUUID(UUID.fromString(deploymentUUID));

		// getElement returns null when the element is missing, so an absent RootCACert ends in
		// NullPointerException on the next line.
		Element rootCACert = getElement(deployment, ROOT_CA_CERT);
		String asBase64 = rootCACert.getTextContent();		
		X509Certificate rootCertificate = X509CertificateUtils.base64ToCertificate(asBase64);
		trustPackage.setRootCertificate(rootCertificate);

		Element primary = getElement(deployment, PRIMARY);
		trustPackage.setPrimaryName(primary.getAttribute(NAME));
		trustPackage.setPrimaryURL(primary.getAttribute(URL));
		// Matches Replica elements at any depth under the root, in document order.
		NodeList replicas = getElements(deployment, REPLICA);
		int nReplicas = replicas.getLength();
		// With no replicas the package's array stays null rather than empty; toTrust and build
		// both treat null as no replicas.
		if (nReplicas > 0) {
			String[] replicaURLs = new String[nReplicas];
			for (int i = 0; i < nReplicas; i++) {
				Element replica = (Element) replicas.item(i);
				replicaURLs[i] = replica.getAttribute(URL);
			}
			trustPackage.setReplicaURLs(replicaURLs);
		}

		Element realm = getElement(deployment, REALM);
		trustPackage.setRealmName(realm.getAttribute(NAME));

		return trustPackage;
	}

	/**
	 * Searches all descendants, not just direct children, by namespace and local name.
	 */
	private NodeList getElements(Element parent, String localName) {
		return parent.getElementsByTagNameNS(SCHEMA_NS, localName);
	}

	/**
	 * Returns the first match in document order, or null when there is none.
	 */
	private Element getElement(Element parent, String localName) {
		NodeList nl = getElements(parent, localName);
		return (Element) nl.item(0);
	}

	public void build(OutputStream os, TrustPackage trustPackage)
			throws InvalidArgumentException {

		if ((os == null) || (trustPackage == null)) {
			throw new InvalidArgumentException(
					"Trust package could not be built due to null parameter.",
					"TRUST_PACKAGE_HANDLER_FAILURE");
		}

		Document doc = builder.newDocument();
		doc.createProcessingInstruction("xml",
				"version=\"1.0\" encoding=\"UTF-8\"");

		Element deployment = createElement(doc, DEPLOYMENT);
		doc.appendChild(deployment);
		// Declares SCHEMA_NS as the default namespace on the root, so the serialized elements
		// carry it without a prefix.
		deployment.setAttributeNS(
				javax.xml.XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
				javax.xml.XMLConstants.XMLNS_ATTRIBUTE, SCHEMA_NS);
		// The underscore is the prefix parse strips off again; a UUID
		// "1b4e28ba-2fa1-11d2-883f-0016d3cca427" is written as
		// "_1b4e28ba-2fa1-11d2-883f-0016d3cca427".
		String deploymentUUID = "_" + trustPackage.getDeploymentUUID().toString();			
		setAttribute(deployment, ID, deploymentUUID);

		// Children are appended as RootCACert, Primary, each Replica, then Realm; parse finds them
		// by name, so it does not depend on this order.
		Element rootCACert = appendElement(deployment, ROOT_CA_CERT);		
		X509Certificate rootCertificate = trustPackage.getRootCertificate();		
		String asBase64 = X509CertificateUtils.certificateToBase64(rootCertificate);
		rootCACert.setTextContent(asBase64);

		Element primary = appendElement(deployment, PRIMARY);
		setAttribute(primary, NAME, trustPackage.getPrimaryName());
		setAttribute(primary, URL, trustPackage.getPrimaryURL());

		String[] replicaURLs = trustPackage.getReplicaURLs();
		// A null array writes no Replica element; otherwise each URL gets its own element.
		if (replicaURLs != null) {
			for (String replicaURL : replicaURLs) {
				Element replica = appendElement(deployment, REPLICA);
				setAttribute(replica, URL, replicaURL);
			}
		}

		Element realm = appendElement(deployment, REALM);
		setAttribute(realm, NAME, trustPackage.getRealmName());

		try {
			Canonicalizer c = LAZY_INIT.getCanonicalizer();
			// The whole document is canonicalized and written in one call; the stream is neither
			// flushed nor closed here, so the caller keeps ownership of it.
			os.write(c.canonicalizeSubtree(doc));
		} catch (IOException e) {
			throw new InvalidArgumentException(
					"Trust package could not be built due to IOException.",
					"TRUST_PACKAGE_HANDLER_FAILURE");
		} catch (XMLSecurityException e) {
			throw new InvalidArgumentException(
					"Trust package could not be built due to XMLSecurityException.",
					"TRUST_PACKAGE_HANDLER_FAILURE");
		}
	}

	private Element createElement(Document doc, String localName) {
		return doc.createElementNS(SCHEMA_NS, localName);
	}

	/**
	 * Creates the child in the parent's owner document and appends it after any existing children.
	 */
	private Element appendElement(Element parent, String localName) {
		Document doc = parent.getOwnerDocument();
		Element child = createElement(doc, localName);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Stores the value under SCHEMA_NS and the given local name, replacing an existing attribute
	 * with that namespace and name.
	 */
	private void setAttribute(Element parent, String localName, String value) {
		parent.setAttributeNS(SCHEMA_NS, localName, value);
	}

	/**
	 * Rethrowing makes any fatal parse error abort builder.parse.
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}

	/**
	 * Recoverable errors, such as validity errors, are rethrown too, so they also stop the parse.
	 */
	public void error(SAXParseException e) throws SAXParseException {
		throw e;
	}

	/**
	 * Warnings are only logged at WARN, with line, system ID and message, and parsing continues.
	 */
	public void warning(SAXParseException e) throws SAXParseException {
		if (TRACE_LOG.isEnabled(Level.WARN)) {
			TRACE_LOG.log(Level.WARN, "Parser warning: line = "
					+ e.getLineNumber() + " : uri = " + e.getSystemId());
			TRACE_LOG.log(Level.WARN, "Parser warning (root cause): "
					+ e.getMessage());
		}
	}

	/**
	 * Serves the bundled schema for any system ID ending in trust_package.xsd; returning null in
	 * every other case leaves the parser to resolve the entity itself.
	 */
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		InputSource src = null;
		// The resource is looked up at the classpath root through the class loader of Trust.
		InputStream is = Trust.class
				.getResourceAsStream("/" + SCHEMA_ID);
		BufferedInputStream bis = new BufferedInputStream(is);
		if (systemId.endsWith(SCHEMA_ID)) {
			if (is != null) {
				src = new InputSource(bis);
			}
		}
		return src;
	}
}
