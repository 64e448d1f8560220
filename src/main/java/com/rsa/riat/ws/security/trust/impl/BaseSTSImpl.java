/*
 * Runs a WS-Trust security token service request under the system security context. invoke wraps
 * doInvoke in a privileged action, and doInvoke checks the header-processing result and the body
 * schema, turns the body into an RST or RSTR, and drives the authentication chain. Multi-round
 * authentication is kept across calls in a static cache of STSAuthenticationContext objects keyed
 * by context ID. An incomplete result stores the context and answers with an RSTR carrying the ID
 * and any challenge token; a complete result removes it. After completion, a TokenContext built
 * from the original RST goes to the WSTrustContract for its token type, whose issue, validate,
 * renew or cancel output becomes the response XML.
 */
package com.rsa.riat.ws.security.trust.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.utils.STSConfigUtil;
import com.rsa.riat.utils.STSSchemaValidator;
import com.rsa.riat.ws.security.AuthnProcessorChain;
import com.rsa.riat.ws.security.WSSecurityInfo;
import com.rsa.riat.ws.security.trust.Response;
import com.rsa.riat.ws.security.trust.STS;
import com.rsa.riat.ws.security.trust.TimeFormatException;
import com.rsa.riat.ws.security.trust.TokenContext;
import com.rsa.riat.ws.security.trust.TransactionStatus;
import com.rsa.riat.ws.security.trust.WSTrustContract;
import com.rsa.riat.ws.security.trust.WSTrustElementFactory;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;
import com.rsa.riat.ws.security.trust.elements.BinaryExchangeToken;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityToken;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityTokenResponse;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityTokenResponseCollection;
import com.rsa.riat.ws.security.trust.elements.impl.DelegateToImpl;
import com.rsa.riat.ws.security.trust.elements.impl.LifetimeImpl;
import com.rsa.riat.ws.security.trust.elements.impl.RenewTargetImpl;
import com.rsa.riat.ws.security.trust.elements.impl.RequestSecurityTokenResponseCollectionImpl;
import com.rsa.riat.ws.security.trust.elements.impl.RequestSecurityTokenResponseImpl;
import com.rsa.riat.ws.security.trust.elements.impl.ValidateTargetImpl;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.DelegateToType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.LifetimeType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RenewTargetType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ValidateTargetType;
import com.rsa.security.SecurityContext;

import java.net.URI;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Source;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This is an implementation of the Secure Token Service. It processes the incoming wsTrust resuest and delegates the
 * processing to appropriate authn chain processor or token generators appropriate to the tokentype requested. It
 * handles the RST(Request Security Token), RSTR(Request Security Token Response), and RSTRC(Request Security Token
 * Response Collection) messages as defined below by the WS-Trust specification.
 * 
 * This class supports both interactive(multiple RST/RSTR sent by client/STS) and single shot transactions
 * (RST/RSTRC).The request parameters of the incoming messages determine whether the transaction should be carried out
 * in single shot or over multiple round trips. Will service the following types of requests: Issue Validate Renew Cancel
 */
public class BaseSTSImpl implements STS {

	/**
	 * Token type used when the RST names none and the request is not a validate request; see
	 * constructTokenContext.
	 */
	private static final String DEFAULT_TOKEN_TYPE = "urn:oasis:names:tc:SAML:2.0:assertion";

	private static final TraceLog logger = TraceLog.getTraceLogger(BaseSTSImpl.class);

	/**
	 * Static, so shared by every instance and thread: maps a context ID handed out in an
	 * in-progress RSTR to that conversation's authentication state, so the client's next RSTR
	 * carrying the same ID resumes it.
	 */
	private static Map<String, STSAuthenticationContext> authnContextCache = new ConcurrentHashMap<String, STSAuthenticationContext>();

	private final WSTrustElementFactory trustFactory = WSTrustElementFactory.getInstance();

	/**
	 * Supplies the WSTrustContract for the token type resolved in delegateToTrustContract.
	 */
	@Autowired(required = true)
	private WSTrustContractFactory trustContractFactory;

	@Autowired(required = true)
	private STSConfigUtil stsConfigUtil;

	/**
	 * Runs the authentication steps for a context and reports a status (complete or incomplete)
	 * plus any challenge token for the client.
	 */
	@Autowired(required = true)
	private AuthnProcessorChain authnChain;

	@Autowired(required = true)
	private STSSchemaValidator schemaValidator;

