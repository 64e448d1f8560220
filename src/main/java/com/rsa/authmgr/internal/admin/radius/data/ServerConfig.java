/*
 * Parses a fixed-layout binary sdconf.rec record into read-only fields covering retry limits,
 * master, slave, primary and replica server addresses, and the names and ports of several
 * services. The path constructor reads the whole file, descrambles it with the nested
 * ServerConfigCrypto, and passes the bytes to the byte-array constructor. That constructor reads
 * every field in one sequential pass through a ByteBuffer, so the order of the reads defines the
 * layout: inserting or removing a read shifts every later field. Array getters return copies made
 * by the nested Copy helper.
 */
package com.rsa.authmgr.internal.admin.radius.data;

import com.rsa.authmgr.internal.coreapi.cipher.SimpleCipher;
import com.rsa.authmgr.internal.coreapi.cipher.SimpleCipherFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import org.apache.commons.io.FileUtils;

public class ServerConfig {

    /**
     * Width in bytes of each of the four host name fields.
     */
    private static final int LENHOSTNAME = 64;

    /**
     * Width in bytes of the owner name field.
     */
    private static final int LENACMNAME = 32;

    /**
     * Width shared by every service name field; one buffer of this size is reused for all of them.
     */
    private static final int SD_SERVICE_LEN = 32;

    /**
     * 356 is the size of the record up to and including the three padding bytes after
     * versionExtended. That is 11 four-byte ints (44), service name (32), protocol (4), four host
     * names (4 × 64 = 256) and four IPv4 addresses (16), giving 352, plus 4 bytes.
     */
    private static final int MIN_SDCONF_LEN = 356;

    /**
     * One NTC value and one disable value per client type, so the loop reads 6 × 2 = 12 ints, or
     * 48 bytes.
     */
    private static final int BADPRN_CLIENT_TYPES_COUNT = 6;

    /**
     * All 64 replica slots are read whatever replicaCount says, taking 64 × 4 = 256 bytes.
     */
    private static final int REPLICA_LIST_NUM = 64;

    private final int version;

    private final int versionExtended;

    private final int maxRetries;

    private final int maxServers;

    private final int timeBetweenRetries;

    private final int useDES;

    private final int trustNameServers;

    private final int badPrns;

    private final String serviceName;

    private final String serviceProtocol;

    private final int servicePort;

    private final int slavePort;

    private final InetAddress masterAddress;

    private final InetAddress slaveAddress;

    private final InetAddress primaryAddress;

    private final InetAddress thisServerAddress;

    private final String masterName;

    private final String slaveName;

    private final String primaryName;

    private final String thisServerName;

    private final int useStickyBit;

    private final int useSlave;

    private final int maxRoundtripTime;

    private final int heartbeatPeriod;

    private final int useXtacacs;

    private final String ownername;

    private final int responseDelay;

    private final int useTacacsPlus;

    private final int[] badPrnsNTC = new int[BADPRN_CLIENT_TYPES_COUNT];

    private final int[] badPrnsDisable = new int[BADPRN_CLIENT_TYPES_COUNT];

    private final int authPort;

    private final String authServiceName;

    private final int radiusEnabled;

    private final int radiusPort;

    private final String radiusServiceName;

    private final int adminServicePort;

    private final String adminServiceName;

    private final int lockMgrPort;

    private final String lockMgrServiceName;

    private final int replicaCount;

    private final int replicaSerialNumber;

    /**
     * Each slot holds an IPv4 address built from four raw bytes of the record.
     */
    private final InetAddress[] replicaList = new InetAddress[REPLICA_LIST_NUM];

    private final String offlineAuthServiceName;

    private final int offlineAuthServicePort;

    private final int daEnabled;

    private final int daMaxDaysAvailable;

    private final int daTimeout;

    private final int daMinPort;

    private final int daMaxPort;

