/*
 * Gives the security token service one place to fetch its runtime pieces: the stored
 * configuration, the runtime policy, the token generator or validator for a requested token type,
 * and trusted certificates by purpose. Each lookup is delegated to an injected administration
 * object, the policy cache or the certificate manager. Lookup failures become
 * InternalCoreException when setup is missing, or WSTrustException when a requested token type is
 * not supported. The only mutable state is the remembered policy GUID, which the first successful
 * policy search fills in so that later calls can go straight to the cache by GUID.
 */
package com.rsa.riat.utils;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.PolicyCache;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.STSConfigurationAdministration;
import com.rsa.riat.authn.STSTokenGenerator;
import com.rsa.riat.authn.STSTokenGeneratorAdministration;
import com.rsa.riat.authn.STSTokenValidator;
import com.rsa.riat.authn.STSTokenValidatorAdministration;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;
import com.rsa.riat.core.InternalCoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.security.certmanager.CertificatePurpose;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Class STSConfigUtil.
 */
public class STSConfigUtil {

    /** The logger. */
    private static final TraceLog logger = TraceLog
            .getTraceLogger(STSConfigUtil.class);

    /** The sts policy cache. */
    private PolicyCache<RuntimeSTSPolicy> stsPolicyCache;

    /** The certificate manager. */
    @Autowired(required = true)
    private CertificateManager certificateManager;

    /** The sts configuration administration. */
    @Autowired(required = true)
    private STSConfigurationAdministration configAdministration;

    /** The sts token generator administration. */
    @Autowired(required = true)
    private STSTokenGeneratorAdministration tokenGeneratorAdministration;

    /** The sts token validator administration. */
    @Autowired(required = true)
    private STSTokenValidatorAdministration tokenValidatorAdministration;

    /**
     * Supplies the top-level realm id that getSTSPolicyBySearch uses to find the policy while no
     * GUID is remembered.
     */
    @Autowired(required = true)
    private IMSUtil imsUtil;

    /** The sts policy guid. */
    private GUID stsPolicyGuid;

    /**
     * Sets the sts policy cache.
     * 
     * @param stsPolicyCache
     *            the new sts policy cache
     */
    public void setStsPolicyCache(
            PolicyCache<RuntimeSTSPolicy> stsPolicyCache) {
        // Unlike the other collaborators this cache is not autowired, so this setter must run
        // before getSTSPolicy is first called.
        this.stsPolicyCache = stsPolicyCache;
    }

    /**
     * Gets the sTS config.
     * 
     * @return the sTS config
     */
    public STSConfiguration getSTSConfig() {
        STSConfiguration stsConfig = null;
        try {
            stsConfig = configAdministration.lookup();
        }
        catch (DataNotFoundException e) {
            // Missing data and insufficient privilege are reported identically, as an
            // uninitialized service, so callers can only tell them apart through the wrapped
            // cause.
            logger.log(Level.FATAL, "STS not initialized", e);
            throw new InternalCoreException("STS not initialized",
                    STSMessageKey.STS_NOT_INITIALIZED, e);
        }
        catch (InsufficientPrivilegeException e) {
            logger.log(Level.FATAL, "STS not initialized", e);
            throw new InternalCoreException("STS not initialized",
                    STSMessageKey.STS_NOT_INITIALIZED, e);
        }

        // A configuration that exists but lacks the signing certificate chain or the signing
        // private key also counts as uninitialized, so a returned config always has both set.
        if (stsConfig == null
                || stsConfig.getSigningCertificateChain() == null
                || stsConfig.getSigningPrivateKey() == null) {
            String message = "STS configuration parameters are not set";
            logger.log(Level.FATAL, message);
            // Unlike the two catch blocks above, this throw carries no cause because no lookup
            // exception occurred.
            throw new InternalCoreException("STS not initialized",
                    STSMessageKey.STS_NOT_INITIALIZED);
        }

        return stsConfig;
    }

    /**
     * Gets the sTS policy.
     * 
     * @return the sTS policy
     */
    public RuntimeSTSPolicy getSTSPolicy() {
        try {
            // With no remembered GUID, which is the case until a search has succeeded, the policy
            // has to be found by realm.
            if (stsPolicyGuid == null) {

                return getSTSPolicyBySearch();

            }
            else {
                try {
                    return stsPolicyCache.locatePolicy(stsPolicyGuid);
                }
                catch (AuthenticationException e) {
                    // If the remembered GUID can no longer be located, a fresh search by realm
                    // runs and overwrites the stored GUID with the one it finds.
                    return getSTSPolicyBySearch();
                }
            }
        }
        catch (Exception e) {
            // Anything else, including an AuthenticationException from a search, ends up here and
            // is rethrown as the unchecked InternalCoreException.
            logger.log(Level.FATAL, "Failed to lookup STS policy", e);
            throw new InternalCoreException("STS policy not initialized",
                    STSMessageKey.STS_POLICY_NOT_INITIALIZED, e);
        }
    }

