package com.rsa.command.factory.impl;

import com.rsa.command.RuntimeTrust;
import com.rsa.command.factory.RuntimeTrustFactory;
import com.rsa.command.factory.RuntimeTrustFactoryException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.KeyNotFoundException;
import com.rsa.ims.security.keymanager.KeyPasswordCheckException;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.utils.X509CertificateUtils;
import com.rsa.security.SecurityContext;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Each RuntimeTrust object contains the runtime properties needed to create an EJB target,
 * (a Command object) from a trust certificate.  RuntimeTrustFactory is responsible
 * for collecting the information from many sources: Trust attributes, Cert Manager,
 * Security Manager, RuntimeTrustFactory, Registry.  It assembles it all into a set
 * of Properties that can be handed to an EJBRemoteTarget to create a Command object.
 */

public class RuntimeTrustFactoryImpl implements RuntimeTrustFactory, TimerEventListener, ApplicationListener {

    private CertificateManager certificateManager = null;
    private SecurityDomainAdministration securityDomainAdmin = null;
    private RegistrationService registrationService = null;
    private KeyManager keyManager = null;
    private TimerService timerService = null;
    private static final AuditLog auditLog = AuditLogFactory.getLog(RuntimeTrustFactoryImpl.class);

    /**
     * Keyed by trust key id; synchronized so that the timer thread can walk it while requests read
     * and add entries.
     */
    private Map<String,RuntimeTrust> trustMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Create the runtime trust environment for the target trust certificate.
     *
     * @param trust
     * @return RuntimeTrust
     */
    public RuntimeTrust getRuntimeTrust(Trust trust)
            throws RuntimeTrustFactoryException {
        try {
            // A null trust throws here and then again in the catch block when it reads the trust
            // name.
            String key = trust.getKey().getId();
            RuntimeTrust runtimeTrust = trustMap.get(key);
            if (runtimeTrust == null) {
                return addRuntimeTrust(key, trust);
            }
            // A cached entry is reused only while its last-modified time matches the trust; any
            // change rebuilds its properties.
            if (runtimeTrust.getLastModified().equals(trust.getLastModifiedOn())) {
                return runtimeTrust;
            } else {
                return updateRuntimeTrust(key, trust);
            }
        } catch (Exception e) {
            auditLog.logSystemEvent(SystemActionKey.CREATE_COMMAND_TARGET, Result.FAIL,
                    ReasonKey.CREATE_COMMAND_TARGET_FAILED_UNEXPECTEDLY,
                    e, trust.getName());
            throw new RuntimeTrustFactoryException("Failed to build an EJBRemoteTarget for trust " + trust.getName(), e);
        }
    }

