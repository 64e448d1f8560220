/*
 * Converts trust settings between three forms: a Trust with its TrustInstance records, a
 * TrustPackage value object, and a namespaced XML document. fromTrust and toTrust map between
 * Trust and TrustPackage, parse reads XML from a stream into a TrustPackage, and build writes one
 * out as canonicalized XML. parse and build share one DocumentBuilder per instance, created by a
 * static shared initializer that also supplies the canonicalizer. The object also acts as a SAX
 * error handler and entity resolver: errors abort a parse, warnings are only traced, and the
 * schema is resolved from the class path.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustPackageHandler;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.utils.X509CertificateUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class TrustPackageHandlerImpl implements ErrorHandler, EntityResolver, TrustPackageHandler
{
    /**
     * Local names of the package's elements and attributes; elements are always looked up and
     * created in SCHEMA_NS.
     */
    private static final String REALM = "Realm";

    private static final String DEPLOYMENT = "Deployment";
    private static final String ID = "Id";
    private static final String ROOT_CA_CERT = "RootCACert";
    private static final String PRIMARY = "Primary";
    private static final String REPLICA = "Replica";
    private static final String NAME = "Name";
    private static final String URL = "URL";

    /**
     * Resource name of the bundled schema, also the suffix that resolveEntity matches against a
     * system id and the last segment of SCHEMA_NS.
     */
    public static final String SCHEMA_ID = "trust_package.xsd";
    public static final String SCHEMA_NS = "http://www.rsasecurity.com/schemas/2007/04/" + SCHEMA_ID;

    /**
     * Shared by all instances; it creates each instance's parser and supplies the canonicalizer
     * used by build.
     */
    private final static TrustPackageLazyInitializer lazyInit = new TrustPackageLazyInitializer();

    private static TraceLog trace = TraceLog.getTraceLogger(TrustPackageHandlerImpl.class);
    // === Instance data members === //

    private final DocumentBuilder builder;

    public TrustPackageHandlerImpl() throws ParserConfigurationException {
        // Hands this object, with its error-handler and entity-resolver methods, to the
        // initializer that creates the parser.
        builder = lazyInit.newDocumentBuilder(this);
    }

    /**
     * Type 1 instances supply the primary name and URL, and type 2 instances add only their
     * location to the replica list; any other type is skipped. If several type 1 instances exist,
     * the last one wins. Replica URLs keep the order of getTrustInstances.
     */
    public void fromTrust(Trust trust, TrustPackage out) throws InvalidArgumentException  {
        TrustInstance[] ti = trust.getTrustInstances();

        List<String> replicas = new ArrayList<String>(ti.length-1);
        for (TrustInstance aTi : ti) {
            switch (aTi.getType()) {
                // primary instance
                case 1:
                    out.setPrimaryName(aTi.getName());
                    out.setPrimaryURL(aTi.getLocation());
                    break;

                // replica instance
                case 2:
                    replicas.add(aTi.getLocation());
            }
        }

        out.setReplicaURLs(replicas.toArray(new String[replicas.size()]));
        out.setRealmName(trust.getExternalRealmName());
        // The deployment certificate is held as base64 text and the UUID as a string, so both are
        // decoded here; UUID.fromString throws IllegalArgumentException on a malformed string.
        out.setRootCertificate(X509CertificateUtils.base64ToCertificate(trust.getDeploymentCert()));
        out.setDeploymentUUID(UUID.fromString(trust.getDeploymentUUID()));
    }

    /**
     * Inverse of fromTrust: the primary becomes a type 1 instance placed first. Each replica
     * becomes a type 2 instance whose name and location are both its URL, since the package holds
     * no replica names. A null replica array yields only the primary.
     */
    public void toTrust(TrustPackage in, Trust out) throws InvalidArgumentException {
        out.setPrimaryName(in.getPrimaryName());

        List<TrustInstance> ti = new ArrayList<TrustInstance>();
        TrustInstance primary = new TrustInstance();
        primary.setName(in.getPrimaryName());
        primary.setLocation(in.getPrimaryURL());
        primary.setType(1);
        ti.add(primary);

        String replicaURLs[] = in.getReplicaURLs();
        if (null != replicaURLs) {
            for (String replicaURL : replicaURLs) {
                TrustInstance replica = new TrustInstance();
                replica.setName(replicaURL);
                replica.setLocation(replicaURL);
                replica.setType(2);
                ti.add(replica);
            }
        }

        out.setTrustInstances(ti.toArray(new TrustInstance[ti.size()]));
        out.setExternalRealmName(in.getRealmName());
        out.setDeploymentCert(X509CertificateUtils.certificateToBase64(in.getRootCertificate()));
        out.setDeploymentUUID(in.getDeploymentUUID().toString());
    }

    /**
     * A null stream and any SAXException or IOException from the parser are all reported as
     * InvalidArgumentException with the same code, without the cause. Each element is taken as the
     * first match by namespace and local name.
     */
    @SuppressWarnings({ "ResultOfMethodCallIgnored" })
    public TrustPackage parse(InputStream in) throws InvalidArgumentException {
        if (null==in) {
            throw new InvalidArgumentException("Trust package could not be parsed due to null parameter.",
                "TRUST_PACKAGE_HANDLER_FAILURE");
        }

        Document document = null;
        TrustPackage tpkg = new TrustPackage();

        try {
            document = builder.parse(in);
        }  catch (SAXException s) {
            throw new InvalidArgumentException("Trust package could not be parsed due to SAXException.",
                "TRUST_PACKAGE_HANDLER_FAILURE");
        } catch (IOException i) {
            throw new InvalidArgumentException("Trust package could not be parsed due to IOException.",
                "TRUST_PACKAGE_HANDLER_FAILURE");
        }

        Element e, root = document.getDocumentElement();
        // build writes the Id as '_' followed by the UUID, so the first character is dropped here:
        // '_0f8fad5b-d9cb-469f-a165-70867728950e' gives UUID 0f8fad5b-d9cb-469f-a165-70867728950e.
        tpkg.setDeploymentUUID(UUID.fromString(root.getAttribute(ID).substring(1)));

        e = getElement(root, ROOT_CA_CERT);
        tpkg.setRootCertificate(X509CertificateUtils.base64ToCertificate(e.getTextContent()));

        e = getElement(root, PRIMARY);
        tpkg.setPrimaryName(e.getAttribute(NAME));
        tpkg.setPrimaryURL(e.getAttribute(URL));

        NodeList nl = getElements(root, REPLICA);
        int l = nl.getLength();
        // Replica URLs are set only when at least one Replica element exists; otherwise the
        // package keeps its default, and toTrust and build skip a null replica array.
        if (0<l) {
            String[] replicas = new String[l];
            for (int i = 0; i < l; ++i) {
                replicas[i] = ((Element)nl.item(i)).getAttribute(URL);
            }
            tpkg.setReplicaURLs(replicas);
        }

        e = getElement(root, REALM);
        tpkg.setRealmName(e.getAttribute(NAME));

        return tpkg;
    }

    /**
     * getElementsByTagNameNS searches every descendant in document order, not just direct
     * children.
     */
    private NodeList getElements(Element root, String name) {
        return root.getElementsByTagNameNS(SCHEMA_NS, name);
    }

    private Element getElement(Element root, String name) {
        NodeList nl = getElements(root, name);
        return (Element)nl.item(0);
    }

    /**
     * Writes a Deployment root in SCHEMA_NS with children in a fixed order: RootCACert, Primary,
     * one Replica per URL, then Realm. These are the same names that parse reads back.
     */
    public void build(OutputStream out, TrustPackage trust) throws InvalidArgumentException {
        if (null==out || null==trust) {
            throw new InvalidArgumentException("Trust package could not be built due to null parameter.",
                "TRUST_PACKAGE_HANDLER_FAILURE");
        }

        Document document = builder.newDocument();
        document.createProcessingInstruction("xml","version=\"1.0\" encoding=\"UTF-8\"");

        Element e, root;
        root = createElement(document, DEPLOYMENT);
        document.appendChild(root);

        // Declare the schema namespace as the default namespace of the root element.
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", SCHEMA_NS);

        // The UUID is prefixed with '_', and parse strips the first character to reverse this.
        setAttribute(root, ID, "_"+trust.getDeploymentUUID().toString());
        e = appendElement(root, ROOT_CA_CERT);
        e.setTextContent(X509CertificateUtils.certificateToBase64(trust.getRootCertificate()));

        e = appendElement(root, PRIMARY);
        setAttribute(e, NAME, trust.getPrimaryName());
        setAttribute(e, URL, trust.getPrimaryURL());

        String[] replicas = trust.getReplicaURLs();
        if (null!=replicas) {
            for (String replica : replicas) {
                e = appendElement(root, REPLICA);
                setAttribute(e, URL, replica);
            }
        }

        e = appendElement(root, REALM);
        setAttribute(e, NAME, trust.getRealmName());

        try {
            // The whole document is canonicalized into bytes before anything is written, then
            // written in one call. Both IOException and XMLSecurityException become
            // InvalidArgumentException.
            out.write(lazyInit.getCanonicalizer().canonicalizeSubtree(document));
        } catch (IOException ioe) {
            throw new InvalidArgumentException("Trust package could not be built due to IOException.",
                "TRUST_PACKAGE_HANDLER_FAILURE");
        } catch (XMLSecurityException xse) {
            throw new InvalidArgumentException("Trust package could not be built due to XMLSecurityException.",
                "TRUST_PACKAGE_HANDLER_FAILURE");
        }
    }

    private Element createElement(Document document, String tag) {
        return document.createElementNS(SCHEMA_NS, tag);
    }

    private Element appendElement(Element root, String name) {
        Element out = createElement(root.getOwnerDocument(), name);
        root.appendChild(out);
        return out;
    }

    private void setAttribute(Element e, String name, String value) {
        e.setAttributeNS(SCHEMA_NS, name, value);
    }

    // === ErrorHandler implementation ===//

    public void fatalError(SAXParseException exception) throws SAXException {
        // Rethrowing here and in error makes any reported parser error abort builder.parse, which
        // parse turns into InvalidArgumentException; only warnings let parsing go on.
        throw exception;
    }

    public void error(SAXParseException exception) throws SAXParseException {
        throw exception;
    }

    public void warning(SAXParseException exception) throws SAXParseException {
        // Warnings are traced with line, system id and message, and never stop the parse.
        if ( trace.isEnabled( Level.WARN ) ) {
            trace.log( Level.WARN, "Parser warning: line = " + exception.getLineNumber() +
                " : uri = " + exception.getSystemId() );
            trace.log( Level.WARN, "Parser warning (root cause): " + exception.getMessage() );
        }
    }

    // === EntityResolver implementation === //

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        InputSource is = null;

        InputStream schemaSrc = Trust.class.getResourceAsStream("/" + SCHEMA_ID);
        BufferedInputStream bis = new BufferedInputStream(schemaSrc);

        // Only a system id ending in SCHEMA_ID, with the resource found at the class-path root, is
        // redirected to the bundled schema. Any other entity gets null, which tells SAX to resolve
        // it the usual way.
        if (systemId.endsWith(SCHEMA_ID) && schemaSrc!=null) {
            is = new InputSource(bis);
        }
        return is;
    }
}
