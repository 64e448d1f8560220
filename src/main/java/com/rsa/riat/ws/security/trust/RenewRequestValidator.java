/*
 * Checks and prepares a WS-Trust renew request for the SAML assertion held in a TokenContext.
 * validate first checks the request's Created and Expires times through the base class and rejects
 * DelegateTo and ValidateTarget. For binary or RSAGenericToken tokens it then requires the target
 * assertion to be unexpired within the tolerance, to carry a renew restriction with a nonzero
 * count, and to have a verifying signature; any other token type is refused. remediate then forces
 * a public-key token, prefers the principal's registered certificate for subject confirmation,
 * recomputes the lifetime, and copies the signature algorithm and authentication method from the
 * old assertion. Each rejection is audit-logged as a failed renew event and thrown as a
 * WSTrustException with a fault code, using the stsConfig and stsPolicy that init sets.
 */
package com.rsa.riat.ws.security.trust;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.riat.authn.SignatureAlgorithm;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSAuthnActionKey;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.STSReasonKey;
import com.rsa.riat.ws.security.saml2.SAMLSignatureEngine;
import com.rsa.riat.ws.security.saml2.elements.RenewRestriction;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.impl.PluginUtils;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;
import com.rsa.riat.ws.security.trust.elements.Lifetime;

import java.security.cert.X509Certificate;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Condition;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.xml.signature.Signature;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This is specialization class for validating and remediating renew request
 */
public class RenewRequestValidator extends RequestValidator {

    /**
     * Verifies the old assertion's signature during validate.
     */
    @Autowired(required = true)
    private SAMLSignatureEngine samlSignatureEngine;

    /**
     * Looks up the certificate registered for the authenticated principal during remediate.
     */
    @Autowired
    private PluginUtils pluginUtils;

