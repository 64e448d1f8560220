/*
 * Defines the request flow shared by WS-Trust protocols. Subclasses supply issue, renew, cancel
 * and validate, and the public issueToken, renewToken, cancelToken and validateToken methods wrap
 * those results in a RequestSecurityTokenResponse and write audit entries. init must be called
 * with configuration and policy before issueToken or validateToken, because both pass them to the
 * validator chosen by the injected RequestValidatorFactory, and issueToken may read the
 * configuration's signature algorithm. Failures from validation or the protocol step propagate
 * unchanged; only a token type that is not a valid URI is audited as a failure here.
 */
package com.rsa.riat.ws.security.trust;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.UserDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSAuthnActionKey;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.STSReasonKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.elements.BinaryExchangeToken;
import com.rsa.riat.ws.security.trust.elements.Renewing;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityTokenResponse;
import com.rsa.riat.ws.security.trust.elements.RequestedSecurityToken;
import com.rsa.riat.ws.security.trust.elements.Status;
import com.rsa.riat.ws.security.trust.elements.impl.RenewingImpl;
import com.rsa.riat.ws.security.trust.elements.impl.RequestSecurityTokenResponseImpl;
import com.rsa.riat.ws.security.trust.elements.impl.RequestedSecurityTokenImpl;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * An abstract representation of a protocol running on the trust envelope.
 */
public abstract class WSTrustContract {
    /**
     * Set only through init; it is read by getStsConfig and serves as the source of the default
     * signature algorithm for issued tokens.
     */
    private STSConfiguration stsConfig;

    private RuntimeSTSPolicy stsPolicy;

    @Autowired(required = true)
    protected RequestValidatorFactory requestValidatorFactory;
    
    /**
     * Shared audit sink; success entries are written only after a response is fully built.
     */
    protected AuditLog auditLogger = AuditLogFactory.getLog(WSTrustContract.class);    

    /**
     * Protocol specific issue operation.
     * 
     * @param context
     *            request property bag.
     * @return an object representing the issued token.
     * @throws WSTrustException
     */
    protected abstract Token issue(TokenContext context) throws WSTrustException;

    /**
     * Protocol specific renew operation.
     * 
     * @param context
     *            request property bag.
     * @return an object representing the renewed token.
     * 
     * @throws WSTrustException
     * @throws WSSESecurityException 
     */
    protected abstract Token renew(TokenContext context) throws WSTrustException, WSSESecurityException;

    /**
     * Protocol specific cancel operation.
     * 
     * @param context
     *            request property bag.
     * @return an object representing the cancelled token.
     * @throws WSTrustException
     */
    protected abstract Token cancel(TokenContext context) throws WSTrustException;

    /**
     * Protocol specific validate operation.
     * 
     * @param context
     *            request property bag.
     * @return an object representing a response to a status request [valid or invalid]
     * @throws WSTrustException
     */
    protected abstract Status validate(TokenContext context) throws WSTrustException;

    /**
     * Generates STSResponse for a successful issue operation.
     * @param context
     *            The incoming request property bag.
     * @throws CoreException
     */
    public RequestSecurityTokenResponse issueToken(TokenContext context) throws CoreException {
        // The choice depends on the request type and on delegateTo, so an issue request with
        // delegateTo is checked by the delegate validator. An unknown request type throws
        // IllegalStateException here.
        RequestValidator validator = requestValidatorFactory.getRequestValidator(context);
        validator.init(stsConfig,stsPolicy);
        // Remediation runs before validation, so the checks see any values the validator adjusts
        // in the context.
        validator.remediate(context);
        validator.validate(context);
        // The subclass's issue runs only after the request has passed validation.
        Token token          = issue(context);
        RequestSecurityTokenResponse rstr = new RequestSecurityTokenResponseImpl();
        RequestedSecurityToken reqstdST = new RequestedSecurityTokenImpl(token);
        rstr.setRequestedSecurityToken(reqstdST);
        rstr.setLifetime(context.getLifetime());
        rstr.setContext(context.getContext());
        AuthnInfo authnInfo = context.getAuthenticationInfo();
        // Only a binary exchange challenge is echoed back to the client; other kinds of challenge
        // are left out of the response.
        if (authnInfo != null && authnInfo.getChallengeToken() != null) {
            Token challengeToken = (Token) authnInfo.getChallengeToken();
            if (challengeToken != null && challengeToken instanceof BinaryExchangeToken){
                rstr.setBinaryExchangeToken((BinaryExchangeToken)challengeToken);    
            }
            
        }

        // Built before the URI parse so that the failure audit entry can also name the user. It
        // reads authentication info without null checks, so that info must be set.
        UserDetails userDetails = formUserDetailsForAudit(context);
       
        try{
        // For example, a token type that contains a space fails to parse and is reported as
        // RequestFailed after a failed-issue audit entry.
        rstr.setTokenType(new URI(context.getTokenType()));
        } catch (URISyntaxException e) {
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL,  STSReasonKey.INVALID_URI_FOR_TOKEN_TYPE, userDetails, null, null);
            throw new WSTrustException("Invalid URI for token type", STSMessageKey.INVALID_URI_FOR_TOKEN_TYPE,"RequestFailed");            
        }
        Renewing renewing = new RenewingImpl();
        if (context.isRenewable()) {
            renewing.setAllow(true);
        } else {
            renewing.setAllow(false);
        }
        // OK is always false in an issued response; only allow follows the context's renewable
        // flag.
        renewing.setOK(false);

