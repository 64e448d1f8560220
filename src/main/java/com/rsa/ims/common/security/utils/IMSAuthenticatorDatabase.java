/*
 * Keeps an in-memory table of users, their groups and salted SHA-256 password hashes, filled from
 * a properties file read through a FieldsManager from LockBoxFactory. Each public query first
 * calls reloadProps. Under the write lock, reloadProps re-reads the file only when CHECK_INTERVAL
 * has passed since the last check and the file's modification time has changed. It then clears and
 * refills the three maps, keyed by lower-cased user name, and queries read them under the read
 * lock.
 */
package com.rsa.ims.common.security.utils;

import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.FieldsReader;
import com.rsa.ims.security.lockbox.LockBoxFactory;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class IMSAuthenticatorDatabase {

	/**
	 * The value of this field is a comma-separated list of property keys; each key's own value is
	 * a user name, and that key plus a suffix names the user's other fields.
	 */
	private static final String USERS_KEY        = "com.rsa.pwd.auth.users";
	private static final String PWD_SUFFIX       = ".password";
	private static final String HASH_SUFFIX      = ".hash";
	private static final String SALT_SUFFIX      = ".salt";
	private static final String GROUPS_SUFFIX    = ".groups";

	private static final int PWD_SALT_LEN = 16;

	/**
	 * Minimum milliseconds between file checks, so a burst of queries touches the file at most
	 * once per ten seconds.
	 */
	private static final long CHECK_INTERVAL = 10000L;


	private static final String DB_FILE = "systemfields.properties";


	/**
	 * Name handed to the FieldsManager loader; the file field below joins it with
	 * FieldsReader.DEFAULT_PROP_DIR and is used only for existence and timestamp checks.
	 */
	private final String encryptedProps;


    /**
     * Every loaded user gets a groups entry, even with no groups, which userExists relies on; hash
     * and salt entries exist only for users with password data, and the two maps are always filled
     * together.
     */
    private final Map<String, Collection<String>> userToGroups = new HashMap<String, Collection<String>>();
    private final Map<String, byte[]> userToHash = new HashMap<String, byte[]>();
    private final Map<String, byte[]> userToSalt = new HashMap<String, byte[]>();


    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    private static final LocalMessageDigest LOCAL_DIGEST = new LocalMessageDigest();

    private final SecureRandom random;

    private final File file;

    /**
     * Both start at zero so the first reloadProps call checks the file and loads it when it has a
     * nonzero timestamp.
     */
    private long lastModified;
    private long lastChecked;

    private static IMSAuthenticatorDatabase database;

    /**
     * Lazily builds one shared instance with the default file name on first call.
     */
    public static IMSAuthenticatorDatabase getInstance() {
    	if (database == null) {
    		synchronized (IMSAuthenticatorDatabase.class) {
    			if (database == null) {
    				database = new IMSAuthenticatorDatabase(null);
    			}
    		}
    	}
    	return database;
    }

    public IMSAuthenticatorDatabase(String dbFile) {
    	super();

    	if (dbFile == null) {
    		encryptedProps = DB_FILE;
    	} else {
    		encryptedProps = dbFile;
    	}

        file = new File(FieldsReader.DEFAULT_PROP_DIR, encryptedProps);

        try {
            random = SecureRandom.getInstance("SHA1PRNG");
            // Drawing bytes into a discarded buffer makes the generator seed itself here rather
            // than on first real use.
            random.nextBytes(new byte[20]);
        } catch (NoSuchAlgorithmException e) {
            throw new Error("Cannot load SHA1PRNG random source", e);
        }

    	lastModified = 0L;
    	lastChecked = 0L;

        // Load failures are swallowed inside reloadProps, so construction succeeds with empty maps
        // if the file is absent or unreadable.
        reloadProps();
    }

    /**
     * Returns the unmodifiable collection built at load time, or an empty list for an unknown
     * user; an invalid name throws IllegalArgumentException from getUserKey.
     */
    public Collection<String> getUserGroups(String user) {
    	reloadProps();

        String key = getUserKey(user);

        try {
            this.lock.readLock().lock();
            Collection<String> groups = this.userToGroups.get(key);
            if (groups != null) {
            	return groups;
            }
            return Collections.emptyList();
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Hashes the stored salt followed by the candidate's default-charset bytes and compares with
     * the stored hash; an unknown user or one without password data yields false, and an Error
     * from the digest becomes NotFoundException.
     */
    public boolean checkUserPassword(String user, String passwordHave) throws NotFoundException {
    	reloadProps();

    	String key = getUserKey(user);

        byte[] salt;
        byte[] hash;
        try {
            this.lock.readLock().lock();

        	salt = this.userToSalt.get(key);
        	hash = this.userToHash.get(key);
        } finally {
            this.lock.readLock().unlock();
        }

        if (salt != null && hash != null) {
        	try {
                // Each thread has its own digest, and digest() resets it, so the next call starts
                // from a clean state.
                MessageDigest digest = LOCAL_DIGEST.get();
                digest.update(salt);
                byte[] hash2 = digest.digest(passwordHave.getBytes());
                return Arrays.equals(hash, hash2);
        	} catch (Error e) {
        		throw new NotFoundException(e.getLocalizedMessage());
        	}
        }

        return false;
    }

    public boolean userExists(String user) {
    	reloadProps();
        try {
            this.lock.readLock().lock();
            return this.userToGroups.containsKey(getUserKey(user));
        } finally {
            this.lock.readLock().unlock();
        }
    }

	private FieldsManager getLoader(String filename) throws Exception {
		FieldsManager loader = LockBoxFactory.getFieldsManager(this.random);
		loader.setPropertiesFile(filename);
		loader.loadFields();
		return loader;
	}

    /**
     * A missing field or a FieldException both come back as null, so callers treat unreadable and
     * absent alike.
     */
    private String getProp(FieldsManager props, String key) {
    	String ret;
    	try {
        	char[] val = props.getTextField(key);
        	if (val == null) {
        		ret = null;
        	} else {
            	ret = new String(val);
        	}
    	} catch (FieldException e) {
    		ret = null;
    	}

    	return ret;
    }

    private byte[] getBinaryProp(FieldsManager props, String key) {
    	byte[] bytes;
    	try {
    		bytes = props.getBinaryField(key);
    	} catch (FieldException e) {
    		bytes = null;
    	}

    	return bytes;
    }

    /**
     * Names must be non-null, free of commas and of leading or trailing whitespace, and non-empty;
     * "Bob" maps to "bob", while " Bob" is rejected.
     */
    private String getUserKey(String user) {
        if (user == null) {
        	throw new IllegalArgumentException("User must not be null");
        }

        if (user.indexOf(",") >= 0) {
        	throw new IllegalArgumentException("User must not contain \",\":\"" + user + "\"");
        }

        String userTrim = user.trim();
        if (user.length() != userTrim.length()) {
        	throw new IllegalArgumentException("User must not begin or end with whitespace:\"" + user + "\"");
        }

        if (userTrim.length() == 0) {
        	throw new IllegalArgumentException("User must not be empty");
        }

        return userTrim.toLowerCase();
    }

    private void reloadProps() {
    	try {
    		try {
                this.lock.writeLock().lock();

                // Check to see if we should bother
        		long now = System.currentTimeMillis();
        		// With lastChecked at 5000, a call at 14999 returns at once and one at 15000 goes
        		// on.
        		if (now < this.lastChecked + CHECK_INTERVAL) {
        			return;
        		}

        		// Recorded before the existence check, so a missing file is also not looked at
        		// again for a full interval, and the old maps stay in use.
        		this.lastChecked = now;
        		if (!this.file.exists()) {
            		return;
        		}

        		long modified = this.file.lastModified();
        		if (modified == this.lastModified) {
            		return;
        		}
        		// Stored before loading, so if the load below fails, the same file version is not
        		// retried until its timestamp changes.
        		this.lastModified = modified;

        		// If we get here, we are basically good to go
        		FieldsManager props = getLoader(this.encryptedProps);

        		this.userToGroups.clear();
        		this.userToHash.clear();
        		this.userToSalt.clear();

        		String userKeysList = getProp(props, USERS_KEY);
        		if (userKeysList != null) {
	        		String[] userKeys = userKeysList.split(",");
	        		for (String userKey : userKeys) {
	        			String user = getProp(props, userKey);
	        			if (user != null) {
	        				// Trimmed and lower-cased the same way as getUserKey, so lookups
	        				// match.
	        				user = user.trim();
	        				if (user.length() > 0) {
	        					user = user.toLowerCase();
	       		        		loadGroups(props, userKey, user);
	        	        		loadPassword(props, userKey, user);
	        				}
	        			}
	        		}
        		}
    		} finally {
                this.lock.writeLock().unlock();
            }
    	} catch (Exception e) {
    		// Load failures are ignored; the previously loaded data is kept or cleared
    	}
    }

    /**
     * "admin, ops" gives ["admin", "ops"]; an absent field gives an empty collection.
     */
    private void loadGroups(FieldsManager props, String userKey, String user) {
		Collection<String> userGroups = new ArrayList<String>();

		String groupList = getProp(props, userKey + GROUPS_SUFFIX);
		if (groupList != null) {
			String[] groups = groupList.split(",");
			for (String group : groups) {
				userGroups.add(group.trim());
			}
		}
		userGroups = Collections.unmodifiableCollection(userGroups);

		this.userToGroups.put(user, userGroups);
    }

    /**
     * A stored salt and hash win; otherwise a plain password is hashed with a fresh 16-byte salt,
     * so its stored hash differs on each reload while checks still match. An Error leaves the user
     * without password data.
     */
    private void loadPassword(FieldsManager props, String userKey, String user) {
        byte[] salt = getBinaryProp(props, userKey + SALT_SUFFIX);
        byte[] hash = getBinaryProp(props, userKey + HASH_SUFFIX);
        if (salt != null && hash != null) {
    		this.userToHash.put(user, hash);
    		this.userToSalt.put(user, salt);
        } else {
        	String pwd = getProp(props, userKey + PWD_SUFFIX);
        	if (pwd != null) {
        		try {
                	salt = new byte[PWD_SALT_LEN];
                    this.random.nextBytes(salt);
                    MessageDigest digest = LOCAL_DIGEST.get();
                    digest.update(salt);
                    hash = digest.digest(pwd.getBytes());
                    this.userToHash.put(user, hash);
                    this.userToSalt.put(user, salt);
        		} catch (Error e) {
        		}
        	}
        }

    }

    public static class NotFoundException extends Exception {

		private static final long serialVersionUID = 1L;

		public NotFoundException(String msg) {
			super(msg);
		}

    }

    /**
     * Gives each thread its own SHA-256 instance, since a MessageDigest holds state between update
     * and digest.
     */
    private static final class LocalMessageDigest extends ThreadLocal<MessageDigest> {
		public LocalMessageDigest() {
		}

		@Override
		protected MessageDigest initialValue() {
    		try {
		        return MessageDigest.getInstance("SHA-256");
    		} catch (NoSuchAlgorithmException e) {
    			throw new Error("Unexpected error", e);
    		}
		}
    }

}
