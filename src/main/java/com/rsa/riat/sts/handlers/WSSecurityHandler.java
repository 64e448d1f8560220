package com.rsa.riat.sts.handlers;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.InternalCoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.utils.STSSchemaValidator;
import com.rsa.riat.utils.XMLUtils;
import com.rsa.riat.ws.security.WSSecurityInfo;
import com.rsa.riat.ws.security.trust.WSTrustElementFactory;
import com.rsa.riat.ws.security.trust.XMLBindingException;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;
import com.rsa.riat.ws.security.trust.elements.UserNameToken;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.ws.security.SOAPConstants;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecTimestamp;
import org.apache.ws.security.util.WSSecurityUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WSSecurityHandler implements SOAPHandler<SOAPMessageContext> {

    private static final TraceLog logger = TraceLog.getTraceLogger(WSSecurityHandler.class);
    /**
     * Being static, this factory is shared by every handler instance.
     */
    private static WSTrustElementFactory trustFactory = WSTrustElementFactory.getInstance();
    private XMLUtils xmlUtils = new XMLUtils();
    private STSSchemaValidator schemaValidator;

    @PostConstruct
    public void init() {
        // handleMessage uses the validator without a null check, so this lookup must have run
        // before the first message.
        this.schemaValidator = ComponentUtils.getBean(STSSchemaValidator.class);
    }

    @PreDestroy
    public void destroy() {
    }

    @Override
    public Set<QName> getHeaders() {
        // Declaring this header tells the runtime the handler processes wsse:Security, so a
        // mustUnderstand header on it is not rejected as unprocessed.
        QName securityHeader = new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
                "Security", "");
        Set<QName> headers = new HashSet<QName>();
        headers.add(securityHeader);
        return headers;
    }

    @Override
    public boolean handleMessage(SOAPMessageContext messageContext) {

        logger.log(Level.VERBOSE, "Inside handleMessage of WSSecurity Handler");

        Boolean outboundProperty = (Boolean) messageContext
                .get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        // Unboxing throws NullPointerException if the runtime did not set the outbound property;
        // the container is expected to always supply it.
        if (outboundProperty) {
            //insert the security header
            this.insertSecHeaderToOutboundMsg(messageContext);

            // Outbound messages skip all inbound parsing and never store WSSECURITY_INFO.
            return true;
        }

        // A fresh WSSecurityInfo for each inbound message keeps errors and tokens from one request
        // out of the next.
        WSSecurityInfo wssecInfo = new WSSecurityInfo();
        wssecInfo.setMessageContext(messageContext);

        try {
            logger.log(Level.VERBOSE, "Getting SOAPPart element from SOAP Message Context");
            SOAPPart soapPart = messageContext.getMessage().getSOAPPart();
            // The token elements taken later are nodes of this document, that is, of the live
            // request message.
            Document doc = soapPart.getEnvelope().getOwnerDocument();

            // Get SoapActionHeader
            processSoapActionHeader(messageContext);

            // Validation runs before the Security header lookup, and any outcome it records goes
            // into wssecInfo, which is still stored in the context below.
            schemaValidator.validateRequestHeader(new DOMSource(doc), wssecInfo);
            // get WSSecurity Headers
            logger.log(Level.VERBOSE, "Verifying if WS security headers exists");
            // Each token method looks the Security header up again from doc. They are only called
            // when this lookup found one, so they never pass a null header to xmlUtils.
            Element secHeader = this.getSecurityHeader(doc);
            // A missing header is recorded as an error, but processing still goes on to store
            // wssecInfo, with no token fields set.
            if (secHeader == null) {
                String message = "Security headers are missing in the soap header";
                logger.log(Level.ERROR, message);
                wssecInfo.setErrorCode("InvalidSecurity");
                wssecInfo.setErrorMessage(message);
                wssecInfo.setSTSErrorCode(STSMessageKey.SECURITY_HEADERS_MISSING_IN_SOAP_HEADER);

            } else {
                // parse and add Username token to the soapMessageContext
                // if there is any
                this.insertUserNameToken(doc, wssecInfo);
                // parse and add binary security token to soapMessageContext if
                // there is any
                this.insertBinarySecurityToken(doc, wssecInfo);

                // parse and add SAML Token to SOAPMessageContext
                this.insertSAMLToken(doc, wssecInfo);
            }
        } catch (SOAPException e) {
            String msg = "Invalid SOAP request";
            // The exception detail goes only to the trace log; the stored error carries the fixed
            // message below.
            logger.log(Level.ERROR, e);

            wssecInfo.setErrorCode("InvalidSecurity");
            wssecInfo.setErrorMessage(msg);
            wssecInfo.setSTSErrorCode(STSMessageKey.INVALID_SOAP_REQUEST);
        }
        // Inbound processing never returns false or throws for a bad header; every failure is
        // recorded in wssecInfo so the service endpoint can decide how to fault.
        messageContext.put("WSSECURITY_INFO", wssecInfo);
        // APPLICATION scope makes the entry visible to the endpoint through WebServiceContext, not
        // only to other handlers.
        messageContext.setScope("WSSECURITY_INFO", MessageContext.Scope.APPLICATION);

        return true;
    }

    /**
     * Strips one pair of surrounding double quotes from the SOAPAction value, e.g. "\"urn:x\""
     * becomes "urn:x"; unquoted or blank values are left untouched.
     */
    private void processSoapActionHeader(SOAPMessageContext msgContext) {

        String requestType = (String) msgContext.get(BindingProvider.SOAPACTION_URI_PROPERTY);
        // A value that is only a single quote character passes startsWith and endsWith, and
        // substring(1, 0) then throws StringIndexOutOfBoundsException.
        if (requestType != null && !requestType.trim().equals("") &&
                requestType.startsWith("\"") && requestType.endsWith("\"")) {

            requestType = requestType.substring(1, (requestType.length() - 1));
            // The unquoted value replaces the original in the context, so later readers of the
            // property see it without quotes.
            msgContext.put(BindingProvider.SOAPACTION_URI_PROPERTY, requestType);
        }
    }

    /**
     * Outbound replies get a Security header that is not marked mustUnderstand, holding only a
     * Timestamp.
     */
    private void insertSecHeaderToOutboundMsg(SOAPMessageContext msgContext) {

        SOAPPart soapPart = msgContext.getMessage().getSOAPPart();
        Document doc = null;
        try {
            doc = soapPart.getEnvelope().getOwnerDocument();
        } catch (SOAPException ex) {
            logger.log(Level.ERROR, "Error while adding security header to outbound soap message");
            logger.log(Level.ERROR, ex);
            // The message text and key are the SAML creation error, although the failure here is
            // reading the outbound envelope.
            throw new InternalCoreException("Internal Error while creating SAML 2.0 Token",
                    STSMessageKey.INT_ERR_CREATING_SAML_TKN);
        }

        WSSecHeader wssecheader = new WSSecHeader();
        // With mustUnderstand off, a receiver that does not process WS-Security is not required to
        // fault on this header.
        wssecheader.setMustUnderstand(false);
        // The header has to be in the document before the timestamp is built into it.
        wssecheader.insertSecurityHeader(doc);

        // Add Timestamp
        WSSecTimestamp timestamp = new WSSecTimestamp();
        // Sixty thousand milliseconds gives the reply timestamp a one minute lifetime.
        timestamp.setTimeToLive(60000);
        timestamp.build(doc, wssecheader);
    }

    /**
     * Only the first SAML 2.0 Assertion found under the Security header is kept; its absence is
     * not an error.
     */
    private void insertSAMLToken(Document doc, WSSecurityInfo wssecInfo) {
        Element secHeader = this.getSecurityHeader(doc);
        Element tokenElement = xmlUtils.getElement("urn:oasis:names:tc:SAML:2.0:assertion", secHeader,
                "Assertion");
        if (null != tokenElement) {
            logger.log(Level.VERBOSE, "SAML Token element found in the header");
            wssecInfo.setSamlToken(tokenElement);
        }
    }

    /**
     * A UsernameToken that fails to parse leaves the token null and sets an error, and a later
     * token failure in the same request overwrites that error.
     */
    private void insertUserNameToken(Document doc, WSSecurityInfo wssecInfo) {

        Element secHeader = this.getSecurityHeader(doc);

        // Only a UsernameToken in the same secext namespace as the declared Security header is
        // found.
        Element tokenElement = xmlUtils.getElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", secHeader,
                "UsernameToken");

        UserNameToken token = null;
        if (tokenElement != null) {
            logger.log(Level.VERBOSE, "User Name Token element found in the header");
            try {
                token = trustFactory.createUNTFrom(tokenElement);
                logger.log(Level.VERBOSE, "Extracted user name token from the header");
            } catch (XMLBindingException e) {
                // Binding errors and any other exception are handled identically. Both clauses log
                // and set the same error values.
                logger.log(Level.ERROR, e);

                wssecInfo.setErrorCode("InvalidSecurity");
                wssecInfo.setErrorMessage("Error Exracting UserNameToken from the header");
                wssecInfo.setSTSErrorCode(STSMessageKey.ERROR_EXTRACTING_UNT_FROM_HEADER);

            } catch (Exception ex) {
                logger.log(Level.ERROR, ex);

                wssecInfo.setErrorCode("InvalidSecurity");
                wssecInfo.setErrorMessage("Error Exracting UserNameToken from the header");
                wssecInfo.setSTSErrorCode(STSMessageKey.ERROR_EXTRACTING_UNT_FROM_HEADER);
            }

            // Set even when parsing failed, so callers must check for a null token together with
            // the error code.
            wssecInfo.setUserNameToken(token);
        }
    }

    /**
     * Same handling as the username token, for a BinarySecurityToken under the Security header.
     */
    private void insertBinarySecurityToken(Document doc, WSSecurityInfo wssecInfo) {

        Element secHeader = this.getSecurityHeader(doc);

        Element tokenElement = xmlUtils.getElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", secHeader,
                "BinarySecurityToken");

        BinarySecurityToken token = null;
        if (tokenElement != null) {
            logger.log(Level.VERBOSE, "Binary Security Token element found in the header");
            try {
                token = trustFactory.createBSTFrom(tokenElement);
                logger.log(Level.VERBOSE, "Binary Security Token is extracted from the header");

            } catch (XMLBindingException ex) {
                logger.log(Level.ERROR, ex);

                wssecInfo.setErrorCode("InvalidSecurity");
                wssecInfo.setErrorMessage("Error Exracting BinarySecurityToken from the header");
                wssecInfo.setSTSErrorCode(STSMessageKey.ERROR_EXTRACTING_BST_FROM_HEADER);

            } catch (Exception ex) {
                logger.log(Level.ERROR, ex);

                wssecInfo.setErrorCode("InvalidSecurity");
                wssecInfo.setErrorMessage("Error Exracting BinarySecurityToken from the header");
                wssecInfo.setSTSErrorCode(STSMessageKey.ERROR_EXTRACTING_BST_FROM_HEADER);

            }
            wssecInfo.setBstToken(token);
        }
    }

    /**
     * Finds the Security header for the default actor, using the SOAP 1.1 or 1.2 constants that
     * match the envelope's namespace.
     */
    protected Element getSecurityHeader(Document doc) {

        String actor = "";
        // actor is always empty here, so the lookup always targets the header with no actor or
        // role.
        actor = (isEmpty(actor)) ? "" : actor;

        // Taking the constants from the document element lets both SOAP 1.1 and SOAP 1.2 envelopes
        // be searched.
        SOAPConstants sc = WSSecurityUtil.getSOAPConstants(doc.getDocumentElement());

        // This returns null when no matching header exists, which handleMessage reports as missing
        // security headers.
        return WSSecurityUtil.getSecurityHeader(doc, actor, sc);
    }

    @Override
    public boolean handleFault(SOAPMessageContext messageContext) {
        // Returning false stops further handlers from processing the fault.
        return false;
    }

    /**
     * No per-message state is held, so there is nothing to release.
     */
    @Override
    public void close(MessageContext messageContext) {
    }

    /**
     * Only null and the empty string count as empty; a whitespace-only value does not.
     */
    private static boolean isEmpty(final String subject) {
        return null == subject || "".equals(subject);
    }
}
