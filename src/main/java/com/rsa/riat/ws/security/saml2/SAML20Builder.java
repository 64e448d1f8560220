/*
 * Builds OpenSAML 2.0 objects for assertions: subjects and confirmations, attributes and their
 * values, statements, conditions and restrictions, advice, and the assertion shell itself. Most
 * objects come from the private create helper, which looks up the builder registered for an
 * element name in Configuration, so SAML20Bootstrap must have run first. Callers create the pieces
 * here and attach them with the add methods, then createDOMDocument marshals a finished object
 * into a new DOM document. The injected identity-source administration appends the internal domain
 * name to bare user ids, and a DocumentBuilder is taken from WSTrustElementFactory and released
 * back to it for each marshal.
 */
package com.rsa.riat.ws.security.saml2;

import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.ws.security.saml2.elements.DelegationRestriction;
import com.rsa.riat.ws.security.saml2.elements.RSAAdvice;
import com.rsa.riat.ws.security.saml2.elements.RSAAdviceBuilder;
import com.rsa.riat.ws.security.saml2.elements.RSAAttributeBuilder;
import com.rsa.riat.ws.security.saml2.elements.RenewRestriction;
import com.rsa.riat.ws.security.saml2.elements.RestrictionBuilder;
import com.rsa.riat.ws.security.saml2.elements.RestrictionElement;
import com.rsa.riat.ws.security.trust.WSTrustElementFactory;

import java.net.URI;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;

import org.apache.ws.security.util.Base64;
import org.joda.time.DateTime;
import org.opensaml.saml2.core.Advice;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnContext;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Condition;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.KeyInfoConfirmationDataType;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.ProxyRestriction;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.saml2.core.impl.KeyInfoConfirmationDataTypeBuilder;
import org.opensaml.samlext.saml2delrestrict.Delegate;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.Namespace;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilder;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.XSURI;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.X509Certificate;
import org.opensaml.xml.signature.X509Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Document;

/**
 * This class creates SAML2 elements
 */
public class SAML20Builder 
{
    private static final TraceLog logger = TraceLog.getTraceLogger(SAML20Builder.class);
    /**
     * Shared singleton, and createDOMDocument must release every DocumentBuilder it takes from it.
     */
    private final WSTrustElementFactory trustElemFactory = WSTrustElementFactory.getInstance();
    /**
     * Read only by getUserIdWithDnQ, and only for user ids with no "@".
     */
    @Autowired(required=true)
    private IdentitySourceAdministration identitySrcAdm;
   
    /**
     * The NameID value is stored as given, without the domain suffix that
     * createSubjectConfirmation adds, and a null nameQualifier leaves that attribute unset.
     */
    public Subject createSubject(final String nameFormat, final String nameQualifier, final String value) 
    {
        Subject subject = create(Subject.class, Subject.DEFAULT_ELEMENT_NAME);
        NameID nameID = create(NameID.class, NameID.DEFAULT_ELEMENT_NAME);
        nameID.setFormat(nameFormat);
        if (nameQualifier != null)
        {
        	nameID.setNameQualifier(nameQualifier);
        }
        nameID.setValue(value);
        subject.setNameID(nameID);
        return subject;
    }
   
    /**
     * A NameID is attached only when both format and value are non-blank after trimming, otherwise
     * the confirmation carries just the method. A value such as "alice" becomes "alice@" plus the
     * internal domain name.
     */
    public SubjectConfirmation createSubjectConfirmation(final String nameFormat, final String nameQualifier, final String value, final String confirmationMethod) 
    {
    	logger.log(Level.VERBOSE, "Creating a new Subject Confirmation type element");
    	SubjectConfirmation subjectConfirmation = create(SubjectConfirmation.class, SubjectConfirmation.DEFAULT_ELEMENT_NAME);
    	
    	if (nameFormat != null && !nameFormat.trim().equals("") && value != null && !value.trim().equals(""))
    	{
	        NameID nameID = create(NameID.class, NameID.DEFAULT_ELEMENT_NAME);
	        if (nameQualifier != null)
	        {
		        nameID.setNameQualifier(nameQualifier);
	        }
	        nameID.setFormat(nameFormat);
	        nameID.setValue(getUserIdWithDnQ(value));
	        subjectConfirmation.setNameID(nameID);
    	}
    	
    	// Set whether or not a NameID was attached, and null is passed through unchanged.
    	subjectConfirmation.setMethod(confirmationMethod);
        return subjectConfirmation;
    }
    
