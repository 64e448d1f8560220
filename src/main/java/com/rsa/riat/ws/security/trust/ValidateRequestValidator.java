/*
 * Checks a WS-Trust Validate request before it is processed. A token type, if given, must be the
 * status type; a validate target with a token must be present; and renew or delegate targets are
 * refused. Each failure is raised as an InvalidRequest WSTrustException. Remediation does nothing,
 * so the context reaches validation unchanged.
 */
package com.rsa.riat.ws.security.trust;

import com.rsa.ims.logging.Level;
import com.rsa.riat.core.STSMessageKey;

public class ValidateRequestValidator extends RequestValidator {

    /* (non-Javadoc)
     * @see com.rsa.riat.ws.security.trust.RequestValidator#validate(com.rsa.riat.ws.security.trust.TokenContext)
     */
    @Override
    public void validate(TokenContext context) throws WSTrustException {
        logger.log(Level.VERBOSE, "checking if validate target is set");
        String tokenType       = context.getTokenType();
        // A missing token type is accepted, and only a non-null value other than the RSTR/Status
        // URI counts as invalid; for example the RST/Issue URI would be rejected.
        boolean invalidTokenType  = (tokenType != null) && (!"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RSTR/Status".equals(tokenType));
        // The factory routes only the two Validate URIs here, so this guard holds whenever the
        // validator is reached through it.
        if (context.validValidateRequest() && (invalidTokenType)) {
            throw new WSTrustException(
                    "TokenType: " + context.getTokenType() + " is not valid for validate request"
                    , STSMessageKey.INVALID_TOKEN_TYPE_FOR_VALIDATE_REQ,
                    "InvalidRequest", null, context.getTokenType());
        }
        // Both levels are checked, so a target wrapper without a token is refused as though the
        // target were absent.
        if ((context.getValidateTarget() == null) || (context.getValidateTarget().getToken() == null)) {
            String message = "Validate target not set";
            logger.log(Level.ERROR, message);
            throw new WSTrustException(message,STSMessageKey.VALIDATE_TARGET_NOT_SET,
                            "InvalidRequest");
        }
        if (context.getRenewTarget() != null) {
            String message = "Validate binding cannot handle RenewTarget within RST";
            logger.log(Level.ERROR, message);
            throw new WSTrustException(message,STSMessageKey.RENEW_TARGET_RST_NOT_SUPPORTED_VALIDATE_BINDING,
                            "InvalidRequest");
        }
        if (context.getDelegateTo() != null) {
            String message = "Validate binding does not support DelegateTo within RST";
            logger.log(Level.ERROR, message);
            throw new WSTrustException(message,STSMessageKey.DELEGATE_TO_RST_NOT_SUPPORTED_VALIDATE_BINDING,
                            "InvalidRequest");
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.riat.ws.security.trust.RequestValidator#remediate(com.rsa.riat.ws.security.trust.TokenContext)
     */
    @Override
    public void remediate(TokenContext context) throws WSTrustException {
    }
}
