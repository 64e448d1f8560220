/*
 * Keeps a file-based trust store in step with the realm-trusted certificates held by the
 * certificate manager, using each certificate's typed GUID string as its alias. A sync pass adds
 * and deletes entries, writes the file back and resets SSL state when anything changed. init runs
 * one pass, and after the container-running event a timer repeats the pass every polling interval
 * as the system. The file is reloaded when its modification time differs from the one recorded
 * after the last save, or when the configured trust store changes.
 */
package com.rsa.ims.security.certmanager.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.container.KeyStoreInformation;
import com.rsa.ims.container.SSLStateManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.utils.X509CertificateUtils;
import com.rsa.security.SecurityContext;
import com.rsa.security.certmanager.CertificatePurpose;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

///CLOVER:OFF
public class KeystoreRefresher

implements TimerEventListener, IMSStartStopListener, PrivilegedAction<Object> {
    /**
     * Selects stored certificates whose PURPOSE equals the realm-trusted purpose; every pass
     * searches with it.
     */
    private static final Filter FILTER = Filter.equal("PURPOSE",
            CertificatePurpose.REALM_TRUSTED_CERT.toString());

    private static final TraceLog TRACE_LOG =
            TraceLog.getTraceLogger(KeystoreRefresher.class);

    private CertificateManager certManager;

    /**
     * The "ims."-prefixed aliases believed to be in the keystore; it is replaced only after a
     * successful save, so a failed pass is retried in full.
     */
    private Set<String> keyStoreAliases = new HashSet<>();

    /**
     * Modification time of the trust store file as recorded after the last save; a differing time
     * on disk forces a reload.
     */
    private long lastModified = 0;

    private TimerService timerService = null;

    private TimerInfo configPoller = null;

    /**
     * Held in milliseconds; zero or less means no polling timer is ever started.
     */
    private long pollingInterval = 0L;

    private SSLStateManager sslStateManager = null;

    /**
     * Trust store configuration seen on the previous pass, compared with equals to detect a
     * configuration change.
     */
    private KeyStoreInformation ksinfo = null;

    private KeyStore keyStore = null;

    public void init() {
        // Runs one pass but discards its result, so SSL state is not reset here; certManager and
        // sslStateManager must already be set.
        refreshKeystoreOnly();
    }

    public void destroy() {
        // Only a poller that was actually started is removed and the timer stopped.
        if (configPoller != null) {
            try {
                timerService.removeTimer(configPoller);
                timerService.stop();
            } catch (TimerServiceException e) {
                // Shutting down anyway
            }
            configPoller = null;
        }
    }

    /** {@inheritDoc} */
    public void setEventRegister(IMSEventRegister eventRegister) {
        // Polling starts only once the container reports it is running.
        eventRegister.registerForEvent(this, IMSContainerRunningEvent.class, null);
    }

    /** {@inheritDoc} */
    public void onApplicationEvent(IMSEvent event) {
        // Start the polling timers
        try {
            if (pollingInterval > 0L) {
                // The first tick is one interval after the event; a configured 60 seconds gives
                // 60000 ms, so it fires 60000 ms from now.
                Date start = new Date(System.currentTimeMillis() + pollingInterval);

                timerService.start();
                configPoller = timerService.addTimer(this, null, start, pollingInterval);
            }
        } catch (TimerServiceException e) {
            TRACE_LOG.log(Level.ERROR, "Failed to start refresh timer", e);
            throw new SystemException("Failed to start refresh timer", e);
        }
    }

    /** {@inheritDoc} */
    public void onTimer(TimerInfo ignored) {
        // The pass runs under the system security context by passing this object, whose run method
        // performs it.
        SecurityContext.doAsSystem(this);
    }

    /** {@inheritDoc} */
    public Object run() {
        refresh();
        return null;
    }

    public void refresh() {
        // SSL state is reset only when entries changed and the file was saved successfully.
        if (refreshKeystoreOnly()) {
            sslStateManager.resetSSLState();
        }
    }

    private boolean refreshKeystoreOnly() {
        try {
            // True when the trust store configuration changed, which forces a reload even if the
            // file time is unchanged.
            boolean refreshKeystore = checkKeystoreInfo();
            refreshKeyStore(refreshKeystore);
            Set<String> databaseAliases = findDatabaseAliases();
            // With no added or removed aliases the file is left untouched.
            if (!update(databaseAliases)) {
                return false;
            }
            save();
            // change this at the end, so that if we have an exception
            // it will try again next time round.
            keyStoreAliases = databaseAliases;
            return true;
        } catch (Exception e) {
            TRACE_LOG.log(Level.WARN, e);
            return false;
        }
    }

    private Set<String> findDatabaseAliases() {
        StoredCertificate[] storedCertificates = certManager.trustedSearch(FILTER);
        Set<String> databaseAliases = new HashSet<>();
        for (StoredCertificate storedCertificate : storedCertificates) {
            databaseAliases.add(storedCertificate.getGuid().getTypedGuid());
        }
        return databaseAliases;
    }

    private boolean update(Set<String> databaseAliases)

throws KeyStoreException, DataNotFoundException, GUID.UnknownGUIDTypeException,
            InvalidArgumentException {
        // Example: keystore aliases {a, b} and database aliases {b, c} give removed {a} and added
        // {c}; a is deleted, c is looked up and inserted, and the result is true.
        Set<String> removedAliases = difference(keyStoreAliases, databaseAliases);
        Set<String> addedAliases = difference(databaseAliases, keyStoreAliases);
        for (String removedAlias : removedAliases) {
            keyStore.deleteEntry(removedAlias);
        }
        for (String addedAlias : addedAliases) {
            // A failed lookup or parse throws, which aborts the pass before save and before the
            // alias set is replaced.
            StoredCertificate storedCert =
                    certManager.trustedLookup(GUID.parse(addedAlias));
            Certificate cert = X509CertificateUtils
                    .bytesToCertificate(storedCert.getCertificateBytes());
            keyStore.setCertificateEntry(addedAlias, cert);
        }
        return !removedAliases.isEmpty() || !addedAliases.isEmpty();
    }

    // Returns the elements of set1 that are not in set2.
    private <T> Set<T> difference(Set<T> set1, Set<T> set2) {

        Set<T> result = new HashSet<>();
        for (T item : set1) {
            if (!set2.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    private boolean checkKeystoreInfo() {
        KeyStoreInformation ksi = sslStateManager.getConfiguredTrustStore();
        // On the first call ksinfo is null, so this returns true and the file is loaded.
        if (ksinfo != null && ksinfo.equals(ksi)) {
            return false;
        }
        ksinfo = ksi;
        return true;
    }

    private void refreshKeyStore(boolean refresh)

throws FileNotFoundException, IOException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {
        File f = new File(ksinfo.getFileName());
        // An external edit to the file changes its time and triggers a full reload, which discards
        // in-memory entries.
        if (f.lastModified() != lastModified || refresh) {
            keyStore = KeyStore.getInstance(ksinfo.getType());
            // The tracked set is rebuilt from the file below, so update compares the database
            // against what the file actually contains.
            keyStoreAliases.clear();
            InputStream fis = new FileInputStream(f);
            try {
                keyStore.load(fis, ksinfo.getPassPhrase());
            } finally {
                fis.close();
            }
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // Only "ims."-prefixed aliases are tracked, so update never deletes other entries
                // in the trust store.
                if (alias.startsWith("ims.")) {
                    keyStoreAliases.add(alias);
                }
            }
        }
    }

    private void save()

throws FileNotFoundException, IOException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {
        File f = new File(ksinfo.getFileName());
        OutputStream fos = new FileOutputStream(f);
        keyStore.store(fos, ksinfo.getPassPhrase());
        fos.flush();
        fos.close();
        // Recording the time after this write keeps the next pass from treating the refresher's
        // own save as an external change.
        lastModified = f.lastModified();
    }

    public void setCertManager(CertificateManager certManager) {
        this.certManager = certManager;
    }

    public void setTimerService(TimerService timerService) {
        this.timerService = timerService;
    }

    public void setPollingInterval(long pollingInterval) {
        // pollingInterval comes as seconds
        this.pollingInterval = pollingInterval * 1000L;
    }

    // setter for IoC
    public void setSslStateManager(SSLStateManager sslStateManager) {
        this.sslStateManager = sslStateManager;
    }
}
///CLOVER:ON