    /**
     * Returns empty confirmation data, which the caller fills in.
     */
    public SubjectConfirmationData createSubjectConfirmationData()
    {
    	logger.log(Level.VERBOSE, "Creating a new Subject Confirmation data element");
    	SubjectConfirmationData subjectConfirmationData = create(SubjectConfirmationData.class, SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
    	
        return subjectConfirmationData;
    }
    
    // Appends user name with @domainName for user names which don't contain @domainName 
    // Ex:
    // resource@<domain> will be returned unchanged
    // resource3 will be returned as resource3@<domain>
    // resource2 will be returned as resource2@<domain>
    private String getUserIdWithDnQ(String userId) 
    {
    	// Any "@" anywhere counts as already qualified, so "a@b" is returned as it is, and null
    	// returns before the identity source is touched.
    	if(null==userId || userId.contains("@"))
    		return userId;
    	
    	// The domain name is fetched from the identity source on every call.
    	return userId +"@"+identitySrcAdm.getInternalIdentitySource().getDomainName();
    }
    
    /**
     * Builds holder-of-key data as one KeyInfo holding one X509Data, which holds the certificate's
     * encoded bytes as Base64 text in an X509Certificate element.
     */
    public KeyInfoConfirmationDataType createKeyConfirmationDataType(Certificate certificate) throws CertificateEncodingException
    {
    	KeyInfoConfirmationDataTypeBuilder builder = new KeyInfoConfirmationDataTypeBuilder();
    	KeyInfoConfirmationDataType keyInfoConfirmationData = builder.buildObject();
    	X509Data x509data = create(X509Data.class, X509Data.DEFAULT_ELEMENT_NAME);
    	KeyInfo keyInfo = create(KeyInfo.class, KeyInfo.DEFAULT_ELEMENT_NAME);
    	
    	// With a null certificate the X509Data is still added, but with no certificate in it.
    	if (null != certificate) {
    		X509Certificate x509Cert = create(X509Certificate.class, X509Certificate.DEFAULT_ELEMENT_NAME);
    		// getEncoded may throw CertificateEncodingException, which passes straight to the
    		// caller.
    		x509Cert.setValue(Base64.encode(certificate.getEncoded()));
    		x509data.getX509Certificates().add(x509Cert);
    	}
    	
    	keyInfo.getX509Datas().add(x509data);
    	keyInfoConfirmationData.getKeyInfos().add(keyInfo);
    	
    	return keyInfoConfirmationData;
    }
    
    /**
     * Places the given attributes, in list order, as children of a new advice element with the
     * given source. The list must not be null, because its iterator is taken directly.
     */
    public RSAAdvice createRSAAdvice(String adviceSource, List<Attribute> attributes)
    {
    	logger.log(Level.VERBOSE, "Creating a new RSA Advice type element");
    	// Built with its own builder rather than looked up by element name.
    	RSAAdviceBuilder builder = new RSAAdviceBuilder();
    	RSAAdvice rsaAdvice = builder.buildObject();
    	rsaAdvice.setAdviceSource(adviceSource);
    	
    	Iterator<Attribute> iterator = attributes.iterator();
    	 while(iterator.hasNext())
         {
    		 Attribute attr = iterator.next();
    		 rsaAdvice.getChildren().add(attr);
         }
    	
    	return rsaAdvice;
    	
    }
    
    /**
     * Returns an empty standard Advice, which addRSAAdvice fills with the extension advice.
     */
    public Advice createSAML2Advice(){
    	Advice advice = create(Advice.class, Advice.DEFAULT_ELEMENT_NAME);
    	
    	return advice;
    }
    
    public void addRSAAdvice(Advice advice, RSAAdvice rsaAdvice){
    	// Appends to the generic child list, with no check against adding the same advice twice.
    	advice.getChildren().add(rsaAdvice);
    }
    
    /**
     * Uses the extended attribute builder directly. friendlyName is set whenever it is non-null,
     * even if blank, while a blank or null nameFormat is left unset.
     */
    public Attribute createAttribute(String name, String nameFormat, String friendlyName)
    {
    	RSAAttributeBuilder builder = new RSAAttributeBuilder();
        Attribute attribute = builder.buildObject();

        if(name != null && name.trim().equals("")); 
        {
            attribute.setName(name);	
        }
        if(friendlyName != null)
        {
        	attribute.setFriendlyName(friendlyName);
        }
        if(nameFormat != null && !nameFormat.trim().equals(""))
        {
        	attribute.setNameFormat(nameFormat);
        }
        
        return attribute;
    }
    
    public void addValueToAttribute(Attribute attribute, String value)
    {
    	// Wraps the value in a one-element array, so it is stored as an xs:string value.
    	addValueToAttribute(attribute, new String[]{value});
    }
    
    /**
     * Adds one AttributeValue per array element, in order. String elements become xs:string values
     * and java.net.URI elements become xs:anyURI values through toString, while elements of any
     * other type, and nulls, are skipped without error.
     */
    public void addValueToAttribute(Attribute attribute, Object[] values)
    {
    	XMLObjectBuilderFactory builderFactory = Configuration.getBuilderFactory();
    	XSString attrNewValue = null;
    	// Both builders are looked up once per call and reused for every element.
    	XMLObjectBuilder stringBuilder = builderFactory.getBuilder(XSString.TYPE_NAME);
    	XSURI attrNewValueURI = null;
    	XMLObjectBuilder uriBuilder = builderFactory.getBuilder(XSURI.TYPE_NAME);
    	
    	
    	for (Object value : values)
    	{
    		if (value instanceof String)
    		{
	    		// The element name is AttributeValue and the schema type is xs:string, which
	    		// relies on the xs and xsi prefixes that createSAML2Assertion declares.
	    		attrNewValue = (XSString) stringBuilder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
	    		attrNewValue.setValue((String) value);
	    		attribute.getAttributeValues().add(attrNewValue);
    		}
    		else if (value instanceof URI)
    		{
    			attrNewValueURI = (XSURI) uriBuilder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSURI.TYPE_NAME);
	    		attrNewValueURI.setValue(value.toString());
	    		attribute.getAttributeValues().add(attrNewValueURI);
    		}
    	}
    }
      
