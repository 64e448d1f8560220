/*
 * Hands out per-entry HMAC keys for tamper-evident log signing by running a SHA-256 hash chain
 * from a random seed. Each call to get hashes the entry id with the current chain value, uses the
 * result as the HmacSHA256 key in a per-thread Mac, stores it as the next chain value and advances
 * a serial. Keys rotate when the clock crosses a rotationFrequency boundary; rotation runs as
 * system through run(), stores the new key with its encrypted seed through the DAO, and keeps the
 * previous key for older entries. A properties file records whether the next startup needs a full
 * log-table scan. init must run before get, and one lock guards the shared key, serial and digest
 * state.
 */
package com.rsa.ims.logging.tamper.impl;

import com.rsa.common.Global;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.MapThreadLocal;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.LogType;
import com.rsa.ims.logging.tamper.KeyMaterial;
import com.rsa.ims.logging.tamper.KeySupplier;
import com.rsa.ims.logging.tamper.LogSigningException;
import com.rsa.ims.logging.tamper.SigningKey;
import com.rsa.ims.logging.tamper.dal.LogKeyManagerDAO;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.CryptoKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.utils.DatabaseCryptoKey;
import com.rsa.security.SecurityContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.DisposableBean;

/**
 * Implements PrivilegedAction so that rotateSigningKey can pass this object straight to
 * SecurityContext.doAsSystem.
 */
public final class KeySupplierImpl implements KeySupplier, DisposableBean, PrivilegedAction<Object> {
    private static String nodeIP = Global.NODE_IP;

    /**
     * Read once at class load; in CLU mode get never rotates, and serials and chain values are
     * neither advanced nor written back.
     */
    private static final boolean CLU = "true".equalsIgnoreCase(System.getProperty("ims.clu"));

    /**
     * One hour in milliseconds; a first key made with no recorded lastLogTime starts at most this
     * far back.
     */
    private static final long TAMPER_WINDOW = 3600000L;

    private static final TraceLog TRACE_LOG;

    private static final String IMS_LOG_FULLSCAN_NEEDED_FILE_PATH;

