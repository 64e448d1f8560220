package com.rsa.riat.ws.security.trust;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.UserDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.admin.data.SolutionDTO;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.elements.Lifetime;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.opensaml.saml2.core.Assertion;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for validating and remediating request
 */
public abstract class RequestValidator {

    /** Logger reference for logging purpose */
    protected static final TraceLog logger = TraceLog.getTraceLogger(WSTrustContract.class);

    /**
     * Injected by Spring; used only to look up the solution certificate when a public key token
     * lacks a subject certificate.
     */
    @Autowired(required = true)
    private IMSUtil imsUtil;

    /** FactoryClass instance for trust package elements */
    protected final WSTrustElementFactory trustFactory = WSTrustElementFactory.getInstance();

    /** Object instance to house sts config related to engine */
    protected STSConfiguration stsConfig = null;

    /** Reference for runtime policy */
    protected RuntimeSTSPolicy stsPolicy = null;

    /** Audits logger */
    protected AuditLog auditLogger = AuditLogFactory.getLog(RequestValidator.class);

    /**
     * Method for validating request
     * @param context Token context object
     * @throws WSTrustException Exception which indicates a serious error situation
     * @throws WSSESecurityException Exception while verifying signature
     */
    public abstract void validate(TokenContext context) throws WSTrustException, WSSESecurityException;

    /**
     * Method for remediating request
     * @param context Token context object
     * @throws WSTrustException WSTrustException Exception which indicates a serious error situation
     */
    public abstract void remediate(TokenContext context) throws WSTrustException;

    /**
     * Remediates the key Type
     * @param tokenContext It is context for token
     */
    protected void remediateKeyType(TokenContext tokenContext) {

        AuthnInfo authenticationInfo = tokenContext.getAuthenticationInfo();
        if (null != authenticationInfo) {
            Object subjectConfirmationData = authenticationInfo.getSubjectConfirmationCertificate();

            KeyType keyType = tokenContext.getKeyType();
            // A lookup rejected as an invalid argument is ignored, leaving the subject certificate
            // null; validateKeyType later rejects a public key token with no certificate at all.
            if (KeyType.PUBLIC_KEY.equals(keyType) && null == authenticationInfo.getSubjectCertificate()) {
                try {
                    final SolutionDTO solutionDTO = imsUtil.getSolutionDTO(authenticationInfo.getOpaque());
                    authenticationInfo.setSubjectCertificate(solutionDTO.getCertificate());
                } catch (InvalidArgumentException e) {}
            }
            // A key type already set is kept; it is inferred only when absent, as bearer when no
            // certificate of any kind is available.
            if (null == keyType) {
                if (null == subjectConfirmationData && authenticationInfo.getSubjectCertificate() == null
                        && null == authenticationInfo.getDelegateToCertificate()) {
                    tokenContext.setKeyType(KeyType.BEARER);
                } else {
                    tokenContext.setKeyType(KeyType.PUBLIC_KEY);
                }
            }
        }
    }

    /**
     * Method validates the key type. If certificates are not present then we cannot sign the SAML token.
     * @param tokenContext It is context for token
     * @throws WSTrustException If certificates are null throw WSTrustException
     */
    protected void validateKeyType(TokenContext tokenContext) throws WSTrustException {
        final Object subjectConfirmationData = tokenContext.getAuthenticationInfo().getSubjectConfirmationCertificate();
        final Object delegatToCertificate = tokenContext.getAuthenticationInfo().getDelegateToCertificate();
        final Object subjectCertificate = tokenContext.getAuthenticationInfo().getSubjectCertificate();
        KeyType keyType = tokenContext.getKeyType();

        // Fails only when every certificate source is empty and a holder of key token is
        // requested; bearer or unset key types pass.
        if ((subjectCertificate == null && delegatToCertificate == null && subjectConfirmationData == null)
                && KeyType.PUBLIC_KEY.equals(keyType)) {

            String message = "Certificate not found to form HOK SAML token";
            logger.log(Level.ERROR, message);
            throw new WSTrustException(message, STSMessageKey.NO_CERT_TO_FORM_HOK_TOKEN, "RequestFailed");
        }
    }

