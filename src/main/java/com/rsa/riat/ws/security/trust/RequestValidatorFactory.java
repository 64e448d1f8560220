package com.rsa.riat.ws.security.trust;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Maps each WS-Trust request type URI to the validator that checks it; the lookup table is built
 * once in afterPropertiesSet and is read-only afterwards.
 */
public class RequestValidatorFactory implements InitializingBean {

    private IssueRequestValidator issueRqstValidator;

    /**
     * Used only for Issue requests that carry a DelegateTo element; it is never placed in the
     * lookup map.
     */
    private DelegateRequestValidator delegateRqstValidator;;

    @Autowired
    private ValidateRequestValidator validateRqstValidator;

    @Autowired
    private RenewRequestValidator renewRqstValidator;

    private Map<String, RequestValidator> rqstValidatorMap;

    public RequestValidatorFactory() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // The setters must have run before this point: the map stores whatever references the
        // fields hold now, so a validator set later is not picked up.
        Map<String, RequestValidator> map = new HashMap<String, RequestValidator>();
        // RST/Issue and Issue messages are validated in the same way
        map.put("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue", issueRqstValidator);
        // Both the RST-prefixed and the bare Issue URIs resolve to the same issue validator.
        map.put("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue", issueRqstValidator);
        // An RSTR/Issue type is also routed to the issue validator, so it takes part in the
        // DelegateTo swap below.
        map.put("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RSTR/Issue", issueRqstValidator);
        map.put("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate", validateRqstValidator);
        map.put("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Validate", validateRqstValidator);
        map.put("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Renew", renewRqstValidator);
        map.put("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Renew", renewRqstValidator);
        // Wrapped unmodifiable so callers cannot add or replace request types after startup.
        rqstValidatorMap = Collections.unmodifiableMap(map);
    }

    /**
     * Obtain the instance of the RequestValidator corresponding to the given request type
     * 
     * @param context
     *            TokenContext containing the request type
     * @return RequestValidator instance corresponding to the request type
     */
    public RequestValidator getRequestValidator(TokenContext context) {
        String requestType = context.getRequestType();
        // A null request type also misses the map and ends in the exception below.
        RequestValidator requestValidator = rqstValidatorMap.get(requestType);
        if (null == requestValidator) {
            throw new IllegalStateException("Request type invalid: " + requestType);
        }

        // Determine if this should be validated for a regular request or a delegate request
        if ((requestValidator == issueRqstValidator) && (null != context.getDelegateTo())) {
            requestValidator = delegateRqstValidator;
        }

        return requestValidator;
    }

    /**
     * @param issueRqstValidator
     *            the issueRqstValidator to set
     */
    public void setIssueRqstValidator(IssueRequestValidator issueRqstValidator) {
        this.issueRqstValidator = issueRqstValidator;
    }

    /**
     * @param delegateRqstValidator
     *            the delegateRqstValidator to set
     */
    public void setDelegateRqstValidator(DelegateRequestValidator delegateRqstValidator) {
        this.delegateRqstValidator = delegateRqstValidator;
    }

}
