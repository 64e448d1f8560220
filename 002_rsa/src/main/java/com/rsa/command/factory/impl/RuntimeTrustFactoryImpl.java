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
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * A factory for CommandTarget objects that will route Command API requests to remote trusted domains.
 * This manages a cache of RuntimeTrust objects and uses a periodic event to walk the bad URLs of the cached trusts.
 *
 */
public class RuntimeTrustFactoryImpl implements RuntimeTrustFactory, TimerEventListener, ApplicationListener
{
    private CertificateManager certificateManager = null;

    private SecurityDomainAdministration securityDomainAdmin = null;

    private RegistrationService registrationService = null;

    private KeyManager keyManager = null;

    private TimerService timerService = null;

    private static final AuditLog auditLog =
        AuditLogFactory.getLog(RuntimeTrustFactoryImpl.class);

    // This map is managed by getRuntimeTrust < addRuntimeTrust / updateRuntimeTrust
    // The trusts in the map are accessed by onTimer < refreshBadUrls
    private Map<String, RuntimeTrust> trustMap = Collections.synchronizedMap(new HashMap<String, RuntimeTrust>());

    // This is a simple state variable used to ensure the timer service is shut down cleanly.
    private TimerInfo badUrlPoller = null;

    /**
     * Returns the cached runtime trust for this trust's id, building or rebuilding it when the
     * cache is empty or its last-modified time differs from the trust's. Any failure is audited
     * and rethrown wrapped.
     */
    public RuntimeTrust getRuntimeTrust(Trust aTrust)
        throws RuntimeTrustFactoryException
    {
        try
        {
            String aTrustId = aTrust.getKey().getId();

            // The first lookup runs without the instance lock, so cache hits never wait on a
            // build; the add and update paths check again under the lock.
            RuntimeTrust tmp = trustMap.get(aTrustId);
            if (tmp == null) 
            {
                // It was not in the map treat this as an add
                return addRuntimeTrust(aTrustId, aTrust);
            }

            // It was in the map so check if the one in the map needs to be replaced
            if (tmp.getLastModified().equals(aTrust.getLastModifiedOn()))
            {
                // Map trust was the same
                return tmp;
            }
            // The map trust is old treat this as an update
            return updateRuntimeTrust(aTrustId, aTrust);
        }
        catch (Exception e)
        {
            // Logged here because every failure on the build path, including runtime ones, passes
            // through this single catch.
            auditLog.logSystemEvent(SystemActionKey.CREATE_COMMAND_TARGET,
                                    Result.FAIL,
                                    ReasonKey.CREATE_COMMAND_TARGET_FAILED_UNEXPECTEDLY,
                                    e,
                                    aTrust.getName());
            
            throw new RuntimeTrustFactoryException("Failed to build an EJBRemoteTarget for trust "
                    + aTrust.getName(), e);
        }
    }

    public void onApplicationEvent(ApplicationEvent event)
    {
        // Make sure this is the event we wish to handle
        if (event instanceof IMSApplicationInitializedEvent)
        {
            try
            {
                // Start the timer service and schedule the onTimer callback
                Date firstCallTime = new Date(System.currentTimeMillis() + 60000L);
                timerService.start();
                // The returned handle is kept so destroy can tell whether the timer was ever
                // started.
                badUrlPoller = timerService.addTimer(this, null, firstCallTime, 60000L);
            }
            catch (TimerServiceException e)
            {
                throw new SystemException("Failed to start refresh timer", e);
            }
        }
    }

    public void onTimer(TimerInfo info)
    {
        // Callback to the refresh method
        refreshBadUrls();
    }

    /**
     * Does nothing when startup never scheduled the poller. A failure to stop is ignored and the
     * handle is still cleared, so a second call has no effect.
     */
    public void destroy()
    {
        // cancel the timer thread when the bean is destroyed
        if (badUrlPoller != null)
        {
            try
            {
                timerService.removeTimer(badUrlPoller);
                timerService.stop();
            }
            catch (TimerServiceException e)
            {
                // Failure to stop the timer is ignored.
            }
            badUrlPoller = null;
        }
    }

    /**
     * Synchronized so two threads missing the cache for the same id build only one entry; the map
     * is checked again because another thread may have added it while this one waited for the
     * lock.
     */
    private synchronized RuntimeTrust addRuntimeTrust(String aTrustId, Trust aTrust)
        throws Exception
    {
        RuntimeTrust tmp = trustMap.get(aTrustId);
        if (tmp == null)
        {
            // Entry still doesn't exist because no other thread created one during our wait on the lock
            RuntimeTrust newEntry = new RuntimeTrust(aTrust, buildCommonProperties(aTrust));
            trustMap.put(aTrustId, newEntry);
            return newEntry;
        }

        // Another thread must have finished before we got here. Doesn't matter
        // because what we had was just as old as what is in the cache.
        return tmp;
    }

    /**
     * Also synchronized on the factory. The entry is replaced unless a thread that held the lock
     * first already stored one with the same last-modified time.
     */
    private synchronized RuntimeTrust updateRuntimeTrust(String aTrustId, Trust aTrust)
        throws Exception
    {
        RuntimeTrust tmp = trustMap.get(aTrustId);
        if (tmp != null)
        {
            // Entry exists; check whether another thread updated it while we were waiting for the lock
            if (tmp.getLastModified().equals(aTrust.getLastModifiedOn()))
            {
                // Another thread must have finished before we got here. Doesn't matter
                // because what we had was just as old as what is in the cache.
                //
                return tmp;
            }
        }

        // Entry was out of date so replace it
        RuntimeTrust newEntry = new RuntimeTrust(aTrust, buildCommonProperties(aTrust));
        trustMap.put(aTrustId, newEntry);
        return newEntry;
    }