    /**
     * Validates the Created Time element of the Lifetime within RST.
     * @param context Invocation context
     * @throws TimeFormatException Exception while formating date string
     * @throws WSTrustException Exception which indicates a serious error situation
     */
    protected void validateCreated(TokenContext context) throws TimeFormatException, WSTrustException {
        final Lifetime lifetime = context.getLifetime();
        final Date created = trustFactory.parseAndCreateDate(lifetime.getCreatedTime());
        logger.log(Level.VERBOSE, "Create date element from RST is " + created);
        final Date currentDate = context.getCurrentDate();
        logger.log(Level.VERBOSE, "Current date at STS is " + currentDate);
        final long toleranceFactor = stsConfig.getToleranceFactor();
        // Positive means the client clock is ahead. Either direction beyond the tolerance is
        // rejected; a difference exactly equal to the tolerance is accepted.
        final long diff = created.getTime() - currentDate.getTime();
        if (diff > 0 && diff > toleranceFactor) {
            final String message = "Clock difference too great between client and server machines";
            logger.log(Level.ERROR, message);
            throw new WSTrustException(message, STSMessageKey.INVALID_TIME_RANGE, "InvalidTimeRange");
        }
        if (diff < 0 && (Math.abs(diff) > toleranceFactor)) {
            final String message = "Clock difference too great between client and server machines";
            logger.log(Level.ERROR, message);
            throw new WSTrustException(message, STSMessageKey.INVALID_TIME_RANGE, "InvalidTimeRange");
        }
    }

    /**
     * Validates the Expires Time element of the Lifetime within RST. It should always be greater than the Created
     * element
     * @param context Invocation context
     */
    protected void validateExpires(TokenContext context) throws TimeFormatException, WSTrustException {
        final Lifetime lifetime = context.getLifetime();
        final Date expires = trustFactory.parseAndCreateDate(lifetime.getExpiresTime());
        final Date created = trustFactory.parseAndCreateDate(lifetime.getCreatedTime());
        // An expiry equal to the created time is rejected as well as one before it, so the
        // lifetime must be at least one millisecond long.
        if (expires.before(created) || expires.equals(created)) {
            final String errMessage = "Expiry time is set same or before than created time";
            logger.log(Level.ERROR, errMessage);
            throw new WSTrustException(errMessage, STSMessageKey.EXPIRY_TIME_IS_INVALID, "InvalidTimeRange");
        }
    }

    /**
     * @param context token context
     * @return user details of the authenticated user for auditing
     */
    protected UserDetails formUserDetailsForAudit(TokenContext context) {
        // Expects the authentication info and its opaque data to be non null; every audited
        // failure path calls this.
        UserDetails userDetails = new SimpleUserDetails("", context.getAuthenticationInfo().getOpaque().getGuid(), context
                .getAuthenticationInfo().getOpaque().getSecurityDomain(), context.getAuthenticationInfo().getOpaque()
                .getIdentitySource(), context.getAuthenticationInfo().getUserId(), context.getAuthenticationInfo().getOpaque()
                .getFirstName(), context.getAuthenticationInfo().getOpaque().getLastName());
        return userDetails;

    }

    /**
     * @param context TokenContext for forming subject confirmation certificate for token
     * @return certificate to be used for subject confirmation method
     * @throws WSTrustException Indicates Exception
     */
    public static X509Certificate fetchSubjectConfCertForToken(TokenContext context) throws WSTrustException {
        final AuthnInfo authenticationInfo = context.getAuthenticationInfo();
        logger.log(Level.VERBOSE,
                "Decide on which certificate should be used in order to form subject confirmation element of SAML token");
        // Precedence is delegate certificate, then subject confirmation certificate, then subject
        // certificate.
        Certificate subjectConfirmationCertificate = authenticationInfo.getDelegateToCertificate();
        if (subjectConfirmationCertificate == null) {
            subjectConfirmationCertificate = authenticationInfo.getSubjectConfirmationCertificate();
        }

        if (subjectConfirmationCertificate == null) {
            subjectConfirmationCertificate = authenticationInfo.getSubjectCertificate();
        }

        if (subjectConfirmationCertificate == null) {
            throw new WSTrustException("No Certificate found to issue HOK token", STSMessageKey.NO_CERT_TO_ISSUE_HOK_TOKEN,
                    "RequestFailed");
        }

        // Assumes the chosen certificate is X.509; any other certificate type fails with a class
        // cast.
        return (X509Certificate) subjectConfirmationCertificate;
    }

    /**
     * Returns certificate from the chain which has shortest life
     * @return certificate with shortest life span
     * @throws WSTrustException indicates if there is problem in fetching certificate from certificate chain
     */
    private X509Certificate getSTSCertwithshortestlife() throws WSTrustException {
        final Certificate[] signingCertChain = stsConfig.getSigningCertificateChain();

        if (signingCertChain == null || signingCertChain.length == 0) {
            String message = "Configuration Error";
            logger.log(Level.ERROR, message);
            throw new WSTrustException(message, STSMessageKey.CONFIGURATION_ERROR, "RequestFailed");
        }

        //Initialize certificate with shortest life
        X509Certificate shortestLifeCert = (X509Certificate) (signingCertChain[0]);

        Date expiryDateOfCurrentCert = null;

        //Traverse each of the certificate in chain to get certificate with shortest life
        for (Certificate certInChain : signingCertChain) {
            expiryDateOfCurrentCert = ((X509Certificate) certInChain).getNotAfter();

            if (expiryDateOfCurrentCert.before(shortestLifeCert.getNotAfter())) {
                shortestLifeCert = (X509Certificate) certInChain;
            }
        }

        return shortestLifeCert;
    }

