/*
 * Builds WS-Trust request and response beans, lifetimes and timestamps, and converts those beans
 * to and from XML as a JAXB Source, DOM Element, String or JAXBElement. All date text passes
 * through one shared XmlSchemaDateFormat, and every use synchronizes on it. Unmarshalling uses a
 * fresh unmarshaller from getContext(). Marshalling goes through createMarshaller, which installs
 * the WSNamespacePrefixer, and DOM work borrows a DocumentBuilder from documentBuilderPool and
 * returns it in a finally block. Binding failures are logged and rethrown as XMLBindingException
 * with a message key and usually the "InvalidRequest" fault code.
 */
package com.rsa.riat.ws.security.trust.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.TimeFormatException;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.WSTrustElementFactory;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.XMLBindingException;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;
import com.rsa.riat.ws.security.trust.elements.Claims;
import com.rsa.riat.ws.security.trust.elements.Lifetime;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityToken;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityTokenResponse;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityTokenResponseCollection;
import com.rsa.riat.ws.security.trust.elements.RequestedSecurityToken;
import com.rsa.riat.ws.security.trust.elements.TimeStamp;
import com.rsa.riat.ws.security.trust.elements.UserNameToken;
import com.rsa.riat.ws.security.trust.elements.impl.BinarySecurityTokenImpl;
import com.rsa.riat.ws.security.trust.elements.impl.LifetimeImpl;
import com.rsa.riat.ws.security.trust.elements.impl.RequestSecurityTokenImpl;
import com.rsa.riat.ws.security.trust.elements.impl.RequestSecurityTokenResponseImpl;
import com.rsa.riat.ws.security.trust.elements.impl.RequestedSecurityTokenImpl;
import com.rsa.riat.ws.security.trust.elements.impl.TimeStampImpl;
import com.rsa.riat.ws.security.trust.elements.impl.UserNameTokenImpl;
import com.rsa.riat.ws.security.trust.util.WSNamespacePrefixer;
import com.rsa.riat.xml.ws.addressing.impl.bindings.AttributedURIType;
import com.rsa.riat.xml.ws.addressing.impl.bindings.EndpointReferenceType;
import com.rsa.riat.xml.ws.policy.impl.bindings.AppliesTo;
import com.rsa.riat.xml.ws.policy.impl.bindings.ObjectFactory;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.BinarySecurityTokenType;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.UsernameTokenType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RequestSecurityTokenResponseCollectionType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RequestSecurityTokenResponseType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RequestSecurityTokenType;
import com.rsa.riat.xml.ws.xmldsig.impl.bindings.SignatureType;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.util.JAXBSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.ws.security.util.XmlSchemaDateFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WSTrustElementFactoryImpl extends WSTrustElementFactory
{
	/**
	 * Used only to tell callers the expected pattern when parsing fails; the actual parsing and
	 * formatting are done by xmlSchemaDateFormat, not by this pattern.
	 */
	private static final String           TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final TraceLog         logger      = TraceLog.getTraceLogger(WSTrustElementFactoryImpl.class);
	/**
	 * One instance is shared by all threads, and DateFormat keeps mutable parse state, so every
	 * format and parse call below synchronizes on this object.
	 */
	private static final DateFormat       xmlSchemaDateFormat;
		
	static
	{
		xmlSchemaDateFormat = new XmlSchemaDateFormat();
	}
	
	/**
	 * Builds an issue request directly from the given parts; the constructor's final argument is
	 * always passed as null here.
	 */
	public RequestSecurityToken createRSTForIssue(URI tokenType, URI requestType, URI context, 
			String scopes, Claims claims, Lifetime lifetime) throws WSTrustException
	{
		return new RequestSecurityTokenImpl(tokenType, requestType, context, scopes, claims, lifetime, null);
	}
	
	public RequestSecurityTokenResponse createRSTRForIssue(URI tokenType, URI context, RequestedSecurityToken token,
			String scopes, Lifetime lifetime) throws WSTrustException
	{
		RequestSecurityTokenResponse rstr = new RequestSecurityTokenResponseImpl(tokenType, context, token, scopes, lifetime, null);
		
		return rstr;
	}    
	
	/**
	 * Returns the current time as text in the shared schema date format.
	 */
	public String createWCT()
	{
		synchronized (xmlSchemaDateFormat)
		{
			return xmlSchemaDateFormat.format(new Date());
		}
	}	

	/**
	 * A ParseException is turned into a TimeFormatException that carries TIME_FORMAT, so callers
	 * see the pattern they should have used.
	 */
	public Date parseAndCreateDate(String date) throws TimeFormatException
	{
		try
		{
			synchronized (xmlSchemaDateFormat)
			{
				return xmlSchemaDateFormat.parse(date);
			}
		} catch (ParseException e)
		{
			throw new TimeFormatException(TIME_FORMAT, e);
		}
	}
	
	/**
	 * Both strings are parsed only to check them, and the Date results are thrown away; a
	 * malformed value throws before anything is built, and the lifetime stores the caller's
	 * original strings without reformatting them.
	 */
	public Lifetime createLifetime(String created, String expires) throws TimeFormatException
	{

		parseAndCreateDate(created);
		parseAndCreateDate(expires);		
		
		return new LifetimeImpl(created, expires);
	}
	
	/**
	 * Uses the same check-then-store approach as the string createLifetime, so both values must
	 * parse and are kept exactly as given.
	 */
	public TimeStamp createTimeStamp(String created, String expires) throws TimeFormatException
	{
		parseAndCreateDate(created);
		parseAndCreateDate(expires);		
		
		return new TimeStampImpl(created, expires);
	}	

	/**
	 * The offset is in milliseconds and is added to the parsed creation time; for example, an
	 * offset of 3600000 gives an expiry one hour after created.
	 */
	public Lifetime createLifetime(String created, long expiresOffset) throws TimeFormatException
	{
		Date createdDate = parseAndCreateDate(created);

		return createLifetime(createdDate, expiresOffset);
	}



	/**
	 * The creation time is taken as now, and both dates are formatted by the null-tolerant Date
	 * overload.
	 */
	public Lifetime createLifetime(String expires) throws TimeFormatException
	{
		Date expiresDate = parseAndCreateDate(expires);
		
		return createLifetime(new Date(), expiresDate);
	}

	/**
	 * Formats under the shared lock; the resulting string can be parsed back by
	 * parseAndCreateDate.
	 */
	public String createFormattedDateString(Date date)
	{
		synchronized (xmlSchemaDateFormat)
		{
			return xmlSchemaDateFormat.format(date);
		}
	}

	/**
	 * created must not be null because its time value is read. Both formatted strings are then
	 * passed to the string overload, which parses them again as a check before storing them.
	 */
	public Lifetime createLifetime(Date created, long expiresOffset) throws TimeFormatException
	{
		String createdStr = createFormattedDateString(created);
		String expiresStr = createFormattedDateString(new Date(created.getTime()+expiresOffset));
		Lifetime lifetime = createLifetime(createdStr,expiresStr);
		return lifetime;
	}

	/**
	 * A null argument is stored as a null string instead of being formatted, so either end of the
	 * lifetime can be left open; the strings are not re-parsed here.
	 */
	public Lifetime createLifetime(Date created, Date expires) throws TimeFormatException
	{
		String createdStr=null;
		if(null!=created)
		{
			createdStr = createFormattedDateString(created);
		}
		String expiresStr=null;
		if(null!=expires)
		{
			expiresStr = createFormattedDateString(expires);
		}
		return new LifetimeImpl(createdStr,expiresStr);
	}	
	
	/**
	 * Unlike the Date-based createLifetime, this method has no null checks, so both dates are
	 * always formatted.
	 */
	public TimeStamp createTimeStamp(Date created, Date expires)
	{
		String createdStr = createFormattedDateString(created);
		String expiresStr = createFormattedDateString(expires);
		return new TimeStampImpl(createdStr,expiresStr);
	}
	
	public RequestedSecurityToken createRequestedSecurityToken(Token token)
	{
		return new RequestedSecurityTokenImpl(token);
	}

	public RequestedSecurityToken createRequestedSecurityToken()
	{
		return new RequestedSecurityTokenImpl();
	}


	public RequestSecurityToken createRST()
	{
		return new RequestSecurityTokenImpl();
	}

	public RequestSecurityTokenResponse createRSTR()
	{
		return new RequestSecurityTokenResponseImpl();
	}

	/**
	 * Wraps the address in an EndpointReference and adds it to the AppliesTo any-list as a
	 * JAXBElement, which is one of the two forms that getAppliesToURI reads back.
	 */
	@SuppressWarnings("unchecked")
	public AppliesTo createAppliesTo(String appliesTo)
	{
		AttributedURIType uri = new AttributedURIType();
		uri.setValue(appliesTo);

		EndpointReferenceType epr = new EndpointReferenceType();
		epr.setAddress(uri);
		
		AppliesTo applTo = new ObjectFactory().createAppliesTo();
		applTo.getAny().add(new com.rsa.riat.xml.ws.addressing.impl.bindings.ObjectFactory().createEndpointReference(epr));
		return applTo;
    }

	@SuppressWarnings("unchecked")
	public String getAppliesToURI(AppliesTo appliesTo)
    {
		// Walks the any-list looking for an endpoint reference, which may be held either as a bare
		// EndpointReferenceType or as a JAXBElement whose local name matches "EndpointReference"
		// ignoring case, and returns the value of the first non-null Address it finds. It returns
		// null for an empty list or when no reference has an address.
		List list = appliesTo.getAny();
        // Declared outside the loop and never reset, so a reference found earlier stays in place
        // while later non-matching items are examined.
        EndpointReferenceType epr = null;
        if (!list.isEmpty())
        {
            for (int i = 0; i < list.size(); i++) 
            {
                Object obj = list.get(i);
                
                if (obj instanceof EndpointReferenceType)
                {
                	epr = (EndpointReferenceType)obj;
                } 
                else if (obj instanceof JAXBElement)
                {
                	JAXBElement ele = (JAXBElement)obj;
                	String local = ele.getName().getLocalPart();
                	if (local.equalsIgnoreCase("EndpointReference")) 
                	{
                		epr = (EndpointReferenceType)ele.getValue();
                	}
                }
                
                if (epr != null) 
                {
                	AttributedURIType uri = epr.getAddress();
                	
                	if (uri != null) 
                	{
                		return uri.getValue();
                	}
                }
            }
	    } 
	    return null;
    }
         

	/**
	 * Unmarshals against the declared type, so the root element's name is not checked against a
	 * registered RST element name.
	 */
	public RequestSecurityToken createRSTFrom(Source src) throws XMLBindingException
	{
		try
		{
			Unmarshaller unmarshaller = getContext().createUnmarshaller();
			
			@SuppressWarnings("unchecked")
			JAXBElement<RequestSecurityTokenType> rstType = unmarshaller.unmarshal(src, RequestSecurityTokenType.class);
			RequestSecurityTokenType type = rstType.getValue();
			return new RequestSecurityTokenImpl(type);	
		}
		catch(Exception ex)
		{
			logger.log(Level.ERROR, "Could not create RST from Source", ex);
			throw new XMLBindingException("Could not create RST from Source",
					STSMessageKey.COULD_NOT_CREATE_RST_FROM_SOURCE, null,
					ex);
		}
	}
	/**
	 * Unmarshals without a declared type, so the root must be an element the context knows; the
	 * resulting value's runtime type decides whether an RST or an RSTR bean is returned.
	 */
	public Object createRstOrRstr(Source src) throws XMLBindingException
	{
		try
		{
			Unmarshaller unmarshaller = getContext().createUnmarshaller();
			JAXBElement jaxbObj = (JAXBElement)unmarshaller.unmarshal(src);
			Object obj = jaxbObj.getValue();
			if(obj instanceof RequestSecurityTokenType)
			{
				RequestSecurityToken rst = new RequestSecurityTokenImpl((RequestSecurityTokenType)obj);
				return rst;
			}
			else if(obj instanceof RequestSecurityTokenResponseType)
			{
				RequestSecurityTokenResponse rstr = new RequestSecurityTokenResponseImpl((RequestSecurityTokenResponseType)obj);
				return rstr;
			}
			else
			{
				// Any other bound type is reported as an invalid request.
				throw new XMLBindingException( "Invalid Request",
						STSMessageKey.INVALID_REQUEST, "InvalidRequest");
			}
		}
		catch(CoreException ex)
		{
			logger.log(Level.ERROR, "Unexpected exception",ex );
			throw new XMLBindingException(ex.getMessage(),
					ex.getMessageKey(), ex.getWSTrustFaultCode(),ex.getCause(), ex.getParameters());
		}
		catch(Exception ex)
		{
			logger.log(Level.ERROR, "Unexpected exception",ex );
			throw new XMLBindingException( "Invalid Request",
					STSMessageKey.INVALID_REQUEST, "InvalidRequest", 
					ex);
		}
	}
	
	public RequestSecurityToken createRSTFrom(Element elem) throws XMLBindingException
	{
		try
		{
			Unmarshaller unmarshaller = getContext().createUnmarshaller();
		
				@SuppressWarnings("unchecked")
				JAXBElement<RequestSecurityTokenType> rstType = unmarshaller.unmarshal(elem, RequestSecurityTokenType.class);
			RequestSecurityTokenType type = rstType.getValue();
			return new RequestSecurityTokenImpl(type);	
		}
		catch(Exception ex)
		{
			logger.log(Level.ERROR, "Could not create RST from Element", ex);
			throw new XMLBindingException("Could not create RST from Element",
					STSMessageKey.COULD_NOT_CREATE_RST_FROM_ELEMENT, "InvalidRequest", 
					ex);
		}
	}

	public RequestSecurityTokenResponse createRSTRFrom(Source src) throws XMLBindingException
	{
		try
		{
			Unmarshaller unmarshaller = getContext().createUnmarshaller();
			@SuppressWarnings("unchecked")
			JAXBElement<RequestSecurityTokenResponseType> rstType = unmarshaller.unmarshal(src, RequestSecurityTokenResponseType.class);
			RequestSecurityTokenResponseType type = rstType.getValue();
			return new RequestSecurityTokenResponseImpl(type);	
		}
		catch(Exception ex)
		{
			logger.log(Level.ERROR, "Could not create RSTR from Source", ex);
			throw new XMLBindingException("Could not create RSTR from Source",
					STSMessageKey.COULD_NOT_CREATE_RSTR_FROM_SOURCE, "InvalidRequest", 
					ex);
		}
	}
	
	public RequestSecurityTokenResponse createRSTRFrom(Element elem) throws XMLBindingException
	{
		try
		{
			Unmarshaller unmarshaller = getContext().createUnmarshaller();
		
				@SuppressWarnings("unchecked")
				JAXBElement<RequestSecurityTokenResponseType> rstType = unmarshaller.unmarshal(elem, RequestSecurityTokenResponseType.class);
			RequestSecurityTokenResponseType type = rstType.getValue();
			return new RequestSecurityTokenResponseImpl(type);	
		}
		catch(Exception ex)
		{
			logger.log(Level.ERROR, "Could not create RSTR from Element", ex);
			throw new XMLBindingException("Could not create RSTR from Element",
					STSMessageKey.COULD_NOT_CREATE_RSTR_FROM_ELEMENT, "InvalidRequest", 
					ex);
		}
	}

	/**
	 * A value that is not a RequestSecurityTokenType fails the cast, and that failure is wrapped
	 * like any other binding error.
	 */
	public RequestSecurityToken createRSTFrom(JAXBElement elem) throws XMLBindingException
	{
		try
		{
			RequestSecurityTokenType type = (RequestSecurityTokenType) elem.getValue();
			return new RequestSecurityTokenImpl(type);
		}
		catch(Exception e)
		{
			logger.log(Level.ERROR, "Could not create RST from JAXB Element", e);
			throw new XMLBindingException("Could not create RST from JAXB Element",
					STSMessageKey.COULD_NOT_CREATE_RST_FROM_JAXB_ELEMENT, "InvalidRequest", 
					e);
		}
	}
	public RequestSecurityTokenResponse createRSTRFrom(JAXBElement elem) throws XMLBindingException
	{
		try
		{
			RequestSecurityTokenResponseType type = (RequestSecurityTokenResponseType) elem.getValue();
			return new RequestSecurityTokenResponseImpl(type);
		}
		catch(Exception e)
		{
			logger.log(Level.ERROR, "Could not create RSTR from JAXB Element", e);
			throw new XMLBindingException("Could not create RSTR from JAXB Element",
					STSMessageKey.COULD_NOT_CREATE_RSTR_FROM_JAXB_ELEMENT, "InvalidRequest", 
					e);
		}
	}

    /**
     * The bean is cast to the generated binding type, so this works only for objects that are also
     * instances of RequestSecurityTokenType; any other object causes a ClassCastException.
     */
    @SuppressWarnings("unchecked")
	public JAXBElement toJAXBElement(RequestSecurityToken rst)
    {
		JAXBElement<RequestSecurityTokenType> rstElement = new com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory().createRequestSecurityToken((RequestSecurityTokenType)rst);
		return rstElement;
	    
	    
    }
	
	
    /**
     * Like the RST form, the bean must also be a RequestSecurityTokenResponseType for the cast to
     * succeed.
     */
    @SuppressWarnings("unchecked")
	public JAXBElement toJAXBElement(RequestSecurityTokenResponse rstr)
    {
		JAXBElement<RequestSecurityTokenResponseType> rstElement = new com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory().createRequestSecurityTokenResponse((RequestSecurityTokenResponseType)rstr);
		return rstElement;
	    
	    
    }
    
    /**
     * The collection must also be a RequestSecurityTokenResponseCollectionType; the wrapper
     * supplies the root element name that JAXB needs.
     */
    @SuppressWarnings("unchecked")
	public JAXBElement toJAXBElement(RequestSecurityTokenResponseCollection rstrc)
    {
		JAXBElement<RequestSecurityTokenResponseCollectionType> rstrcElement = new com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory().createRequestSecurityTokenResponseCollection((RequestSecurityTokenResponseCollectionType)rstrc);
		return rstrcElement;
	    
	    
    }
  
	/**
	 * JAXBSource marshals lazily when the Source is read, so marshalling errors can surface in the
	 * consumer rather than here; only construction-time JAXB errors are wrapped.
	 */
	public Source toSource(RequestSecurityToken rst) throws XMLBindingException
	{
		try
		{
			Marshaller marshaller = createMarshaller();
			return new JAXBSource(marshaller, toJAXBElement(rst));
		}
		catch (JAXBException ex)
		{
			logger.log(Level.ERROR, "Could not create Source object from RST Bean", ex);
			throw new XMLBindingException("Could not create Source object from RST Bean", 
					STSMessageKey.COULD_NOT_CREATE_SOURCE_FROM_RST_BEAN, "InvalidRequest", 
					ex);
		}
	}

	public Source toSource(RequestSecurityTokenResponse rstr) throws XMLBindingException
	{
		try
		{
			Marshaller marshaller = createMarshaller();
			return new JAXBSource(marshaller, toJAXBElement(rstr));
		}
		catch (JAXBException ex)
		{
			logger.log(Level.ERROR, "Could not create Source object from RSTR Bean", ex);
			throw new XMLBindingException("Could not create Source object from RSTR Bean", 
					STSMessageKey.COULD_NOT_CREATE_SOURCE_FROM_RSTR_BEAN, "InvalidRequest", 
					ex);
		}
	}

	public Source toSource(RequestSecurityTokenResponseCollection rstrc) throws XMLBindingException
	{
		try
		{
			Marshaller marshaller = createMarshaller();
			return new JAXBSource(marshaller, toJAXBElement(rstrc));
		}
		catch (JAXBException ex)
		{
			logger.log(Level.ERROR, "Could not create Source object from RSTRC Bean", ex);
			throw new XMLBindingException("Could not create Source object from RSTRC Bean", 
					STSMessageKey.COULD_NOT_CREATE_SOURCE_FROM_RSTRC_BEAN, "InvalidRequest", 
					ex);
		}
	}
	   
    /**
     * Marshals into a new empty Document from a pooled builder, so the document element is the RST
     * itself. The builder goes back to the pool in the finally block on every path.
     */
    @SuppressWarnings("unchecked")
	 public Element toElement(RequestSecurityToken rst) throws XMLBindingException
    {
    	DocumentBuilder builder = null;
    	try 
    	{
    		builder = documentBuilderPool.getDocumentBuilder();
			Document doc = builder.newDocument();
			Marshaller marshaller = createMarshaller();
			JAXBElement<RequestSecurityTokenType> rstElement = new com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory().createRequestSecurityToken((RequestSecurityTokenType) rst);
			
			marshaller.marshal(rstElement, doc);
			return doc.getDocumentElement();
			
			
		} 
		catch (JAXBException e) 
		{
			
			logger.log(Level.ERROR, "Could not create Element object from RST Bean", e);
			throw new XMLBindingException("Could not create Element object from RST Bean", 
					STSMessageKey.COULD_NOT_CREATE_ELEMENT_FROM_RST_BEAN, "InvalidRequest", 
					e);
		}
		catch(Exception e)
		{
			logger.log(Level.ERROR, "Could not create Element object from RST Bean", e);
			throw new XMLBindingException("Could not create Element object from RST Bean", 
					STSMessageKey.COULD_NOT_CREATE_ELEMENT_FROM_RST_BEAN, "InvalidRequest", 
					e);
		}
    	finally
    	{
    		documentBuilderPool.releaseDocumentBuilder(builder);
    	}
    }

    /**
     * Same borrow, marshal and release sequence as the RST form; every exception is wrapped with
     * the RSTR element message key.
     */
    @SuppressWarnings("unchecked")
	public Element toElement(RequestSecurityTokenResponse rstr) throws XMLBindingException
    {
    	DocumentBuilder builder = null;
    	try 
    	{
    		builder = documentBuilderPool.getDocumentBuilder();
    		Document doc = builder.newDocument();
			JAXBElement<RequestSecurityTokenResponseType> rstrElement = new com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory().createRequestSecurityTokenResponse((RequestSecurityTokenResponseType) rstr);
			Marshaller marshaller = createMarshaller();
			marshaller.marshal(rstrElement, doc);
			return doc.getDocumentElement();
			
			
		} 
		catch (Exception ex) 
		{
			logger.log(Level.ERROR, "Could not create Element object from RSTR Bean", ex);
			throw new XMLBindingException("Could not create Element object from RSTR Bean", 
					STSMessageKey.COULD_NOT_CREATE_ELEMENT_FROM_RSTR_BEAN, "InvalidRequest", 
					ex);
		}
		finally
    	{
    		documentBuilderPool.releaseDocumentBuilder(builder);
    	}
			    
	    
    }
    
    /**
     * The collection is marshalled into a new document, and errors are reported with the RSTR
     * element message key.
     */
    @SuppressWarnings("unchecked")
	public Element toElement(RequestSecurityTokenResponseCollection rstrc) throws XMLBindingException
    {
    	DocumentBuilder builder = null;
    	try 
    	{
			builder = documentBuilderPool.getDocumentBuilder();
			Document doc = builder.newDocument();
			JAXBElement<RequestSecurityTokenResponseCollectionType> rstrcElement = new com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory().createRequestSecurityTokenResponseCollection((RequestSecurityTokenResponseCollectionType) rstrc);
			Marshaller marshaller = createMarshaller();
			marshaller.marshal(rstrcElement, doc);
			return doc.getDocumentElement();
			
			
		} 
		catch (Exception ex) 
		{
			logger.log(Level.ERROR, "Could not create Element object from RSTR Bean", ex);
			throw new XMLBindingException("Could not create Element object from RSTR Bean", 
					STSMessageKey.COULD_NOT_CREATE_ELEMENT_FROM_RSTR_BEAN, "InvalidRequest", 
					ex);
		}
		finally
    	{
    		documentBuilderPool.releaseDocumentBuilder(builder);
    	}
	    
    }
    
    /**
     * Marshals into the caller's Document instead of a pooled one; the returned value is doc's
     * document element, so doc is expected to be empty. Only JAXBException is wrapped, and runtime
     * exceptions propagate as they are.
     */
    @SuppressWarnings("unchecked")
	public Element toElement(RequestSecurityTokenResponse rstr, Document doc) throws XMLBindingException
	{
		try
		{
			JAXBElement<RequestSecurityTokenResponseType> rstrElement = new com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory().createRequestSecurityTokenResponse((RequestSecurityTokenResponseType) rstr);
			Marshaller marshaller = createMarshaller();
			marshaller.marshal(rstrElement, doc);
			return doc.getDocumentElement();

		}
		catch (JAXBException ex)
		{
			logger.log(Level.ERROR, "Could not create Element from RSTR Bean", ex);
			throw new XMLBindingException("Could not create Element from RSTR Bean",
					STSMessageKey.COULD_NOT_CREATE_ELEMENT_FROM_RSTR_BEAN, "InvalidRequest", 
					ex);
		}
	}


	/**
	 * Serializes through a StringWriter using the prefix-mapping marshaller, so the output carries
	 * the prefixes chosen by WSNamespacePrefixer.
	 */
	public String toXMLString(RequestSecurityToken rst) throws XMLBindingException
	{
		try
		{
			@SuppressWarnings("unchecked")
			JAXBElement<RequestSecurityTokenType> rstElement = new com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory().createRequestSecurityToken((RequestSecurityTokenType) rst);
			StringWriter writer = new StringWriter();
			Marshaller marshaller = createMarshaller();
			marshaller.marshal(rstElement, writer);
			return writer.getBuffer().toString();
		}
		catch (JAXBException ex)
		{
			logger.log(Level.ERROR, "Could not create String from RSTR", ex);
			throw new XMLBindingException("Could not create String from RSTR", 
					STSMessageKey.COULD_NOT_CREATE_STRING_FROM_RSTR, "InvalidRequest", 
					ex);
		}
	}
	
	public String toXMLString(RequestSecurityTokenResponse rstr) throws XMLBindingException
	{
		try
		{
			@SuppressWarnings("unchecked")
            JAXBElement<RequestSecurityTokenResponseType> rstrElement = new com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory().createRequestSecurityTokenResponse((RequestSecurityTokenResponseType) rstr);
			StringWriter writer = new StringWriter();
			Marshaller marshaller = createMarshaller();
			marshaller.marshal(rstrElement, writer);
			return writer.getBuffer().toString();
		}
		catch (JAXBException ex)
		{
			logger.log(Level.ERROR, "Could not create String from RSTR", ex);
			throw new XMLBindingException("Could not create String from RSTR", 
					STSMessageKey.COULD_NOT_CREATE_STRING_FROM_RSTR, "InvalidRequest", 
					ex);
		}
	}

	/**
	 * Text-based splice: the original node is serialized, its Assertion element text is cut out,
	 * and that text replaces the Assertion:Assertion span inside rstr. For example,
	 * "<a><Assertion:Assertion>x</Assertion:Assertion></a>" becomes "<a>" followed by the original
	 * assertion and "</a>". Any failure in either step is wrapped.
	 */
	public String replaceWithOriginalAssertion
		(String rstr, Node originalAssertion) throws XMLBindingException
	{
		try
		{
			String actualAssertion = extractAssertion(originalAssertion);
	
			String rstrwithOriginalAssertion = replaceAssertion(rstr, actualAssertion);
	
			return rstrwithOriginalAssertion;
		}
		catch(Exception e)
		{
			logger.log(Level.ERROR, "Could not replace with original assertion", e);
			throw new XMLBindingException("Could not replace with original assertion", 
					STSMessageKey.COULD_NOT_REPLACE_WITH_ORIGINAL_ASSERTION, "InvalidRequest", 
					e);
		}
	}

	/**
	 * DOM-based alternative to the string splice: marshals the collection to a DOM and locates the
	 * first RequestedSecurityToken in the WS-Trust namespace. Its first child is replaced with a
	 * deep copy of the original assertion, and the collection is returned unchanged when no such
	 * element exists.
	 */
	public Source replaceWithOriginalAssertion
		(RequestSecurityTokenResponseCollection rstrc,
			Node originalAssertion) throws XMLBindingException
	{
		Element rstrcDOM = toElement(rstrc);
		NodeList nl = rstrcDOM.getElementsByTagNameNS(
				"http://docs.oasis-open.org/ws-sx/ws-trust/200512",
				"RequestedSecurityToken");
		Node rqtdSecToken = nl.item(0);
		if (rqtdSecToken != null)
		{
			// Only the first child is removed, so this assumes the token element's first child is
			// the assertion being replaced.
			rqtdSecToken.removeChild(rqtdSecToken.getFirstChild());
			
			// importNode is needed because a node owned by another Document cannot be appended
			// here; the deep copy brings its whole subtree.
			originalAssertion = rqtdSecToken.getOwnerDocument().
				importNode(originalAssertion, true);
			rqtdSecToken.appendChild(originalAssertion);
		}
			
		return new DOMSource(rstrcDOM);
	}


	/**
	 * Each call builds a new marshaller with the prefix mapper set.
	 */
	public Marshaller getMarshaller() throws XMLBindingException
	{
		return createMarshaller();
	}





	/**
	 * Parses the string with a pooled builder and delegates to the Element overload. A binding
	 * error from that call is wrapped a second time under the string message key, and the builder
	 * is released in every case.
	 */
	public RequestSecurityTokenResponse createRSTRFrom(String rstr) throws XMLBindingException
	{
		DocumentBuilder builder = null;
		
		try 
		{
			builder = documentBuilderPool.getDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(rstr)));
			
			return createRSTRFrom(doc.getDocumentElement());
			
		} 
		catch (Exception ex) 
		{
			logger.log(Level.ERROR, "Could not create RSTR from string", ex);
			throw new XMLBindingException("Could not create RSTR from string",
					STSMessageKey.COULD_NOT_CREATE_RSTR_FROM_STRING, "InvalidRequest", 
					ex);
		}
		finally
		{
			documentBuilderPool.releaseDocumentBuilder(builder);
		}
	}


	/**
	 * Same parse-then-delegate path as the RSTR string form, ending in the Element overload of
	 * createRSTFrom.
	 */
	public RequestSecurityToken createRSTFrom(String rst) throws XMLBindingException 
	{
		DocumentBuilder builder = null;
		
		try 
		{
			builder = documentBuilderPool.getDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(rst)));
			
			return createRSTFrom(doc.getDocumentElement());
			
		} 
		catch (Exception ex) 
		{
			logger.log(Level.ERROR, "Could not create RST from string", ex);
			throw new XMLBindingException("Could not create RST from string",
					STSMessageKey.COULD_NOT_CREATE_RST_FROM_STRING, "InvalidRequest", 
					ex);
		}
		finally
		{
			documentBuilderPool.releaseDocumentBuilder(builder);
		}
	}


	/**
	 * Sets the JAXB reference implementation's namespacePrefixMapper property so marshalled output
	 * uses the prefixes from WSNamespacePrefixer. A JAXB provider that does not support this
	 * property throws PropertyException, which is wrapped.
	 */
	private Marshaller createMarshaller() throws XMLBindingException
	{
		Marshaller marshaller = null;
		try
		{
			marshaller = getContext().createMarshaller();
			marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new WSNamespacePrefixer()); 
			return marshaller;
		}
		catch (PropertyException e)
		{
			logger.log(Level.ERROR, "Error while creating WS-Trust Factory", e);
			throw new XMLBindingException("Error while creating WS-Trust Factory",
					STSMessageKey.ERROR_CREATING_WS_TRUST_FACTORY, "InvalidRequest", 
					e);
		}
		catch (JAXBException jbe)
		{
			logger.log(Level.ERROR, "Error while creating WS-Trust Factory", jbe);
			throw new XMLBindingException("Error while creating WS-Trust Factory",
					STSMessageKey.ERROR_CREATING_WS_TRUST_FACTORY, "InvalidRequest", 
					jbe);
		}
	}
	/**
	 * Binds a UsernameToken element to its generated type and wraps it; any failure is reported
	 * with the UNT message key.
	 */
	public UserNameToken createUNTFrom(Element elem) throws XMLBindingException
	{
		try
		{
			Unmarshaller unmarshaller = getContext().createUnmarshaller();
			
				@SuppressWarnings("unchecked")
				JAXBElement<UsernameTokenType> untType = unmarshaller.unmarshal(elem, UsernameTokenType.class);
			UsernameTokenType type = untType.getValue();
			return new UserNameTokenImpl(type);	
		}
		catch(Exception ex)
		{
			logger.log(Level.ERROR, "Could not create UNT from Source", ex);
			throw new XMLBindingException("Could not create UNT from Source",
					STSMessageKey.COULD_NOT_CREATE_UNT_FROM_SOURCE, "InvalidRequest", 
					ex);
		}
	}

	/**
	 * The serialized text may begin with an XML declaration, so the result starts at the first
	 * "<Assertion" and ends just after the first "</Assertion>". The closing tag has 12
	 * characters, so an end tag at index 100 yields a cut that ends at index 112.
	 */
	private static String extractAssertion(Node assertion) throws Exception
	{
		String wsfedStr = xmlToString(assertion);
		
		int startIndex = wsfedStr.indexOf("<Assertion");
		int endIndex = wsfedStr.indexOf("</Assertion>");
		
		int len = "</Assertion>".length();
		
		int finalendIndex = endIndex + len;
		
		String extractedAssertion =  wsfedStr.substring(startIndex, finalendIndex);
		return extractedAssertion;
	}

	/**
	 * Uses an identity Transformer from a new TransformerFactory on each call to turn the DOM node
	 * into text; a declaration in the output is dropped later by extractAssertion.
	 */
	private static String xmlToString(Node node)
		throws Exception
	{
		Source source = new DOMSource(node);
		StringWriter stringWriter = new StringWriter();
		Result result = new StreamResult(stringWriter);
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.transform(source, result);
		return stringWriter.getBuffer().toString();
	}
	
	/**
	 * Keeps the text before "<Assertion:Assertion" and after the end of the first
	 * "</Assertion:Assertion>" (22 characters), and puts newAssertion between them. This matches
	 * only when the response uses the literal prefix "Assertion".
	 */
	private static String replaceAssertion(String wsfedString, String newAssertion)
	{
		int startIndex = wsfedString.indexOf("<Assertion:Assertion");
		int endIndex = wsfedString.indexOf("</Assertion:Assertion>");
		
		int len = "</Assertion:Assertion>".length();
		
		int finalendIndex = endIndex + len;
	
		String neWsfedString = 
			wsfedString.substring(0, startIndex) + newAssertion +
			wsfedString.substring(finalendIndex);
		
		return neWsfedString;
	}
	
	/**
	 * Parsing errors are not wrapped and reach the caller as they are; the pooled builder is still
	 * released in the finally block.
	 */
	public Element stringToXML(String xmlString) throws Exception
	{
    	DocumentBuilder db = null;
    	try
    	{
    		db = documentBuilderPool.getDocumentBuilder();
    		InputSource inStream = new InputSource();
    		inStream.setCharacterStream(new StringReader(xmlString));
    		Document doc = db.parse(inStream);
    		return doc.getDocumentElement();
    	}
    	finally
    	{
    		documentBuilderPool.releaseDocumentBuilder(db);
    	}
	}

	/**
	 * Hands out a pooled builder; the caller must return it through releaseDocumentBuilder, just
	 * as the methods above do in their finally blocks.
	 */
	@Override
	public DocumentBuilder getDocumentBuilder() throws Exception {
		return documentBuilderPool.getDocumentBuilder();
	}

	/**
	 * Returns a builder to the pool shared with this class's own DOM methods.
	 */
	@Override
	public void releaseDocumentBuilder(DocumentBuilder builder) {
		documentBuilderPool.releaseDocumentBuilder(builder);
	}
	
	/**
	 * Binds a BinarySecurityToken element to its generated type; the result is wrapped in the
	 * element implementation.
	 */
	@Override
	public BinarySecurityToken createBSTFrom(Element elem) throws XMLBindingException
	{
		try
		{
			@SuppressWarnings("rawtypes")
			Unmarshaller unmarshaller = getContext().createUnmarshaller();
			
				@SuppressWarnings("unchecked")
				JAXBElement<BinarySecurityTokenType> bstType = unmarshaller.unmarshal(elem, BinarySecurityTokenType.class);
			BinarySecurityTokenType type = bstType.getValue();
			return new BinarySecurityTokenImpl(type);	
		}
		catch(Exception ex)
		{
			logger.log(Level.ERROR, "Could not create BST from Source", ex);
			throw new XMLBindingException("Could not create BST from Source",
					STSMessageKey.COULD_NOT_CREATE_BST_FROM_SOURCE, "InvalidRequest", 
					ex);
		}
	}
	
	/**
	 * Unlike the other element readers, this returns the generated SignatureType itself rather
	 * than a wrapper bean.
	 */
	@Override
	public SignatureType createSignatureFrom(Element elem) throws XMLBindingException
	{
		try
		{
			@SuppressWarnings("rawtypes")
			Unmarshaller unmarshaller = getContext().createUnmarshaller();
			
				@SuppressWarnings("unchecked")
				JAXBElement<SignatureType> signatureType = unmarshaller.unmarshal(elem, SignatureType.class);
			return signatureType.getValue();	
		}
		catch(Exception ex)
		{
			logger.log(Level.ERROR, "Could not create SignatureType from Source", ex);
			throw new XMLBindingException("Could not create SignatureType from Source",
					STSMessageKey.COULD_NOT_CREATE_SIGNATURETYPE_FROM_SOURCE, "InvalidRequest", 
					ex);
		}
	}
}
