package com.rsa.riat.ws.security.trust;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.riat.utils.DocumentBuilderPool;
import com.rsa.riat.utils.DocumentBuilderPoolImpl;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;
import com.rsa.riat.ws.security.trust.elements.Claims;
import com.rsa.riat.ws.security.trust.elements.Lifetime;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityToken;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityTokenResponse;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityTokenResponseCollection;
import com.rsa.riat.ws.security.trust.elements.RequestedSecurityToken;
import com.rsa.riat.ws.security.trust.elements.TimeStamp;
import com.rsa.riat.ws.security.trust.elements.UserNameToken;
import com.rsa.riat.ws.security.trust.impl.WSTrustElementFactoryImpl;
import com.rsa.riat.xml.ws.policy.impl.bindings.AppliesTo;
import com.rsa.riat.xml.ws.xmldsig.impl.bindings.SignatureType;

import java.net.URI;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract factory to create WS-Trust elements for {@link RequestSecurityToken}
 * and {@link RequestSecurityTokenResponse}.
 */
public abstract class WSTrustElementFactory {
	/**
	 * Built once when the class loads and shared by every factory instance; a JAXBContext is
	 * thread-safe, so sharing it is fine, though Marshallers made from it are not.
	 */
	private static final JAXBContext jaxbContext;
	
	static {
		// Any binding package that fails to load here fails class initialisation, so every later
		// use of this class throws NoClassDefFoundError instead of a JAXBException.
		try{
			// The colon-separated list sets which bound types this context can marshal and
			// unmarshal; a type whose package is not listed is rejected at runtime.
			jaxbContext = JAXBContext.newInstance("com.rsa.riat.xml.ws.security.trust.impl.bindings:"
					+ "com.rsa.riat.xml.ws.security.trust.v14.impl.bindings:"
					+ "com.rsa.riat.xml.ws.security.secext.impl.bindings:"
					+ "com.rsa.riat.xml.ws.security.utility.impl.bindings:"
					+ "com.rsa.riat.xml.ws.policy.impl.bindings:"
					+ "com.rsa.riat.xml.ws.addressing.impl.bindings:"
					+ "com.rsa.riat.xml.ws.xmldsig.impl.bindings:"
					+ "com.rsa.epm.custom.claims.bindings:"
					+ "com.rsa.riat.xml.ws.security.trust.impl.bindings.ext");// custom
		}catch(JAXBException jbe){
			// Wrapped as unchecked because a static initialiser cannot throw a checked exception.
			throw new RuntimeException(jbe.getMessage(),jbe);
		}
	}
	/**
	 * Overwritten on every getInstance call, so it holds whichever instance was returned most
	 * recently; it is not a cached singleton.
	 */
	private static WSTrustElementFactory trustElemFactory;
	/**
	 * Supplies the builders handed out by getDocumentBuilder; it stays null until a pool is set.
	 */
	protected DocumentBuilderPool documentBuilderPool;
	
	/**
	 * Sets document builder pool
	 * @param pool
	 */
	public void setDocumentBuilderPool(DocumentBuilderPool pool) {
		this.documentBuilderPool = pool;
	}
	
	/**
	 * Factory used for creating {@link WSTrustElementFactory}<br>
	 * Returns the {@link WSTrustElementFactoryImpl} bean if one is available,
	 * otherwise a new instance with its own document builder pool.
	 * 
	 * @return the factory
	 */
	public static WSTrustElementFactory getInstance(){
		
		// The bean lookup runs on every call, so the cost is paid each time.
		try {
			// When the lookup succeeds, the bean is returned as configured; no pool is set on it
			// here.
			trustElemFactory = (WSTrustElementFactory) ComponentUtils
					.getBean(WSTrustElementFactoryImpl.class);
		} catch (IllegalStateException ex) {
			// An IllegalStateException from the lookup leads to a fresh instance each time, each
			// with its own new pool, so callers on this path share neither instance nor pool.
			trustElemFactory = new WSTrustElementFactoryImpl();
			DocumentBuilderPoolImpl pool = new DocumentBuilderPoolImpl();
			trustElemFactory.setDocumentBuilderPool(pool);
		}

		return trustElemFactory;
	}
	
	/**
	 * Returns the shared JAXB context.
	 * 
	 * @return JAXBContext
	 */
	public static JAXBContext getContext() {
		// One context serves all callers; callers must not close or reconfigure it.
		return jaxbContext;
	}