    /**
     * Remediates lifetime based on certificate life span
     * @param context Token context which contains lifetime of the token and other information
     * @throws WSTrustException Raise exception if anything goes wrong
     */
    private void remediateLifetimeUsingCerts(TokenContext context) throws WSTrustException {
        X509Certificate stsSigningCert = getSTSCertwithshortestlife();

        X509Certificate subjectConfCert = null;
        // Bearer tokens have no subject confirmation certificate, so only the signing certificate
        // bounds their expiry.
        if (context.getKeyType().equals(KeyType.PUBLIC_KEY)) {
            subjectConfCert = fetchSubjectConfCertForToken(context);
        }

        Date stsSigningCertExpiry = stsSigningCert.getNotAfter();

        Date subjectConfCertExpiry = null;
        if (subjectConfCert != null) {
            subjectConfCertExpiry = subjectConfCert.getNotAfter();
        }

        Lifetime lifetime = context.getLifetime();
        if (lifetime != null && lifetime.getExpiresTime() != null) {
            final Date currentRemediatedExpiresDate = trustFactory.parseAndCreateDate(lifetime.getExpiresTime());
            Date earlierCertExpiryDate = null;

            if (subjectConfCertExpiry != null) {
                earlierCertExpiryDate = stsSigningCertExpiry.before(subjectConfCertExpiry) ? stsSigningCertExpiry
                        : subjectConfCertExpiry;
            } else {
                earlierCertExpiryDate = stsSigningCertExpiry;
            }

            // The expiry is only ever shortened, never extended, to the earlier certificate
            // expiry.
            if (currentRemediatedExpiresDate != null && earlierCertExpiryDate.before(currentRemediatedExpiresDate)) {
                String createdTime = lifetime.getCreatedTime();
                Date createdDate = trustFactory.parseAndCreateDate(createdTime);

                // If the certificate already expires at or before the created time, no valid
                // lifetime remains and the request is refused.
                if (earlierCertExpiryDate.before(createdDate) || earlierCertExpiryDate.equals(createdDate)) {
                    final String errMessage = "Expiry time is set same or before than created time";
                    logger.log(Level.ERROR, errMessage);
                    throw new WSTrustException(errMessage, STSMessageKey.EXPIRY_TIME_IS_INVALID, "InvalidTimeRange");
                }

                String expiresTimeTobeSelectedStr = trustFactory.createFormattedDateString(earlierCertExpiryDate);
                lifetime.setExpiresTime(expiresTimeTobeSelectedStr);
            }
        }
    }

    /**
     * Restricts lifetime of delegated thick client token based on the SAML token attached
     * @param context Token context information
     * @throws WSTrustException
     */
    protected void restrictLifetimeForDelegatedToken(TokenContext context) throws WSTrustException {
        Token token = context.getAuthenticationInfo().getToken();

        // The cast to the generic token assumes every SAML assertion token here is of that class;
        // the lifetime is narrowed only for delegated SAML tokens.
        if (token != null && token.getType().equals("urn:oasis:names:tc:SAML:2.0:assertion")
                && ((RSAGenericToken) token).isSAMLTokenDelegated()) {

            Assertion authnSAMLToken = (Assertion) ((RSAGenericToken) context.getAuthenticationInfo().getToken())
                    .getSamlAssertion();

            final Date origNotBefore = new Date(authnSAMLToken.getConditions().getNotBefore().getMillis());
            final Date origNotAfter = new Date(authnSAMLToken.getConditions().getNotOnOrAfter().getMillis());

            final Date notBefore = trustFactory.parseAndCreateDate(context.getLifetime().getCreatedTime());
            final Date notAfter = trustFactory.parseAndCreateDate(context.getLifetime().getExpiresTime());

            String notBeforeStr;
            // The new lifetime is clamped inside the original assertion's window: created is
            // raised to its NotBefore and expires lowered to its NotOnOrAfter, never widened.
            if (notBefore.before(origNotBefore)) {

                notBeforeStr = trustFactory.createFormattedDateString(origNotBefore);

                context.getLifetime().setCreatedTime(notBeforeStr);
            }

            String notAfterStr;
            if (notAfter.after(origNotAfter)) {
                notAfterStr = trustFactory.createFormattedDateString(origNotAfter);

                context.getLifetime().setExpiresTime(notAfterStr);
            }
        }
    }