    /**
     * @param plainSdconfData Decrypted (plaintext) sdconf.rec contents
     */
    public ServerConfig(byte[] plainSdconfData)
            throws UnsupportedEncodingException, UnknownHostException {
        byte[] serviceNameBuf = new byte[SD_SERVICE_LEN];
        byte[] acmName = new byte[LENACMNAME];
        byte[] hostName = new byte[LENHOSTNAME];
        byte[] fourByte = new byte[4];

        // Only the first 356 bytes are checked here, but the full read below ends at byte 932. A
        // record of 356 to 931 bytes passes this check and then stops partway with a
        // BufferUnderflowException from ByteBuffer.
        if (plainSdconfData == null || plainSdconfData.length < MIN_SDCONF_LEN) {
            throw new RuntimeException("sdconf.rec is malformed: too short");
        }

        // A wrapped ByteBuffer starts big-endian, so each getInt reads the most significant byte
        // first; bytes 00 00 00 05 give 5.
        ByteBuffer buf = ByteBuffer.wrap(plainSdconfData);

        version = buf.getInt();
        maxRetries = buf.getInt();
        maxServers = buf.getInt();
        timeBetweenRetries = buf.getInt();
        useDES = buf.getInt();
        trustNameServers = buf.getInt();
        // The skipped reads keep later fields at their offsets; removing one would shift
        // everything after it by four bytes.
        buf.getInt(); // not used
        badPrns = buf.getInt(); // bad prns
        buf.getInt(); // not used
        servicePort = buf.getInt();
        slavePort = buf.getInt();
        buf.get(serviceNameBuf);
        // The whole fixed width is decoded, so any unused padding bytes in the field remain part
        // of the string.
        serviceName = new String(serviceNameBuf, "US-ASCII");
        buf.get(fourByte);
        serviceProtocol = new String(fourByte, "US-ASCII");
        buf.get(hostName);
        // One host name buffer is reused for all four names; each new String decodes its own
        // characters, so later reads leave earlier names unchanged.
        masterName = new String(hostName, "US-ASCII");
        buf.get(hostName);
        slaveName = new String(hostName, "US-ASCII");
        buf.get(hostName);
        primaryName = new String(hostName, "US-ASCII");
        buf.get(hostName);
        thisServerName = new String(hostName, "US-ASCII");
        buf.get(fourByte);
        // Four raw bytes become an IPv4 address directly, without a name lookup.
        masterAddress = InetAddress.getByAddress(fourByte);
        buf.get(fourByte);
        slaveAddress = InetAddress.getByAddress(fourByte);
        buf.get(fourByte);
        primaryAddress = InetAddress.getByAddress(fourByte);
        buf.get(fourByte);
        thisServerAddress = InetAddress.getByAddress(fourByte);

        // get() returns a signed byte widened to int, so a stored 0xFF reads as -1.
        versionExtended = buf.get();
        // three bytes not used
        buf.get();
        buf.get();
        buf.get();
        useStickyBit = buf.getInt();
        useSlave = buf.getInt();
        maxRoundtripTime = buf.getInt();
        heartbeatPeriod = buf.getInt();
        useXtacacs = buf.getInt();

        responseDelay = buf.getInt(); // maximum response delay
        useTacacsPlus = buf.getInt(); // use xtacacs plus
        buf.get(acmName);
        ownername = new String(acmName, "US-ASCII");

        // Values alternate by client type: NTC then disable for type 0, then the same pair for
        // type 1, and so on.
        for (int i = 0; i < BADPRN_CLIENT_TYPES_COUNT; i++) // BadPrns
        {
            badPrnsNTC[i] = buf.getInt();
            badPrnsDisable[i] = buf.getInt();
        }

        authPort = buf.getInt();
        buf.get(serviceNameBuf);
        authServiceName = new String(serviceNameBuf, "US-ASCII");

        radiusEnabled = buf.getInt();
        radiusPort = buf.getInt();
        buf.get(serviceNameBuf);
        radiusServiceName = new String(serviceNameBuf, "US-ASCII");

        adminServicePort = buf.getInt();
        buf.get(serviceNameBuf);
        adminServiceName = new String(serviceNameBuf, "US-ASCII");

        lockMgrPort = buf.getInt();
        buf.get(serviceNameBuf);
        lockMgrServiceName = new String(serviceNameBuf, "US-ASCII");

        // The count is only stored; the loop below always reads the fixed number of slots.
        replicaCount = buf.getInt();

        replicaSerialNumber = buf.getInt();

        for (int i = 0; i < REPLICA_LIST_NUM; i++) {
            try {
                buf.get(fourByte);
                replicaList[i] = InetAddress.getByAddress(fourByte);
            } catch (UnknownHostException e) {
            }

        }

        offlineAuthServicePort = buf.getInt();
        buf.get(serviceNameBuf);
        offlineAuthServiceName = new String(serviceNameBuf, "US-ASCII");

        daEnabled = buf.getInt();
        daMaxDaysAvailable = buf.getInt();
        daTimeout = buf.getInt();
        daMinPort = buf.getInt();
        // This last read ends at byte 932 of the record.
        daMaxPort = buf.getInt();
    }

