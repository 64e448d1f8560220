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
import com.rsa.ims.security.utils.DatabaseCryptoKey;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of KeyManager.
 */
public class KeyManagerImpl implements KeyManager {

	/**
	 * Static audit log that records the success and failure events (KM_KEY_* actions with a Result
	 * and ReasonKey) for every public key operation.
	 */
	private static AuditLog auditLog = AuditLogFactory
			.getLog(KeyManagerImpl.class);

	private static TraceLog debug = TraceLog.getTraceLogger(KeyManagerImpl.class);

	/**
	 * Store access object whose active encryption key is switched by setEncryptionKey before each
	 * store call; every such pair runs inside synchronized (keyAccess), so no other thread can
	 * switch the key between the selection and the store call.
	 */
	private KeyManagerDataAccess keyAccess = null;

	/**
	 * Builds data encipherment, HMAC and other keys from raw key bytes; it must be set before
	 * init, which passes it to SystemKeyLoader and the DatabaseCryptoKey constructor.
	 */
	private CryptoFactory factory = null;

	/**
	 * Only read by init, where it is handed to the SystemKeyLoader, so it must be set first.
	 */
	private FieldsManager fieldsManager = null;

	private SystemKeyLoader systemKeyLoader = null;

	private Authorization authorization;

	/**
	 * Holds two kinds of entries: ManagedKey objects stored under their GUID id and grouped under
	 * the key name, and password hashes stored under GUID id plus "-pwd" and grouped under name
	 * plus "-pwd" and under "pwd".
	 */
	private IMSCacheManager cache;

	// The system will maintain
	// two keys for internal use only with fixed names.
	// 1. The KeyManager Using key. A key used by the Key manager to authenticate
	// keyFetch requests to protect the key.
	// 2. The KeyManager Control key. A key used by the Key manager to protect
	// its own persistant store.

	// Used for authenticating the caller.
	private ManagedKey kmhKey = null;

	// Used for protecting the persistent store.
	private ManagedKey kmcKey = null;

	// The key used to protect the KMCK and KMHK.
	private ManagedKey scKey;

	// The Recovery Key.
	private ManagedKey srkKey;

	/**
	 * Initializes Key Manager.
	 */
	public final void init() {
		// All setters must have run before this point, since every later step reads the factory,
		// keyAccess and cache fields.
		systemKeyLoader = new SystemKeyLoader(fieldsManager, factory);
		// The instance is not kept; only its construction is needed.
		new DatabaseCryptoKey(factory, null, null);
		// The SCK goes first because fetch, bind and update route the four system names through
		// scKey, and initSRK fetches SYSTEM.SRK with it.
		initSCK();
		initSRK();
		initKMHK();
		// kmcKey protects every non-system key, so until this step has run no ordinary bind,
		// fetch, update or resetPassword can reach the store.
		initKMCK();

		debug.log(Level.INFO,
				"Key manager initialization succeeded");
	}

	public void setKeyCache(IMSCacheManager cache) {
		this.cache = cache;
	}