    static {
        try {
            if (nodeIP == null) {
                nodeIP = InetAddress.getLocalHost().getHostAddress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to establish server identity for auditing", e);
        }
        TRACE_LOG = TraceLog.getTraceLogger(KeySupplierImpl.class);
        IMS_LOG_FULLSCAN_NEEDED_FILE_PATH = System.getProperty("properties.directory") + File.separator
                + "ims_log_fullscan_needed.properties";
    }

    private long rotationFrequency;

    private DatabaseCryptoKey dck;

    private LogType type;

    private String logFullScanNeededPropKey = "ims.logging.system.fullscan_needed.default";

    /**
     * Long.MIN_VALUE marks "serial not loaded yet"; run() treats that as the first rotation and
     * loads the stored serial.
     */
    private long serial = Long.MIN_VALUE;

    /**
     * Stays 0 until the first non-CLU get, which is how run() tells a first rotation from a
     * scheduled one.
     */
    private long lastLogTime;

    private CryptoFactory cryptoFactory;

    private KeyManager keyManager;

    private MessageDigest md;

    private SecureRandom random;

    private SigningKey signingKey;

    private SigningKey previousSigningKey;

    private LogKeyManagerDAO logKeyManager;

    private HMACThreadLocal hmacThreadLocal;

    private boolean signingEnabled;

    private Lock lock = new ReentrantLock();

    private boolean shutdown;
    
    /**
     * Stays -1 unless a full scan was requested when the serial was loaded.
     */
    private long logScantime = -1;

    /**
     * Picks the LogType whose ordinal equals the argument; with no match the field keeps its
     * earlier value.
     */
    public void setType(int type) {
        for (LogType t : LogType.values()) {
            if (t.ordinal() == type) {
                this.type = t;
                break;
            }
        }
    }

    public void setLogFullScanNeededPropKey(String logFullScanNeededPropKey) {
        this.logFullScanNeededPropKey = logFullScanNeededPropKey;
    }

    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    public void setRandom(SecureRandom random) {
        this.random = random;
    }

    public void setCryptoFactory(CryptoFactory cryptoFactory) {
        this.cryptoFactory = cryptoFactory;
    }

    public void setLogKeyManager(LogKeyManagerDAO logKeyManager) {
        this.logKeyManager = logKeyManager;
    }

    /**
     * Converts minutes to milliseconds, e.g. 60 becomes 3,600,000.
     */
    public void setRotationFrequency(long rotationFrequency) {
        this.rotationFrequency = rotationFrequency * 60 * 1000;
    }

    public void setSigningEnabled(boolean signingEnabled) {
        this.signingEnabled = signingEnabled;
    }

    /**
     * get relies on md, hmacThreadLocal, dck and a first signing key, all of which are set here
     * only when signing is enabled.
     */
    public void init() throws CryptoException, NoSuchAlgorithmException {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Initializing key supplier of type: " + type);
        }
        if (!signingEnabled) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Log signing is not enabled for: " + type);
            }
            return;
        }
        shutdown = false;
        md = MessageDigest.getInstance("SHA-256");
        hmacThreadLocal = new HMACThreadLocal();
        ManagedKey configKey = KeyManagerUtils.getKey("com.ims.configuration", null, keyManager,
                "com.rsa.ims.security.crypto.DataEnciphermentKey");
        CryptoKey cryptoKey = cryptoFactory.constructDataEnciphermentKey(configKey.getKey());
        this.dck = new DatabaseCryptoKey(cryptoKey, cryptoKey);
        // Zero or negative means one day, 86,400,000 ms; the value is already in milliseconds at
        // this point.
        if (rotationFrequency < 1) {
            rotationFrequency = 24 * 60 * 60 * 1000;
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Initializing signing key supplier of type: " + type + ", rotation frequency: "
                    + rotationFrequency);
        }
        // The first rotation loads the serial and either resumes the stored key for it or creates
        // a new one.
        rotateSigningKey();
    }

    public void destroy() throws InsufficientPrivilegeException {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Destroying key supplier of type: " + type);
        }
        if (!signingEnabled) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Log signing is not enabled for: " + type);
            }
            saveLogFullScanNeeded(false);
            return;
        }
        // Log types whose ordinal is at or after CLU_ADMIN store no last serial on shutdown.
        if (type.ordinal() >= LogType.CLU_ADMIN.ordinal()) {
            TRACE_LOG.log(Level.VERBOSE, "No need to set the last serial for CLU log type");
            saveLogFullScanNeeded(false);
            return;
        }
        this.lock.lock();
        // Set under the lock so every later get writes its serial to the DAO at once in
        // getKeyMaterial.
        this.shutdown = true;
        try {
            // The previous key is stored too, since entries dated before the current key's start
            // are still signed with it.
            if (this.previousSigningKey != null) {
                this.logKeyManager.setLastSerial(this.previousSigningKey);
            }
            this.logKeyManager.setLastSerial(this.signingKey);
            saveLogFullScanNeeded(false);
        } finally {
            this.lock.unlock();
        }
    }

    public KeyMaterial get(byte[] id, long logEntryTime) {
        KeyMaterial km = new KeyMaterial();
        km.hmac = this.hmacThreadLocal.get();
        this.lock.lock();
        try {
            if (!CLU) {
                long now = System.currentTimeMillis();
                // Integer division buckets times into rotation periods: with 3,600,000 ms, now
                // 7,300,000 is period 2 and lastLogTime 3,500,000 is period 0, so a rotation runs.
                // On the first call lastLogTime is 0, so any later period rotates, and run() then
                // skips the rotation if nothing has been logged under the current key.
                if (now / this.rotationFrequency > this.lastLogTime / this.rotationFrequency) {
                    rotateSigningKey();
                }
                this.lastLogTime = now;
            }
            // Entries dated before the current key's start, or a missing or undecryptable current
            // key, fall back to the previous key; if that is missing too there is no key for the
            // time and signing fails.
            if (this.signingKey == null || this.signingKey.getLastKey() == null
                    || logEntryTime < this.signingKey.getStartTime()) {
                if (this.previousSigningKey == null || this.previousSigningKey.getLastKey() == null) {
                    TRACE_LOG.log(Level.FATAL, "Clock has been set back. There is no log signing key for time period: "
                            + logEntryTime);
                    throw new LogSigningException("There is no log signing key for time period: " + logEntryTime);
                }
                return getKeyMaterial(id, km, this.previousSigningKey);
            }
            return getKeyMaterial(id, km, this.signingKey);
        } catch (InvalidKeyException e) {
            throw new LogSigningException("Error initializing Hmac object", e);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * The key is SHA-256(id followed by the chain value): update feeds the id and digest feeds the
     * chain value, then resets md. md is shared, so this runs only under get's lock.
     */
    private KeyMaterial getKeyMaterial(byte[] id, KeyMaterial km, SigningKey sk) throws InvalidKeyException {
        this.md.update(id);
        km.key = this.md.digest(sk.getLastKey());
        km.hmac.init(new SecretKeySpec(km.key, "HmacSHA256"));
        // In CLU mode the same serial and chain value are reused, so the chain does not move.
        if (CLU) {
            km.serial = this.serial;
        } else {
            // Storing the derived key as the new chain value makes each entry's key depend on
            // every earlier one; endSerial records the last serial this key signed.
            km.serial = this.serial++;
            sk.setLastKey(km.key);
            sk.setEndSerial(km.serial);
            // After destroy, each signed entry persists the key's end serial immediately; an
            // InsufficientPrivilegeException there is ignored.
            if (this.shutdown) {
                SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
                    public Object run() {
                        try {
                            logKeyManager.setLastSerial(sk);
                        } catch (InsufficientPrivilegeException e) {
                        }
                        return null;
                    }
                });
            }
        }
        return km;
    }

    private void rotateSigningKey() {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Rotating signing key for supplier: " + type);
        }
        SecurityContext.doAsSystem(this);
    }

    public Object run() {
        try {
            byte[] seed;
            if (this.serial == Long.MIN_VALUE) {
                if (!CLU) {
                    boolean logFullScanNeeded = logFullScanNeeded();
                    // Numbering resumes one past the last stored serial; the DAO is told whether
                    // to scan the full log table to find it.
                    this.serial = this.logKeyManager.getLastSerial(this.type, nodeIP, logFullScanNeeded) + 1L;
                    
                    if (logFullScanNeeded) {
                        logScantime = this.logKeyManager.getLogScanTime();
                        String scanInfo = this.type.name() + " log table is scanned, " + "scantime = " + logScantime;
                        System.out.println(scanInfo);
                    } else {
                        String notScanInfo = this.type.name() + " log table is Not scanned, " + "scantime = " + logScantime;
                        System.out.println(notScanInfo);
                    }
                    
                    // The flag stays true until destroy writes false, so a stop that skips destroy
                    // makes the next start request a full scan.
                    saveLogFullScanNeeded(true);
                    if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                        TRACE_LOG.log(Level.VERBOSE, "Retrieved last used serial for log table type: " + this.type
                                + ", last serial: " + this.serial);
                    }
                }
                // Asks the DAO for this node's keys of this type around the resumed serial; a hit
                // resumes that key instead of making a new one.
                SigningKey[] keys = this.logKeyManager.getSigningKeys(nodeIP, this.type.ordinal(), this.serial,
                        this.serial - 1L, null, null);
                if (keys.length > 0) {
                    this.signingKey = keys[0];
                    seed = decrypt(this.signingKey.getSeedData());
                    // If the seed cannot be decrypted the current key is dropped, so get will use
                    // the previous key or fail.
                    if (seed == null) {
                        this.signingKey = null;
                        return null;
                    }
                    this.signingKey.setLastKey(seed);
                    if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                        TRACE_LOG.log(Level.VERBOSE,
                                "Successfully retrieved last signing key with serial number: " + this.serial + ", type: "
                                        + this.type + ", start date: " + this.signingKey.getStartTime() + ", node IP: "
                                        + nodeIP);
                    }
                    return null;
                }
            }
            // No entry has been signed since this key was created, so a new key would cover
            // nothing.
            if (this.signingKey != null && this.signingKey.getStartSerial() == this.serial) {
                TRACE_LOG.log(Level.VERBOSE, "Nothing logged since last signing key rotation");
                return null;
            }
            byte[] data = new byte[32];
            this.random.nextBytes(data);
            long start = 0L;
            // A scheduled rotation starts at the next period boundary after the last log time:
            // 7,300,000 with 3,600,000 ms periods gives (2 + 1) × 3,600,000 = 10,800,000.
            if (this.lastLogTime != 0L) {
                start = (this.lastLogTime / this.rotationFrequency + 1L) * this.rotationFrequency;
            } else {
                // On a first rotation the key starts one hour back, or just after the newest
                // stored entry if that is later, so it covers no entry already written.
                long lastLogEntryTime = this.logKeyManager.getLastLogEntryTime(this.type, nodeIP);
                start = System.currentTimeMillis() - TAMPER_WINDOW;
                if (lastLogEntryTime >= start) {
                    start = lastLogEntryTime + 1L;
                }
            }
            // The key about to leave the two-key history gets its last serial stored before being
            // replaced.
            if (this.previousSigningKey != null) {
                this.logKeyManager.setLastSerial(this.previousSigningKey);
            }
            this.previousSigningKey = this.signingKey;
            // Only the encrypted seed is stored; the plain seed becomes the first chain value.
            this.signingKey = new SigningKey(this.type, start, this.serial, this.dck.encrypt(data), nodeIP,
                    HomeInstanceID.get());
            this.signingKey.setLastKey(data);
            this.logKeyManager.addSigningKey(this.signingKey);
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Successfully added signing key with serial number: " + this.serial
                        + ", type: " + this.type + ", start date: " + this.signingKey.getStartTime() + ", node IP: "
                        + nodeIP);
            }
        } catch (Exception e) {
            TRACE_LOG.log(Level.FATAL, "Error rotating signing key", e);
            throw new LogSigningException("Error rotating signing key", e);
        }
        return null;
    }
    
    public long getLogScantime() {
        return logScantime;
    }

    private Properties loadProperties(File propFile) throws IOException {
        FileInputStream fis = new FileInputStream(propFile);
        Properties props = new Properties();
        props.load(fis);
        fis.close();
        return props;
    }

    /**
     * A missing file, a missing property or a read error all yield true; a stored value counts as
     * true only if it equals "true" ignoring case.
     */
    private boolean logFullScanNeeded() {
        boolean needed = true;
        File f = new File(IMS_LOG_FULLSCAN_NEEDED_FILE_PATH);
        if (!f.exists()) {
            needed = true;
        } else {
            try {
                Properties props = loadProperties(f);
                String sv = props.getProperty(logFullScanNeededPropKey);
                if (sv == null) {
                    needed = true;
                } else {
                    needed = Boolean.parseBoolean(sv);
                }
            } catch (IOException e) {
                TRACE_LOG.log(Level.ERROR, "IOException during retrieving value of " + logFullScanNeededPropKey
                        + " from ims_log_fullscan_needed.properties file. " + e.getMessage());
            }
        }
        return needed;
    }

    /**
     * Reads the existing file before writing so properties under other keys survive; an empty file
     * is created first so the load has something to read.
     */
    private void saveLogFullScanNeeded(boolean logFullScanNeeded) {
        File propFile = new File(IMS_LOG_FULLSCAN_NEEDED_FILE_PATH);
        if (!propFile.exists()) {
            try {
                propFile.createNewFile();
            } catch (IOException e) {
                TRACE_LOG.log(Level.ERROR, "Cannot create ims_log_fullscan_needed.properties file. " + e.getMessage());
                return;
            }
        }
        try {
            Properties props = loadProperties(propFile);
            props.setProperty(logFullScanNeededPropKey, Boolean.toString(logFullScanNeeded));
            FileOutputStream fos = new FileOutputStream(propFile);
            props.store(fos, null);
            fos.close();
        } catch (IOException e) {
            TRACE_LOG.log(Level.ERROR, "IOException during saving value of " + logFullScanNeededPropKey
                    + " into ims_log_fullscan_needed.properties file. " + e.getMessage());
        }
    }

    /**
     * Returns null when decryption fails, which run() takes as "no usable resumed key".
     */
    private byte[] decrypt(byte[] cipherText) {
        byte[] lastKey;
        try {
            lastKey = this.dck.decrypt(cipherText);
        } catch (CryptoException e) {
            TRACE_LOG.log(Level.ERROR, "Unable to get database crypto key", e);
            lastKey = null;
        }
        return lastKey;
    }

    /**
     * Gives each thread its own HmacSHA256 Mac, since get re-initializes it with a new key on
     * every call; failure to create one throws LogSigningException.
     */
    private class HMACThreadLocal extends MapThreadLocal<Mac> {
        protected Mac initialValue() {
            try {
                return Mac.getInstance("HmacSHA256");
            } catch (NoSuchAlgorithmException e) {
                KeySupplierImpl.TRACE_LOG.log(Level.FATAL, "Unable to construct log signing HMAC key", e);
                throw new LogSigningException(e);
            }
        }
    }
}