    private RuntimeSTSPolicy getSTSPolicyBySearch()
            throws AuthenticationException {
        GUID realmId = imsUtil.getTopLevelRealmId();
        RuntimeSTSPolicy stsPolicy = stsPolicyCache
                .locatePolicyForSecurityDomain(realmId);
        // Remembering the GUID lets the next getSTSPolicy call use the direct GUID lookup instead
        // of searching by realm again.
        stsPolicyGuid = stsPolicy.getGuid();
        return stsPolicy;
    }

    /**
     * Gets the token generator.
     * 
     * @param tokenType
     *            the token type
     * @return the token generator
     * @throws WSTrustException
     */
    public STSTokenGenerator getTokenGenerator(String tokenType)
            throws WSTrustException {
        STSTokenGenerator stsTokenGenerator = null;
        try {
            // Generators are keyed by the token type string alone; validators below are keyed by
            // token type and value type together.
            stsTokenGenerator = tokenGeneratorAdministration.lookup(tokenType);
        }
        catch (DataNotFoundException e) {
            // An unknown token type is reported to the requester as a WSTrustException with the
            // RequestFailed fault code and the type as a message argument, while any other failure
            // means the generators themselves are unavailable.
            String message = "TokenType:" + tokenType + " not supported";
            logger.log(Level.FATAL, message, e);
            throw new WSTrustException(message,
                    STSMessageKey.TOKEN_TYPE_NOT_SUPPORTED,
                    "RequestFailed", e, tokenType);
        }
        catch (Exception e) {
            String message = "STS token generators are not initialized";
            logger.log(Level.FATAL, message, e);
            throw new InternalCoreException(message,
                    STSMessageKey.STS_TKN_GEN_NOT_INITIALIZED, e);
        }
        return stsTokenGenerator;
    }

    /**
     * Gets the token validator.
     * 
     * @param tokenType
     *            the token type
     * @param valueType
     *            the value type
     * @return the token validator
     * @throws WSTrustException
     */
    public STSTokenValidator getTokenValidator(String tokenType,
            String valueType) throws WSTrustException {
        STSTokenValidator stsTokenValidator = null;
        try {
            // Lookup needs both strings; a known token type paired with an unknown value type
            // still counts as not found.
            stsTokenValidator = tokenValidatorAdministration.lookup(tokenType,
                    valueType);
        }
        catch (DataNotFoundException e) {
            // Both types go into the message and the exception arguments, so the fault names the
            // exact pair that was rejected.
            String message = "TokenType: " + tokenType + ", ValueType: "
                    + valueType + " not supported";
            logger.log(Level.FATAL, message, e);
            throw new WSTrustException(message,
                    STSMessageKey.TOKEN_VALUE_TYPES_NOT_SUPPORTED,
                    "RequestFailed", e, tokenType, valueType);
        }
        catch (Exception e) {
            String message = "STS token validators are not initialized";
            logger.log(Level.FATAL, message, e);
            throw new InternalCoreException(message,
                    STSMessageKey.STS_TKN_VALIDATORS_NOT_INITIALIZED, e);
        }
        return stsTokenValidator;
    }

    /**
     * Gets the IMS CA certificates.
     * 
     * @return the IMS CA certificates
     * @throws InsufficientPrivilegeException
     *             the insufficient privilege exception
     * @throws CertificateException
     *             the certificate exception
     */
    public List<X509Certificate> getIMSCACertificates()
            throws InsufficientPrivilegeException, CertificateException {
        // Unlike the lookups above, certificate-manager exceptions are not caught here and reach
        // the caller as the declared checked exceptions.
        List<X509Certificate> trustedCertificates = certificateManager
                .trustedGetCertificates(CertificatePurpose.STS_TRUST_CERT);
        
        return trustedCertificates;
    }

    /**
     * Gets the iMS certificates.
     * 
     * @param certificatePurpose
     *            the certificate purpose
     * @return the iMS certificates
     * @throws InsufficientPrivilegeException
     *             the insufficient privilege exception
     * @throws CertificateException
     *             the certificate exception
     */
    public List<X509Certificate> getIMSCertificates(
            CertificatePurpose certificatePurpose)
            throws InsufficientPrivilegeException, CertificateException {
        // Same call as getIMSCACertificates, but the purpose is chosen by the caller instead of
        // being fixed to the STS trust purpose.
        List<X509Certificate> imsCerts = certificateManager
                .trustedGetCertificates(certificatePurpose);
        return imsCerts;
    }

}