    /**
     * Starts a Timer that periodically walks the bad URLs of the
     * cached runtime trusts.
     * We wait until all services like Registration are initialized and
     * listen for the IMS Application Initialized Event.
     *
     * @param event the application event; only the IMS Application Initialized Event starts the timer
     */
    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof IMSApplicationInitializedEvent) {
            try {
                // First run one minute from now, then every 60000 ms, which is one minute.
                Date start = new Date(System.currentTimeMillis() + 60000);
                timerService.start();
                // The handle is kept so destroy can remove this timer; it stays null if the
                // initialized event never arrives.
                badUrlPoller = timerService.addTimer(this, null, start, 60000);
            } catch (TimerServiceException e) {
                throw new SystemException("Failed to start refresh timer", e);
            }
        }
    }

    private TimerInfo badUrlPoller = null;

    /**
     * Called when the onTimer event fires.
     *
     * @param ignored
     */
    public void onTimer(TimerInfo ignored) {

        refreshBadUrls();

    }

    /**
     * Called when the spring context is destroyed
     */
    public void destroy() {
        if (badUrlPoller != null) {
            try {
                timerService.removeTimer(badUrlPoller);
                timerService.stop();
            } catch (TimerServiceException e) {
                // nothing to do at this point, we're destroying
            }

            badUrlPoller = null;
        }
    }

    /**
     * Checks the map again under the lock so that two threads missing the same key build only one
     * entry.
     */
    private synchronized RuntimeTrust addRuntimeTrust(String key, Trust trust)
            throws Exception {
        RuntimeTrust runtimeTrust = trustMap.get(key);
        if (runtimeTrust == null) {
            runtimeTrust = new RuntimeTrust(trust, buildCommonProperties(trust));
            trustMap.put(key, runtimeTrust);
            return runtimeTrust;
        } else {
            return runtimeTrust;
        }
    }

    /**
     * Checks again under the lock; if another thread already rebuilt the entry for this timestamp,
     * that entry is returned.
     */
    private synchronized RuntimeTrust updateRuntimeTrust(String key, Trust trust)
            throws Exception {
        RuntimeTrust runtimeTrust = trustMap.get(key);
        if (runtimeTrust != null) {
            if (runtimeTrust.getLastModified().equals(trust.getLastModifiedOn())) {
                return runtimeTrust;
            }
        }
        runtimeTrust = new RuntimeTrust(trust, buildCommonProperties(trust));
        trustMap.put(key, runtimeTrust);
        return runtimeTrust;
    }

    private void refreshBadUrls() {
        // The values view of a synchronized map is iterated without holding the map lock, so
        // adding entries at the same time can break the loop.
        for (RuntimeTrust trust : trustMap.values()) {
            trust.walkBadUrls();
        }
    }

    /**
     * Wire in an instance of CertificateManager from the container.
     *
     * @param certificateManager
     */
    public void setCertificateManager(CertificateManager certificateManager) {
        this.certificateManager = certificateManager;
    }

    /**
     * Wire in an instance of SecurityDomainAdministration from the container.
     *
     * @param securityDomainAdmin
     */
    public void setSecurityDomainAdmin(SecurityDomainAdministration securityDomainAdmin) {
        this.securityDomainAdmin = securityDomainAdmin;
    }

    /**
     * Wire in an instance of RegistrationService from the container.
     *
     * @param registrationService
     */
    public void setRegistrationService(RegistrationService registrationService) {
        this.registrationService = registrationService;
    }

    /**
     * Wire in an instance of KeyManager from the container.
     *
     * @param keyManager
     */
    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    /**
     * Wire in an instance of TimerService from the container.
     *
     * @param timerService The timerService instance to set.
     */
    public void setTimerService(TimerService timerService) {
        this.timerService = timerService;
    }

    /**
     * Build the Properties that are needed for both Authentication and Authorization.  These
     * properties can be passed in to EJBRemoteTarget to construct the Command object.
     *
     * @param trust
     * @return properties
     */
    private Properties buildCommonProperties(Trust trust)
            throws Exception {

        Properties properties = new Properties();

        String realmName = getRealmName(trust);
        String deploymentUUID = getDeploymentUUID();

        // The principal is left empty; the client is identified by the SSL certificate and key put
        // below.
        properties.put(Context.SECURITY_PRINCIPAL, "");


        //
        //         The client certificate chain and key are used for client identity 2-way SSL.
        //         The root CA certificates are used to validate the server side.
        //
        properties.put("com.rsa.naming.ssl.client.certificate",
                getClientCertChain(certificateManager, realmName, deploymentUUID)
        );
        // The realm name comes from the trust's security domain and picks the key to fetch.
        properties.put("com.rsa.naming.ssl.client.key",
                getPrivateKey(realmName)
        );
        // The root CA array holds only this trust's deployment certificate, so only that server is
        // accepted.
        properties.put("com.rsa.naming.ssl.root.ca.certs",
                new Certificate[]{getServerRootCert(certificateManager, trust)}
        );

        //
        //         COMMAND_HOME_JNDI_NAME points to the naming identifier
        //				for the SSL enabled client command service.
        //
        properties.put("COMMAND_HOME_JNDI_NAME", "ejb/CommandServerSSLClientAuth");

        return properties;
    }

    /**
     * Find the name of the security domain of the trust.
     *
     * @param trust
     * @return the security domain name
     */
    private String getRealmName(Trust trust) throws DataNotFoundException {
        GUID securityDomainID = trust.getSecurityDomain();
        return securityDomainAdmin.getSecurityDomainName(securityDomainID);
    }

    /**
     * Get the Deployment instance UUID from the Registration Service.
     *
     * @return deploymentUUID
     */
    private String getDeploymentUUID()
            throws InsufficientPrivilegeException, DataNotFoundException {
        try {
            // Run as system so the lookup does not depend on the caller's privileges.
            String deploymentUUID = SecurityContext.doAsSystem(
                    new PrivilegedExceptionAction<String>() {
                        public String run() throws Exception {
                            return registrationService.getDeploymentUUID().toString();
                        }
                    });
            return deploymentUUID;
        } catch (InsufficientPrivilegeException e) {
            // Declared exceptions and runtime exceptions pass through unchanged; any other checked
            // exception becomes a SystemException.
            throw e;
        } catch (DataNotFoundException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw unexpectedException(e);
        }
    }

    /**
     * Get the certificate chain for the client's identity.
     *
     * @param certManager
     * @param realmName
     * @param deploymentUUID
     * @return chain
     */
    private Certificate[] getClientCertChain(CertificateManager certManager, String realmName,
            String deploymentUUID)
            throws InsufficientPrivilegeException, InvalidArgumentException {

        // The client certificate is named "<uuid>:<realm>", for example "abc:SystemDomain", and
        // the chain is its root, named by the bare uuid.
        X509Certificate clientCert = getCertificate(deploymentUUID + ":" + realmName, certManager);
        X509Certificate rootCert = getCertificate(deploymentUUID, certManager);
        Certificate[] certChain = {clientCert, rootCert};
        return certChain;
    }

    /*
     * Get the certificate with the target Name
     *
     * @param name
     * @param certManager
     * @return cert
     */

    private X509Certificate getCertificate(String name, CertificateManager certManager)
            throws InsufficientPrivilegeException, InvalidArgumentException {
        final Filter filter = Filter.equal("name", name);
        StoredCertificate[] certs;
        try {
            certs = SecurityContext.doAsSystem(new PrivilegedExceptionAction<StoredCertificate[]>() {
                public StoredCertificate[] run() throws Exception {
                    return certManager.search(filter);
                }
            });
        } catch (InsufficientPrivilegeException e) {
            throw e;
        } catch (InvalidArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw unexpectedException(e);
        }
        // Only the first match is used; an empty result throws ArrayIndexOutOfBoundsException.
        X509Certificate rootCert = X509CertificateUtils.bytesToCertificate(certs[0].getCertificateBytes());
        return rootCert;
    }

    /**
     * Get the private key for the client's identity.
     *
     * @param realmName
     * @return privateKey
     */
    private PrivateKey getPrivateKey(final String realmName)
            throws KeyNotFoundException, KeyPasswordCheckException,
            InsufficientPrivilegeException, NoSuchAlgorithmException, InvalidKeySpecException {
        ManagedKey key;
        try {
            key = SecurityContext.doAsSystem(
                    new PrivilegedExceptionAction<ManagedKey>() {
                        public ManagedKey run() throws Exception {
                            // The key is fetched by realm name alone with a null first argument,
                            // so the same realm name always gives the same key.
                            return keyManager.fetch(null, realmName);
                        }
                    });
        } catch (KeyNotFoundException e) {
            throw e;
        } catch (KeyPasswordCheckException e) {
            throw e;
        } catch (InsufficientPrivilegeException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw unexpectedException(e);
        }
        // transform the ManagedKey into a java.security.PrivateKey
        EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(key.getKey());
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(encodedKeySpec);

        return privateKey;


    }

    /**
     * Get the server's root certificate.
     *
     * @param certManager
     * @param trust
     * @return cert
     */
    private Certificate getServerRootCert(final CertificateManager certManager, final Trust trust)
            throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException {
        StoredCertificate storedCert;

        try {
            storedCert = SecurityContext.doAsSystem(
                    new PrivilegedExceptionAction<StoredCertificate>() {
                        public StoredCertificate run() throws Exception {
                            // Looked up by the trust's deployment certificate id; a missing id
                            // ends in DataNotFoundException.
                            return certManager.lookup(trust.getDeploymentCertId());
                        }
                    });
        } catch (InsufficientPrivilegeException e) {
            throw e;
        } catch (DataNotFoundException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw unexpectedException(e);
        }

        Certificate root = X509CertificateUtils.bytesToCertificate(storedCert.getCertificateBytes());

        return root;
    }

    private SystemException unexpectedException(Exception e) {
        // The original exception is kept as the cause, so the real failure stays in the stack
        // trace.
        return new SystemException("Unexpected exception during doAsSystem:", e);
    }

}