    /**
     * Validates renew request. 1. Time elements check 2. Requested for delegation or not 3. Validate Target is present or not
     * 4. Token to renew 5. Expiry, renew restriction and signature of the token
     * @param context contains all the elements of the request.
     * @throws WSTrustException raise this exception if validated failed.
     */
    @Override
    public void validate(TokenContext context) throws WSTrustException {

        // validate created
        validateCreated(context);

        logger.log(Level.VERBOSE, "Checking for unsupported fields in RST for renew binding");

        // validate expires
        validateExpires(context);

        // check for delegation
        if (context.getDelegateTo() != null) {
            // DelegateTo is tested before ValidateTarget, so a request carrying both reports only
            // the DelegateTo fault.
            String message = "Renew binding does not support DelegateTo within RST";
            logger.log(Level.ERROR, message);
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL,
                    STSReasonKey.DELEGATE_TO_RST_NOT_SUPPORTED_RENEW_BINDING, formUserDetailsForAudit(context), null, null);
            throw new WSTrustException(message, STSMessageKey.DELEGATE_TO_RST_NOT_SUPPORTED_RENEW_BINDING, "InvalidRequest");
        } else if (context.getValidateTarget() != null) {
            String message = "Renew binding cannot handle ValidateTarget within RST";
            logger.log(Level.ERROR, message);
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL,
                    STSReasonKey.VALIDATE_TARGET_RST_NOT_SUPPORTED_RENEW_BINDING, formUserDetailsForAudit(context), null, null);
            throw new WSTrustException(message, STSMessageKey.VALIDATE_TARGET_RST_NOT_SUPPORTED_RENEW_BINDING, "InvalidRequest");
        } else {
            // Only these two token types reach the expiry, restriction and signature checks; every
            // other token falls to the UnableToRenew branch at the end.
            if (context.getAuthenticationInfo().getToken() instanceof BinarySecurityToken
                    || context.getAuthenticationInfo().getToken() instanceof RSAGenericToken) {

                // Check expiry of token, allowing for the tolerance factor
                Assertion assertion = context.getTargetAssertion();
                Conditions conditions = assertion.getConditions();
                DateTime endLifetime = conditions.getNotOnOrAfter();
                // The tolerance is added in milliseconds as a grace period: with NotOnOrAfter at
                // 12:00:00 and a tolerance of 300000, the token can still be renewed until
                // 12:05:00.
                DateTime toleranceAdjustedEndLifetime = new DateTime(endLifetime.getMillis()+stsConfig.getToleranceFactor());
                // isAfterNow is false when the adjusted end equals the current instant, so a token
                // exactly at the boundary counts as expired and gets the RenewNeeded fault.
                if (toleranceAdjustedEndLifetime.isAfterNow() != true) {
                    String msg = "Unable to renew expired token";
                    auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL, STSReasonKey.RENEW_EXPIRED_TKN_FAILED,
                            formUserDetailsForAudit(context), null, null);
                    throw new WSTrustException(msg, STSMessageKey.RENEW_EXPIRED_TKN_FAILED, "RenewNeeded");
                }

                RenewRestriction renewRestriction = null;
                // The first RenewRestriction among the conditions decides renewability; any later
                // ones are ignored.
                for (Condition condition : conditions.getConditions()) {
                    if (condition instanceof RenewRestriction) {
                        renewRestriction = (RenewRestriction) condition;
                        break;
                    }
                }
                // A token without a restriction, or with a renewal count of 0, cannot be renewed;
                // the count is only read here and is not decremented.
                if (renewRestriction == null || renewRestriction.getRenewalCount().intValue() == 0) {
                    String message = "Unable to renew non renewable token";
                    logger.log(Level.ERROR, message);
                    auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL,
                            STSReasonKey.RENEW_NON_RENEWABLE_TKN_FAILED, formUserDetailsForAudit(context), null, null);
                    throw new WSTrustException(message, STSMessageKey.RENEW_NON_RENEWABLE_TKN_FAILED, "UnableToRenew");
                }

                // A false result throws its own WSTrustException, which the first catch rethrows
                // unchanged so it keeps SIGN_VERIFICATION_FAILED. Any other exception from the
                // engine is turned into SIGN_VERIFICATION_ERROR with the cause attached.
                try {
                    // Verify Signature of the token
                    boolean result = samlSignatureEngine.verifyAssertionSignature(assertion);
                    if (!result) {
                        String msg = "Signature verification failed for the token";
                        logger.log(Level.ERROR, msg);
                        auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL,
                                STSReasonKey.SIGN_VERIFICATION_FAILED, formUserDetailsForAudit(context), null, null);
                        throw new WSTrustException(msg, STSMessageKey.SIGN_VERIFICATION_FAILED, "InvalidSecurityToken");
                    }
                } catch (WSTrustException ex) {
                    throw ex;
                } catch (Exception ex) {
                    String message = "Error occurred while verifying signature of SAML token";
                    logger.log(Level.ERROR, message, ex);
                    auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL,
                            STSReasonKey.SIGN_VERIFICATION_ERROR, formUserDetailsForAudit(context), null, null);
                    throw new WSTrustException(message, STSMessageKey.SIGN_VERIFICATION_ERROR, "InvalidSecurityToken", ex);
                }
            } else {
                // Reached for token types other than BinarySecurityToken and RSAGenericToken.
                String message = "Renew using given token is not allowed";
                auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL, STSReasonKey.RENEW_NOT_ALLOWED,
                        formUserDetailsForAudit(context), null, null);
                throw new WSTrustException(message, STSMessageKey.RENEW_NOT_ALLOWED, "UnableToRenew");
            }
        }
    }

    /**
     * Remediates the renew request.
     * @param context includes all the information about the request
     * @throws WSTrustException raises exception is there is a incorrect request
     */

    @Override
    public void remediate(TokenContext context) throws WSTrustException {

        logger.log(Level.VERBOSE, "Remediating request content for renew request");
        // Check for AuhtnInfo, Which includes the User details
        AuthnInfo authnInfo = context.getAuthenticationInfo();
        // formUserDetailsForAudit reads fields of the opaque object, so both the AuthnInfo and its
        // opaque must be present before any audited failure below.
        if (authnInfo != null && authnInfo.getOpaque() != null) {
            Assertion oldAssertion = context.getTargetAssertion();
            // check if the old assertion is bearer. If yes, Throw a Exception
            //which indicates 'Renewal of Bearer Tokens is not allowed.'
            String tokenType = oldAssertion.getSubject().getSubjectConfirmations().get(0).getMethod();
            // Only the method of the first subject confirmation is examined; a bearer confirmation
            // ends the renewal with UnableToRenew.
            if (tokenType.equals("urn:oasis:names:tc:SAML:2.0:cm:bearer")) {
                String msg = "Renewal of bearer token is not allowed";
                auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL,
                        STSReasonKey.BEARER_TKN_RENEWAL_FAILED, formUserDetailsForAudit(context), null, null);
                throw new WSTrustException(msg, STSMessageKey.BEARER_TKN_RENEWAL_FAILED, "UnableToRenew");
            }

            // Forcing PUBLIC_KEY makes remediateLifetimeByClient use the maximum HOK lifetime and
            // leave the renewable flag alone. It also makes the certificate-based lifetime trim
            // look up a subject confirmation certificate.
            context.setKeyType(KeyType.PUBLIC_KEY);

            X509Certificate registeredCertificate = null;
            // Use the certificate registered for the principal as subject confirmation certificate
            try {
                // A CoreException from the lookup is only logged verbosely, so the subject
                // confirmation certificate already in AuthnInfo stays in place.
                registeredCertificate = pluginUtils.checkForPrincipalCertExistence((X509Certificate) context
                        .getAuthenticationInfo().getSubjectCertificate());
            } catch (CoreException ex) {
                logger.log(Level.VERBOSE, "Couldn't find registered certificate", ex);
            }
            if (registeredCertificate != null) {
                authnInfo.setSubjectConfirmationCertificate(registeredCertificate);
            }
            // Remediate the Lifetime
            final Lifetime lifetime = remediateLifetimeByClient(context);
            context.setLifetime(lifetime);

            logger.log(Level.VERBOSE, "Copying signature algorithm from old assertion for new assertion");
            // Copy signature algorithm from old assertion for new assertion
            Signature signature = oldAssertion.getSignature();
            String oldSigAlg = signature.getSignatureAlgorithm();
            // Maps the old assertion's signature algorithm URI to a SignatureAlgorithm, so the
            // renewed token is signed the same way.
            SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.findByAlgo(oldSigAlg);
            context.setSigAlg(signatureAlgorithm);

            // Copy the authentication methods from old assertion for new assertion
            final AuthnStatement authnStmt = oldAssertion.getAuthnStatements().get(0);
            // Only the first AuthnStatement's class reference is used; it replaces any
            // authentication methods already in AuthnInfo with a single-element array.
            final String targetAuthnMethod = authnStmt.getAuthnContext().getAuthnContextClassRef()
                    .getAuthnContextClassRef();
            authnInfo.setAuthnMethods(new String[] { targetAuthnMethod });

        } else {
            // Unlike the other failures, this one is not audit-logged, because the audit user
            // details need the missing opaque object, and it carries no fault code.
            throw new WSTrustException("User Credentials are missing", STSMessageKey.USER_CREDENTIALS_MISSING);
        }
    }
}
