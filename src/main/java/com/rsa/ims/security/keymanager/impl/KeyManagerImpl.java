/*
 * Binds, unbinds, fetches, rotates and re-passwords named keys kept as records in a data store,
 * putting each public operation behind an authorization check and audit logging. In bind, unbind,
 * fetch and update, records named SYSTEM.SCK, SYSTEM.SRK, KeyManager.KMCK or KeyManager.KMHK are
 * read and written under the scKey, and all other names under the kmcKey. Each store call is made
 * inside a block synchronized on the data-access object, right after setting the encryption key it
 * needs. Passwords are kept as Base64 HMAC hashes. Fetched keys and hashes are cached by GUID id
 * and grouped by name. init must run after all setters.
 */
package com.rsa.ims.security.keymanager.impl;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.CryptoKey;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.KeyNameAlreadyBoundException;
import com.rsa.ims.security.keymanager.KeyNotFoundException;
import com.rsa.ims.security.keymanager.KeyPasswordCheckException;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.dal.KeyManagerDataAccess;
import com.rsa.ims.security.keymanager.dal.ObjectAlreadyExistsException;
import com.rsa.ims.security.keymanager.dal.ObjectNotFoundException;
import com.rsa.ims.security.keymanager.dal.PersistableKey;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.ims.security.keymanager.sys.SystemKeyLoader;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.keymanager.utils.ManagedKeyGenerator;
import com.rsa.ims.security.keymanager.utils.ManagedKeyProducer;
import com.rsa.ims.security.utils.DatabaseCryptoKey;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * KeyManager is intended to handle all key bindings throughout the system.
 * 
 * The KeyManager keeps key bindings in the data store and relies on the
 * following system keys for locking up key records and passwords:
 * <ul>
 * <li>SYSTEM.SCK</li>
 * <li>SYSTEM.SRK</li>
 * <li>KeyManager.KMHK</li>
 * <li>KeyManager.KMCK</li>
 * </ul>
 */
public class KeyManagerImpl implements KeyManager {
	private static final AuditLog AUDIT_LOG = AuditLogFactory
			.getLog(KeyManagerImpl.class);
	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(KeyManagerImpl.class);

	/** Default master key - SYSTEM.SCK. Used for system key entries */
	private ManagedKey scKey; // SYSTEM.SCK

	/** Recovery key - SYSTEM.SRK */
	private ManagedKey srkKey; // SYSTEM.SRK

	/**
	 * Common KeyManager key is used to hash sensitive data such as
	 * passwords to be put into the database
	 */
	private ManagedKey kmhKey = null;

	/**
	 * Common KeyManager key is used to encrypt non-system key records
	 */
	private ManagedKey kmcKey = null;

	/**
	 * Holds fetched keys under their GUID id, grouped by binding name, and password hashes under
	 * "<guid>-pwd", grouped by "<name>-pwd" and "pwd".
	 */
	private IMSCacheManager cache;

	/** Key data record access */
	private KeyManagerDataAccess keyAccess = null;

	/** used for evaluating system operation access matrix */
	private Authorization authorization;

	/** Used for construction of crypto-keys */
	private CryptoFactory factory = null;

	/** Provides support for stored system fingerprints */
	private FieldsManager fieldsManager = null;

	/** Provides support for SYSTEM.SCK key instantiation */
	private SystemKeyLoader systemKeyLoader = null;

	/**
	 * The steps must run in this order: SCK is loaded and registered as a decryption key first,
	 * because SRK is then read from the store with scKey and KMCK is registered only after it has
	 * been obtained; any failure surfaces as a SystemException and stops initialization.
	 */
	public final void init() {

		// Needs fieldsManager and factory, so setFieldsManager and setCryptoFactory must have been
		// called before init.
		systemKeyLoader = new SystemKeyLoader(fieldsManager, factory);

		// constructed only for its side effects; the instance is not kept
		new DatabaseCryptoKey(factory, null, null);

		initSCK();
		initSRK();
		initKMHK();
		initKMCK();

		TRACE_LOG.log(Level.INFO, "Key manager initialization succeeded");

	}

	public void setKeyCache(IMSCacheManager keyCache) {
		this.cache = keyCache;
	}

	public void setKeyAccess(KeyManagerDataAccess access) {
		this.keyAccess = access;
	}

	/**
	 * Setter used by IoC Framework
	 */
	public void setAuthorization(Authorization authz) {
		this.authorization = authz;
	}

	/**
	 * Is used by IOC framework to deliver crypt factory into the class
	 */
	public void setCryptoFactory(CryptoFactory newFactory) {
		this.factory = newFactory;
	}

	public void setFieldsManager(FieldsManager fieldsManager) {
		this.fieldsManager = fieldsManager;
	}

