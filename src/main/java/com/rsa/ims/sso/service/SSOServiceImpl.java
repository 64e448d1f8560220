/*
 * Acts as the service-provider side of a single sign-on exchange. checkAccess takes each incoming
 * request under system privileges, resolves the service provider from the request's instance ID,
 * and routes on the request URL to one of four handlers: consume an authentication artifact,
 * answer or start a logout, finish a logout, or validate the sessions the client already holds.
 * When no session qualifies, the client is redirected to an identity provider with an encoded,
 * optionally signed, authentication request. The collaborators are injected through the setters,
 * and initialize must then build the four message encoders, which every handler shares. Settings
 * such as the time window, the signature requirement, the default policy and the TTL are fetched
 * from the configuration service through getConfigData each time they are needed.
 */
package com.rsa.ims.sso.service;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.authn.AuthenticationBroker;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.uri.UriFactory;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.SigningKey;
import com.rsa.ims.security.crypto.VerificationKey;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;
import com.rsa.ims.sso.liberty.AuthenticationArtifactResponse;
import com.rsa.ims.sso.liberty.AuthenticationRequest;
import com.rsa.ims.sso.liberty.LogoutRequest;
import com.rsa.ims.sso.liberty.LogoutResponse;
import com.rsa.ims.sso.liberty.RequestAuthenticationContext;
import com.rsa.ims.sso.liberty.SAMLNameIdentifier;
import com.rsa.ims.sso.liberty.Signature;
import com.rsa.ims.sso.liberty.encoding.AuthNArtifactUrlEncoder;
import com.rsa.ims.sso.liberty.encoding.AuthNRequestUrlEncoder;
import com.rsa.ims.sso.liberty.encoding.EncodingException;
import com.rsa.ims.sso.liberty.encoding.LogoutRequestUrlEncoder;
import com.rsa.ims.sso.liberty.encoding.LogoutResponseUrlEncoder;
import com.rsa.ims.sso.liberty.encoding.ParameterMap;
import com.rsa.ims.sso.liberty.extensions.ClientAddress;
import com.rsa.ims.sso.liberty.extensions.ClientAddressUrlEncoder;
import com.rsa.ims.sso.liberty.extensions.IMSArtifact;
import com.rsa.ims.sso.liberty.meta.AbstractProviderDescriptor;
import com.rsa.ims.sso.liberty.meta.IdentityProviderDescriptor;
import com.rsa.ims.sso.liberty.meta.MetadataProvider;
import com.rsa.ims.sso.liberty.meta.ServiceProviderDescriptor;
import com.rsa.security.SecurityContext;
import com.rsa.session.Converter;
import com.rsa.session.SessionDTO;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SSOServiceImpl implements SSOService {

    private static TraceLog logger = TraceLog.getTraceLogger(SSOServiceImpl.class);

    private ConfigurationService configurationService;
    private SessionManager sessionManager;
    private AuthenticationBroker authenticationBroker;
    private UriFactory uriFactory;
    /**
     * The four encoders stay null until initialize runs, and every handler that decodes or encodes
     * a protocol message depends on them.
     */
    private AuthNRequestUrlEncoder authnRequestEncoder;
    private AuthNArtifactUrlEncoder artifactEncoder;
    private LogoutRequestUrlEncoder logoutRequestEncoder;
    private LogoutResponseUrlEncoder logoutResponseEncoder;
    /**
     * Resolves provider descriptors by URI and supplies the default identity provider when an
     * agent names none.
     */
    private MetadataProvider metadataProvider;
    
    /**
     * Runs the whole dispatch as the system identity, so the metadata, session and policy lookups
     * below have full privileges. A ProtocolException is logged as a warning and rethrown
     * unchanged. Any other exception is unwrapped to its root cause for the log and replaced by an
     * IllegalStateException that carries no cause.
     */
    public ResponseDTO checkAccess(final RequestDTO request)
            throws ProtocolException {
        try {
            return SecurityContext.doAsSystem(new PrivilegedExceptionAction<ResponseDTO>() {
                public ResponseDTO run() throws Exception {
                    URI url = request.getUrl();
                    if (logger.isEnabled(Level.INFO)) {
                        logger.log(Level.INFO, "Request URL = " + url);
                    }
                    String instanceId = request.getInstanceID();
                    if (instanceId == null) {
                        throw new ProtocolException("Service Provider ID missing");
                    }
                    ServiceProviderDescriptor sp = lookupServiceProvider(instanceId);
                    if (sp == null) {
                        throw new ProtocolException("Invalid Service Provider ID "
                                + instanceId);
                    }
                    
                    // The order of the tests decides the handler. A URL that matches the assertion
                    // consumer URL is handled as an artifact response before the logout URLs are
                    // checked. A URL that matches none of the three is treated as a protected
                    // resource and goes to session validation.
                    if (sp.isAssertionConsumerUrl(url)) {
                        return handleAuthenticationResponse(request);
                    } else if (sp.isSingleLogoutServiceURL(url)) {
                        return handleLogout(sp, request);
                    } else if (sp.isSingleLogoutServiceReturnURL(url)) {
                        return handleLogoutResponse(request);
                    } else {
                        return handleValidateSession(sp, request);
                    }
                }
            });
        } catch (Exception e) {
            if (e instanceof ProtocolException) {
                logger.log(Level.WARN, "Exception during request", e);
                throw (ProtocolException)e;
            }
            // Walks to the innermost cause so the log shows the root failure. For example, a
            // wrapper around a wrapper around a NullPointerException logs only the
            // NullPointerException.
            Throwable x = e;
            while (x.getCause() != null) {
                x = x.getCause();
            }
            logger.log(Level.FATAL,
                    "Undeclared exception thrown from privileged block.", x);
            throw new IllegalStateException(
                    "Undeclared exception thrown from privileged block.");
        }
    }

    /**
     * Tries each session ID the client sent, in order, and returns the first one that passes four
     * checks: it is found under the provider's session lifetime, it is valid, it satisfies the
     * policy (or no policy applies), and it belongs to the same client IP as this request. A
     * failure on one ID, including a policy or lookup exception, is logged and the next ID is
     * tried. If no ID qualifies, or none were sent, the client is redirected to log in.
     */
    private ResponseDTO handleValidateSession(ServiceProviderDescriptor sp,
            RequestDTO request) throws ProtocolException {
        IMSGUID policyId = getPolicy(sp);
        String[] sessionIds = request.getSessionIDs();
        if (sessionIds != null) {
            for (String sessionId: sessionIds) {
                try {
                    Session session = sessionManager.findSession(sessionId, getSessionLifetime(sp));
                    if (session != null) {
                        if (session.isValid()) {
                            if (policyId == null
                                    || authenticationBroker.isSecurityPolicySatisfiedBySession(
                                            policyId, sessionId)) {
                                // Compares raw address bytes, so a 4-byte IPv4 address never
                                // equals a 16-byte stored address. If getByName fails, the generic
                                // catch below skips this ID.
                                if (Arrays.equals(
                                        InetAddress.getByName(
                                                request.getIpAddress()).getAddress(),
                                        session.getClientIP())) {
                                    logger.log(Level.INFO, "Session valid, allowing request.");
                                    SessionDTO dto = Converter.convert(session, true);
                                    // The response carries the session and the configured maximum
                                    // TTL.
                                    return new ResponseDTO(dto,
                                            getConfigData().getMaxTTL());
                                }
                                logger.log(Level.INFO, "Mismatched client address found");
                            }
                        }
                    }
                } catch (AuthenticationException e) {
                    logger.log(Level.INFO, "Insufficient authentication for session", e);
                } catch (Exception e) {
                    logger.log(Level.INFO, "Found invalid session", e);
                }
            }
        }
        return sendAuthenticationRequest(sp, request);
    }

    /**
     * The agent's own policy ID takes precedence, and the configured default is used only when the
     * agent has none. The literal "none" gives null, and handleValidateSession then skips the
     * policy check.
     */
    private IMSGUID getPolicy(ServiceProviderDescriptor sp) {
        String policy = null;
        if (sp instanceof AgentDescriptor) {
            policy = ((AgentDescriptor)sp).getAuthenticationPolicyId();
        }
        if (policy == null) {
            policy = getConfigData().getDefaultAuthenticationPolicy();
        }
        return "none".equals(policy) ? null : new IMSGUID(policy);
    }

    /**
     * Uses the same fallback as getPolicy: the agent's setting first, then the default, which
     * getConfigData copies from the session manager's command API timeout reference.
     */
    private String getSessionLifetime(ServiceProviderDescriptor sp) {
        String ref = null;
        if (sp instanceof AgentDescriptor) {
            ref = ((AgentDescriptor)sp).getAuthenticationSessionLifetime();
        }
        if (ref == null) {
            ref = getConfigData().getDefaultAuthenticationSessionLifetime();
        }
        // "none" means no specific session lifetime
        return "none".equals(ref) ? null : ref;
    }

    /**
     * First treats the query string as a logout request started by the identity provider. If it
     * decodes, is inside the time window and passes signature checking, the reply is a signed
     * LogoutResponse addressed to that provider's logout return URL, and the caller is told to
     * invalidate the local session. If decoding fails, the same query string is read as a local
     * logout that carries a targetURL parameter.
     */
    private ResponseDTO handleLogout(ServiceProviderDescriptor sp, RequestDTO request) throws ProtocolException {
        String containedURL = null;
        String targetURL = null;
        
        if (logger.isEnabled(Level.INFO)) {
            logger.log(Level.INFO, "Decoding Logout request " + request.getQueryString());
        }
        
        try {
            LogoutRequest logoutRequest = logoutRequestEncoder.decode(request.getQueryString());
            if (!checkTimestamp(logoutRequest.getIssueInstant())) {
                // A message issued outside the configured window is rejected before any provider
                // lookup or signature work is done.
                throw new ProtocolException("Logout request too old - possible replay?");
            }
            IdentityProviderDescriptor idp = lookupIdentityProvider(logoutRequest.getProviderID());
            verifySignature(logoutRequest.getSignature(), idp);
            
            LogoutResponse logoutResponse = new LogoutResponse(logoutRequest, sp.getProviderID());
            String responseQueryString = logoutResponseEncoder.encode(logoutResponse, getSigningKey(sp));
            ResponseDTO responseDTO = new ResponseDTO(idp.getSingleLogoutServiceReturnURL().toString() + '?' + responseQueryString);
            responseDTO.setInvalidateSession(true);
            return responseDTO;
        } catch (InsufficientPrivilegeException e) {
            throw new IllegalStateException("Insufficient privilege during privileged code block");
        } catch (EncodingException e) {
            try {
                // This is the fallback path. If containedURL comes back null, or parsing throws
                // another EncodingException, control falls through to the ProtocolException at the
                // end, which carries the latest EncodingException.
                ParameterMap params = new ParameterMap(request.getQueryString(), uriFactory);
                containedURL = params.getRequiredString("targetURL");
                if (containedURL != null) {
                    targetURL = null;
                    // targetURL here receives the first valid session ID, not a URL. It becomes
                    // the SAML name identifier of the outgoing logout request.
                    String[] sessionIds = request.getSessionIDs();
                    if (sessionIds != null) {
                        for (String sessionId: sessionIds) {
                            Session session = sessionManager.findSession(sessionId);
                            if (session != null) {
                                if (session.isValid()) {
                                    targetURL = sessionId;
                                    break;
                                }
                            }
                        }
                    }
                    
                    // deal with local redirects
                    if (containedURL.startsWith("/")) {
                        try {
                            URI returnURL = sp.getSingleLogoutServiceReturnURL();
                            containedURL = new URI(returnURL.getScheme(), null, returnURL.getHost(), returnURL.getPort(), containedURL, null, null).toString();
                        } catch (URISyntaxException x) {
                            // can't happen
                        }
                    }
                    
                    // Only targets whose host equals the host of the provider's logout return URL,
                    // ignoring case, are accepted, so the redirect stays on that host. Scheme and
                    // port are not compared.
                    if (!isServiceProviderTarget(sp, containedURL)) {
                        throw new ProtocolException("Logout target URL does not belong to service provider "
                                + sp.getProviderID());
                    }
                    
                    // With a live session, the logout is forwarded to the preferred identity
                    // provider as a signed LogoutRequest carrying containedURL. With no live
                    // session, the client goes straight to the target.
                    if (targetURL != null) {
                        LogoutRequest logoutRequest = new LogoutRequest(sp.getProviderID(), new SAMLNameIdentifier(targetURL), containedURL);
                        String requestQueryString = logoutRequestEncoder.encode(logoutRequest, getSigningKey(sp));
                        IdentityProviderDescriptor idp = getPreferredIDP(sp);
                        ResponseDTO responseDTO = new ResponseDTO(idp.getSingleLogoutServiceURL().toString() + '?' + requestQueryString);
                        return responseDTO;
                    } else {
                        ResponseDTO responseDTO = new ResponseDTO(containedURL);
                        return responseDTO;
                    }
                }
            } catch (EncodingException x) {
                e = x;
            }
            throw new ProtocolException("Failed to encode/decode messages", e);
        }
    }
    
    /**
     * Returns false for a target that cannot be parsed, a relative target that has no host, or a
     * provider that has no logout return URL.
     */
    private boolean isServiceProviderTarget(ServiceProviderDescriptor sp, String target) {
        try {
            String targetHost = new URI(target).getHost();
            URI returnURL = sp.getSingleLogoutServiceReturnURL();
            return targetHost != null && returnURL != null
                    && targetHost.equalsIgnoreCase(returnURL.getHost());
        } catch (URISyntaxException e) {
            return false;
        }
    }
    
    /**
     * Completes a logout this side started. The provider's response must decode, fall inside the
     * time window and pass signature checking, and then the client is sent to the relay state
     * while the local session is invalidated. Unlike handleLogout, there is no fallback when
     * decoding fails.
     */
    private ResponseDTO handleLogoutResponse(RequestDTO request) throws ProtocolException {
        String returnURL = null;
        
        if (logger.isEnabled(Level.INFO)) {
            logger.log(Level.INFO, "Decoding Logout response " + request.getQueryString());
        }
        
        try {
            LogoutResponse logoutResponse = logoutResponseEncoder.decode(request.getQueryString());
            if (!checkTimestamp(logoutResponse.getIssueInstant())) {
                throw new ProtocolException("Logout response to old - possible replay?");
            }
            IdentityProviderDescriptor idp = lookupIdentityProvider(logoutResponse.getProviderID());
            verifySignature(logoutResponse.getSignature(), idp);
            returnURL = logoutResponse.getRelayState();
            ResponseDTO responseDTO = new ResponseDTO(returnURL);
            responseDTO.setInvalidateSession(true);
            return responseDTO;
        } catch (InsufficientPrivilegeException e) {
            throw new IllegalStateException("Insufficient privilege during privileged code block");
        } catch (EncodingException e) {
            throw new ProtocolException("Failed to encode/decode messages", e);
        }
    }
    
    /**
     * Consumes the artifact the identity provider returns after login. Only the first artifact is
     * used, and it is decrypted with the DataEnciphermentKey from that provider's descriptor. Its
     * timestamp must fall inside the window and the session it names must exist. The client is
     * then sent to the relay state with the session attached.
     */
    private ResponseDTO handleAuthenticationResponse(RequestDTO request) throws ProtocolException {
        Session session;
        SessionDTO dto;
        
        logger.log(Level.INFO, "Decoding authentication response " + request.getQueryString());
        try {
            AuthenticationArtifactResponse response = artifactEncoder.decode(request.getQueryString());
            if (response.getArtifacts().isEmpty()) {
                throw new ProtocolException("Missing artifact in response");
            }
            // The cast relies on initialize registering IMSArtifact as the decoder's only artifact
            // type.
            IMSArtifact artifact = (IMSArtifact)response.getArtifacts().get(0);
            IdentityProviderDescriptor idp = lookupIdentityProvider(artifact.getProviderID());
            if (!artifact.unwrap(getDecryptionKey(idp))) {
                throw new ProtocolException("Invalid or corrupt artifact");
            }
            // The timestamp is read only after unwrap has succeeded. A session lookup that reports
            // an invalid session ends in the InvalidSessionException catch below.
            if (checkTimestamp(artifact.getTimestamp())) {
                session = sessionManager.findSession(artifact.getSessionID());
                if (session == null) {
                    throw new ProtocolException("Session ID invalid.");
                }
                logger.log(Level.INFO, "Session valid, redirect back to " + response.getRelayState());
                dto = Converter.convert(session, true);
                return new ResponseDTO(dto, response.getRelayState());
            } else {
                throw new ProtocolException("Artifact too old - possible replay?");
            }
        } catch (InsufficientPrivilegeException e) {
            throw new IllegalStateException("Insufficient privilege during privileged code block");
        } catch (CryptoException e) {
            throw new ProtocolException("Unexpected exception unwraping artifact", e);
        } catch (EncodingException e) {
            throw new ProtocolException("Failed to decode response", e);
        } catch (InvalidSessionException e) {
            throw new ProtocolException("Session is invalid");
        }
    }

    /**
     * Builds a non-passive authentication request. It names this provider, uses the requested URL
     * as the return target, lists two context classes (the policy URN first, then the
     * session-lifetime URN) and carries the client IP as an extension. The client is then
     * redirected to the preferred identity provider's SSO URL.
     */
    private ResponseDTO sendAuthenticationRequest(ServiceProviderDescriptor sp,
            RequestDTO request) throws ProtocolException {
        RequestAuthenticationContext context = new RequestAuthenticationContext();
        List<URI> policies = new ArrayList<URI>();
        policies.add(getAuthenticationPolicyAsURI(sp));
        policies.add(getAuthenticationSessionLifetimeAsURI(sp));
        context.setAuthenticationContextClasses(policies);
        AuthenticationRequest authenticationRequest =
                new AuthenticationRequest(sp.getProviderID(), context, request.getUrl().toString() );
        authenticationRequest.setPassive(false);
        // The ClientAddress extension is encoded by the ClientAddressUrlEncoder registered in
        // initialize.
        authenticationRequest.getExtensions().add(new ClientAddress(request.getIpAddress()));
        
        try {
            IdentityProviderDescriptor idp = getPreferredIDP(sp);
            String requestQueryString;
            // The request is signed with the provider's SigningKey only when the descriptor asks
            // for requests to be always signed. Otherwise a null key is passed to the encoder.
            if (sp.isRequestAlwaysSigned()) {
                requestQueryString = authnRequestEncoder.encode(authenticationRequest, getSigningKey(sp));
            } else {
                requestQueryString = authnRequestEncoder.encode(authenticationRequest, null);
            }
            return new ResponseDTO(idp.getSsoServiceUrl().toString() + '?' + requestQueryString);
        } catch (EncodingException e) {
            throw new ProtocolException("Unable to encode/decode messages",e);
        }
    }

    /**
     * Appends the string form of the policy GUID to a fixed URN prefix. A malformed result is
     * reported as a RuntimeException rather than a ProtocolException.
     */
    private URI getAuthenticationPolicyAsURI(ServiceProviderDescriptor sp) {
        try {
            IMSGUID policy = getPolicy(sp);
            return uriFactory.getURI("urn:com:rsasecurity:2004:08:authn:policy:" + policy);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Unable to construct well known URI", e); 
        }
    }

    /**
     * Spaces in the lifetime reference become hyphens, so "short term" turns into the URN suffix
     * short-term.
     */
    private URI getAuthenticationSessionLifetimeAsURI(ServiceProviderDescriptor sp) {
        try {
            String sessionLifetime = getSessionLifetime(sp);
            if (sessionLifetime != null) {
                sessionLifetime = sessionLifetime.replaceAll(" ", "-");
            }
            return uriFactory.getURI("urn:com:rsasecurity:2006:08:authn:sessionlifetime:" + sessionLifetime);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Unable to construct well known URI", e); 
        }
    }

    /**
     * Builds the provider URN from a fixed prefix and the instance ID. An unknown provider is
     * logged and raised as a ProtocolException.
     */
    private ServiceProviderDescriptor lookupServiceProvider(String instanceID) throws InsufficientPrivilegeException,
            ProtocolException {
        try {
            URI providerId = uriFactory.getURI("urn:com:rsasecurity:2004:10:sso:provider:" + instanceID);
            ServiceProviderDescriptor sp = metadataProvider.getServiceProvider(providerId);
            if (sp == null) {
                logger.log(Level.ERROR, "No provider found for instance " + instanceID);
                throw new ProtocolException("Invalid provider ID " + providerId);
            }
            return sp;
        } catch (URISyntaxException e) {
            // can't happen
            throw new IllegalStateException("Failed to parse known good URI.");
        }
    }

    private IdentityProviderDescriptor lookupIdentityProvider(URI providerId) throws InsufficientPrivilegeException,
            ProtocolException {
        // The provider ID comes from the incoming message, so an ID unknown to the metadata is
        // rejected as a protocol error.
        IdentityProviderDescriptor description = metadataProvider.getIdentityProvider(providerId);
        if (description == null) {
            logger.log(Level.ERROR, "No provider found for instance " + providerId);
            throw new ProtocolException("Request from unknown IDP " + providerId);
        }
        return description;
    }

    /**
     * An agent's preferred identity provider is used when the metadata knows it. A preferred URI
     * that does not resolve falls back to the default provider. A missing default is treated as a
     * configuration error and raised as IllegalStateException, not ProtocolException.
     */
    private IdentityProviderDescriptor getPreferredIDP(ServiceProviderDescriptor sp) {
        IdentityProviderDescriptor idp = null;
        try {
            if (sp instanceof AgentDescriptor) {
                URI preferredIDP = ((AgentDescriptor)sp).getPreferredIDP();
                if (preferredIDP != null) {
                    idp = metadataProvider.getIdentityProvider(preferredIDP);
                }
            }
            if (idp == null) {
                idp = metadataProvider.getDefaultIdentityProvider();
                if (idp == null) {
                    logger.log(Level.ERROR, "Service not configured correctly, no default IDP set.");
                    throw new IllegalStateException("Misconfigured service - no default IDP available");
                }
            }
            return idp;
        } catch (InsufficientPrivilegeException e) {
            throw new IllegalStateException("Insufficient privilege during privileged code block");
        } 
    }

    /**
     * Each key getter asks the descriptor for the key of the given class, and the cast assumes the
     * descriptor returns an instance of that class.
     */
    private DataEnciphermentKey getDecryptionKey(AbstractProviderDescriptor descriptor) {
        return (DataEnciphermentKey)descriptor.getKey(DataEnciphermentKey.class);
    }

    private SigningKey getSigningKey(AbstractProviderDescriptor descriptor) {
        return (SigningKey)descriptor.getKey(SigningKey.class);
    }

    private VerificationKey getVerificationKey(AbstractProviderDescriptor descriptor) {
        return (VerificationKey)descriptor.getKey(VerificationKey.class);
    }

    /**
     * When signatures are required, a missing signature or one that fails against the identity
     * provider's verification key rejects the message. When they are not required, the signature
     * is not examined. A CryptoException during checking becomes a ProtocolException.
     */
    private void verifySignature(Signature signature, IdentityProviderDescriptor idp) throws ProtocolException {
        try {
            if (getConfigData().isRequireSignature()) {
                boolean ok = false;
                if (signature != null) {
                    ok = signature.isValid(getVerificationKey(idp));
                }
                if (!ok) {
                    throw new ProtocolException("Invalid or missing signature on logout request from IDP " + idp.getProviderID());
                }
            }
        } catch (CryptoException e) {
            throw new ProtocolException("Unexpected error while validating signature of logout request from IDP " + idp.getProviderID(), e);
        }
    }

    /**
     * Accepts timestamps on either side of now, so clock skew in both directions is tolerated.
     * With the default window of 10000, a message issued 9 seconds ago or 9 seconds ahead passes,
     * while one exactly 10 seconds off fails because the bound is strict.
     */
    private boolean checkTimestamp(Date date) {
        long then = date.getTime();
        return Math.abs(System.currentTimeMillis() - then) < getConfigData().getTimeWindow();
    }
    
    /**
     * Must run after setUriFactory, because each encoder is built with whatever factory the field
     * holds at that moment. It must also run before the first checkAccess call.
     */
    public void initialize() {
        authnRequestEncoder = new AuthNRequestUrlEncoder(uriFactory);
        // Registers the encoder for the ClientAddress extension that sendAuthenticationRequest
        // attaches to every authentication request.
        authnRequestEncoder.registerExtension("rsa:ClientAddress", new ClientAddressUrlEncoder());
        artifactEncoder = new AuthNArtifactUrlEncoder(uriFactory);
        artifactEncoder.setArtifactTypes(new Class[] { IMSArtifact.class });
        logoutRequestEncoder = new LogoutRequestUrlEncoder(uriFactory);
        logoutResponseEncoder = new LogoutResponseUrlEncoder(uriFactory);
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setUriFactory(UriFactory uriFactory) {
        this.uriFactory = uriFactory;
    }

    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public void setAuthenticationBroker(AuthenticationBroker authenticationBroker) {
        this.authenticationBroker = authenticationBroker;
    }
    
    public void setMetadataProvider(MetadataProvider metadataProvider) {
        this.metadataProvider = metadataProvider;
    }

    /**
     * The builder is passed to the configuration service by getConfigData. Its cache key is
     * computed once, from the home instance ID, and then reused.
     */
    private final ConfigurationBuilder configurationBuilder = new ConfigurationBuilder() {
        private String cacheKey = null;
        public String getCacheKey() {
            if (cacheKey == null) {
                cacheKey = HomeInstanceID.get().toString() + ".ims.sso.service";
            }
            return cacheKey;
        }

        @SuppressWarnings("unchecked")
        public Object buildConfiguration(ConfigurationService configurationService) throws Exception {
            Map<String,Object> cfg = configurationService
            .getConfiguration(HomeInstanceID.get().toString(), "ims.sso.service");
            SSOConfigurationData data = new SSOConfigurationData();
            data.setDefaultAuthenticationPolicy((String)cfg.get("ims.sso.service.auth.policy"));
            data.setMaxTTL((Long)cfg.get("ims.sso.service.ttl"));
            data.setRequireSignature((Boolean)cfg.get("ims.sso.service.signature_required"));
            data.setTimeWindow((Long)cfg.get("ims.sso.service.time_window"));
            return data;
        }
    };
    
    /**
     * Called at each use rather than stored in a field. The default session lifetime is not part
     * of the built configuration; it is copied onto the returned object from the session manager
     * each time. A permission failure becomes a RuntimeException, and missing data becomes an
     * IllegalStateException.
     */
    private SSOConfigurationData getConfigData() {
        try {
            SSOConfigurationData sso = (SSOConfigurationData)configurationService
                    .getConfiguration(configurationBuilder);
            sso.setDefaultAuthenticationSessionLifetime(sessionManager.getCommandAPITimeoutRef());
            return sso;
        } catch (InsufficientPrivilegeException e) {
            throw new RuntimeException("Unexpected permission problem from privileged block");
        } catch (DataNotFoundException e) {
            throw new IllegalStateException("No configuration data found, bootstrap data missing?");
        }
    }
    
    /**
     * Holds the SSO settings. The field initializers are defaults that buildConfiguration
     * overwrites with configured values, except the session lifetime, which getConfigData sets.
     */
    static class SSOConfigurationData implements Serializable {
        private static final long serialVersionUID = 2872121792896886900L;
        private long timeWindow = 10000; // 10 seconds
        private String defaultAuthenticationPolicy;
        private String defaultAuthenticationSessionLifetime;
        /**
         * With the default of true, verifySignature rejects unsigned logout messages.
         */
        private boolean requireSignature = true;
        /**
         * Returned with each validated session as the response's maximum TTL.
         */
        private long maxTTL = 60000;

        public long getTimeWindow() {
            return timeWindow;
        }

        public void setTimeWindow(long timeWindow) {
            this.timeWindow = timeWindow;
        }
        
        public long getMaxTTL() {
            return maxTTL;
        }
        
        public void setMaxTTL(long maxTTL) {
            this.maxTTL = maxTTL;
        }

        public boolean isRequireSignature() {
            return requireSignature;
        }

        public void setRequireSignature(boolean requireSignature) {
            this.requireSignature = requireSignature;
        }

        public String getDefaultAuthenticationPolicy() {
            return defaultAuthenticationPolicy;
        }

        public void setDefaultAuthenticationPolicy(
                String defaultAuthenticationPolicy) {
            this.defaultAuthenticationPolicy = defaultAuthenticationPolicy;
        }

        public String getDefaultAuthenticationSessionLifetime() {
            return defaultAuthenticationSessionLifetime;
        }

        public void setDefaultAuthenticationSessionLifetime(
                String defaultAuthenticationSessionLifetime) {
            this.defaultAuthenticationSessionLifetime = defaultAuthenticationSessionLifetime;
        }
    }
}