    /**
     * The entire file is read into memory, and IOException covers a missing or unreadable file.
     * The descrambled bytes then go through the same length check and parsing as the byte-array
     * constructor.
     */
    public ServerConfig(String ownedSdconfFilePath)
            throws UnsupportedEncodingException, UnknownHostException,
            IOException {
        this(ServerConfigCrypto.decrypt(FileUtils.readFileToByteArray(new File(ownedSdconfFilePath))));
    }

    public String getAuthServiceName() {
        return authServiceName;
    }

    public String getRadiusServiceName() {
        return radiusServiceName;
    }

    public String getAdminServiceName() {
        return adminServiceName;
    }

    /**
     * @return the authPort
     */
    public int getAuthPort() {
        return authPort;
    }
    public int getRadiusPort() {
        return radiusPort;
    }

    public int getAdminServicePort() {
        return adminServicePort;
    }

    public int getOfflineAuthServicePort() {
        return offlineAuthServicePort;
    }

    public String getOfflineAuthServiceName() {
        return offlineAuthServiceName;
    }

    /**
     * @return the lockMgrServiceName
     */
    public String getLockMgrServiceName() {
        return lockMgrServiceName;
    }

    /**
     * @return the lockMgrPort
     */
    public int getLockMgrPort() {
        return lockMgrPort;
    }

    /**
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * @return the versionExtended
     */
    public int getVersionExtended() {
        return versionExtended;
    }

    /**
     * @return the maxRetries
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * @return the maxServers
     */
    public int getMaxServers() {
        return maxServers;
    }

    /**
     * @return the timeBetweenRetries
     */
    public int getTimeBetweenRetries() {
        return timeBetweenRetries;
    }

    /**
     * @return the useDES
     */
    public int getUseDES() {
        return useDES;
    }

    public int getUseTacacsPlus() {
        return useTacacsPlus;
    }

    /**
     * @return the trustNameServers
     */
    public int getTrustNameServers() {
        return trustNameServers;
    }

    /**
     * @return the badPrns
     */
    public int getBadPrns() {
        return badPrns;
    }

    /**
     * @return the serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * @return the serviceProtocol
     */
    public String getServiceProtocol() {
        return serviceProtocol;
    }

    public int getUseSlave() {
        return useSlave;
    }
    /**
     * @return the servicePort
     */
    public int getServicePort() {
        return servicePort;
    }

    /**
     * @return the masterAddress
     */
    public InetAddress getMasterAddress() {
        return masterAddress;
    }

    /**
     * @return the slaveAddress
     */
    public InetAddress getSlaveAddress() {
        return slaveAddress;
    }

    /**
     * @return the primaryAddress
     */
    public InetAddress getPrimaryAddress() {
        return primaryAddress;
    }

    /**
     * @return the thisServerAddress
     */
    public InetAddress getThisServerAddress() {
        return thisServerAddress;
    }

    /**
     * @return the masterName
     */
    public String getMasterName() {
        return masterName;
    }

    /**
     * @return the slaveName
     */
    public String getSlaveName() {
        return slaveName;
    }

    /**
     * @return the primaryName
     */
    public String getPrimaryName() {
        return primaryName;
    }

    /**
     * @return the thisServerName
     */
    public String getThisServerName() {
        return thisServerName;
    }

