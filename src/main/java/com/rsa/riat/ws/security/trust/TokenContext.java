/*
 * Holds the mutable state of one WS-Trust request as it is parsed, checked and answered: request
 * type, targets, lifetime, authentication data, token options and the token produced.
 * RequestValidatorFactory reads requestType and delegateTo to choose a validator, the validators
 * read the targets and token type, and WSTrustContract copies lifetime, context, key type,
 * delegatable, renewable and signature algorithm into the response. The constructor sets no field,
 * so every getter returns null or false until a caller stores a value. There is no
 * synchronization, so an instance should be used by one request at a time.
 */
package com.rsa.riat.ws.security.trust;

import com.rsa.riat.authn.SignatureAlgorithm;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.elements.Advice;
import com.rsa.riat.ws.security.trust.elements.DelegateTo;
import com.rsa.riat.ws.security.trust.elements.Lifetime;
import com.rsa.riat.ws.security.trust.elements.Participants;
import com.rsa.riat.ws.security.trust.elements.RenewTarget;
import com.rsa.riat.ws.security.trust.elements.ValidateTarget;

import java.util.Date;
import java.util.List;

import org.opensaml.saml2.core.Assertion;

/**
 * Encapsulates the context for request and response in common for all WS-Trust protocol elements.
 */
public class TokenContext {
    /**
     * Copied as-is into the response by issueToken and renewToken; toString prints its created and
     * expires times only when it is present.
     */
    private Lifetime lifetime;

    /**
     * Must be set, with its opaque details, before WSTrustContract builds audit user details for
     * issue or renew, because those are read without null checks. Its challenge token is echoed
     * back only when it is a binary exchange token.
     */
    private AuthnInfo authenticationInfo;

    /**
     * For a Validate request this must hold a target that carries a token, or
     * ValidateRequestValidator rejects the request.
     */
    private ValidateTarget validateTarget;

    /**
     * If this is present on a Validate request, ValidateRequestValidator rejects the request.
     */
    private RenewTarget renewTarget;

    /**
     * When set on an issue request, RequestValidatorFactory returns the delegate validator instead
     * of the issue validator; ValidateRequestValidator rejects any Validate request that carries
     * it.
     */
    private DelegateTo delegateTo;

    /**
     * Becomes the allow flag of the Renewing element in an issued response.
     */
    private boolean renewable;

    private boolean renewExpiredToken;

    private boolean delegatable;

    private boolean allowPostDating;

    /**
     * Parsed as a URI by WSTrustContract when it writes the response. A Validate request may leave
     * it null or set it only to the RSTR/Status URI.
     */
    private String tokenType;

    /**
     * Echoed into the response's context attribute; toString leaves it out when it is null.
     */
    private String context;

    private String tokenProfile;

    private Token responseToken;

    private Date currentDate;

    /**
     * Key for RequestValidatorFactory's lookup; a value outside that map makes the lookup throw
     * IllegalStateException.
     */
    private String requestType;

    private Assertion targetAssertion;

    private String signatureID;

    private String useKeySig;

    /**
     * When this is null, issueToken falls back to the signature algorithm in the STS
     * configuration.
     */
    private SignatureAlgorithm sigAlg;

    /**
     * Copied unchanged into the issued response.
     */
    private KeyType keyType;

    private Participants participants;

    private List<Advice> listOfAdvices;

    /**
     * @return listOfAdvices
     */
    public List<Advice> getListOfAdvices() {
        return listOfAdvices;
    }

    /**
     * @param listOfAdvices
     *            the listOfAdvices to set
     */
    public void setListOfAdvices(List<Advice> listOfAdvices) {
        this.listOfAdvices = listOfAdvices;
    }

    /**
     * @return keyType
     */
    public KeyType getKeyType() {
        return keyType;
    }

    /**
     * @param keyType
     *            the keyType to set
     */
    public void setKeyType(KeyType keyType) {
        this.keyType = keyType;
    }

    /**
     * @return the sigAlg
     */
    public SignatureAlgorithm getSigAlg() {
        return sigAlg;
    }

    /**
     * @param sigAlg
     *            the sigAlg to set
     */
    public void setSigAlg(SignatureAlgorithm sigAlg) {
        this.sigAlg = sigAlg;
    }

    /**
     * @return the useKeySig
     */
    public String getUseKeySig() {
        return useKeySig;
    }

    /**
     * @param useKeySig
     *            the useKeySig to set
     */
    public void setUseKeySig(String useKeySig) {
        this.useKeySig = useKeySig;
    }

    public String getSignatureID() {
        return signatureID;
    }

    public void setSignatureID(String signID) {
        signatureID = signID;
    }

    /**
     * @return the targetAssertion
     */
    public Assertion getTargetAssertion() {
        return targetAssertion;
    }