    public AttributeStatement createAttributeStatement()
    {
    	AttributeStatement attributeStatement = create(AttributeStatement.class, AttributeStatement.DEFAULT_ELEMENT_NAME);
    	
    	return attributeStatement;
    }
    
	/**
	 * Static, and it needs no injected state. The class ref is created without a URI, so the
	 * caller sets one, for example an AUTHN_CTX_CLASS_REF constant.
	 */
	public static AuthnStatement createAuthnStatement() 
	{
		logger.log(Level.VERBOSE, "Adding Authn Statement to the Assertion");
		AuthnStatement authnStmt = create(AuthnStatement.class, AuthnStatement.DEFAULT_ELEMENT_NAME);
		AuthnContext context = create(AuthnContext.class, AuthnContext.DEFAULT_ELEMENT_NAME);
		AuthnContextClassRef ctxClassRef = create(AuthnContextClassRef.class, AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
		
		context.setAuthnContextClassRef(ctxClassRef);
		authnStmt.setAuthnContext(context);
		return authnStmt;
	}
    
	/**
	 * Appends in list order and keeps duplicates.
	 */
	public void addAttributesToAttrStatement(AttributeStatement stmt, List<Attribute> attributes)
	{
		stmt.getAttributes().addAll(attributes);
	}
	
	public void addAttrToAttrStatement(AttributeStatement stmt, Attribute attribute)
	{
		stmt.getAttributes().add(attribute);
	}
	
	/**
	 * Creates one Audience per string, in list order, and an empty list gives a restriction with
	 * no audiences.
	 */
	public AudienceRestriction createAudienceRestriction(List<String> audiences) {
		AudienceRestriction audienceRestriction = create(AudienceRestriction.class, AudienceRestriction.DEFAULT_ELEMENT_NAME);
		List<Audience> samlAudiences = audienceRestriction.getAudiences();
        for (String audience : audiences)
        {
        	Audience samlAudience = create(Audience.class, Audience.DEFAULT_ELEMENT_NAME);  
        	samlAudience.setAudienceURI(audience);
        	samlAudiences.add(samlAudience);
        }
       
        return audienceRestriction;
	}
	
	/**
	 * The count is stored as given, with no range check here.
	 */
	public ProxyRestriction createProxyRestriction(int proxyCount) {
		ProxyRestriction proxyRestriction = create(ProxyRestriction.class, ProxyRestriction.DEFAULT_ELEMENT_NAME);
		proxyRestriction.setProxyCount(proxyCount);
		
		return proxyRestriction;
	}
	
	/**
	 * The builder is given the DELEGATION_RESTRICTION selector and the result is cast. The
	 * delegates are appended in list order.
	 */
	public DelegationRestriction createDelegationRestriction(List<Delegate> delegates)
	{
		logger.log(Level.VERBOSE, "Creating a new Delegation Restriction type element");
    	RestrictionBuilder builder = new RestrictionBuilder();
    	DelegationRestriction delegationRestriction  = (DelegationRestriction) builder.buildObject(RestrictionElement.DELEGATION_RESTRICTION);
    	
    	List<Delegate> samlDelegates = delegationRestriction.getDelegates();
    	for (Delegate delegate : delegates)
    	{
    		samlDelegates.add(delegate);
    	}
    	
    	return delegationRestriction;
	}
	
	/**
	 * The delegate name gets the same domain qualification as confirmation names, so "svc" becomes
	 * "svc@" plus the domain, and the format is always UPN.
	 */
	public Delegate createDelegate(String delegateName, DateTime delegateInstant)
	{
		NameID nameID = create(NameID.class, NameID.DEFAULT_ELEMENT_NAME);
        nameID.setFormat(SAML20Constants.NAME_ID_FORMAT_UPN);
        nameID.setValue(getUserIdWithDnQ(delegateName));
        
		Delegate delegate = create(Delegate.class, Delegate.DEFAULT_ELEMENT_NAME);
        delegate.setDelegationInstant(delegateInstant);
        delegate.setNameID(nameID);
        
        return delegate;
	}
	
	public RenewRestriction createRenewRestriction(Integer renewalCount)
	{
		logger.log(Level.VERBOSE, "Creating a new RSA Renew Restriction type element");
    	RestrictionBuilder builder = new RestrictionBuilder();
    	// The cast relies on the builder returning a RenewRestriction for this selector.
    	RenewRestriction renewRestriction = (RenewRestriction) builder.buildObject(RestrictionElement.RENEW_RESTRICTION);
    	renewRestriction.setRenewalCount(renewalCount);
    	return renewRestriction;
	}
	
	
	/**
	 * Conditions are appended in call order.
	 */
	public void addRestriction(Conditions conditions, Condition restriction) {
		conditions.getConditions().add(restriction);
	}
	
	/**
	 * A null instant leaves that bound unset.
	 */
	public Conditions createConditions(DateTime notBefore, DateTime notAfter) {
		Conditions conditions = create(Conditions.class, Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(notBefore);
        conditions.setNotOnOrAfter(notAfter);
        
        return conditions;
	}
	
	/**
	 * Produces an assertion with the xs and xsi namespace declarations, a new ID and an
	 * entity-format Issuer taken from the STS configuration. Subject, statements and conditions
	 * are left for the caller to add.
	 */
	public Assertion createSAML2Assertion(STSConfiguration stsConfig) 
	{
		logger.log(Level.VERBOSE, "Creating a new SAML2.0 Assertion");
		Assertion assertion = create(Assertion.class, Assertion.DEFAULT_ELEMENT_NAME);
		
		// Add name space prefixes
		Namespace xs_ns = new Namespace();
		xs_ns.setNamespacePrefix(SAML20Constants.XS_NS_PREFIX);
		xs_ns.setNamespaceURI(SAML20Constants.XS_NS_URI);
		
		Namespace xsi_ns = new Namespace();
		xsi_ns.setNamespacePrefix(SAML20Constants.XSI_NS_PREFIX);
		xsi_ns.setNamespaceURI(SAML20Constants.XSI_NS_URI);
		
		assertion.addNamespace(xs_ns);
		assertion.addNamespace(xsi_ns);
		
		// An XML ID must not start with a digit, which a UUID string can, so the underscore keeps
		// it valid.
		assertion.setID("_" + UUID.randomUUID().toString());
		
		logger.log(Level.VERBOSE, "Creating a new Issuer element for SAML 2.0 Assertion");
		Issuer issuer = create(Issuer.class, Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setFormat(SAML20Constants.ASSERTION_ISSUER_FORMAT);
		issuer.setValue(stsConfig.getIssuer());	
		assertion.setIssuer(issuer);
		
		return assertion;
	}
	
	/**
	 * The finally block returns the DocumentBuilder even when marshalling throws, and the
	 * exception still reaches the caller.
	 */
	public Document createDOMDocument(final XMLObject object) throws Exception
	{
	    DocumentBuilder builder = this.trustElemFactory.getDocumentBuilder();
	    Document document = null;

	    try
	    {
	        document = builder.newDocument();

	      // The marshaller is looked up from the object's name, so the custom ones registered in
	      // SAML20Bootstrap apply.
	      Marshaller out = Configuration.getMarshallerFactory().getMarshaller(object);
	      out.marshall(object, document);
	    }
	    finally
	    {
	        trustElemFactory.releaseDocumentBuilder(builder);
	    }

	    return document;
	}
    
    
    /**
     * Fetches the builder registered for qname and builds an element with that name. Because the
     * cast is unchecked, a class that doesn't match qname only fails when the caller assigns the
     * result.
     */
    @SuppressWarnings("unchecked")
	private static <T> T create(final Class<T> cls, final QName qname)
    {
        return (T) Configuration.getBuilderFactory().getBuilder(qname).buildObject(qname);
    }
}