    /**
     * @return the slavePort
     */
    public int getSlavePort() {
        return slavePort;
    }

    /**
     * @return the useStickyBit
     */
    public int getUseStickyBit() {
        return useStickyBit;
    }

    /**
     * @return the maxRoundtripTime
     */
    public int getMaxRoundtripTime() {
        return maxRoundtripTime;
    }

    /**
     * @return the heartbeatPeriod
     */
    public int getHeartbeatPeriod() {
        return heartbeatPeriod;
    }

    /**
     * @return the ownername
     */
    public String getOwnername() {
        return ownername;
    }

    /**
     * @return the responseDelay
     */
    public int getResponseDelay() {
        return responseDelay;
    }

    /**
     * @return the badPrnsNTC
     */
    public int[] getBadPrnsNTC() {
        // A fresh array is returned, so callers cannot alter the stored values.
        return Copy.intSafeCopy(new int[badPrnsNTC.length], badPrnsNTC);
    }

    /**
     * @return the badPrnsDisable
     */
    public int[] getBadPrnsDisable() {
        return Copy.intSafeCopy(new int[badPrnsDisable.length], badPrnsDisable);
    }

    /**
     * @return the replicaCount
     */
    public int getReplicaCount() {
        return replicaCount;
    }

    /**
     * @return the replicaSerialNumber
     */
    public int getReplicaSerialNumber() {
        return replicaSerialNumber;
    }

    /**
     * @return the replicaList
     */
    public InetAddress[] getReplicaList() {
        // The copy is shallow: the array is new, but its InetAddress elements are the same objects
        // this instance holds.
        return Copy.genericSafeCopy(new InetAddress[replicaList.length], replicaList);
    }

    public int getDaEnabled() {
        return daEnabled;
    }

    public int getDaMaxDaysAvailable() {
        return daMaxDaysAvailable;
    }

    public int getDaTimeout() {
        return daTimeout;
    }

    public int getDaMinPort() {
        return daMinPort;
    }

    public int getDaMaxPort() {
        return daMaxPort;
    }

    public int getRadiusEnabled() {
        return radiusEnabled;
    }

    /**
     * Descrambles a raw record read from disk, for use by the path constructor.
     */
    private static final class ServerConfigCrypto
    {
        /**
         * Key set on the cipher before each of the two decrypt passes.
         */
        private static final byte[]  KEY               = new byte[]
        { 0, 0, 0, 0, 0, 0, 0, 0 };

        /**
         * Descramble an encrypted sdconf.rec buffer in place
         * 
         * @param config
         * @return The buffer in the input, descrambled
         */
        static byte[] decrypt(byte[] config)
        {
            SimpleCipher simpleCipher = SimpleCipherFactory.getCipher(20);
            simpleCipher.setKey(KEY);

            // First 356 bytes are scrambled with default algorithm
            simpleCipher.decrypt(config, 0, 356);
            // clear() discards the cipher state after the first pass, which is why the key is set
            // again before the tail is processed.
            simpleCipher.clear();

            // Any remaining bytes are scrambled the same way
            if (config.length != 356)
            {
                // The tail is processed only when the record is longer than 356 bytes; a 932-byte
                // record gets a second pass over 576 bytes.
                simpleCipher.setKey(KEY);
                simpleCipher.decrypt(config, 356, config.length - 356);
                simpleCipher.clear();
            }

            // Returning the argument lets the path constructor pass the decrypt result straight
            // into this(...).
            return config;
        }
    }

    /**
     * Both helpers copy copyFrom.length elements starting at index 0, so copyTo must be at least
     * that long or System.arraycopy throws IndexOutOfBoundsException; the getters size the target
     * from the source.
     */
    protected static final class Copy {

        static int[] intSafeCopy(int[] copyTo, int[] copyFrom) {
            System.arraycopy(copyFrom, 0, copyTo, 0, copyFrom.length);
            return copyTo;
        }

        static <T> T[] genericSafeCopy(T[] copyTo, T[] copyFrom) {
            System.arraycopy(copyFrom, 0, copyTo, 0, copyFrom.length);
            return copyTo;
        }
    }
}