	/**
	 * Returns a JAXB Marshaller for marshalling a request instance
	 * 
	 * @return {@link Marshaller}
	 */
	public abstract Marshaller getMarshaller() throws XMLBindingException ;
	
	/**
	 * Returns a DocumentBuilder for parsing DOM structure and XMLs 
	 * @return DocumentBuilder
	 */
	public abstract DocumentBuilder getDocumentBuilder() throws Exception ;
	
	/**
	 * Release DocumentBuilder 
	 * @param documentBuilder
	 */
	public abstract void releaseDocumentBuilder(DocumentBuilder documentBuilder);

	/**
	 * Create Request Security Token WS-Trust element for Issuing a security
	 * token
	 * 
	 * @param tokenType
	 *            - tokenType URI
	 * @param requestType
	 *            - requestType URI
	 * @param keyType
	 *            - keyType URI
	 * @param audiensUri
	 *            - desired audience URI
	 * @param claims
	 *            - additional claims
	 * @param lifetime
	 *            - token lifetime
	 * @return new RequestSecurityToken object with for requesting the issuance
	 *         of a security token with the specified elements
	 */
	public abstract RequestSecurityToken createRSTForIssue(URI tokenType,
			URI requestType, URI keyType, String audiensUri, Claims claims,
			Lifetime lifetime) throws WSTrustException;

	/**
	 * Create Request Security Token Response WS-Trust element for Issuing a
	 * security token
	 * 
	 * @param tokenType
	 *            - tokenType URI
	 * @param requestType
	 *            - requestType URI
	 * @param requestedSecTkn
	 *            - requested Security Token
	 * @param audiensUri
	 *            - desired audience URI
	 * @param lifetime
	 *            - optional token lifetime
	 * @return new RequestSecurityTokenResponse object with for returning the
	 *         issued security token with the specified elements
	 */
	public abstract RequestSecurityTokenResponse createRSTRForIssue(
			URI tokenType, URI requestType,
			RequestedSecurityToken requestedSecTkn, String audiensUri,
			Lifetime lifetime) throws WSTrustException;

	/**
	 * Create a new WS-Context Token URI identifier
	 * 
	 * @return - WS-Context Token URI identifier
	 */
	public abstract String createWCT();

	/**
	 * Create Lifetime element for Security Token Lifetime
	 * 
	 * @param created
	 *            - token creation date
	 * @param expires
	 *            - token expiration date
	 * @return new Lifetime object with specified creation and expiration time
	 */
	public abstract Lifetime createLifetime(String created, String expires)
			throws TimeFormatException;

	/**
	 * Create RequestedSecurityToken element for Security Token
	 * 
	 * @param token
	 *            The token
	 * @return RequestedSecurityToken containing specified security token
	 */
	public abstract RequestedSecurityToken createRequestedSecurityToken(
			Token token);

	/**
	 * Create empty RequestedSecurityToken element for Security Token
	 * 
	 * @return RequestedSecurityToken
	 */
	public abstract RequestedSecurityToken createRequestedSecurityToken();

	/**
	 * Create empty RequestSecurityToken element
	 * 
	 * @return new empty RequestSecurityToken object
	 */
	public abstract RequestSecurityToken createRST();

	/**
	 * Create empty RequestSecurityTokenResponse WS-Trust element
	 * 
	 * @return RequestSecurityTokenResponse
	 */
	public abstract RequestSecurityTokenResponse createRSTR();

	/**
	 * Create AppliesTo element for Relying Party URI
	 * 
	 * @param uri
	 *            - relying party target URI
	 * @return AppliesTo
	 */
	public abstract AppliesTo createAppliesTo(String uri);
	
	/**
	 * Extract URI from AppliesTo element
	 * 
	 * @param appliesTo
	 *            - appliesTo element that contains the relying party target URI
	 * @return AppliesTo URI
	 */
	public abstract String getAppliesToURI(AppliesTo appliesTo);

	/**
	 * Unmarshals a request from an XML source; input that does not bind to the registered types
	 * surfaces as XMLBindingException.
	 */
	public abstract RequestSecurityToken createRSTFrom(Source source)
			throws XMLBindingException;

	/**
	 * Returns either a request or a response object depending on the root element, so callers must
	 * check the type of what comes back.
	 */
	public abstract Object createRstOrRstr(Source unmarshal)
			throws XMLBindingException;

	public abstract RequestSecurityToken createRSTFrom(Element elem)
			throws XMLBindingException;

	public abstract RequestSecurityTokenResponse createRSTRFrom(Source source)
			throws XMLBindingException;

