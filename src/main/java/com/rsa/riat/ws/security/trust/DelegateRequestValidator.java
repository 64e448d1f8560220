/*
 * Validates and prepares WS-Trust issue requests that carry a DelegateTo element, adding
 * delegation checks on top of the parent's issue checks. remediate turns the DelegateTo username
 * token into an IMS principal and solution record via imsUtil, stores them with the delegate's
 * certificate on the context's AuthnInfo, and then runs the parent remediation. validate runs the
 * parent checks first, then reads back the delegate principal and solution record that remediate
 * stored, without null checks, so remediate is expected to have run first. Most rejections write a
 * failed token-issue audit event and then throw a WSTrustException carrying a fault code string.
 */
package com.rsa.riat.ws.security.trust;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.riat.admin.Converter;
import com.rsa.riat.admin.data.DelegationPermissionDTO;
import com.rsa.riat.admin.data.SolutionDTO;
import com.rsa.riat.core.STSAuthnActionKey;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.STSReasonKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.elements.UserNameToken;

import org.apache.commons.lang.StringUtils;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.ProxyRestriction;
import org.springframework.beans.factory.annotation.Autowired;

/*
 * 
 * Logic for the validation and remediation of delegation request 
 * 
 */
public class DelegateRequestValidator extends IssueRequestValidator {

    /**
     * Resolves a delegate name to an IMS principal and that principal's solution record; Spring
     * must inject it.
     */
    @Autowired(required = true)
    private IMSUtil imsUtil;

    public DelegateRequestValidator() {
        super();
    }

    /**
     * Assumes getDelegateTo() is non-null, since only the token inside it is checked. Each failure
     * below audits and throws before any state is written, so AuthnInfo is only updated when every
     * delegate check has passed.
     */
    public void remediate(TokenContext context) throws WSTrustException {

        if (context.getDelegateTo().getToken() == null) {
            final String message = "UserNameToken not found for delegate";
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.UNT_NOT_FOUND, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException(message, STSMessageKey.UNT_NOT_FOUND, "InvalidRequest");
        }

        // A token of another type gets the same message, audit reason and InvalidRequest fault
        // code as a missing token, so the two cases cannot be told apart from the outcome.
        if (!(context.getDelegateTo().getToken() instanceof UserNameToken)) {
            final String message = "UserNameToken not found for delegate";
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.UNT_NOT_FOUND, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException(message, STSMessageKey.UNT_NOT_FOUND, "InvalidRequest");
        }

        // The instanceof check above guarantees that this cast succeeds.
        UserNameToken untToken = (UserNameToken) context.getDelegateTo().getToken();

        String delegateTo = untToken.getUsernameString();

        // StringUtils.isBlank treats null, empty and whitespace-only names alike, so all three are
        // reported as a missing delegate name.
        if (StringUtils.isBlank(delegateTo)) {
            final String message = "Delegate Name ID is missing";
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.DELEGATE_NAME_ID_MISSING, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException(message, STSMessageKey.DELEGATE_NAME_ID_MISSING, "InvalidRequest");
        }

        String password = untToken.getPassword();
        // The delegate is identified by name only and is not authenticated here, so any non-null
        // password value causes the request to be rejected.
        if (null != password) {
            final String message = "Password present in the UserName token present in DelegateTo";
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.DELEGATE_TO_PWD_PRESENT, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException(message, STSMessageKey.DELEGATE_TO_PWD_PRESENT, "InvalidRequest");

        }

        AuthnInfo authenticationInfo = context.getAuthenticationInfo();

        SolutionDTO delegateToSolutionDTO = null;
        Principal delegateToPrincipal = null;

        // Both lookups share one catch, so an exception from either lookup becomes
        // INVALID_DELEGATE with fault code RequestFailed. The original exception is kept as the
        // cause and logged.
        try {
            delegateToPrincipal = this.imsUtil.getIMSPrincipal(delegateTo);
            delegateToSolutionDTO = this.imsUtil.getSolutionDTO(delegateToPrincipal);

        } catch (Exception e) {
            final String message = "Delegate is invalid";
            logger.log(Level.ERROR, message, e);
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.INVALID_DELEGATE, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException(message, STSMessageKey.INVALID_DELEGATE, "RequestFailed", e);
        }

        // A holder-of-key token needs the delegate's certificate, and a missing one is treated as
        // a server-side failure (RequestFailed) rather than a malformed request.
        if (delegateToSolutionDTO.getCertificate() == null) {
            final String message = "No certificate found to create HOK SAML token";
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.NO_CERT_TO_CREATE_HOK_TOKEN, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException(message, STSMessageKey.NO_CERT_TO_CREATE_HOK_TOKEN, "RequestFailed");
        }

        // validate later reads the principal (for its exuid) and the solution record (for its
        // act-as-delegate permission) from here.
        authenticationInfo.setDelegateToCertificate(delegateToSolutionDTO.getCertificate());
        authenticationInfo.setDelegateToPrincipal(delegateToPrincipal);
        authenticationInfo.setDelegateToSolutionDTO(delegateToSolutionDTO);

        // The parent remediation runs last, so key type and lifetime are only remediated after
        // every delegate check has passed.
        super.remediate(context);
    }

