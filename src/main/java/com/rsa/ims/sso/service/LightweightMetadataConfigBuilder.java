/*
 * Builds the SSO metadata configuration from the home instance's "ims.sso.metadata" settings.
 * buildConfiguration fetches the signing, verification and encryption keys from the key manager by
 * the ids those settings name. When a key is missing and initializeKeys is set, it generates and
 * binds a new set instead. It then turns each identity provider and service provider entry into a
 * descriptor keyed by its provider URI, and all descriptors share one key list. initialize checks
 * that a key password is set, because buildConfiguration encodes that password for every key
 * manager call.
 */
package com.rsa.ims.sso.service;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.uri.UriFactory;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.Key;
import com.rsa.ims.security.crypto.KeyPair;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.KeyNotFoundException;
import com.rsa.ims.security.utils.KeyUtils;
import com.rsa.ims.sso.liberty.meta.IdentityProviderDescriptor;
import com.rsa.ims.sso.liberty.meta.ServiceProviderDescriptor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LightweightMetadataConfigBuilder implements ConfigurationBuilder {
    private static TraceLog logger = TraceLog.getTraceLogger(LightweightMetadataConfigBuilder.class);
    private String keyPassword;
    private UriFactory uriFactory;
    private KeyManager keyManager;
    private CryptoFactory cryptoFactory;
    /**
     * Computed on first use by getCacheKey and reused after that.
     */
    private String cacheKey;
    /**
     * True by default, so a missing key leads to a new key set being generated and bound rather
     * than left null.
     */
    private boolean initializeKeys = true;

    public KeyManager getKeyManager() {
        return keyManager;
    }

    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    public UriFactory getUriFactory() {
        return uriFactory;
    }

    public void setUriFactory(UriFactory uriFactory) {
        this.uriFactory = uriFactory;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public void setCryptoFactory(CryptoFactory cryptoFactory) {
        this.cryptoFactory = cryptoFactory;
    }

    public String getCacheKey() {
        if (cacheKey == null) {
            // For a home instance id "abc" this gives "abc.ims.sso.metadata".
            cacheKey = HomeInstanceID.get().toString() + ".ims.sso.metadata";
        }

        return cacheKey;
    }

    public void initialize() {
        // Failing here early stops buildConfiguration from reaching keyPassword.getBytes with a
        // null password.
        if (keyPassword == null) {
            throw new RuntimeException("No key password set.");
        }
    }

    public Object buildConfiguration(ConfigurationService configService) throws Exception {
        LightweightMetadataConfiguration config = new LightweightMetadataConfiguration();
        Key signingKey = null;
        Key verificationKey = null;
        Key encryptionKey = null;
        List keys = new ArrayList();

        logger.log(Level.INFO, "Retrieving metadata.");

        // The settings are read again on every build, so each configuration reflects the stored
        // values at that moment.
        Map metadata = configService.getConfiguration(HomeInstanceID.get().toString(), "ims.sso.metadata");

        // The returned configuration then has empty provider maps and no default IDP, so every
        // provider lookup yields null.
        if (metadata.isEmpty()) {
            logger.log(Level.WARN, "No configuration data found!");
            return config;
        }

        //fetch core keys
        String publicKeyId = (String)metadata.get("ims.sso.metadata.public_key");
        String privateKeyId = (String)metadata.get("ims.sso.metadata.private_key");
        String encryptKeyId = (String)metadata.get("ims.sso.metadata.encryption_key");
        // The same UTF-8 bytes are used both to fetch and to bind keys, so generated keys can be
        // fetched on later builds.
        byte[] password = keyPassword.getBytes("UTF-8");

        try {
            // Keys are fetched in the order private, public, encryption, and the first
            // KeyNotFoundException skips the rest. If initializeKeys is false, the keys not yet
            // fetched stay null and go into the list as null.
            signingKey = KeyUtils.cast2CryptoKey(keyManager.fetch(password, privateKeyId));
            verificationKey = KeyUtils.cast2CryptoKey(keyManager.fetch(password, publicKeyId));
            encryptionKey = KeyUtils.cast2CryptoKey(keyManager.fetch(password, encryptKeyId));
        } catch (KeyNotFoundException ex) {
            logger.log(Level.INFO, "No keys found");

            if (initializeKeys) {
                logger.log(Level.WARN, "CAUTION: Lazy initialization of keys should only be performed in development environments!");
                //generate keys and bind
                KeyPair keyPair = cryptoFactory.generateKeyPair();

                verificationKey = keyPair.getVerificationKey();
                signingKey = keyPair.getSigningKey();
                encryptionKey = cryptoFactory.generateDataEnciphermentKey();

                keyManager.bind(password, KeyUtils.cast2ManagedKey(verificationKey), publicKeyId);
                keyManager.bind(password, KeyUtils.cast2ManagedKey(signingKey), privateKeyId);
                keyManager.bind(password, KeyUtils.cast2ManagedKey(encryptionKey), encryptKeyId);
            }
        }

        // The list order is signing, verification, encryption, and every descriptor receives this
        // same list object.
        keys.add(signingKey);
        keys.add(verificationKey);
        keys.add(encryptionKey);

        //create IDP descriptors.
        List identityProviders = (List)metadata.get("ims.sso.metadata.identity_providers");

        for (Iterator i = identityProviders.iterator(); i.hasNext(); ) {
            String idpInstance = (String)i.next();
            IdentityProviderDescriptor idpDescriptor = buildIDP(metadata, idpInstance, keys);

            // A null descriptor means the entry's base URL was rejected, and that entry is
            // skipped.
            if (idpDescriptor != null) {
                config.getIdentityProviders().put(idpDescriptor.getProviderID(), idpDescriptor);

                // The first valid identity provider in list order becomes the default.
                if (config.getDefaultIdentityProvider() == null) {
                    config.setDefaultIdentityProvider(idpDescriptor.getProviderID());
                }
            }
        }

        //create Service Descriptors
        List serviceProviders = (List)metadata.get("ims.sso.metadata.service_providers");

        for (Iterator i = serviceProviders.iterator(); i.hasNext(); ) {
            String spInstance = (String)i.next();
            ServiceProviderDescriptor spDescriptor = buildSP(metadata, spInstance, keys);

            if (spDescriptor != null) {
                // If two entries produce the same provider URI, the later one replaces the earlier
                // one.
                config.getServiceProviders().put(spDescriptor.getProviderID(), spDescriptor);
            }
        }

        return config;
    }

    private IdentityProviderDescriptor buildIDP(Map config, String entry, List keys) throws DataNotFoundException,
            InsufficientPrivilegeException, URISyntaxException {
        //providerInstanceId;scheme://fqdn:port/path
        String[] tokens = entry.split(";");
        String instance = tokens[0];
        String baseUrl = tokens[1];


        // The base URL must be either a path beginning with "/" or an absolute http or https URL.
        if (!(baseUrl.startsWith("/") || baseUrl.startsWith("http://") || baseUrl.startsWith("https://"))) {
            logger.log(Level.ERROR, "Invalid base URL for provider instance " + instance);
            return null;
        }

        //service endpoints
        String logonService = (String)config.get("ims.sso.metadata.idp.logon_path");
        String logoutService = (String)config.get("ims.sso.metadata.idp.logout_path");
        String logoutComplete = (String)config.get("ims.sso.metadata.idp.logout_return_path");

        IdentityProviderDescriptor idpDescriptor = new IdentityProviderDescriptor();

        idpDescriptor.setProviderID(uriFactory.getURI("urn:com:rsasecurity:2004:10:sso:provider:" + instance));
        idpDescriptor.setSsoServiceUrl(uriFactory.getURI(baseUrl + logonService));
        idpDescriptor.setSingleLogoutServiceURL(uriFactory.getURI(baseUrl + logoutService));
        idpDescriptor.setSingleLogoutServiceReturnURL(uriFactory.getURI(baseUrl + logoutComplete));
        idpDescriptor.setKeys(keys);

        logger.log(Level.INFO, "Generated IDP descriptor: " + idpDescriptor);

        return idpDescriptor;
    }

    private ServiceProviderDescriptor buildSP(Map config, String entry, List keys) throws DataNotFoundException,
            InsufficientPrivilegeException, URISyntaxException {
        //providerInstanceId;authn-policy-id;scheme://fqdn:port/path
        String[] tokens = entry.split(";");
        String instance = tokens[0].trim();
        String policyId = tokens[1].trim();
        String baseUrl = tokens[2].trim();

        // A blank policy field is stored as null rather than as an empty id.
        if ("".equals(policyId)) {
            policyId = null;
        }

        if (!(baseUrl.startsWith("/") || baseUrl.startsWith("http://") || baseUrl.startsWith("https://"))) {
            logger.log(Level.ERROR, "Invalid base URL for provider instance " + instance);
            return null;
        }

        //service endpoints
        String logoutService = (String)config.get("ims.sso.metadata.sp.logout_path");
        String logoutComplete = (String)config.get("ims.sso.metadata.sp.logout_return_path");
        String artifactService = (String)config.get("ims.sso.metadata.sp.artifact_path");

        // An AgentDescriptor is used so the descriptor can carry the authentication policy id.
        AgentDescriptor spDescriptor = new AgentDescriptor();

        spDescriptor.setProviderID(uriFactory.getURI("urn:com:rsasecurity:2004:10:sso:provider:" + instance));
        spDescriptor.setSingleLogoutServiceURL(uriFactory.getURI(baseUrl + logoutService));
        spDescriptor.setSingleLogoutServiceReturnURL(uriFactory.getURI(baseUrl + logoutComplete));
        spDescriptor.setKeys(keys);
        //set the default consumer
        spDescriptor.getAssertionConsumerUrls().put("default", uriFactory.getURI(baseUrl + artifactService));
        spDescriptor.setDefaultConsumerID("default");
        spDescriptor.setAuthenticationPolicyId(policyId);

        logger.log(Level.INFO, "Generated SP descriptor: " + spDescriptor);

        return spDescriptor;
    }
}
