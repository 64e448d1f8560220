package com.rsa.riat.sts.impl;

import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSLocalizer;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.ws.security.WSSecurityInfo;
import com.rsa.riat.ws.security.trust.Response;
import com.rsa.riat.ws.security.trust.STS;
import com.rsa.riat.ws.security.trust.TransactionStatus;
import com.rsa.riat.ws.security.trust.impl.STSCookieHandler;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.jws.HandlerChain;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.MessageContext;

/**
 * The handler chain file is expected to hold the handler that stores WSSECURITY_INFO; PAYLOAD mode
 * passes only the body content to invoke.
 */
@HandlerChain(file = "STS_WS_handler.xml")
@ServiceMode(Service.Mode.PAYLOAD)
@WebServiceProvider(targetNamespace = "http://www.rsa.com/names/2009/12/product/riat/wsdl",
wsdlLocation = "WEB-INF/wsdl/STSService.wsdl",
serviceName = "STSService",
portName = "STSService_Port")
public class SecurityTokenServiceImpl implements Provider<Source> {

    private static final TraceLog logger = TraceLog.getTraceLogger(SecurityTokenServiceImpl.class);
    
    @Resource
    private WebServiceContext context;
    
    private STSLocalizer stsLocalizer;
    private STS sts;
    private STSCookieHandler cookieHandler;

    @PostConstruct
    public void init() {
        // These beans are looked up once at startup and shared by every request to this endpoint.
        stsLocalizer = ComponentUtils.getBean(STSLocalizer.class);
        sts = ComponentUtils.getBean(STS.class);
        cookieHandler = ComponentUtils.getBean(STSCookieHandler.class);
    }
    @Override
    public Source invoke(Source requestElement) {

        try{
            MessageContext messageContext = context.getMessageContext();
            // The handler puts this entry in APPLICATION scope; without it this value is null and
            // the STS receives no header data.
            WSSecurityInfo wsSecurityInfo = (WSSecurityInfo)messageContext.get("WSSECURITY_INFO");

            // The handler never rejects a bad header itself, so wsSecurityInfo may carry an error
            // code that the STS has to act on.
            Response response = sts.invoke(requestElement, wsSecurityInfo);

            // Keep the session cookie while the transaction is in progress, remove it otherwise
            if (TransactionStatus.TRANSACTION_INPROGRESS == response.getTransactionStatus()) {
                 cookieHandler.createCookie(context.getMessageContext());
            } else {
                cookieHandler.removeCookie(context.getMessageContext());
            }

            return  response.getSource();

        }catch(WSSESecurityException ex){
            // Catch clauses are tried top to bottom, so the specific clauses must stay ahead of
            // the final catch of Exception.
            logger.log(Level.ERROR, ex);
            // WS-Security errors fault with the exception's own code in the secext namespace. The
            // other branches use the WS-Trust namespace.
            return createSoapFault(ex.getWSSESecurityFaultCode(),
                    stsLocalizer.getLocalizedMessage(ex),
                    "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
        }catch(CoreException ex){
            logger.log(Level.ERROR, "Error while trying to generate RequestSecurityTokenResponse", ex);
            return createSoapFault(ex.getWSTrustFaultCode(),
                    stsLocalizer.getLocalizedMessage(ex),
                    "http://docs.oasis-open.org/ws-sx/ws-trust/200512");
        } catch(LocalizableSystemException ex){
            logger.log(Level.ERROR, "Error while trying to generate RequestSecurityTokenResponse", ex);
            // A localizable system error always gets the generic RequestFailed code, with only its
            // message localized.
            return createSoapFault("RequestFailed",
                    stsLocalizer.getLocalizedMessage(ex),
                    "http://docs.oasis-open.org/ws-sx/ws-trust/200512");
        }catch (Exception e) {
             logger.log(Level.ERROR, "Error while trying to generate RequestSecurityTokenResponse", e);

             // Unexpected errors return a fixed message so internal details do not reach the
             // client.
             String message = "Internal Error while creating SAML 2.0 Token";
             return createSoapFault("RequestFailed", message,
                     "http://docs.oasis-open.org/ws-sx/ws-trust/200512");
         }
    }

    /**
     * Every fault path removes the session cookie, so a failed exchange cannot be continued.
     */
    private Source createSoapFault(String faultCode, String faultString, String namespace) {

        try {
            // The cookie is removed first, so it is gone even when building the fault fails.
            cookieHandler.removeCookie(context.getMessageContext());
            SOAPFactory sf = SOAPFactory.newInstance();


            SOAPFault sFault = sf.createFault();

            // The fault code is qualified by the namespace passed in, such as the WS-Trust
            // namespace with "RequestFailed".
            sFault.setFaultCode(new QName(namespace , faultCode));
            sFault.setFaultString(faultString);

            // The fault element is returned as the response payload, the same way as a normal
            // reply.
            return new DOMSource(sFault);

        } catch (SOAPException e) {
            // Failing to build the fault becomes a runtime WebServiceException, leaving the
            // container to produce its own fault.
            throw new WebServiceException("Error while creating SoapFault: " + e.getMessage(), e);
        }
    }
}