	/**
	 * A SystemException from the authorization service is treated as a denial, so an unavailable
	 * service rejects the operation. Each denial is audited with the caller's event and key name
	 * before InsufficientPrivilegeException is thrown.
	 */
	private void checkAccess(String operation, String resource,
			SystemActionKey logEvent, String keyName)
			throws InsufficientPrivilegeException {

		boolean result = false;
		try {
			result = authorization.checkAccess(operation, resource);
		} catch (SystemException e) {
			result = false;
			TRACE_LOG.log(Level.WARN, "authorization service is not available",
					e);
		}

		if (result == false) {
			AUDIT_LOG.logSystemEvent(logEvent, Result.FAIL,
					ReasonKey.INSUFFICIENT_PRIVILEGE, new String[] { keyName });
			throw new InsufficientPrivilegeException(
					"unauthorized keystore access attempt rejected.");
		}
	}

	/**
	 * Validates the name, checks access, hashes the password, stores the record under the key
	 * chosen by name, then flushes any cached key and hash for the new GUID. The caller's key
	 * object is renamed to the binding name and given the GUID returned by the store.
	 */
	public ManagedKey bind(byte[] password, ManagedKey key, String name)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			KeyNameAlreadyBoundException {

		if (TRACE_LOG.isEnabled(Level.INFO)) {
			TRACE_LOG.log(Level.INFO, "Binding key named " + name);
		}

		// A 33-character name is rejected here, before any access check; 32 characters pass.
		if (name.length() > 32) {
			throw new InvalidArgumentException(
					"Binding key name cannot be longer than 32 characters.",
					"KEY_MANAGER_NAME_TOO_LONG", new Object[] { name });
		}

		checkAccess("BIND", "KEY", SystemActionKey.KM_KEY_BIND, name);

		String pwdHash = null;

		// A null password gives a null hash, so the stored record has no password and
		// checkPassword skips the comparison for it.
		if (name.equals("KeyManager.KMHK")) {
			// the KMHK password is hashed with the key being bound
			pwdHash = hashPassword(key, password);
		} else {
			pwdHash = hashPassword(password);
		}

		ManagedKey k = null;

		// The four system names are wrapped with scKey; every other name is wrapped with kmcKey.
		if (name.equals("KeyManager.KMCK") || name.equals("KeyManager.KMHK")
				|| name.equals("SYSTEM.SCK") || name.equals("SYSTEM.SRK")) {
			k = bind(pwdHash, key, name, scKey);
		} else {
			k = bind(pwdHash, key, name, kmcKey);
		}

		String keyGuid = k.getGuid().getId();
		String keyName = k.getKeyName();

		cache.flushEntry(keyGuid);
		cache.flushEntry(keyGuid + "-pwd");

		AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_BIND,
				new String[] { keyName });