    /**
     * Runs on the timer thread. Iterating the values of a synchronized map without holding its
     * lock can fail if an add or update happens during the walk.
     */
    private void refreshBadUrls()
    {
        for (RuntimeTrust t: trustMap.values())
        {
            t.walkBadUrls();
        }
    }

    public void setCertificateManager(CertificateManager certificateManager) {
        this.certificateManager = certificateManager;
    }

    public void setSecurityDomainAdmin(SecurityDomainAdministration securityDomainAdmin) {
        this.securityDomainAdmin = securityDomainAdmin;
    }

    public void setRegistrationService(RegistrationService registrationService) {
        this.registrationService = registrationService;
    }

    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    public void setTimerService(TimerService timerService) {
        this.timerService = timerService;
    }

    /**
     * Builds the SSL connection settings for one trust. All lookups run before anything is stored,
     * so a failure leaves the cache untouched.
     */
    private Properties buildCommonProperties(Trust aTrust)
        throws Exception
    {
        Properties props = new Properties();

        String realmName = getRealmName(aTrust);
        String deploymentUUID = getDeploymentUUID();

        // The principal is left empty; authentication relies on the client certificate and key
        // stored below.
        props.put("java.naming.security.principal", "");
        props.put("com.rsa.naming.ssl.client.certificate", getClientCertChain(certificateManager, realmName, deploymentUUID));
        props.put("com.rsa.naming.ssl.client.key", getPrivateKey(realmName));
        // Only the remote deployment's certificate is trusted as the root for this connection.
        props.put("com.rsa.naming.ssl.root.ca.certs", new Certificate[] { getServerRootCert(certificateManager, aTrust) });

        // JNDI name of the client-cert-auth command EJB home
        props.put("COMMAND_HOME_JNDI_NAME", "ejb/CommandServerSSLClientAuth");

        return props;
    }

    private String getRealmName(Trust trust) throws DataNotFoundException {
        GUID sd = trust.getSecurityDomain();
        return securityDomainAdmin.getSecurityDomainName(sd);
    }

    /**
     * The lookup runs with system privileges. Declared and runtime exceptions are passed through
     * unchanged; any other checked exception is wrapped in a SystemException.
     */
    private String getDeploymentUUID() throws InsufficientPrivilegeException,
                                              DataNotFoundException {
        try {
            return SecurityContext.doAsSystem(new PrivilegedExceptionAction<String>() {
                public String run() throws Exception {
                    return registrationService.getDeploymentUUID().toString();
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
    }


    /**
     * The chain order matters: the per-domain certificate comes first, then the deployment
     * certificate that follows it. The domain certificate's name is the UUID, a colon and the
     * domain name, e.g. "uuid:realm".
     */
    private Certificate[] getClientCertChain(final CertificateManager certManager, String domainName, String deploymentUUID)
            throws InsufficientPrivilegeException, InvalidArgumentException {
        X509Certificate domainCert = getCertificate(deploymentUUID+":"+domainName, certManager);
        X509Certificate deploymentCert = getCertificate(deploymentUUID, certManager);
        Certificate[] certs = new Certificate[2];
        certs[0] = domainCert;
        certs[1] = deploymentCert;
        return certs;
    }

    private X509Certificate getCertificate(String name, final CertificateManager certManager)
            throws InsufficientPrivilegeException, InvalidArgumentException {
        final Filter filter = Filter.equal("name", name);
        StoredCertificate[] storedCert;
        try {
            storedCert = SecurityContext.doAsSystem(new PrivilegedExceptionAction<StoredCertificate[]>() {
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
        // Only the first match is used. An empty result makes this index throw at runtime.
        return X509CertificateUtils.bytesToCertificate(storedCert[0].getCertificateBytes());
    }

    /**
     * The key is fetched by realm name with a null first argument, and its bytes are decoded as a
     * PKCS#8 RSA private key. Other key formats fail with InvalidKeySpecException.
     */
    private PrivateKey getPrivateKey(final String realmName)
            throws KeyNotFoundException, KeyPasswordCheckException,
            InsufficientPrivilegeException, NoSuchAlgorithmException, InvalidKeySpecException {
        ManagedKey managedKey;
        try {
            managedKey = SecurityContext.doAsSystem(new PrivilegedExceptionAction<ManagedKey>() {
                public ManagedKey run() throws Exception {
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
        PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(managedKey.getKey());
        PrivateKey clientPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(ks);
        return clientPrivateKey;
    }

    private Certificate getServerRootCert(final CertificateManager certManager, final Trust trust)
            throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException {
        StoredCertificate storedCert;
        try {
            storedCert = SecurityContext.doAsSystem(new PrivilegedExceptionAction<StoredCertificate>() {
                public StoredCertificate run() throws Exception {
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

        Certificate remoteServerCert = X509CertificateUtils.bytesToCertificate(storedCert.getCertificateBytes());
        return remoteServerCert;
    }

    /**
     * Wraps checked exceptions that the privileged action may throw but the caller does not
     * declare.
     */
    private SystemException unexpectedException (Exception ex) {
        return new SystemException("Unexpected exception during doAsSystem:", ex);
    }
}