    /**
     * Checks run in this order after the parent checks: no UseKey signature alongside DelegateTo,
     * no bearer key type, the delegate's act-as-delegate permission, a requesting principal is
     * present, the source token may still be delegated, and the requester's delegate permission.
     * The first failing check throws.
     */
    public void validate(TokenContext context) throws WSTrustException, WSSESecurityException {

        super.validate(context);

        // A request that both signs a UseKey and names a DelegateTo is treated as impersonation
        // and refused.
        if ((context.getUseKeySig() != null) && (context.getDelegateTo() != null)) {
            final String message = "Delegated request seems to be Impersonated";
            logger.log(Level.ERROR, message);
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.DELEGATE_IS_IMPERSONATED, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException(message, STSMessageKey.DELEGATE_IS_IMPERSONATED, "RequestFailed");
        }

        // Unlike the other rejections, this one is only logged and not audited, and it uses fault
        // code InvalidRequest.
        if ((context.getDelegateTo() != null) && (context.getKeyType().equals(KeyType.BEARER))) {
            // Bearer Type for delegated token not allowed
            final String message = "Bearer delegated token can't be issued";
            logger.log(Level.ERROR, message);
            throw new WSTrustException(message, STSMessageKey.INVALID_REQUEST, "InvalidRequest");
        }

        AuthnInfo authenticationInfo = context.getAuthenticationInfo();

        DelegationPermissionDTO actAsDelegatePermission = authenticationInfo.getDelegateToSolutionDTO().getActAsDelegate();
        final boolean actAsDelegatePermissionBool;

        // With no explicit permission, the default depends on the delegate's exuid. For example,
        // exuid "solution" gives true, and any other value gives false, including null, because
        // equals is called on the literal.
        if (actAsDelegatePermission == null) {
            if ("solution".equals(authenticationInfo.getDelegateToPrincipal().getExuid())) {
                logger.log(Level.VERBOSE, "Solution principal using default act as delegate permission, true");
                actAsDelegatePermissionBool = true;
            } else {
                logger.log(Level.VERBOSE, "Normal principal using default act as delegate permission, false");
                actAsDelegatePermissionBool = false;
            }
        } else {
            if (logger.isEnabled(Level.VERBOSE)) {
                logger.log(Level.VERBOSE, "Principal using assigned act as delegate permission: " + actAsDelegatePermission);
            }

            // An explicit permission grants access exactly when it is not a black list, so
            // isBlackList() returning true denies the delegate.
            actAsDelegatePermissionBool = !actAsDelegatePermission.isBlackList();
        }

        if (!actAsDelegatePermissionBool) {
            final String message = "Delegate has insufficient privileges";
            logger.log(Level.ERROR, message);
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.DELEGATE_HAS_INSUFFICIENT_PRIVILEGED, this.formUserDetailsForAudit(context), null,
                    null, new String[] {});
            throw new WSTrustException(message, STSMessageKey.DELEGATE_HAS_INSUFFICIENT_PRIVILEGED, "RequestFailed");
        }

        Principal subjectConfiramationPrincipal = authenticationInfo.getSubjectConfirmationPrincipal();
        Principal subjectPrincipal = authenticationInfo.getOpaque();