	/**
	 * Lets doInvoke run through SecurityContext.doAsSystem; since PrivilegedAction.run cannot
	 * throw checked exceptions, a CoreException is wrapped in CoreExceptionHolder here and
	 * unwrapped again by invoke.
	 */
	private class DoAsSystem implements PrivilegedAction<Response> {

		private final Source request;

		private final WSSecurityInfo wsSecurityInfo;

		public DoAsSystem(Source request, WSSecurityInfo wsSecurityInfo) {
			this.request = request;
			this.wsSecurityInfo = wsSecurityInfo;
		}

		@Override
		public Response run() {
			try {
				return doInvoke(request, wsSecurityInfo);
			}
			catch (CoreException e) {
				throw new CoreExceptionHolder(e);
			}
		}
	}

	/**
	 * Carries a CoreException out of the privileged action.
	 */
	private static final class CoreExceptionHolder extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public CoreExceptionHolder(CoreException coreException) {
			super(coreException);
		}
	}

	/**
	 * @param request
	 *            the raw input XML that is sent by the client to STS.
	 * @throws CoreException
	 */
	@Override
	public Response invoke(Source request, WSSecurityInfo wsSecurityInfo) throws CoreException {

		DoAsSystem callback = new DoAsSystem(request, wsSecurityInfo);
		try {
			// A CoreException from doInvoke surfaces here wrapped; other runtime exceptions pass
			// through uncaught.
			return SecurityContext.doAsSystem(callback);
		}
		catch (CoreExceptionHolder e) {
			// The holder's only constructor takes a CoreException, so this cast restores the
			// original checked exception for the caller.
			throw (CoreException) e.getCause();
		}
	}

	/**
	 * @param request
	 *            the raw input XML that is sent by the client to STS.
	 * @return a Response containing the resulting XML document.
	 */
	private Response doInvoke(Source request, WSSecurityInfo wsSecurityInfo) throws CoreException {

		logger.log(Level.VERBOSE, "Verifying whether header processing was successfull");
		// A non-null error code means earlier WS-Security header processing failed; the request is
		// rejected before the body is parsed, using the stored message and codes.
		if (wsSecurityInfo.getErrorCode() != null) {
			throw new WSSESecurityException(wsSecurityInfo.getErrorMessage(), wsSecurityInfo.getSTSErrorCode(),
					wsSecurityInfo.getErrorCode());
		}

		schemaValidator.validateRequestBody(request);

		logger.log(Level.VERBOSE, "Creating XML bindings(RST/RSTR) from the input XML");
		// Yields an RST (a new request) or an RSTR (a later round of an interactive exchange);
		// null means the body held neither.
		Object obj = trustFactory.createRstOrRstr(request);

		if (obj == null) {
			throw new WSTrustException("RST or RSTR element missing from the request",
					STSMessageKey.RST_OR_RSTR_ELEMENT_MISSING_IN_REQUEST, "InvalidRequest");
		}

		BinaryExchangeToken betToken = null;
		RequestSecurityToken rst = null;
		RequestSecurityTokenResponse rstr = null;
		String contextID = null;
		STSAuthenticationContext stsAuthnContext = null;

		if (obj instanceof RequestSecurityTokenResponse) {
			logger.log(Level.VERBOSE, "RSTR found in SOAP body");
			rstr = (RequestSecurityTokenResponse) obj; // Step 3 or 5 2 step interactive
			// An RSTR is only handled as a continuation, so it must carry a non-blank context ID
			// to find the cached conversation.
			if ((rstr.getContext() == null) || (rstr.getContext().trim().equals(""))) {
				logger.log(Level.VERBOSE, "RSTR context ID is missing");
				String msg = "Context Identifier is missing";
				throw new WSTrustException(msg, STSMessageKey.CONTEXT_IDENTIFIER_MISSING, "InvalidRequest");
			}
			contextID = rstr.getContext();
			betToken = rstr.getBinaryExchangeToken();
		}
		else if (obj instanceof RequestSecurityToken) {
			logger.log(Level.VERBOSE, "RST element found in SOAP body");
			rst = (RequestSecurityToken) obj; // Step 1 2step interactive
			// Only RSTs have their SOAP action or request type checked; RSTR continuations skip
			// this check.
			validateRequestType(wsSecurityInfo, rst);
			if (rst.getContext() != null) {
				contextID = rst.getContext();
			}
			betToken = rst.getBinaryExchangeToken();
		}

		// A blank or absent ID skips the lookup, and an ID not in the cache leaves the context
		// null.
		if ((contextID != null) && (!contextID.trim().equals(""))) {
			logger.log(Level.VERBOSE, "Trying to get STS authn context from the cache");
			stsAuthnContext = authnContextCache.get(contextID);
		}

		wsSecurityInfo.setBetToken(betToken);

		// An RSTR whose ID is not cached (never issued, or removed after completion) is rejected,
		// because a new context can only start from an RST.
		if ((stsAuthnContext == null) && (rst == null)) {
			String msg = "Invalid Request";
			throw new WSTrustException(msg, STSMessageKey.INVALID_REQUEST, "InvalidRequest");
		}

		// A fresh context starts from this RST and security info; a cached one keeps the RST and
		// security info from the first round.
		if (stsAuthnContext == null) {
			logger.log(Level.VERBOSE, "Trying to form new STS Authentication Context");
			stsAuthnContext = new STSAuthenticationContext();
			stsAuthnContext.setRequestSecurityToken(rst);
			stsAuthnContext.setWsSecInfo(wsSecurityInfo);
		}

		logger.log(Level.VERBOSE, "Calling Pre authentication module");
		// Copies the current message's BET into the context's own security info, so the chain sees
		// the latest client token even when the context was built on an earlier call.
		preAuthProcessing(stsAuthnContext, wsSecurityInfo);

		/**
		 * return a response with AuthenticationStatus set to AUTHENTICATION_INCOMPLETE forces the client to send
		 * another RST
		 */
		logger.log(Level.VERBOSE, "Invoking Authn Processor chain");
		AuthnInfo authnInfo = authnChain.invoke(stsAuthnContext);

		if (authnInfo.getAuthenticationStatus().equals(AuthenticationStatus.AUTHENTICATION_INCOMPLETE)) {
			logger.log(Level.VERBOSE, "Authentication is incomplete");

			logger.log(Level.VERBOSE, "Forming new RSTR to be sent to client");
			RequestSecurityTokenResponseImpl newRSTR = new RequestSecurityTokenResponseImpl();
			// A new exchange gets a random UUID that the client must echo in its next RSTR; an
			// existing ID is reused so the cache key stays the same across rounds.
			if ((contextID == null) || (contextID.trim().equals(""))) {
				contextID = UUID.randomUUID().toString();
			}
			newRSTR.setContext(contextID);
			if (authnInfo.getChallengeToken() instanceof BinaryExchangeToken) {
				logger.log(Level.VERBOSE, "Seeting new BET in the RSTR");
				newRSTR.setBinaryExchangeToken((BinaryExchangeToken) authnInfo.getChallengeToken());
			}

			logger.log(Level.VERBOSE, "Putting STS Authn Context in the cache");
			// For a continuing round this stores the same context object again under the same ID.
			authnContextCache.put(contextID, stsAuthnContext);

			return new Response(trustFactory.toSource(newRSTR), TransactionStatus.TRANSACTION_INPROGRESS);
		}

		else if (authnInfo.getAuthenticationStatus().equals(AuthenticationStatus.AUTHENTICATION_COMPLETE)) {
			logger.log(Level.VERBOSE, "Authentication is complete");
			logger.log(Level.VERBOSE, "Calling post authentication prcoessing");
			postAuthnProcessing(stsAuthnContext, authnInfo);
			// For an RSTR continuation rst was null, so the token is built from the RST stored
			// with the context when the exchange began.
			rst = stsAuthnContext.getRequestSecurityToken();
			if (contextID != null) {
				// Dropping the finished conversation means a later RSTR with this ID is refused as
				// an invalid request.
				authnContextCache.remove(contextID);
			}
		}

		return new Response(delegateToTrustContract(request, authnInfo, rst, wsSecurityInfo),
				TransactionStatus.TRANSACTION_COMPLETED);
	}

	private void validateRequestType(WSSecurityInfo wsSecInfo, RequestSecurityToken rst) throws WSTrustException {

		// A non-blank SOAP action alone decides validity, and the RST's RequestType is then not
		// examined; without one, the RequestType element is required.
		String soapAction = (String) wsSecInfo.getMessageContext().get("javax.xml.ws.soap.http.soapaction.uri");
		if ((soapAction != null) && (!soapAction.trim().equals(""))) {
			// Accepted actions are the WS-Trust 200512 RST Issue, Validate, Renew and Cancel
			// actions plus RSTR Issue, compared as exact strings, so a quoted or differently cased
			// value is rejected.
			boolean validSoapActionHeader = ((soapAction
					.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue")) || (soapAction
					.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate")) || (soapAction
					.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Renew")) || (soapAction
					.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Cancel")) || (soapAction
					.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RSTR/Issue")));
			if (!validSoapActionHeader) {
				throw new WSTrustException("Invalid soapAction header.", STSMessageKey.INVALID_SOAP_ACTION_HEADER,
						"BadRequest");
			}
		}
		else {
			URI requestType = rst.getRequestType();
			if ((requestType == null) || (requestType.toString().trim().equals(""))) {
				throw new WSTrustException("Invalid request type.", STSMessageKey.INVALID_REQUEST_TYPE, "BadRequest");
			}
			// Without a SOAP action, only the bare Issue, Validate, Renew or Cancel request-type
			// URIs are accepted.
			boolean validRequestType = requestType.toString().equals(
					"http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue")
					|| requestType.toString().equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Validate")
					|| requestType.toString().equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Renew")
					|| requestType.toString().equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Cancel");
			if (!validRequestType) {
				throw new WSTrustException("Invalid request type.", STSMessageKey.INVALID_REQUEST_TYPE, "BadRequest");
			}
		}
	}

	private void postAuthnProcessing(STSAuthenticationContext authnContext, AuthnInfo authnInfo) {
		// no post-authentication processing
	}

	private void preAuthProcessing(STSAuthenticationContext authnContext, WSSecurityInfo wsSecInfo) {
		// saved previous betToken in the authn context
		authnContext.getWsSecInfo().setBetToken(wsSecInfo.getBetToken());
	}

	/**
	 * Calls the token generator depending on the request type and returns its response as XML: an RSTRC for issue
	 * requests, an RSTR otherwise.
	 */
	private Source delegateToTrustContract(Source request, AuthnInfo authInfo, RequestSecurityToken rst,
			WSSecurityInfo wsSecurityInfo) throws WSTrustException, CoreException {

		logger.log(Level.VERBOSE, "Creating token context");
		// Configuration and policy are fetched on each call and handed to the new contract's init.
		STSConfiguration stsconfig = stsConfigUtil.getSTSConfig();
		RuntimeSTSPolicy stsPolicy = stsConfigUtil.getSTSPolicy();
		TokenContext tokencontext = constructTokenContext(rst, authInfo, wsSecurityInfo);
		String tokenType = tokencontext.getTokenType();
		WSTrustContract wsTrustContract = trustContractFactory.newWSTrustContract(tokenType, stsconfig, stsPolicy);

		logger.log(Level.VERBOSE, "TokenGenerator: " + wsTrustContract.getClass());
		RequestSecurityTokenResponse rstr = null;
		logger.log(Level.VERBOSE, "invoking token generator");

		// The request type is either a SOAP action or an RST RequestType (see
		// constructTokenContext), so each operation matches both URI forms; for example an action
		// ending RST/Renew and a request type ending /Renew both select renewToken.
		boolean issueRequest = tokencontext.getRequestType().equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue")
				|| tokencontext.getRequestType().equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue");
		boolean renewRequest = tokencontext.getRequestType().equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Renew")
				|| tokencontext.getRequestType().equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Renew");
		boolean validateRequest = tokencontext.getRequestType().equals(
				"http://docs.oasis-open.org/ws-sx/ws-trust/200512/Validate")
				|| tokencontext.getRequestType().equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate");
		// The RSTR Issue action, which validateRequestType accepts, is handled exactly like an
		// issue request.
		boolean challengeRequest = tokencontext.getRequestType().equals(
				"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RSTR/Issue");
		boolean cancelRequest = tokencontext.getRequestType().equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Cancel")
				|| tokencontext.getRequestType().equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Cancel");

		// Issue results are wrapped in a one-element RSTRC; the other operations return their RSTR
		// directly.
		if (issueRequest || challengeRequest) {
			rstr = wsTrustContract.issueToken(tokencontext);
			logger.log(Level.VERBOSE, "Creating RSTRC");
			List<RequestSecurityTokenResponse> rstrList = new ArrayList<RequestSecurityTokenResponse>();
			rstrList.add(rstr);
			RequestSecurityTokenResponseCollection rstrc = new RequestSecurityTokenResponseCollectionImpl(rstrList);
			logger.log(Level.VERBOSE, "Converting RSTRC to XML Source");
			return trustFactory.toSource(rstrc);
		}
		else if (validateRequest) {
			rstr = wsTrustContract.validateToken(tokencontext);
		}
		else if (cancelRequest) {
			rstr = wsTrustContract.cancelToken(tokencontext);
		}
		else if (renewRequest) {
			rstr = wsTrustContract.renewToken(tokencontext);
		}
		else {
			// Any request type string matching none of the forms above ends here as a BadRequest
			// fault.
			throw new WSTrustException("Invalid requestType.", STSMessageKey.INVALID_REQUEST_TYPE, "BadRequest");
		}
		logger.log(Level.INFO, rstr);
		return trustFactory.toSource(rstr);

	}

	private TokenContext constructTokenContext(RequestSecurityToken rst, AuthnInfo authnInfo, WSSecurityInfo wsSecInfo)
			throws TimeFormatException, WSTrustException {
		TokenContext tokencontext = new TokenContext();
		String tokenType = null;

		if (rst.getTokenType() != null) {
			tokenType = rst.getTokenType().toString();
		}

		// The current message's non-blank SOAP action takes precedence; otherwise the RST's
		// RequestType is used as is.
		String soapAction = (String) wsSecInfo.getMessageContext().get("javax.xml.ws.soap.http.soapaction.uri");
		String requestType = "";
		if ((soapAction != null) && (!soapAction.trim().equals(""))) {
			requestType = soapAction;
		}
		else {
			requestType = rst.getRequestType().toString();
		}

		// With no TokenType, a validate request defaults to the WS-Trust RSTR Status type and
		// anything else to a SAML 2.0 assertion.
		if (tokenType == null) {
			logger.log(Level.INFO, "Token type is null. Using the default: " + DEFAULT_TOKEN_TYPE);
			boolean validateRequest = (requestType.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Validate") || requestType
					.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate"));
			if (validateRequest) {
				tokenType = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RSTR/Status";
			}
			else {
				tokenType = DEFAULT_TOKEN_TYPE;
			}
		}

		tokencontext.setRequestType(requestType);
		tokencontext.setTokenType(tokenType);
		if (rst.getUseKey() != null) {
			tokencontext.setUseKeySig(rst.getUseKey().getSig());
		}
		if (rst.getContext() != null) {
			tokencontext.setContext(rst.getContext());
		}
		if (rst.getSigAlg() != null) {
			tokencontext.setSigAlg(rst.getSigAlg());
		}
		if (rst.getLifetime() != null) {
			// RST elements are cast to their binding types and wrapped in element implementations;
			// another runtime type would throw ClassCastException.
			tokencontext.setLifetime(new LifetimeImpl((LifetimeType) rst.getLifetime()));
		}
		if (rst.getValidateTarget() != null) {
			tokencontext.setValidateTarget(new ValidateTargetImpl((ValidateTargetType) rst.getValidateTarget()));
		}
		if (rst.getRenewTarget() != null) {
			tokencontext.setRenewTarget(new RenewTargetImpl((RenewTargetType) rst.getRenewTarget()));
		}
		if (rst.getDelegateTo() != null) {
			tokencontext.setDelegateTo(new DelegateToImpl((DelegateToType) rst.getDelegateTo()));
		}
		// Renewable is false when Renewing is absent or its Allow is explicitly false, and true
		// when Allow is missing or true; e.g. Renewing with no Allow attribute yields renewable.
		if (rst.getRenewing() == null || (rst.getRenewing().isAllow() != null && !rst.getRenewing().isAllow())) {
			tokencontext.setRenewable(false);
		}
		else if ((rst.getRenewing().isAllow() == null) || (rst.getRenewing().isAllow())) {
			tokencontext.setRenewable(true);
		}
		if (rst.getDelegatable() != null) {
			tokencontext.setDelegatable(rst.getDelegatable());
		}
		if (rst.getAllowPostDating() != null) {
			// The mere presence of AllowPostDating enables post-dating; its content is not read.
			tokencontext.setAllowPostDating(true);
		}
		if (rst.getKeyType() != null) {
			tokencontext.setKeyType(rst.getKeyType());
		}
		tokencontext.setAuthenticationInfo(authnInfo);
		tokencontext.setSignatureID(authnInfo.getSignatureID());
		if (rst.getParticipants() != null) {
			tokencontext.setParticipants(rst.getParticipants());
		}
		tokencontext.setCurrentDate(new Date());

		// An empty advice set leaves the advice list unset rather than setting an empty one.
		if ((rst.getAdvices() != null) && (rst.getAdvices().getAdviceSet().size() > 0)) {
			tokencontext.setListOfAdvices(rst.getAdvices().getAdviceSet());
		}
		return tokencontext;
	}

	private String parseStartAndEndQuote(String requestType) {
		// Strips one pair of surrounding double quotes, e.g. "x" in quotes becomes x; a value
		// quoted on one side only is returned unchanged.
		if (requestType.startsWith("\"") && requestType.endsWith("\"")) {
			requestType = requestType.substring(1, requestType.length() - 1);
		}
		return requestType;
	}

}