    /**
     * Remediates the Lifetime element based on the sent Lifetime element if exists.
     * @param context 'TokenContext' for accessing the request part
     * @return Lifetime A generated/remediated Lifetime element
     */
    protected Lifetime remediateLifetimeByClient(TokenContext context) throws WSTrustException {
        Lifetime lifetime = null;
        final Date currentDate = context.getCurrentDate();

        long defaultExpires = 0;

        // The cap depends on the key type, so the key type must be set before this call. Any non
        // public key type, including null, takes the bearer limit.
        if (context.getKeyType().equals(KeyType.PUBLIC_KEY)) {
            defaultExpires = stsPolicy.getMaximumHOKTokenLifetime();
        } else {
            defaultExpires = stsPolicy.getMaximumTokenLifetimeForBearer();
            // Bearer tokens are not renewable
            context.setRenewable(false);
        }

        if (context.getLifetime() != null && context.getLifetime().getCreatedTime() != null
                && context.getLifetime().getExpiresTime() != null) {
            logger.log(Level.VERBOSE, "Creates and Expires time elements are not null in the RST");

            lifetime = context.getLifetime();

            final String createsTime = lifetime.getCreatedTime();
            final String expiresTime = lifetime.getExpiresTime();

            final Date createsDate = trustFactory.parseAndCreateDate(createsTime);
            final Date expiresDate = trustFactory.parseAndCreateDate(expiresTime);

            // An over long request keeps the client created time and has its expiry recomputed as
            // created plus the allowed maximum. For example, with a maximum of 28800000 and a 10
            // hour request, the expiry becomes created plus 8 hours.
            if (expiresDate.getTime() - createsDate.getTime() > defaultExpires) {
                logger.log(Level.VERBOSE, "Requested lifetime for the token is more than the allowed lifetime");
                lifetime = trustFactory.createLifetime(lifetime.getCreatedTime(), defaultExpires);
            }

        } else if (context.getLifetime() != null
                && (context.getLifetime().getCreatedTime() != null || context.getLifetime().getExpiresTime() != null)) {
            if (context.getLifetime().getCreatedTime() != null && context.getLifetime().getExpiresTime() == null) {
                logger.log(Level.VERBOSE, "Expires lifetime element in the request is null");
                lifetime = trustFactory.createLifetime(context.getLifetime().getCreatedTime(), defaultExpires);

            } else if ((context.getLifetime().getExpiresTime() != null) && (context.getLifetime().getCreatedTime() == null)) {
                logger.log(Level.VERBOSE, "Creates Lifetime element is null in the request");
                // A missing created time defaults to the server's current date before the length
                // check is applied.
                lifetime = trustFactory.createLifetime(trustFactory.createFormattedDateString(currentDate), context
                        .getLifetime().getExpiresTime());

                final String createsTime = lifetime.getCreatedTime();
                final String expiresTime = lifetime.getExpiresTime();

                final Date createsDate = trustFactory.parseAndCreateDate(createsTime);
                final Date expiresDate = trustFactory.parseAndCreateDate(expiresTime);

                if (expiresDate.getTime() - createsDate.getTime() > defaultExpires) {
                    logger.log(Level.VERBOSE, "Requested lifetime for the token is more than the allowed lifetime");
                    lifetime = trustFactory.createLifetime(lifetime.getCreatedTime(), defaultExpires);
                }
            }
        } else {
            logger.log(Level.VERBOSE, "Creates and Expires lifetime elemets are null in the request");
            lifetime = trustFactory.createLifetime(currentDate, defaultExpires);
        }
        // Order matters: the policy cap comes first, then the delegated token window, then the
        // certificate expiries, each narrowing the previous result. The returned value is the
        // context's lifetime after all three.
        context.setLifetime(lifetime);
        restrictLifetimeForDelegatedToken(context);
        remediateLifetimeUsingCerts(context);
        return context.getLifetime();
    }

    /**
     * Initializes
     * @param stsConfiguration - Instance of {@linkplain STSConfiguration}
     * @param runtimePolicy - Instance of {@linkplain RuntimeSTSPolicy}
     */
    public void init(STSConfiguration stsConfiguration, RuntimeSTSPolicy runtimePolicy) {
        // Both must be set before any validation, since the tolerance, signing chain and lifetime
        // limits are read from them without null checks.
        this.stsConfig = stsConfiguration;
        this.stsPolicy = runtimePolicy;
    }
}