	public abstract RequestSecurityTokenResponse createRSTRFrom(Element elem)
			throws XMLBindingException;
	
	public abstract UserNameToken createUNTFrom(Element elem)
			throws XMLBindingException ;
	
	public abstract BinarySecurityToken createBSTFrom(Element elem)
			throws XMLBindingException ;
	
	public abstract SignatureType createSignatureFrom(Element elem)
			throws XMLBindingException;
	
	/**
	 * Takes an already unmarshalled element; it must wrap a request type.
	 */
	public abstract RequestSecurityToken createRSTFrom(
			JAXBElement jUnmarshalled) throws XMLBindingException;

	/**
	 * Same contract as above, for responses.
	 */
	public abstract RequestSecurityTokenResponse createRSTRFrom(JAXBElement jUnmarshalledRsp) throws XMLBindingException;

	public abstract JAXBElement toJAXBElement(RequestSecurityToken rst);

	public abstract JAXBElement toJAXBElement(RequestSecurityTokenResponse rstr);

	public abstract JAXBElement toJAXBElement(
			RequestSecurityTokenResponseCollection rstrc);

	/**
	 * The returned Source must be consumed by the caller before any builder it depends on is
	 * released.
	 */
	public abstract Source toSource(RequestSecurityToken rst)
			throws XMLBindingException;

	public abstract Source toSource(RequestSecurityTokenResponse rstr)
			throws XMLBindingException;

	public abstract Source toSource(
			RequestSecurityTokenResponseCollection entityServiceResultRSTR)
			throws XMLBindingException;

	public abstract Element toElement(
			RequestSecurityToken rst)	throws XMLBindingException ;

	public abstract Element toElement(
					RequestSecurityTokenResponse rstr)	throws XMLBindingException ;

	public abstract Element toElement(
					RequestSecurityTokenResponseCollection rstrCollection)	throws XMLBindingException ;

	/**
	 * Builds the element inside the given document, so it can be appended to that document without
	 * importing it.
	 */
	public abstract Element toElement(RequestSecurityTokenResponse rstr,
			Document doc)throws XMLBindingException ;
	
	public abstract String toXMLString(RequestSecurityToken rst)
			throws XMLBindingException;

	public abstract String toXMLString(RequestSecurityTokenResponse rstr)
			throws XMLBindingException;
	
	/**
	 * Puts the given DOM node back in place of the re-serialised assertion, keeping the original
	 * bytes so any signature over it still verifies.
	 */
	public abstract String replaceWithOriginalAssertion(
			String samlAssertion, Node assertion) throws XMLBindingException;
	
	/**
	 * Same as above, applied to a response collection.
	 */
	public abstract Source replaceWithOriginalAssertion(
			RequestSecurityTokenResponseCollection entityServiceResultRSTC,
			Node original) throws XMLBindingException;
	
	public abstract RequestSecurityTokenResponse createRSTRFrom(String responseXML) 
					throws XMLBindingException;
	
	public abstract RequestSecurityToken createRSTFrom(String requestXML) 
					throws XMLBindingException;

	/**
	 * Expects an ISO-style date string and reports malformed input as TimeFormatException.
	 */
	public abstract Date parseAndCreateDate(String isoDateString)
			throws TimeFormatException;
	
	/**
	 * Parses an XML string into a DOM element.
	 */
	public abstract Element stringToXML(String xml) throws Exception;

	/**
	 * The expiry time is creationDate plus timeToLiveMillis; for example, a creation time of T
	 * with 60000 gives T plus one minute.
	 */
	public abstract Lifetime createLifetime(Date creationDate, long timeToLiveMillis)
			throws TimeFormatException;

	public abstract Lifetime createLifetime(Date createdDate, Date expiresDate)
			throws TimeFormatException, XMLBindingException;

	/**
	 * Same rule as above, but the creation time is first parsed from a string.
	 */
	public abstract Lifetime createLifetime(String createdDateString, long timeToLiveMillis)
			throws TimeFormatException;
	
	/**
	 * Both times come from the single time-to-live string.
	 */
	public abstract Lifetime createLifetime(String timeToLive)throws TimeFormatException;


	/**
	 * Produces the string form that the String-based createLifetime and createTimeStamp accept.
	 */
	public abstract String createFormattedDateString(Date date);
	
	public abstract TimeStamp createTimeStamp(String created, String expires)
			throws TimeFormatException;

	public abstract TimeStamp createTimeStamp(Date created, Date expires);

		
}