    /**
     * @param targetAssertion
     *            the targetAssertion to set
     */
    public void setTargetAssertion(Assertion targetAssertion) {
        this.targetAssertion = targetAssertion;
    }

    public String getContext() {
        return context;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public Lifetime getLifetime() {
        return lifetime;
    }

    public void setLifetime(Lifetime lifetime) {
        this.lifetime = lifetime;
    }

    public AuthnInfo getAuthenticationInfo() {
        return authenticationInfo;
    }

    public void setAuthenticationInfo(AuthnInfo authenticationInfo) {
        this.authenticationInfo = authenticationInfo;
    }

    public ValidateTarget getValidateTarget() {
        return validateTarget;
    }

    public void setValidateTarget(ValidateTarget validateTarget) {
        this.validateTarget = validateTarget;
    }

    public RenewTarget getRenewTarget() {
        return renewTarget;
    }

    public void setRenewTarget(RenewTarget renewTarget) {
        this.renewTarget = renewTarget;
    }

    public DelegateTo getDelegateTo() {
        return delegateTo;
    }

    public void setDelegateTo(DelegateTo delegateTo) {
        this.delegateTo = delegateTo;
    }

    public boolean isRenewable() {
        return renewable;
    }

    public void setRenewable(boolean renewable) {
        this.renewable = renewable;
    }

    /**
     * @return isRenewExpiredToken
     */
    public boolean isRenewExpiredToken() {
        return renewExpiredToken;
    }

    /**
     * @param renewExpiredToken
     *            the renewExpiredToken to set
     */
    public void setRenewExpiredToken(boolean renewExpiredToken) {
        this.renewExpiredToken = renewExpiredToken;
    }

    /**
     * Builds a multi-line summary in which lifetime, the targets and delegateTo appear only when
     * non-null. Each target that is present must hold a token, because its type is read directly.
     */
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("TokenContext:\n");
        if (getContext() != null) {
            strBuff.append("context: " + getContext() + "\n");
        }
        strBuff.append("tokenProfile: " + tokenProfile + "\n");
        strBuff.append("tokenType: " + tokenType + "\n");
        if (lifetime != null) {
            strBuff.append("lifetime created: " + lifetime.getCreatedTime() + "lifetime expires: " + lifetime.getExpiresTime()
                    + "\n");
        }
        if (validateTarget != null) {
            strBuff.append("validateTarget: has " + validateTarget.getToken().getType() + " token" + "\n");
        }
        if (renewTarget != null) {
            strBuff.append("renewTarget: has " + renewTarget.getToken().getType() + " token" + "\n");
        }
        if (delegateTo != null) {
            strBuff.append("delegateTo: has " + delegateTo.getToken().getType() + " token" + "\n");
        }
        strBuff.append("renewing: " + renewable + "\n");
        strBuff.append("delegatable: " + delegatable + "\n");
        strBuff.append("allowPostDating: is set" + "\n");
        return strBuff.toString();
    }

    /**
     * @return the tokenType
     */
    public String getTokenType() {
        return tokenType;
    }

    /**
     * @param tokenType
     *            the tokenType to set
     */
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * @param delegatable
     *            the delegatable to set
     */
    public void setDelegatable(boolean delegatable) {
        this.delegatable = delegatable;
    }

    /**
     * @param allowPostDating
     *            the allowPostDating to set
     */
    public void setAllowPostDating(boolean allowPostDating) {
        this.allowPostDating = allowPostDating;
    }

    public String getTokenProfile() {
        return tokenProfile;
    }

    public void setTokenProfile(final String tokenProfile) {
        this.tokenProfile = tokenProfile;
    }

    /**
     * @return the delegatable
     */
    public boolean isDelegatable() {
        return delegatable;
    }

    /**
     * @return the allowPostDating
     */
    public boolean isAllowPostDating() {
        return allowPostDating;
    }

    /**
     * @return the responseToken
     */
    public Token getResponseToken() {
        return responseToken;
    }

    public void setResponseToken(Token responseToken) {
        this.responseToken = responseToken;
    }

    /**
     * @return the currentDate
     */
    public Date getCurrentDate() {
        return currentDate;
    }

    /**
     * @param currentDate
     *            the currentDate to set
     */
    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * @return the participants
     */
    public Participants getParticipants() {
        return participants;
    }

    /**
     * @param participants
     *            the participants to set
     */
    public void setParticipants(Participants participants) {
        this.participants = participants;
    }

    /*
     * Checks whether the request type is one of the Validate request message types.
     */
    public boolean validValidateRequest() {
        // Requires requestType to be set, since equals is called on it. It matches exactly the two
        // Validate URIs, the same two that RequestValidatorFactory maps to
        // ValidateRequestValidator, so for example RST/Renew gives false.
        boolean validValidateRequest = (requestType.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Validate") || requestType
                .equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate"));

        return validValidateRequest;
    }
}