	public void setKeyAccess(KeyManagerDataAccess keyAccess) {
		this.keyAccess = keyAccess;
	}

	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}

	public void setCryptoFactory(CryptoFactory factory) {
		this.factory = factory;
	}

	public void setFieldsManager(FieldsManager fieldsManager) {
		this.fieldsManager = fieldsManager;
	}

	/**
	 * A SystemException from the authorization service counts as a refusal: both cases write a
	 * FAIL audit event with INSUFFICIENT_PRIVILEGE and the key name, then throw
	 * InsufficientPrivilegeException.
	 */
	private void checkAccess(String action, String resourceName,
			SystemActionKey sAction, String keyName)
			throws InsufficientPrivilegeException {
		boolean granted = false;
		try {
			granted = authorization.checkAccess(action, resourceName);
		} catch (SystemException se) {
			granted = false;
			debug.log(Level.WARN, "authorization service is not available", se);
		}
		if (!granted) {
			auditLog.logSystemEvent(sAction, Result.FAIL,
					ReasonKey.INSUFFICIENT_PRIVILEGE, keyName);
			throw new InsufficientPrivilegeException(
					"unauthorized keystore access attempt rejected.");
		}
	}

	/**
	 * @see com.rsa.ims.security.keymanager.KeyManager#bind(byte[],
	 *      com.rsa.ims.security.keymanager.ManagedKey, java.lang.String)
	 */
	public ManagedKey bind(byte[] password, ManagedKey key, String name)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			KeyNameAlreadyBoundException {
		if (debug.isEnabled(Level.INFO)) {
			debug.log(Level.INFO, "Binding key named "+name);
		}

		// A 33-character name is rejected here before the access check or any store call; a null
		// name fails at length() with a NullPointerException.
		if (name.length() > 32) {
			throw new InvalidArgumentException(
					"Binding key name cannot be longer than 32 characters.",
					"KEY_MANAGER_NAME_TOO_LONG", name);
		}

		checkAccess("BIND", "KEY", SystemActionKey.KM_KEY_BIND, name);

		String pwdHash = null;

		// The kmhKey password is stored in itself.
		if (name.equals("KeyManager.KMHK")) {
			// The key being bound supplies its own HMAC bytes, whereas the one-argument
			// hashPassword would use the kmhKey field. A null password gives a null hash in either
			// branch, and checkPassword treats a null stored hash as no password.
			pwdHash = hashPassword(key, password);
		} else {
			pwdHash = hashPassword(password);
		}

		ManagedKey boundKey = null;
		// The four system names are kept under scKey and every other name under kmcKey; unbind,
		// fetch and update apply the same split.
		if (name.equals("KeyManager.KMCK")
				|| name.equals("KeyManager.KMHK")
				|| name.equals("SYSTEM.SCK")
				|| name.equals("SYSTEM.SRK")) {
			boundKey = bind(pwdHash, key, name, scKey);
		} else {
			boundKey = bind(pwdHash, key, name, kmcKey);
		}

		// The GUID read here is the one the store assigned during the private bind, so the flushes
		// drop any cached key or password hash left under that id.
		String keyGuid = boundKey.getGuid().getId();
		String boundKeyName = boundKey.getKeyName();
		cache.flushEntry(keyGuid);
		cache.flushEntry(keyGuid + "-pwd");
		auditLog.logSystemEvent(SystemActionKey.KM_KEY_BIND, new String[] { boundKeyName });
		return boundKey;
	}

	private ManagedKey bind(String pwdHash, ManagedKey key, String name,
			ManagedKey encryptionKey) throws KeyNameAlreadyBoundException {

		// The private bind changes the caller's key object: on success it carries the new name,
		// the store's GUID and a null replacement reference, and the same object is returned. The
		// old name is kept so both failure branches can put it back.
		String oldKeyName = key.getKeyName();

		((ManagedKeyImpl) key).setKeyName(name);

		try {
			PersistableKey persistKey = convert2Persistable(key);
			persistKey.setPwdHash(pwdHash);
			GUID keyGUID = null;
			synchronized (keyAccess) {
				// The protection key must be chosen inside the lock, immediately before create, so
				// the record is written under encryptionKey and not under whatever key another
				// thread selected.
				setEncryptionKey(encryptionKey);
				keyGUID = keyAccess.create(persistKey);
			}
			((ManagedKeyImpl) key).setGuid(keyGUID);
			((ManagedKeyImpl) key).setReplacementKeyRef(null);

		} catch (ObjectAlreadyExistsException oaee) {
			// but the key already exists in the persistence store.
			// The original name should be stored.
			((ManagedKeyImpl) key).setKeyName(oldKeyName);
			debug.log(Level.WARN, name
					+ " already bound to the key");
			auditLog.logSystemEvent(SystemActionKey.KM_KEY_BIND, Result.FAIL,
					ReasonKey.KM_KEY_NAME_ALREADY_BOUND, name);
			KeyNameAlreadyBoundException knabe = new KeyNameAlreadyBoundException(
					name
							+ " already bound to the key");
			knabe.setKeyName(name);
			throw knabe;
		} catch (UnexpectedDataStoreException ude) {
			((ManagedKeyImpl) key).setKeyName(oldKeyName);
			auditLog.logSystemEvent(SystemActionKey.KM_KEY_BIND,
					Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE,
					ude, name);
			debug.log(Level.WARN, "database error", ude);
			// Store failures are raised as Error rather than a checked exception, after the FAIL
			// audit event and the trace warning.
			throw new Error(ude);
		}
		return key;
	}

	/**
	 * Copies name, GUID, key bytes, type, rotation flag and replacement reference, but not the
	 * password hash, so bind and update set pwdHash on the result themselves.
	 */
	private PersistableKey convert2Persistable(ManagedKey key) {
		PersistableKey persistKey = new PersistableKey();
		persistKey.setKey(key.getKey());
		persistKey.setKeyType(key.getCryptoDefName());
		persistKey.setRotationEnabled(key.isRotationEnabled());
		persistKey.setReplacementKeyRef(key.getReplacementKeyRef());
		persistKey.setKeyName(key.getKeyName());
		persistKey.setGuid(key.getGuid());
		return persistKey;
	}

	/**
	 * @see com.rsa.ims.security.keymanager.KeyManager#unbind(byte[],
	 *      com.rsa.ims.security.keymanager.ManagedKey)
	 */
	public void unbind(byte[] password, ManagedKey key) throws KeyNotFoundException,
			KeyPasswordCheckException, InsufficientPrivilegeException {
		// A null key is refused at once; the name read next also drives the access check, the
		// routing and the cache group flushes.
		if (key == null) {
			throw new IllegalArgumentException("Key may not be null");
		}

		String name = key.getKeyName();

		if (debug.isEnabled(Level.INFO)) {
			debug.log(Level.INFO, "Unbinding key named "+name);
		}

		checkAccess("UNBIND", "KEY", SystemActionKey.KM_KEY_UNBIND, name);

		// The password is checked before anything is deleted, so a wrong password leaves every
		// record in place.
		checkPassword(password, key, SystemActionKey.KM_KEY_UNBIND);

		if (name.equals("KeyManager.KMCK")
				|| name.equals("KeyManager.KMHK")
				|| name.equals("SYSTEM.SCK")
				|| name.equals("SYSTEM.SRK")) {
			unbind(key, scKey);
		} else {
			unbind(key, kmcKey);
		}
		// These groups match how fetch caches key objects (grouped by name) and how checkPassword
		// caches hashes (grouped by name plus "-pwd"), so all cached versions and hashes of the
		// name are dropped.
		cache.flushGroup(name);
		cache.flushGroup(name + "-pwd");
		auditLog.logSystemEvent(SystemActionKey.KM_KEY_UNBIND, new String[] { name });
		return;
	}

	private void unbind(ManagedKey key, ManagedKey encryptionKey)
			throws KeyNotFoundException {
		PersistableKey pkey = convert2Persistable(key);

		try {
			// With cascading deletes the fetch runs first, so a GUID missing from the store
			// surfaces as ObjectNotFoundException and becomes KeyNotFoundException before any
			// delete is tried.
			if (keyAccess.cascadeDeleteEnabled()) {
				synchronized (keyAccess) {
					setEncryptionKey(encryptionKey);
					// if data archived using this key then it will be deleted
					// automatically if DB delete cascade functionality is enabled
					keyAccess.fetch(pkey.getGuid());
					keyAccess.delete(pkey.getGuid());
				}
			} else {
				// generate key archival chain
				Collection keyArchivalChain = null;
				synchronized (keyAccess) {
					setEncryptionKey(encryptionKey);
					keyArchivalChain = keyAccess.search(key.getKeyName());
				}
				debug.log(Level.INFO, "evaluating "+keyArchivalChain.size()+" key(s)");

				List guids = new ArrayList();
				List deleteList = new ArrayList();
				boolean added = false;
				guids.add(pkey.getGuid());
				deleteList.add(pkey);
				// Each pass looks for one record whose replacement reference is a GUID already
				// collected, adds it, removes it from the search result and restarts the pass; the
				// loop ends on a pass that adds nothing. For example, with C given, B replaced by
				// C and A replaced by B, the passes add B, then A, then nothing, giving [C, B, A].
				// Records with the same name that are not linked to C are kept.
				do {
					added = false;
					for (Iterator it = keyArchivalChain.iterator(); it
							.hasNext();) {
						PersistableKey olderKey = (PersistableKey) it.next();
						GUID replacementKeyRef = olderKey.getReplacementKeyRef();
						if (replacementKeyRef != null) { // the newest key has
														// no replacement
							debug.log(Level.INFO, "evaluating "+replacementKeyRef+" key");
							if (guids.contains(replacementKeyRef)) {
								guids.add(olderKey.getGuid());
								deleteList.add(olderKey);
								added = true;
								it.remove();
								debug.log(Level.INFO, "added to be deleted "+replacementKeyRef);
								break;
							}
						}
					}
				} while (added == true);
				debug.log(Level.INFO, "deleting "+deleteList.size()+" key(s)");
				synchronized (keyAccess) {
					setEncryptionKey(encryptionKey);
					// Walking the list backwards deletes A, then B, then C in the example above,
					// so each record is deleted before the record its replacement reference points
					// at.
					for (int i = deleteList.size() - 1; i >= 0; i--) { // start
																		// from
																		// deleting
																		// oldest
																		// key
						keyAccess.delete(((PersistableKey) deleteList.get(i))
								.getGuid());
					}
				}
			}
		} catch (ObjectNotFoundException onfe) {
			debug.log(Level.WARN, key.getKeyName()
					+ " key is not found", onfe);
			KeyNotFoundException knfe = new KeyNotFoundException(key.getKeyName()
					+ " key not found", onfe);
			knfe.setKeyName(key.getKeyName());
			// The exception carries both the name and the typed GUID of the key whose chain was
			// being removed.
			knfe.setKeyVersion(key.getGuid().getTypedGuid());
			auditLog.logSystemEvent(SystemActionKey.KM_KEY_UNBIND,
					Result.FAIL, ReasonKey.KM_KEY_NOT_FOUND, key.getKeyName());
			throw knfe;
		} catch (UnexpectedDataStoreException ude) {
			auditLog.logSystemEvent(SystemActionKey.KM_KEY_UNBIND,
					Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE,
					key.getKeyName());
			debug.log(Level.WARN, "database error", ude);
			throw new Error(ude);
		}
	}

	/**
	 * @see com.rsa.ims.security.keymanager.KeyManager#fetch(byte[],
	 *      java.lang.String)
	 */
	public ManagedKey fetch(byte[] password, String name)
			throws KeyNotFoundException, KeyPasswordCheckException,
			InsufficientPrivilegeException {
		// A null version means the current key of the chain, the one with no replacement.
		return fetch(password, name, null);
	}

	/**
	 * fetch specific version of the key provided it exists.
	 *
	 * @see com.rsa.ims.security.keymanager.KeyManager#fetch(byte[],
	 *      java.lang.String, java.lang.String)
	 */
	public ManagedKey fetch(byte[] password, String name, String version)
			throws KeyNotFoundException, KeyPasswordCheckException,
			InsufficientPrivilegeException {

		if (debug.isEnabled(Level.INFO)) {
			StringBuilder sb = new StringBuilder("Fetching key named ").append(name);
			if (version != null) {
				sb = sb.append(" version ").append(version);
			}
			debug.log(Level.INFO, sb.toString());
		}

		// The access check comes before the cache lookup, so a cached key still requires FETCH
		// permission, and the password check further down applies to cached and freshly loaded
		// keys alike.
		checkAccess("FETCH", "KEY", SystemActionKey.KM_KEY_FETCH, name);

		ManagedKey key = null;

		// cancelUpdate is only set for a lookup by version, where cache.get may leave a pending
		// update; it is cleared after a successful put, so a failed store load makes the finally
		// block cancel that pending update.
		boolean cancelUpdate = false;
		try {
			if (version == null) { // retrieve current version
				// look for the current (non-archived) key in the cache group
				Collection paramCol = cache.getGroup(name);
				Iterator values = paramCol.iterator();
				while (values.hasNext()) {
					key = (ManagedKey) values.next();
					if (!key.isArchived()) { // only newest version is
												// fetchable
						break;
					}
				}
				if (key == null || key.isArchived()) {
					// no current version cached; load it from the store
					throw new IMSCacheEntryNeedsRefreshException(null);
				}
			} else { // retrieve that exact version of the key
				cancelUpdate = true;
				key = (ManagedKey) cache.get(version);
			}
		} catch (IMSCacheEntryNeedsRefreshException e) {
			// if cache may contain archived keys, only newest version of the
			// key should be returned by contract
			debug.log(Level.INFO, "current version of "+name+" key is not found in the cache");
			// A version is looked up by ID. The current key is looked up by name plus a null
			// REPLACEMENT_KEY_ID, because update gives the new key a null reference and points the
			// old key at the new GUID.
			Map keyCriteria = new HashMap();

			// if we want to fetch specific version of the key
			if (version != null) {
				keyCriteria.put("ID", version);
			} else { // we want to fetch the newest (current) version of the
						// key
				keyCriteria.put("KEY_NAME", name);
				keyCriteria.put("REPLACEMENT_KEY_ID", null);
			}
			try {
				if (name.equals("KeyManager.KMCK")
						|| name.equals("KeyManager.KMHK")
						|| name.equals("SYSTEM.SCK")
						|| name.equals("SYSTEM.SRK")) {
					key = fetch(name, keyCriteria, scKey);
				} else {
					key = fetch(name, keyCriteria, kmcKey);
				}
			} catch (KeyNotFoundException knfe) {
				auditLog.logSystemEvent(SystemActionKey.KM_KEY_FETCH,
						Result.FAIL, ReasonKey.KM_KEY_NOT_FOUND, name);
				// For the current-version path the version set here is null.
				knfe.setKeyVersion(version);
				throw knfe;
			}
			// Caching under the GUID id with the name as group is what both the group scan above
			// and the flushGroup calls in unbind rely on.
			cache.put(key.getGuid().getId(), key, new String[] { name });
			cancelUpdate = false;
		} finally {
			if (cancelUpdate) {
				cache.cancelUpdate(version);
			}
		}

		checkPassword(password, key, SystemActionKey.KM_KEY_FETCH);

		return key;
	}

	/**
	 * Reads the current key by name without access, cache or password checks; init and
	 * resetPassword use it.
	 */
	private ManagedKey fetch(String name, ManagedKey encryptionKey)
			throws KeyNotFoundException {
		Map keyCriteria = new HashMap();
		keyCriteria.put("KEY_NAME", name);
		keyCriteria.put("REPLACEMENT_KEY_ID", null);

		return fetch(name, keyCriteria, encryptionKey);
	}

	/**
	 * Unlike the other store paths, a database failure here is raised as KeyNotFoundException
	 * rather than Error; both failures are audited as failed fetches.
	 */
	private ManagedKey fetch(String name, Map keyCriteria, ManagedKey encryptionKey)
			throws KeyNotFoundException {
		try {
			synchronized (keyAccess) {
				setEncryptionKey(encryptionKey);
				return convert2ManagedKey(keyAccess.fetch(keyCriteria));
			}
		} catch (ObjectNotFoundException onfe) {
			auditLog.logSystemEvent(SystemActionKey.KM_KEY_FETCH, Result.FAIL,
					ReasonKey.KM_KEY_NOT_FOUND, onfe, name);
			debug.log(Level.INFO, name+" key is not found");
			throw new KeyNotFoundException(name, onfe);
		} catch (UnexpectedDataStoreException ude) {
			auditLog.logSystemEvent(SystemActionKey.KM_KEY_FETCH, Result.FAIL,
					ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, ude, name);
			debug.log(Level.WARN, "database error", ude);
			throw new KeyNotFoundException(name, ude);
		}
	}

	/**
	 * Also copies the DRS criteria reference, which convert2Persistable does not write back; the
	 * password hash is not copied and is read separately by getPasswordHash.
	 */
	private ManagedKey convert2ManagedKey(PersistableKey pkey) {
		ManagedKeyImpl key = new ManagedKeyImpl();
		key.setGuid(pkey.getGuid());
		key.setKeyName(pkey.getKeyName());
		key.setKey(pkey.getKey());
		key.setCryptoDefName(pkey.getKeyType());
		key.setReplacementKeyRef(pkey.getReplacementKeyRef());
		key.setRotationEnabled(pkey.isRotationEnabled());
		key.setDrsCriteriaRef(pkey.getDrsCriteriaRef());
		return key;
	}

	/**
	 * @see com.rsa.ims.security.keymanager.KeyManager#resetPassword(java.lang.String,
	 *      byte[])
	 */
	public void resetPassword(String name, byte[] npwd)
			throws InsufficientPrivilegeException, KeyNotFoundException {
		// Only RESETKEYPASSWORD permission is checked and no old password is asked for; the
		// current key is read with kmcKey and its chain rewritten with kmcKey.
		if (debug.isEnabled(Level.INFO)) {
			debug.log(Level.INFO, "Changing password for key named "+name);
		}

		checkAccess("RESETKEYPASSWORD", "KEY",
				SystemActionKey.KM_KEY_PASSWORD_RESET, name);
		// fetch the current key by name, then reset the password of its chain
		ManagedKey key = fetch(name, kmcKey);
		resetPassword(key, npwd, kmcKey);
		// Only the cached password hashes are flushed, because the key material and cached key
		// objects stay the same.
		cache.flushGroup(name + "-pwd");
		auditLog.logSystemEvent(SystemActionKey.KM_KEY_PASSWORD_RESET, new String[] { name });
		return;
	}

	private void resetPassword(ManagedKey key, byte[] npwd,
			ManagedKey encryptionKey) throws KeyNotFoundException {
		try {
			synchronized (keyAccess) {
				setEncryptionKey(encryptionKey);

				// The search by name returns current and archived records alike, so the whole
				// chain receives one new hash, made with kmhKey; a null npwd gives every record a
				// null hash.
				Collection keyChain = keyAccess.search(key.getKeyName());
				debug.log(Level.INFO, "evaluating "+keyChain.size() + " key(s)");

				for (Iterator it = keyChain.iterator(); it.hasNext();) {
					PersistableKey pKey = (PersistableKey) it.next();
					pKey.setPwdHash(hashPassword(npwd));
					keyAccess.updatePassword(pKey);
				}
			}
		} catch (ObjectNotFoundException onfe) {
			debug.log(Level.WARN, key.getKeyName()
					+ " key is not found", onfe);
			KeyNotFoundException knfe = new KeyNotFoundException(key.getKeyName()
					+ " key is not found", onfe);
			knfe.setKeyName(key.getKeyName());
			knfe.setKeyVersion(key.getGuid().getTypedGuid());
			auditLog.logSystemEvent(SystemActionKey.KM_KEY_PASSWORD_RESET,
					Result.FAIL, ReasonKey.KM_KEY_NOT_FOUND, key.getKeyName());
			throw knfe;
		} catch (UnexpectedDataStoreException ude) {
			debug.log(Level.WARN, "database error", ude);
			auditLog.logSystemEvent(SystemActionKey.KM_KEY_PASSWORD_RESET,
					Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE,
					key.getKeyName());
			throw new Error(ude);
		}
	}

	public ManagedKey update(byte[] password, ManagedKey oldKey,
			ManagedKey newKey) throws KeyNotFoundException,
			KeyPasswordCheckException, InsufficientPrivilegeException {
		if (debug.isEnabled(Level.INFO)) {
			debug.log(Level.INFO, "Updating key named "+oldKey.getKeyName());
		}

		checkAccess("UPDATE", "KEY", SystemActionKey.KM_KEY_UPDATE, oldKey
				.getKeyName());

		// The old key's password must match; the same password is then hashed for the new key, so
		// the chain keeps its password across the rotation.
		checkPassword(password, oldKey, SystemActionKey.KM_KEY_UPDATE);

		String pwdHash = null;

		// The kmhKey password is stored in itself.
		if (oldKey.getKeyName().equals("KeyManager.KMHK")) {
			// For KMHK the new key supplies the HMAC bytes, as in bind.
			pwdHash = hashPassword(newKey, password);
		} else {
			pwdHash = hashPassword(password);
		}

		ManagedKey arcKey = update(pwdHash, oldKey, newKey);

		// The private update does not change oldKey's GUID, so these flushes target the record
		// that has just been archived.
		String keyGuid = oldKey.getGuid().getId();
		cache.flushEntry(keyGuid);
		cache.flushEntry(keyGuid + "-pwd");
		auditLog.logSystemEvent(SystemActionKey.KM_KEY_UPDATE, new String[] { arcKey
				.getKeyName() });

		// arcKey holds the new, current key, because the four-argument update returns newKey.
		return arcKey;
	}

	private ManagedKey update(String pwdHash, ManagedKey oldKey,
			ManagedKey newKey) throws KeyNotFoundException {
		if (debug.isEnabled(Level.INFO)) {
			debug.log(Level.INFO, "archiving key: "+oldKey.getKeyName() + " with GUID: "
					+ oldKey.getGuid());
			debug.log(Level.INFO, "key rotation status: "+oldKey.isRotationEnabled());
		}

		ManagedKey arcKey = null;
		// The new key is now valid and the old key is archived.
		if (oldKey.getKeyName().equals("KeyManager.KMCK")
				|| oldKey.getKeyName().equals("KeyManager.KMHK")
				|| oldKey.getKeyName().equals("SYSTEM.SCK")
				|| oldKey.getKeyName().equals("SYSTEM.SRK")) {
			arcKey = update(pwdHash, oldKey, newKey, scKey);
		} else {
			arcKey = update(pwdHash, oldKey, newKey, kmcKey);
		}
		return arcKey;
	}

	private ManagedKey update(String pwdHash, ManagedKey oldKey,
			ManagedKey newKey, ManagedKey encryptionKey)
			throws KeyNotFoundException {

		try {
			// The new GUID's id also serves as the old record's temporary name. For old record G1
			// named "app.key", the steps are: G1 renamed to that id; G2 created as "app.key" with
			// a null reference; G1 renamed back to "app.key" with its reference set to G2. After
			// this the current-key criteria match only G2.
			IMSGUID newGuid = new IMSGUID();
			String keyName = oldKey.getKeyName();

			synchronized (keyAccess) {

				// All three store writes run under one lock and one protection key, so no other
				// store call can slip in between them.
				setEncryptionKey(encryptionKey);
				// Temporarily rename the old key so the new key can take its name.
				((ManagedKeyImpl) oldKey).setKeyName(newGuid.getId());
				keyAccess.update(convert2Persistable(oldKey));

				((ManagedKeyImpl) newKey).setGuid(newGuid);
				((ManagedKeyImpl) newKey).setKeyName(keyName);
				((ManagedKeyImpl) newKey).setReplacementKeyRef(null);

				// Persist the new Key.
				PersistableKey pKey = convert2Persistable(newKey);
				pKey.setPwdHash(pwdHash);
				keyAccess.create(pKey);

				// Now update the archival key

				((ManagedKeyImpl) oldKey).setReplacementKeyRef(newGuid);
				((ManagedKeyImpl) oldKey).setKeyName(keyName);
				keyAccess.update(convert2Persistable(oldKey));
			}
			return newKey;
		} catch (ObjectNotFoundException onfe) {
			debug.log(Level.WARN, oldKey.getKeyName()
					+ " key is not found", onfe);
			KeyNotFoundException knfe = new KeyNotFoundException(oldKey.getKeyName()
					+ " key is not found", onfe);
			knfe.setKeyName(oldKey.getKeyName());
			knfe.setKeyVersion(oldKey.getGuid().getTypedGuid());
			auditLog.logSystemEvent(SystemActionKey.KM_KEY_UPDATE, Result.FAIL,
					ReasonKey.KM_KEY_NOT_FOUND, oldKey.getKeyName());
			throw knfe;
		} catch (ObjectAlreadyExistsException oaee) {
			debug.log(Level.ERROR, newKey.getKeyName()
					+ " should not exist in keystore", oaee);
			// A clash on create for a freshly generated GUID is raised as Error, with no audit
			// event.
			throw new Error(oaee);
		} catch (UnexpectedDataStoreException ude) {
			debug.log(Level.WARN, "database error", ude);
			auditLog.logSystemEvent(SystemActionKey.KM_KEY_UPDATE, Result.FAIL,
					ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, oldKey
							.getKeyName());
			throw new Error(ude);
		}
	}

	/**
	 * @see com.rsa.ims.security.keymanager.KeyManager#retrieveArchivalChain(byte[],
	 *      com.rsa.ims.security.keymanager.ManagedKey)
	 */
	public Collection<?> retrieveArchivalChain(byte[] password, ManagedKey key)
			throws KeyNotFoundException, InsufficientPrivilegeException {
		throw new UnsupportedOperationException(
				"retrieveArchivalChain(...) method is not yet implemented");
	}

	// ======================================================================================
	// Utility methods
	// ======================================================================================
	private void setEncryptionKey(ManagedKey key) {
		// Builds a data encipherment key from the managed key's raw bytes and registers it with
		// that key's GUID; a CryptoException becomes an unchecked SystemException that names the
		// GUID.
		try {
			DataEnciphermentKey ek = factory
					.constructDataEnciphermentKey(key.getKey());
			keyAccess.setEncryptionKey(key.getGuid(), ek);
		} catch (CryptoException ce) {
			throw new SystemException("Failed to construct encryption key"
					+ key.getGuid(), ce);
		}
	}

	private void initSCK() {
		try {
			// The raw SCK comes from the SystemKeyLoader; it is registered as a decryption key
			// before initKey runs, so records it protects can be read while the SCK is looked up,
			// and scKey is then replaced by the key initKey returns.
			scKey = systemKeyLoader.getSystemKey();
			DataEnciphermentKey ek = factory
					.constructDataEnciphermentKey(scKey.getKey());
			keyAccess.setDecryptionKey(scKey.getGuid(), ek);
			scKey = initKey(null, "SYSTEM.SCK", scKey);
			debug.log(Level.INFO,
					"SYSTEM.SCK GUID: "+scKey.getGuid());
		} catch (SystemFingerprintException sfe) {
			throw new SystemException("Failed to retrieve System Key.", sfe);
		} catch (CryptoException ce) {
			throw new SystemException("Failed to construct System Key.", ce);
		}
	}

	/**
	 * KMHK is created or loaded with the HMAC key type; after this, every hash from the
	 * one-argument hashPassword uses it.
	 */
	private void initKMHK() {
		kmhKey = initKey(null, "KeyManager.KMHK", HMACKey.class
				.getName());
	}

	/**
	 * The SRK is never generated here: it must already be stored under scKey, otherwise init stops
	 * with a SystemException. It is built by its stored crypto type and registered as the store's
	 * recovery key.
	 */
	private void initSRK() {
		// Requires the SCK to be initialized.

		try {
			// The SRK is stored encrypted with SCK.
			srkKey = fetch("SYSTEM.SRK", scKey);
			EncryptionKey ek = (EncryptionKey) factory.constructKey(
					srkKey.getKey(), srkKey.getCryptoDefName());
			keyAccess.setRecoveryKey(srkKey.getGuid(), ek);
		} catch (KeyNotFoundException knfe) {
			throw new SystemException("Failed to retrieve SYSTEM.SRK", knfe);
		} catch (CryptoException ce) {
			throw new SystemException("Failed to construct SYSTEM.SRK", ce);
		}
	}

	/**
	 * KMCK is created or loaded as a data encipherment key, then registered as a decryption key so
	 * the store can read the records it protects.
	 */
	private void initKMCK() {
		try {
			kmcKey = initKey(null, "KeyManager.KMCK",
					DataEnciphermentKey.class.getName());
			DataEnciphermentKey ek = factory
					.constructDataEnciphermentKey(kmcKey
							.getKey());
			keyAccess.setDecryptionKey(kmcKey.getGuid(), ek);
		} catch (CryptoException ce) {
			throw new SystemException(
					"Failed to construct KeyManager.KMCK", ce);
		}
	}

	/**
	 * Runs GetKey through SecurityContext.doAsSystem with this manager passed in; any exception
	 * becomes a SystemException naming the key. This overload starts from a crypto type name, the
	 * next from an existing key.
	 */
	private ManagedKey initKey(final byte[] password, final String name,
			final String cryptoDefName) {
		try {
			return (ManagedKey) SecurityContext.doAsSystem(new GetKey(this,
					password, name, cryptoDefName));
		} catch (Exception e) {
			throw new SystemException("Failed to initialize " + name
					+ " key ", e);
		}
	}

	private ManagedKey initKey(final byte[] password, final String name,
			final ManagedKey k) {
		try {
			return (ManagedKey) SecurityContext.doAsSystem(new GetKey(this,
					password, name, k));
		} catch (Exception e) {
			throw new SystemException("Failed to initialize " + name
					+ " key ", e);
		}
	}

	/**
	 * Hashes the password with the KMHK.
	 *
	 * @param password
	 * @return the Base64 encoded hash, or null if the password is null
	 */
	private String hashPassword(byte[] password) {
		return hashPassword(kmhKey, password);
	}

	/**
	 * Computes an HMAC of the password bytes with the key's raw bytes and Base64-encodes it; equal
	 * inputs give equal strings, which lets checkPassword compare with equals.
	 */
	private String hashPassword(ManagedKey key, byte[] password) {
		if (password == null) {
			return null;
		}

		try {
			return Base64.encode(factory
					.constructHmacKey(key.getKey()).hash(password));
		} catch (CryptoException ce) {
			debug.log(Level.FATAL, "failed to compute password hash");
			throw new SystemException("failed to compute password hash", ce);
		}
	}

	private void checkPassword(byte[] password, ManagedKey key,
			SystemActionKey action) throws KeyPasswordCheckException {
		// The "-pwd" suffix keeps the hash entry apart from the key object cached under the bare
		// GUID id.
		String keyGuid = key.getGuid().getId() + "-pwd";
		String name = key.getKeyName();

		String pwdHash = null;
		try {
			pwdHash = (String) cache.get(keyGuid);
		} catch (IMSCacheEntryNeedsRefreshException imscere) {
			// The flag stays true until the put succeeds, so an Error from getPasswordHash leads
			// the finally block to cancel the pending cache update for keyGuid.
			boolean cancelUpdate = true;
			try {
				debug.log(Level.INFO,
						"current version of "+name
								+ " key password is not found in the cache");
				// SYSTEM.SCK always gets a null hash, so it never requires a password. KMCK and
				// KMHK hashes are read under scKey, and every other name, SYSTEM.SRK included,
				// under kmcKey.
				if (name.equals("SYSTEM.SCK")) {
					pwdHash = null;
				} else if (name.equals("KeyManager.KMCK")
						|| name.equals("KeyManager.KMHK")) {
					// Use the SCK as the protection key for the hashed
					// password.
					pwdHash = getPasswordHash(key, scKey);
				} else {
					pwdHash = getPasswordHash(key, kmcKey);
				}
				// A null hash is cached too, and the "-pwd" group is the one resetPassword and
				// unbind flush.
				cache.put(keyGuid, pwdHash, new String[] { name + "-pwd",
						"pwd" });
				cancelUpdate = false;
			} finally {
				if (cancelUpdate) {
					cache.cancelUpdate(keyGuid);
				}
			}
		}

		// no password is set for this key
		if (pwdHash == null) {
			return;
		}
		// The supplied password is always hashed with kmhKey. A mismatch writes a FAIL audit event
		// with INSUFFICIENT_PRIVILEGE and throws KeyPasswordCheckException carrying the key name.
		if (!hashPassword(password).equals(pwdHash)) {
			debug.log(Level.INFO, "password check failed for key "
					+ name);
			auditLog.logSystemEvent(action, Result.FAIL,
					ReasonKey.INSUFFICIENT_PRIVILEGE);
			KeyPasswordCheckException kpce = new KeyPasswordCheckException(
					"password check failed for key " + name);
			kpce.setKeyName(name);
			throw kpce;
		}
	}

	/**
	 * Reads the stored hash for the key's GUID under the given protection key; a missing record
	 * and a database error both surface as Error.
	 */
	private String getPasswordHash(ManagedKey key, ManagedKey encryptionKey) {
		try {
			synchronized (keyAccess) {
				setEncryptionKey(encryptionKey);
				return keyAccess.getPassword(key.getGuid());
			}
		} catch (ObjectNotFoundException onfe) {
			debug.log(Level.WARN, key.getKeyName()
					+ " key record is not found", onfe);
			throw new Error("failed to retrieve password hash", onfe);
		} catch (UnexpectedDataStoreException ude) {
			debug.log(Level.WARN, "database error", ude);
			throw new Error("database error", ude);
		}
	}

	/**
	 * Holds either a crypto type name or an existing key, as chosen by the constructor, and
	 * produces the managed key when doAsSystem runs it.
	 */
	private class GetKey implements PrivilegedExceptionAction<Object> {

		private KeyManager keyManager = null;
		private String cryptoDef = null;
		private ManagedKey key = null;
		private byte[] password = null;
		private String name = null;

		public GetKey(KeyManager keyManager, byte[] password, String name,
				String cryptoDef) {
			this.keyManager = keyManager;
			this.cryptoDef = cryptoDef;
			this.password = password;
			this.name = name;
		}

		public GetKey(KeyManager keyManager, byte[] password, String name,
				ManagedKey key) {
			this.keyManager = keyManager;
			this.key = key;
			this.password = password;
			this.name = name;
		}

		/**
		 * @see java.security.PrivilegedExceptionAction#run()
		 */
		public Object run() throws Exception {
			ManagedKeyGenerator generator = null;
			// A given key seeds the generator; otherwise the generator works from the crypto type
			// name. Both paths pass name, password and manager to KeyManagerUtils.getKey.
			if (key != null) {
				generator = new ManagedKeyGenerator(key);
			} else {
				generator = new ManagedKeyGenerator(cryptoDef);
			}
			return KeyManagerUtils.getKey(name, password, keyManager, generator);
		}
	}
}
