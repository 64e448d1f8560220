/*
 * Keeps the certificate entries of the configured SSL trust store file in step with the stored
 * certificates whose purpose is REALM_TRUSTED_CERT, using each certificate's typed GUID string as
 * its keystore alias. init runs one sync at startup; once the application-initialized event
 * arrives, a repeating timer calls onTimer, which runs refresh as the system through doAsSystem
 * and run. Each sync reloads the keystore if the file or its configuration changed, adds and
 * deletes entries to match the database, writes the file back, and resets the SSL state only when
 * something changed. The loaded keyStore, its tracked aliases, ksinfo and lastModified carry state
 * between timer ticks.
 */
package com.rsa.ims.security.certmanager.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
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
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class KeystoreRefresher implements TimerEventListener,
ApplicationListener,
PrivilegedAction<Object> {

	/**
	 * Selects only the certificates stored for realm trust; no other stored certificate is ever
	 * synced.
	 */
	private static final Filter filter = Filter.equal("purpose",
			CertificatePurpose.REALM_TRUSTED_CERT.toString());
	private CertificateManager certManager;
	/**
	 * Aliases this class manages: after a reload only the "ims."-prefixed entries, after a save
	 * the database aliases, so other keystore entries are never deleted.
	 */
	private Set<String>        keyStoreAliases  = new HashSet<String>();
	/**
	 * File timestamp from the last save; 0 makes the first refresh reload, and matching it after
	 * our own save avoids reloading what we just wrote.
	 */
	private long lastModified = 0L;
	private TimerService timerService  = null;
	private TimerInfo    configPoller  = null;
	/**
	 * Milliseconds; zero or less means no timer is started.
	 */
	private long         pollingInterval = 0L;
	private SSLStateManager sslStateManager = null;
	final private TraceLog traceLog = TraceLog.getTraceLogger(KeystoreRefresher.class);
	private KeyStoreInformation ksinfo = null;
	private KeyStore keyStore = null;

	public void init() {
		refreshKeystoreOnly();
	}

	/**
	 * Removes the timer and stops the service; timer errors are ignored, and nulling configPoller
	 * makes a second call do nothing.
	 */
	public void destroy() {
		if (configPoller != null) {
			try {
				timerService.removeTimer(configPoller);
				timerService.stop();
			} catch (TimerServiceException ex) {
				// just be quiet
			}
			configPoller = null;
		}
	}

	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof IMSApplicationInitializedEvent) {
			try {
				// First tick fires one interval from now, then repeats every interval.
				if (pollingInterval > 0) {
					Date start = new Date(System.currentTimeMillis()+pollingInterval);
					timerService.start();
					configPoller = timerService.addTimer(this, null, start, pollingInterval);
				}
			} catch (TimerServiceException tex) {
				traceLog.log(Level.ERROR, "Failed to start refresh timer", tex);
				// A failure to start the timer is logged and rethrown so startup fails instead of
				// running without refreshes.
				throw new SystemException("Failed to start refresh timer", tex);
			}
		}
	}

	public void onTimer(TimerInfo info) {
		SecurityContext.doAsSystem(this);
	}

	public Object run() {
		refresh();
		return null;
	}

	public void refresh() {
		// SSL state is reset only when the file was rewritten; a failed or no-change sync leaves
		// it alone.
		if (refreshKeystoreOnly()) {
			sslStateManager.resetSSLState();
		}
	}
	
	private boolean refreshKeystoreOnly() {
		try {
			boolean modified = false;
			refreshKeyStore(checkKeystoreInfo());
			Set<String> dbAliases = findDatabaseAliases();
			if (update(dbAliases)) {
				save();
				// The tracked aliases are replaced only after save succeeds.
				keyStoreAliases = dbAliases;
				modified = true;
			} 
			return modified;
		} catch (Exception ex) {
			traceLog.log(Level.WARN, ex);
			return false;
		}
	}

	private Set<String> findDatabaseAliases() throws InsufficientPrivilegeException {
		StoredCertificate[] certs = certManager.search(filter);
		Set<String> dbAliases = new HashSet<String>();
		for (StoredCertificate cert : certs) {
			dbAliases.add(cert.getGuid().getTypedGuid());
		}
		return dbAliases;
	}

	/**
	 * Deletes entries no longer in the database, then adds the new ones, fetching each
	 * certificate's bytes by its parsed GUID. Example: keystore {a,b}, database {b,c} deletes a,
	 * adds c and returns true; equal sets return false.
	 */
	private boolean update(Set<String> dbAliases)
	throws KeyStoreException , InsufficientPrivilegeException, DataNotFoundException, 
	GUID.UnknownGUIDTypeException, InvalidArgumentException {
		boolean modified = false;

		Set<String> aliasesToDelete  = difference(keyStoreAliases, dbAliases);
		Set<String> aliasesToAdd     = difference(dbAliases, keyStoreAliases);
		for (String alias : aliasesToDelete) {
			keyStore.deleteEntry(alias);
			modified = true;
		}
		for (String alias : aliasesToAdd) {
			StoredCertificate cert   = certManager.lookup(GUID.parse(alias));
			X509Certificate x509cert = X509CertificateUtils.bytesToCertificate(cert.getCertificateBytes());
			keyStore.setCertificateEntry(alias, x509cert);
			modified = true;
		}
		return modified;
	}

	/**
	 * Returns a new set of the elements of set1 absent from set2, leaving both inputs unchanged;
	 * e.g. {a,b} minus {b,c} gives {a}.
	 */
	private <T> Set<T> difference(Set<T> set1, Set<T> set2) {
		Set<T> diffSet = new HashSet<T>();
		for (T entry : set1) {
			if (!set2.contains(entry)) {
				diffSet.add(entry);
			}
		}
		return diffSet;
	}

	/**
	 * True on the first call, when ksinfo is still null, or whenever the configured trust store no
	 * longer equals the cached one.
	 */
	private boolean checkKeystoreInfo() {
		boolean changed = false;
		KeyStoreInformation current = sslStateManager.getConfiguredTrustStore();
		if (ksinfo == null || !ksinfo.equals(current)) {
			ksinfo   = current;
			changed = true;
		}
		return changed;
	}

	private void refreshKeyStore(boolean infoChanged) throws FileNotFoundException, IOException,
	KeyStoreException, NoSuchAlgorithmException, CertificateException {

		File file = new File(ksinfo.getFileName());
		// Reloads when the file changed on disk or its location, type or pass phrase changed;
		// otherwise the in-memory keystore is reused.
		if ((file.lastModified() != lastModified) || infoChanged) {
			// A fresh instance of the configured type is loaded and the tracked aliases rebuilt,
			// so entries from an older file do not linger.
			keyStore = KeyStore.getInstance(ksinfo.getType());
			keyStoreAliases.clear();
			InputStream in = new FileInputStream(file);
			try {
				keyStore.load(in, ksinfo.getPassPhrase());
			} finally {
				in.close();
			}

			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (alias.startsWith("ims.")) {
					keyStoreAliases.add(alias);
				}
			}
		}
	}

	private void save() throws FileNotFoundException, IOException,
	KeyStoreException, NoSuchAlgorithmException, CertificateException {
		File file = new File(ksinfo.getFileName());
		OutputStream out = new FileOutputStream(file);
		keyStore.store(out, ksinfo.getPassPhrase());
		out.flush();
		out.close();
		// Records the timestamp of our own write so the next tick does not treat it as an outside
		// change.
		lastModified = file.lastModified();
	}

	public void setCertManager(CertificateManager certManager) {
		this.certManager = certManager;
	}

	public void setTimerService(TimerService timerService) {
		this.timerService = timerService;
	}

	public void setPollingInterval(long interval) {
		// Given in seconds, stored in milliseconds: 60 becomes 60000.
		pollingInterval = interval * 1000L;
	}

	public void setSslStateManager(SSLStateManager sslStateManager) {
		this.sslStateManager = sslStateManager;
	}
}