        rstr.setRenewing(renewing);
        rstr.setKeyType(context.getKeyType());
        rstr.setDelegatable(context.isDelegatable());
        // A per-request algorithm takes precedence; otherwise the configured default is used,
        // which requires init to have run.
        if(context.getSigAlg() != null){
            rstr.setSigAlg(context.getSigAlg());
        } else {
            rstr.setSigAlg(getStsConfig().getSigAlg());
        }   
        auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, userDetails, null, null);
        return rstr;
    }

	/**
	 * Maps the authenticated user's opaque details and user id into audit user details, with an
	 * empty first argument. Requires the authentication info and its opaque part to be non-null.
	 */
	protected UserDetails formUserDetailsForAudit(TokenContext context) {
		UserDetails userDetails = new SimpleUserDetails("", context.getAuthenticationInfo().getOpaque().getGuid(), 
				 context.getAuthenticationInfo().getOpaque().getSecurityDomain(),
				 context.getAuthenticationInfo().getOpaque().getIdentitySource(),
				 context.getAuthenticationInfo().getUserId(),
				 context.getAuthenticationInfo().getOpaque().getFirstName(),
				 context.getAuthenticationInfo().getOpaque().getLastName());
		return userDetails;
	}
	/**
	 * Same mapping as the context variant, but taken from an admin principal.
	 */
	protected UserDetails formUserDetailsForAudit(Principal principal) {
		UserDetails userDetails = new SimpleUserDetails("", principal.getGuid(), 
				 principal.getSecurityDomain(),
				 principal.getIdentitySource(),
				 principal.getUserID(),
				 principal.getFirstName(),
				 principal.getLastName());
		return userDetails;
	}

    /**
     * Generates STSResponse for a successful renew operation.
     * @param context
     *            The incoming request property bag.
     * @throws WSTrustException
     * @throws WSSESecurityException 
     */
    public RequestSecurityTokenResponse renewToken(TokenContext context) throws WSTrustException, WSSESecurityException {
        // Unlike issueToken, no request validator runs here; the context goes straight to the
        // subclass's renew.
        Token token = renew(context);
        RequestSecurityTokenResponse rstr = new RequestSecurityTokenResponseImpl();
        RequestedSecurityToken reqstdST = new RequestedSecurityTokenImpl(token);
        rstr.setRequestedSecurityToken(reqstdST);
        rstr.setLifetime(context.getLifetime());
        rstr.setContext(context.getContext());
        AuthnInfo authnInfo = context.getAuthenticationInfo();
        if (authnInfo != null && authnInfo.getChallengeToken() != null) {
            Token challengeToken = (Token) authnInfo.getChallengeToken();
            if (challengeToken != null && challengeToken instanceof BinaryExchangeToken){
                rstr.setBinaryExchangeToken((BinaryExchangeToken)challengeToken);
            }
        }
        UserDetails userDetails = formUserDetailsForAudit(context);
        try{
        rstr.setTokenType(new URI(context.getTokenType()));
        }catch (URISyntaxException e) {
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL,  STSReasonKey.INVALID_URI_FOR_TOKEN_TYPE, userDetails, null, null);
            throw new WSTrustException("Invalid URI for token type", STSMessageKey.INVALID_URI_FOR_TOKEN_TYPE,"RequestFailed");            
        }        
        auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, userDetails, null, null);
        return rstr;
    }
    /**
     * Cancel is not supported; always throws.
     * @param context
     *            The incoming request property bag.
     * @throws WSTrustException
     */
    public RequestSecurityTokenResponse cancelToken(TokenContext context) throws WSTrustException {
        throw new WSTrustException("Unsupported operation - cancel", STSMessageKey.UNSUPPORTED_OPERATION_CANCEL,
                "BadRequest");
    }
    /**
     * Generates STSResponse for a successful validate operation.
     * @param context
     *            The incoming request property bag.
     * @throws WSTrustException
     * @throws WSSESecurityException
     */
    public RequestSecurityTokenResponse validateToken(TokenContext context) throws WSTrustException, WSSESecurityException {
        // The factory routes Validate requests to ValidateRequestValidator, and no remediation
        // step is called on this path.
        RequestValidator validator = requestValidatorFactory.getRequestValidator(context);
        validator.init(stsConfig,stsPolicy);
        validator.validate(context);
        Status status = validate(context);
        RequestSecurityTokenResponse rstr = new RequestSecurityTokenResponseImpl();
        rstr.setStatus(status);
        rstr.setContext(context.getContext());
        try{
        rstr.setTokenType(new URI(context.getTokenType()));
        } catch (URISyntaxException e) {
            // Validate audit entries carry no user details, so this path never reads the
            // authentication info.
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_VALIDATE_EVENT, Result.FAIL,  STSReasonKey.INVALID_URI_FOR_TOKEN_TYPE, null, null, null);
            throw new WSTrustException("Invalid URI for token type", STSMessageKey.INVALID_URI_FOR_TOKEN_TYPE,"RequestFailed");            
        }        
        auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_VALIDATE_EVENT, null, null, null);
        return rstr;
    }
    /**
     * @return the stsConfig
     */
    public STSConfiguration getStsConfig() {
        return stsConfig;
    }

    /**
     * @return the stsPolicy
     */
    public RuntimeSTSPolicy getStsPolicy() {
        return stsPolicy;
    }
    
    /**
     * Must be called before issueToken or validateToken, which pass both values to each chosen
     * validator through its own init.
     */
    public void init (STSConfiguration stsconfig,RuntimeSTSPolicy policy){
        this.stsConfig = stsconfig;
        this.stsPolicy = policy;
    }
    
}