		return k;

	}

	/**
	 * key must be a ManagedKeyImpl, or the casts throw ClassCastException. When create fails, the
	 * original name is restored before the failure is rethrown. A duplicate name becomes
	 * KeyNameAlreadyBoundException; a data-store failure becomes an Error.
	 */
	private ManagedKey bind(String pwdHash, ManagedKey key, String name,
			ManagedKey cryptoKey) throws KeyNameAlreadyBoundException {
		String originalKeyName = key.getKeyName();
		((ManagedKeyImpl) key).setKeyName(name);
		try {
			PersistableKey keyRecord = convert2Persistable(key);
			keyRecord.setPwdHash(pwdHash);
			GUID id;
			// setEncryptionKey changes state shared on keyAccess, so setting it and using it must
			// happen under one lock, or another thread could switch keys between the two calls.
			synchronized (this.keyAccess) {
				setEncryptionKey(cryptoKey);
				id = this.keyAccess.create(keyRecord);
			}
			((ManagedKeyImpl) key).setGuid(id);
			((ManagedKeyImpl) key).setReplacementKeyRef(null);
			return key;
		} catch (ObjectAlreadyExistsException oaee) {
			((ManagedKeyImpl) key).setKeyName(originalKeyName);
			TRACE_LOG.log(Level.WARN, name + " already bound to the key");
			AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_BIND, Result.FAIL,
					ReasonKey.KM_KEY_NAME_ALREADY_BOUND,
					new String[] { name });
			KeyNameAlreadyBoundException knabe = new KeyNameAlreadyBoundException(
					name + " already bound to the key");
			knabe.setKeyName(name);
			throw knabe;
		} catch (UnexpectedDataStoreException ude) {
			((ManagedKeyImpl) key).setKeyName(originalKeyName);
			AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_BIND, Result.FAIL,
					ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, ude,
					new String[] { name });
			TRACE_LOG.log(Level.WARN, "database error", ude);
			throw new Error(ude);
		}

	}

	/**
	 * Copies the key's fields into a store record; the password hash is not part of ManagedKey and
	 * is set by callers where needed.
	 */
	private PersistableKey convert2Persistable(ManagedKey key) {
		PersistableKey keyRecord = new PersistableKey();
		keyRecord.setKey(key.getKey());
		keyRecord.setKeyType(key.getCryptoDefName());
		keyRecord.setRotationEnabled(key.isRotationEnabled());
		keyRecord.setReplacementKeyRef(key.getReplacementKeyRef());
		keyRecord.setKeyName(key.getKeyName());
		keyRecord.setGuid(key.getGuid());
		return keyRecord;

	}

	/**
	 * The order is access check, then password check, then deletion; the cache groups for the name
	 * and its hash are flushed only after the delete succeeds.
	 */
	public void unbind(byte[] password, ManagedKey key)
			throws KeyNotFoundException, KeyPasswordCheckException,
			InsufficientPrivilegeException {

		if (key == null) {
			throw new IllegalArgumentException("Key may not be null");
		}

		String keyName = key.getKeyName();

		if (TRACE_LOG.isEnabled(Level.INFO)) {
			TRACE_LOG.log(Level.INFO, "Unbinding key named " + keyName);
		}

		checkAccess("UNBIND", "KEY", SystemActionKey.KM_KEY_UNBIND, keyName);

		checkPassword(password, key, SystemActionKey.KM_KEY_UNBIND);

		if (keyName.equals("KeyManager.KMCK") || keyName.equals("KeyManager.KMHK")
				|| keyName.equals("SYSTEM.SCK") || keyName.equals("SYSTEM.SRK")) {
			unbind(key, scKey);
		} else {
			unbind(key, kmcKey);
		}

		cache.flushGroup(keyName);
		cache.flushGroup(keyName + "-pwd");

		AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_UNBIND,
				new String[] { keyName });

	}

	/**
	 * When the store does not cascade deletes, this collects the key plus every record that,
	 * directly or through others, names it as its replacement, then deletes them all. Otherwise it
	 * deletes only this key's record.
	 */
	private void unbind(ManagedKey key, ManagedKey cryptoKey)
			throws KeyNotFoundException {
		PersistableKey key2Delete = convert2Persistable(key);
		try {
			if (!this.keyAccess.cascadeDeleteEnabled()) {
				Collection<PersistableKey> keys;
				synchronized (this.keyAccess) {
					setEncryptionKey(cryptoKey);
					keys = this.keyAccess.search(key.getKeyName());
				}
				TRACE_LOG.log(Level.INFO, "evaluating " + keys.size()
						+ " key(s)");
				List<GUID> keysToDeleteIDs = new ArrayList<GUID>();
				List<PersistableKey> keysToDeleteList = new ArrayList<PersistableKey>();
				boolean foundKeyToDelete = false;
				keysToDeleteIDs.add(key2Delete.getGuid());
				keysToDeleteList.add(key2Delete);
				// Each pass stops at the first match and starts a new iterator, because the id
				// just added may match a record the pass has already gone by. Example: deleting A,
				// where B refers to A and C refers to B: pass one adds B, pass two adds C, pass
				// three finds nothing. The list is then [A, B, C].
				while (true) {
					Iterator<PersistableKey> i = keys.iterator();
					while (i.hasNext()) {
						PersistableKey k = i.next();
						GUID ref = k.getReplacementKeyRef();
						if (ref != null) {
							TRACE_LOG.log(Level.INFO, "evaluating " + ref
									+ " key");
							if (keysToDeleteIDs.contains(ref)) {
								keysToDeleteIDs.add(k.getGuid());
								keysToDeleteList.add(k);
								foundKeyToDelete = true;
								i.remove();
								TRACE_LOG.log(Level.INFO, "added to be deleted "
										+ ref);
								break;
							}
						}
					}
					if (!foundKeyToDelete) {
						break;
					}
					foundKeyToDelete = false;
				}
				TRACE_LOG.log(Level.INFO, "deleting "
						+ keysToDeleteList.size() + " key(s)");
				synchronized (this.keyAccess) {
					setEncryptionKey(cryptoKey);
					// Deletes from the end of the list, so for [A, B, C] the order is C, B, A, and
					// each record goes before the record it refers to.
					for (int index = keysToDeleteList.size() - 1; index >= 0; index--) {
						this.keyAccess.delete(keysToDeleteList.get(index)
								.getGuid());
					}
				}
			} else {
				// The record is fetched before the delete, so a missing GUID is reported through
				// the ObjectNotFoundException handler below.
				synchronized (this.keyAccess) {
					setEncryptionKey(cryptoKey);
					this.keyAccess.fetch(key2Delete.getGuid());
					this.keyAccess.delete(key2Delete.getGuid());
				}
			}

		} catch (ObjectNotFoundException oaee) {
			TRACE_LOG.log(Level.WARN, key.getKeyName() + " key is not found",
					oaee);
			KeyNotFoundException knfe = new KeyNotFoundException(
					key.getKeyName() + " key not found", oaee);
			knfe.setKeyName(key.getKeyName());
			// Assumes the key has a GUID; the typed id becomes the exception's version.
			knfe.setKeyVersion(key.getGuid().getTypedGuid());
			AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_UNBIND,
					Result.FAIL, ReasonKey.KM_KEY_NOT_FOUND,
					new String[] { key.getKeyName() });
			throw knfe;
		} catch (UnexpectedDataStoreException ude) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_UNBIND,
					Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE,
					new String[] { key.getKeyName() });
			TRACE_LOG.log(Level.WARN, "database error", ude);
			throw new Error(ude);
		}
	}

	/**
	 * A null version means the current, unreplaced version of the key.
	 */
	public ManagedKey fetch(byte[] password, String bindingName)
			throws KeyNotFoundException, KeyPasswordCheckException,
			InsufficientPrivilegeException {

		return fetch(password, bindingName, null);

	}

	/**
	 * Tries the cache first and falls back to the store. The password is checked only after a key
	 * has been obtained, from either source.
	 */
	public ManagedKey fetch(byte[] password, String bindingName,
			String keyVersion) throws KeyNotFoundException,
			KeyPasswordCheckException, InsufficientPrivilegeException {

		if (TRACE_LOG.isEnabled(Level.INFO)) {
			String msg = "Fetching key named " + bindingName;
			if (keyVersion != null) {
				msg += " version " + keyVersion;
			}
			TRACE_LOG.log(Level.INFO, msg);
		}

		checkAccess("FETCH", "KEY", SystemActionKey.KM_KEY_FETCH, bindingName);

		ManagedKey k = null;

		boolean cancel = false;

		try {
			if (keyVersion == null) {
				// Picks the first non-archived key in the name's group. If the group is empty, or
				// every member is archived, the check below forces a store lookup.
				Set<ManagedKey> keys = cache.getGroup(bindingName);
				Iterator<ManagedKey> i = keys.iterator();
				while (i.hasNext()) {
					k = i.next();
					if (!k.isArchived()) {
						break;
					}
				}
				if (k == null || k.isArchived()) {
					throw new IMSCacheEntryNeedsRefreshException(null);
				}
			} else {
				// Stays true until the fetched key has been put into the cache, so that if the
				// store lookup fails, the finally block cancels the pending cache update for this
				// version id.
				cancel = true;
				k = (ManagedKey) cache.get(keyVersion);
			}
		} catch (IMSCacheEntryNeedsRefreshException icenre) {
			TRACE_LOG.log(Level.INFO, "current version of " + bindingName
					+ " key is not found in the cache");
			// With a version, the record is picked by its id. Without one, REPLACEMENT_KEY_ID set
			// to NULL picks the record that has not been replaced, because update gives each
			// archived record a reference to its successor.
			Map<String, String> criteria = new HashMap<String, String>();
			if (keyVersion != null) {
				criteria.put("ID", keyVersion);
			} else {
				criteria.put("KEY_NAME", bindingName);
				criteria.put("REPLACEMENT_KEY_ID", "NULL");
			}
			try {
				if (bindingName.equals("KeyManager.KMCK")
						|| bindingName.equals("KeyManager.KMHK")
						|| bindingName.equals("SYSTEM.SCK")
						|| bindingName.equals("SYSTEM.SRK")) {
					k = fetch(bindingName, criteria, this.scKey); // system key
				} else {
					k = fetch(bindingName, criteria, this.kmcKey); // regular kms
					// key
				}
			} catch (KeyNotFoundException knfe) {
				AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_FETCH,
						Result.FAIL, ReasonKey.KM_KEY_NOT_FOUND,
						new String[] { bindingName });
				knfe.setKeyVersion(keyVersion);
				throw knfe;
			}
			// Cached under its GUID id in the binding-name group, so the group scan above finds it
			// next time without going to the store.
			cache.put(k.getGuid().getId(), k, new String[] { bindingName });
			cancel = false;
		} finally {
			if (cancel)
				cache.cancelUpdate(keyVersion);
		}

		checkPassword(password, k, SystemActionKey.KM_KEY_FETCH);

		return k;

	}

	/**
	 * TODO: this is only intended for internal key manager operations, should
	 * be split appropriately
	 */
	private ManagedKey fetch(String keyName, ManagedKey k)
			throws KeyNotFoundException {
		// Reads the current version by name straight from the store, with no access check,
		// password check or caching.
		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("KEY_NAME", keyName);
		criteria.put("REPLACEMENT_KEY_ID", "NULL");
		return fetch(keyName, criteria, k);
	}

	/**
	 * Decryption and conversion happen under the same lock that set the key. Unlike other store
	 * helpers here, a data-store failure becomes KeyNotFoundException instead of an Error.
	 */
	private ManagedKey fetch(String bindingName,
			Map<String, String> criteria, ManagedKey cryptoKey)
			throws KeyNotFoundException {
		try {
			ManagedKey key;
			synchronized (this.keyAccess) {
				setEncryptionKey(cryptoKey);
				PersistableKey keyRecord = this.keyAccess.fetch(criteria);
				key = convert2ManagedKey(keyRecord);
			}
			return key;
		} catch (ObjectNotFoundException onfe) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_FETCH,
					Result.FAIL, ReasonKey.KM_KEY_NOT_FOUND, onfe,
					new String[] { bindingName });
			TRACE_LOG.log(Level.INFO, bindingName + " key is not found");
			throw new KeyNotFoundException(bindingName, onfe);
		} catch (UnexpectedDataStoreException ude) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_FETCH,
					Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE,
					ude, new String[] { bindingName });
			TRACE_LOG.log(Level.WARN, "database error", ude);
			throw new KeyNotFoundException(bindingName, ude);
		}
	}

	/**
	 * The result has no password hash; checkPassword loads that separately via getPasswordHash.
	 */
	private ManagedKey convert2ManagedKey(PersistableKey key) {
		ManagedKeyImpl managedKey = new ManagedKeyImpl();
		managedKey.setGuid(key.getGuid());
		managedKey.setKeyName(key.getKeyName());
		managedKey.setKey(key.getKey());
		managedKey.setCryptoDefName(key.getKeyType());
		managedKey.setReplacementKeyRef(key.getReplacementKeyRef());
		managedKey.setRotationEnabled(key.isRotationEnabled());
		managedKey.setDrsCriteriaRef(key.getDrsCriteriaRef());
		return managedKey;
	}

	/**
	 * Only access is checked, not the old password. The current key is read with kmcKey, and every
	 * record with the name gets the new hash. The hash cache group is flushed so the next
	 * checkPassword reloads from the store.
	 */
	public void resetPassword(String keyName, byte[] newPassword)
			throws InsufficientPrivilegeException, KeyNotFoundException {

		if (TRACE_LOG.isEnabled(Level.INFO)) {
			TRACE_LOG.log(Level.INFO, "Changing password for key named "
					+ keyName);
		}

		checkAccess("RESET_PASSWORD", "KEY", SystemActionKey.KM_KEY_PASSWORD_RESET,
				keyName);

		ManagedKey key = fetch(keyName, this.kmcKey);
		resetPassword(key, newPassword, this.kmcKey);

		cache.flushGroup(keyName + "-pwd");

		AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_PASSWORD_RESET,
				new String[] { keyName });

	}

	/**
	 * search returns records by name, so every version of the key gets the same new hash.
	 */
	private void resetPassword(ManagedKey key, byte[] newPassword,
			ManagedKey cryptoKey) throws KeyNotFoundException {
		try {
			synchronized (keyAccess) {
				setEncryptionKey(cryptoKey);
				Collection<PersistableKey> keys = keyAccess.search(key
						.getKeyName());
				TRACE_LOG.log(Level.INFO, "evaluating " + keys.size()
						+ " key(s)");
				for (PersistableKey keyRecord : keys) {
					String hashedpwd = hashPassword(newPassword);
					keyRecord.setPwdHash(hashedpwd);
					keyAccess.updatePassword(keyRecord);
				}
			}
		} catch (ObjectNotFoundException onfe) {
			TRACE_LOG.log(Level.WARN, key.getKeyName() + " key is not found",
					onfe);
			KeyNotFoundException knfe = new KeyNotFoundException(
					key.getKeyName() + " key is not found", onfe);
			knfe.setKeyName(key.getKeyName());
			knfe.setKeyVersion(key.getGuid().getTypedGuid());
			AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_PASSWORD_RESET,
					Result.FAIL, ReasonKey.KM_KEY_NOT_FOUND,
					new String[] { key.getKeyName() });
			throw knfe;
		} catch (UnexpectedDataStoreException ude) {
			TRACE_LOG.log(Level.WARN, "database error", ude);
			AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_PASSWORD_RESET,
					Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE,
					new String[] { key.getKeyName() });
			throw new Error(ude);
		}
	}

	/**
	 * The password is checked against the key being replaced, then hashed for the replacement
	 * record, so the replacement keeps the same password. The old GUID's cached key and hash are
	 * flushed. The replacement key object is returned with its new GUID.
	 */
	public ManagedKey update(byte[] password, ManagedKey keyToUpdate,
			ManagedKey replacementKey) throws KeyNotFoundException,
			KeyPasswordCheckException, InsufficientPrivilegeException {

		if (TRACE_LOG.isEnabled(Level.INFO)) {
			TRACE_LOG.log(Level.INFO, "Updating key named "
					+ keyToUpdate.getKeyName());
		}

		checkAccess("UPDATE", "KEY", SystemActionKey.KM_KEY_UPDATE,
				keyToUpdate.getKeyName());

		checkPassword(password, keyToUpdate, SystemActionKey.KM_KEY_UPDATE);

		String pwdHash = null;

		// The KMHK replacement is itself the hashing key, so the password hash has to be computed
		// with the new key.
		if (keyToUpdate.getKeyName().equals("KeyManager.KMHK")) {
			// the KMHK password is hashed with the replacement key
			pwdHash = hashPassword(replacementKey, password);
		} else {
			pwdHash = hashPassword(password);
		}

		ManagedKey replKey = update(pwdHash, keyToUpdate, replacementKey);
		String keyGuid = keyToUpdate.getGuid().getId();
		cache.flushEntry(keyGuid);
		cache.flushEntry(keyGuid + "-pwd");
		AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_UPDATE,
				new String[] { replKey.getKeyName() });
		return replKey;

	}

	private ManagedKey update(String pwdHash, ManagedKey keyToUpdate,
			ManagedKey replacementKey) throws KeyNotFoundException {

		if (TRACE_LOG.isEnabled(Level.INFO)) {
			TRACE_LOG.log(Level.INFO, "archiving key: "
					+ keyToUpdate.getKeyName() + " with GUID: "
					+ keyToUpdate.getGuid());
			TRACE_LOG.log(Level.INFO, "key rotation status: "
					+ keyToUpdate.isRotationEnabled());
		}

		ManagedKey replKey = null;
		if (keyToUpdate.getKeyName().equals("KeyManager.KMCK")
				|| keyToUpdate.getKeyName().equals("KeyManager.KMHK")
				|| keyToUpdate.getKeyName().equals("SYSTEM.SCK")
				|| keyToUpdate.getKeyName().equals("SYSTEM.SRK")) {
			replKey = update(pwdHash, keyToUpdate, replacementKey, scKey);
		} else {
			replKey = update(pwdHash, keyToUpdate, replacementKey, kmcKey);
		}
		return replKey;
	}

	/**
	 * Three store writes. Example, for "payments" with GUID G1 and new GUID R: G1 is saved under
	 * the name R.getId(); a new record R named "payments" with no replacement ref is created; then
	 * G1 is saved again as "payments" with replacement ref R. After this, a lookup by name with no
	 * replacement returns R. Both caller objects are changed in place.
	 */
	private ManagedKey update(String pwdHash, ManagedKey keyToUpdate,
			ManagedKey replacementKey, ManagedKey cryptoKey)
			throws KeyNotFoundException {
		try {
			GUID replacementKeyId = new IMSGUID();
			String keyName = keyToUpdate.getKeyName();

			synchronized (this.keyAccess) {
				setEncryptionKey(cryptoKey);
				// temporary name frees the binding name for the replacement key
				((ManagedKeyImpl) keyToUpdate).setKeyName(replacementKeyId
						.getId());
				this.keyAccess.update(convert2Persistable(keyToUpdate));
				((ManagedKeyImpl) replacementKey).setGuid(replacementKeyId);
				((ManagedKeyImpl) replacementKey).setKeyName(keyName);
				((ManagedKeyImpl) replacementKey).setReplacementKeyRef(null);

				PersistableKey replKeyRecord = convert2Persistable(replacementKey);
				replKeyRecord.setPwdHash(pwdHash);

				this.keyAccess.create(replKeyRecord);
				((ManagedKeyImpl) keyToUpdate)
						.setReplacementKeyRef(replacementKeyId);
				((ManagedKeyImpl) keyToUpdate).setKeyName(keyName);
				this.keyAccess.update(convert2Persistable(keyToUpdate));
			}
			return replacementKey;
		} catch (ObjectNotFoundException onfe) {
			TRACE_LOG.log(Level.WARN, keyToUpdate.getKeyName()
					+ " key is not found", onfe);
			KeyNotFoundException knfe = new KeyNotFoundException(
					keyToUpdate.getKeyName() + " key is not found", onfe);
			knfe.setKeyName(keyToUpdate.getKeyName());
			knfe.setKeyVersion(keyToUpdate.getGuid().getTypedGuid());
			AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_UPDATE, Result.FAIL,
					ReasonKey.KM_KEY_NOT_FOUND, new String[] { keyToUpdate
							.getKeyName() });
			throw knfe;
		} catch (ObjectAlreadyExistsException oaee) {
			TRACE_LOG.log(Level.ERROR, replacementKey.getKeyName()
					+ " should not exist in keystore", oaee);
			throw new Error(oaee);
		} catch (UnexpectedDataStoreException ude) {
			TRACE_LOG.log(Level.WARN, "database error", ude);
			AUDIT_LOG.logSystemEvent(SystemActionKey.KM_KEY_UPDATE, Result.FAIL,
					ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, new String[] { keyToUpdate
							.getKeyName() });
			throw new Error(ude);
		}
	}

	public Collection<?> retrieveArchivalChain(byte[] password, ManagedKey key)
			throws KeyNotFoundException, InsufficientPrivilegeException {
		// Always throws; no archival chain is returned.
		throw new UnsupportedOperationException(
				"retrieveArchivalChain(...) method is not yet implemented");
	}

	/**
	 * Builds a data-encipherment key from the raw key bytes on every call and registers it with
	 * keyAccess under the key's GUID. Callers hold the keyAccess lock so that the key stays set
	 * for the store call that follows. A CryptoException becomes an unchecked SystemException.
	 */
	private void setEncryptionKey(ManagedKey cryptoKey) {
		try {
			CryptoKey key = factory.constructDataEnciphermentKey(
					cryptoKey.getKey());
			keyAccess.setEncryptionKey(cryptoKey.getGuid(), key);
		} catch (CryptoException e) {
			throw new SystemException("Failed to construct encryption key"
					+ cryptoKey.getGuid(), e);
		}
	}

	private void initSCK() {
		try {

			// load the system key from the stored system fingerprint data
			scKey = this.systemKeyLoader.getSystemKey();

			// Registered as a decryption key before initKey, so records stored under SCK can be
			// read. scKey is then replaced by whatever the GetKey command returns for the loaded
			// default.
			CryptoKey key = factory.constructDataEnciphermentKey(
					scKey.getKey());

			keyAccess.setDecryptionKey(scKey.getGuid(), key);
			scKey = initKey(null, "SYSTEM.SCK", scKey);
			TRACE_LOG.log(Level.INFO, "SYSTEM.SCK GUID: " + scKey.getGuid());
		} catch (SystemFingerprintException e) {
			throw new SystemException("Failed to retrieve System Key.", e);
		} catch (CryptoException e) {
			throw new SystemException("Failed to construct System Key.", e);
		}
	}

	private void initKMHK() {

		kmhKey = initKey(null, "KeyManager.KMHK", HMACKey.class.getName());

	}

	private void initSRK() {
		try {
			// Read directly from the store, not through initKey, so SYSTEM.SRK must already be
			// bound; if it is missing, init fails.
			this.srkKey = fetch("SYSTEM.SRK", this.scKey);

			// Built from its own crypto definition name and cast to EncryptionKey, then registered
			// as the store's recovery key.
			EncryptionKey recKey = (EncryptionKey) factory.constructKey(
					this.srkKey.getKey(), this.srkKey.getCryptoDefName());

			this.keyAccess.setRecoveryKey(this.srkKey.getGuid(), recKey);

		} catch (KeyNotFoundException e) {
			throw new SystemException("Failed to retrieve SYSTEM.SRK", e);
		} catch (CryptoException e) {
			throw new SystemException("Failed to construct SYSTEM.SRK", e);
		}
	}

	private void initKMCK() {
		try {
			// Registered as a decryption key after it is obtained, so non-system records stored
			// under KMCK can be read.
			kmcKey = initKey(null, "KeyManager.KMCK",
					DataEnciphermentKey.class.getName());

			CryptoKey key = factory
					.constructDataEnciphermentKey(this.kmcKey.getKey());
			this.keyAccess.setDecryptionKey(this.kmcKey.getGuid(), key);
		} catch (CryptoException e) {
			throw new SystemException("Failed to construct KeyManager.KMCK", e);
		}
	}

	/**
	 * Runs the GetKey command in the system security context; any exception, checked or not, is
	 * wrapped in a SystemException that names the key.
	 */
	private ManagedKey initKey(byte[] password, String name, String cryptoDef) {
		ManagedKey key;
		try {
			GetKey getKeyCmd = new GetKey(this, password, name, cryptoDef);
			key = (ManagedKey) SecurityContext.doAsSystem(getKeyCmd);
		} catch (Exception e) {
			throw new SystemException("Failed to initialize " + name + " key ",
					e);
		}
		return key;
	}

	/**
	 * Same as the other overload, but the command is given an existing key to produce from, not a
	 * crypto definition name.
	 */
	private ManagedKey initKey(byte[] password, String name,
			ManagedKey defaultKey) {
		ManagedKey key;
		try {
			GetKey getKeyCmd = new GetKey(this, password, name, defaultKey);
			key = (ManagedKey) SecurityContext.doAsSystem(getKeyCmd);
		} catch (Exception e) {
			throw new SystemException("Failed to initialize " + name + " key ",
					e);
		}
		return key;
	}

	/**
	 * Uses kmhKey, so it depends on initKMHK having set that field.
	 */
	private String hashPassword(byte[] password) {
		return hashPassword(kmhKey, password);
	}

	/**
	 * Returns null for a null password. Otherwise it returns the Base64 HMAC of the password bytes
	 * under the given key. The hash is deterministic, so checkPassword can compare strings
	 * directly.
	 */
	private String hashPassword(ManagedKey key, byte[] password) {
		if (password == null) {
			return null;
		}
		try {
			HMACKey hashKey = factory.constructHmacKey(key.getKey());
			byte[] hash = hashKey.hash(password);
			return Base64.encode(hash);
		} catch (CryptoException ce) {
			TRACE_LOG.log(Level.FATAL, "failed to compute password hash");
			throw new SystemException("failed to compute password hash", ce);
		}
	}

	private void checkPassword(byte[] password, ManagedKey key,
			SystemActionKey logEvent) throws KeyPasswordCheckException {

		// Hashes are cached per key version under "<guid>-pwd", so each version's hash is looked
		// up on its own.
		String pwdName = key.getGuid().getId() + "-pwd";
		String keyName = key.getKeyName();

		String originalHash;
		try {
			originalHash = (String) this.cache.get(pwdName);
		} catch (IMSCacheEntryNeedsRefreshException icenre) {
			boolean cancel = true;
			try {
				TRACE_LOG.log(Level.INFO, "current version of " + keyName
						+ " key password is not found in the cache");
				// On a cache miss, SYSTEM.SCK has no stored hash to check. KMCK and KMHK hashes
				// are read with scKey, and every other name, including SYSTEM.SRK, with kmcKey.
				if (keyName.equals("SYSTEM.SCK")) {
					originalHash = null; // no way to check password for system
					// key
				} else if (keyName.equals("KeyManager.KMCK")
						|| keyName.equals("KeyManager.KMHK")) {
					originalHash = getPasswordHash(key, scKey); // system key
				} else {
					originalHash = getPasswordHash(key, kmcKey);
				}
				// A null hash is cached too, so later checks for that key skip the store.
				this.cache.put(pwdName, originalHash, new String[] {
						keyName + "-pwd", "pwd" });
				cancel = false;
			} finally {
				if (cancel)
					this.cache.cancelUpdate(pwdName);
			}
		}
		// A null stored hash means the key has no password; any supplied password is accepted.
		if (originalHash == null) {
			return;
		}
		// The candidate is always hashed with kmhKey.
		String pwdHash = hashPassword(password);
		if (!pwdHash.equals(originalHash)) {
			TRACE_LOG.log(Level.INFO, "password check failed for key "
					+ keyName);
			AUDIT_LOG.logSystemEvent(logEvent, Result.FAIL,
					ReasonKey.INSUFFICIENT_PRIVILEGE, new String[] {});
			KeyPasswordCheckException kpce = new KeyPasswordCheckException(
					"password check failed for key " + keyName);
			kpce.setKeyName(keyName);
			throw kpce;
		}
	}

	/**
	 * Reads the stored hash under the lock with the given key. Unlike fetch, a missing record is
	 * raised as an Error, not a KeyNotFoundException.
	 */
	private String getPasswordHash(ManagedKey key, ManagedKey cryptoKey) {
		try {
			String password;
			synchronized (keyAccess) {
				setEncryptionKey(cryptoKey);
				password = keyAccess.getPassword(key.getGuid());
			}
			return password;
		} catch (ObjectNotFoundException oaee) {
			TRACE_LOG.log(Level.WARN, key.getKeyName()
					+ " key record is not found", oaee);
			throw new Error("failed to retrieve password hash", oaee);
		} catch (UnexpectedDataStoreException ude) {
			TRACE_LOG.log(Level.WARN, "database error", ude);
			throw new Error("database error", ude);
		}
	}

	/**
	 * Command object used for loading or generating a key through the key
	 * manager; it is run within the system security context.
	 */
	private class GetKey implements PrivilegedExceptionAction<Object> {
		private KeyManager keyManager = null;
		private String cryptoDef = null;
		private ManagedKey key = null;
		private byte[] password = null;
		private String keyName = null;

		/**
		 * Leaves key null, so run produces from the crypto definition name.
		 */
		public GetKey(KeyManager manager, byte[] pass, String name,
				String cryptoKeyDef) {
			this.keyManager = manager;
			this.cryptoDef = cryptoKeyDef;
			this.password = pass;
			this.keyName = name;
		}

		/**
		 * Leaves cryptoDef null, so run produces from the given default key.
		 */
		public GetKey(KeyManager manager, byte[] pass, String name,
				ManagedKey defaultKey) {
			this.keyManager = manager;
			this.key = defaultKey;
			this.password = pass;
			this.keyName = name;
		}

		/**
		 * Picks a producer based on whether a default key was given, and passes it with the name,
		 * password and manager to KeyManagerUtils.getKey, whose result is returned as-is.
		 */
		public Object run() throws Exception {
			ManagedKeyProducer keyGen;
			if (key != null) {
				keyGen = new ManagedKeyGenerator(key);
			} else {
				keyGen = new ManagedKeyGenerator(cryptoDef);
			}
			return KeyManagerUtils.getKey(keyName, password, keyManager, keyGen);
		}
	}
}