        // The subject-confirmation principal, which is the party acting on a presented token,
        // takes precedence, and the subject principal (getOpaque) is used only when it is absent.
        Principal requestingPrincipal = subjectConfiramationPrincipal;
        if (requestingPrincipal == null) {
            requestingPrincipal = subjectPrincipal;
        }

        // This block handles the situation where requestingPrincipal is null.
        if (requestingPrincipal == null) {
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.STS_AUTHENTICATION_FAILED, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException("Authentication Failed", STSMessageKey.STS_AUTHENTICATION_FAILED, "FailedAuthentication");
        }

        // The chosen requester is converted to a SolutionDTO so that its delegate permission can
        // be read at the end.
        SolutionDTO requestingPrincipalDTO = Converter.convert(requestingPrincipal);

        // Non-delegatable tokens can't be exchanged to delegatable token.
        Token token = authenticationInfo.getToken();
        // A SAML 2.0 assertion must carry a ProxyRestriction with a non-zero proxy count. For
        // example, a missing ProxyRestriction gives NON_DELEGATABLE_ERROR and a count of 0 gives
        // TOKEN_NOT_DELEGATABLE. The cast assumes that tokens of this type are RSAGenericToken
        // instances.
        if ((null != token) && ("urn:oasis:names:tc:SAML:2.0:assertion".equals(token.getType()))) {
            RSAGenericToken rsaToken = (RSAGenericToken) token;

            Assertion samlAssertion = (Assertion) rsaToken.getSamlAssertion();
            ProxyRestriction proxyRestriction = samlAssertion.getConditions().getProxyRestriction();
            if (null == proxyRestriction) {
                final String message = "Non delegatable token can't be delegated";
                logger.log(Level.ERROR, message);
                auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.NON_DELEGATABLE_ERROR, this.formUserDetailsForAudit(context), null, null,
                        new String[] {});
                throw new WSTrustException(message, STSMessageKey.NON_DELEGATABLE_ERROR, "RequestFailed");
            }
            // Only zero is rejected, and the count is not decremented here, so a count of 1 or 5
            // passes unchanged.
            int delegationCount = proxyRestriction.getProxyCount();
            if (0 == delegationCount) {
                final String message = "Token is not delegatable";
                logger.log(Level.ERROR, message);
                auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.TOKEN_NOT_DELEGATABLE, this.formUserDetailsForAudit(context), null, null,
                        new String[] {});
                throw new WSTrustException(message, STSMessageKey.TOKEN_NOT_DELEGATABLE, "RequestFailed");
            }
        } else if ((null != token) && (!"urn:oasis:names:tc:SAML:2.0:assertion".equals(token.getType())) && (0 == this.stsPolicy.getDelegationCount())) {
            final String message = "Non delegatable token can't be delegated";
            logger.log(Level.ERROR, message);
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.NON_DELEGATABLE_ERROR, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException(message, STSMessageKey.NON_DELEGATABLE_ERROR, "RequestFailed");
        }

        DelegationPermissionDTO delegatePermission = requestingPrincipalDTO.getDelegate();
        final boolean delegatePermissionBool;

        // Unlike the act-as-delegate default, a missing delegate permission allows every
        // requester.
        if (delegatePermission == null) {
            logger.log(Level.VERBOSE, "Using default delegate permission, true");
            delegatePermissionBool = true;
        } else {
            if (logger.isEnabled(Level.VERBOSE)) {
                logger.log(Level.VERBOSE, "Using assigned delegate permission: " + delegatePermission);
            }
            delegatePermissionBool = !delegatePermission.isBlackList();
        }

        // A black-listed delegate permission on the requester denies the request, with fault code
        // RequestFailed.
        if (!delegatePermissionBool) {
            final String message = "Requesting user doesn't have sufficient privileges";
            logger.log(Level.ERROR, message);
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.USER_DOES_NOT_HAVE_SUFFICIENT_PRIVILEGE, this.formUserDetailsForAudit(context),
                    null, null, new String[] {});
            throw new WSTrustException(message, STSMessageKey.USER_DOES_NOT_HAVE_SUFFICIENT_PRIVILEGE, "RequestFailed");
        }
    }
}
