package com.rsa.ims.ldapslotmgt;

import com.rsa.common.ConnectionPoolConfig;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;

/**
 * Administration of LDAP slots: named sets of connection information, one per instance, that
 * are handed out to identity sources. A slot handed out is on hold for a while until an
 * identity source locks it.
 */
public interface SlotAdministration {

    /**
     * What a connection pool of a slot is used for; the suffix ends the pool name.
     */
    enum ConnectionPoolPurpose {
        /**
         * The suffix is built into pool names ("slot-<name>-<suffix>") and into the
         * is_using_secondary_pool config keys, so changing it changes the stored key names.
         */
        FOR_USER("user"),
        FOR_GROUP("group"),
        FOR_BIND("bind");

        private final String suffix;

        ConnectionPoolPurpose(String suffix) {
            this.suffix = suffix;
        }

        public String getSuffix() {
            return suffix;
        }
    }

    /**
     * Returns the chosen slot name, a decimal index such as "3". The slot is then on hold until it
     * is locked or cleared.
     */
    String addConnectionInfoToNextAvailableSlot(ConnectionInfo[] connectionInfos)
        throws NoAvailableSlotFoundException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            InvalidArgumentException;

    /**
     * As above, but every primary URL, and every secondary URL that is set, must pass a connection
     * test before anything is stored.
     */
    String addConnectionInfoToNextAvailableSlotTestConnection(ConnectionInfo[] connectionInfos)
        throws NoAvailableSlotFoundException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            InvalidArgumentException, RequiredConnectionTestFailedException;

    /**
     * Returns one entry per registered instance that has data, filling gaps from the slot's global
     * default.
     */
    ConnectionInfo[] lookupConnectionInfo(String slotName)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException;

    ConnectionInfo lookupConnectionInfo(String slotName, String instanceGuid)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException;

    /**
     * The slot must be on hold or locked. Updating a slot on hold restarts its hold.
     */
    void updateConnectionInfo(String slotName, ConnectionInfo[] infos)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, InvalidConfigurationException;

    void updateConnectionInfoTestConnection(String slotName, ConnectionInfo[] infos)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, InvalidConfigurationException, RequiredConnectionTestFailedException;

    /**
     * Frees a slot on hold. A locked slot throws ObjectInUseException instead.
     */
    void deleteConnectionInfoAndClearOnHoldSlot(String slotName)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
            ObjectInUseException, InvalidConfigurationException;

    void deleteConnectionInfoAndReleaseLockedSlot(String slotName)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException;

    /**
     * Moves a slot from on hold to locked. It must be on hold and not already locked.
     */
    void markLocked(String slotName)
        throws SlotAlreadyInUseException, DataNotFoundException, UnexpectedDataStoreException,
            InsufficientPrivilegeException, InvalidConfigurationException;

    TestResult[] testConnection(ConnectionInfo[] infos, String socketFactory, boolean autoDiscover)
        throws InvalidArgumentException;

    /**
     * Returns the verifier's result, or 0 when the first info uses GSSAPI.
     */
    int verifyDomainName(String adDomain, String nameToVerify, String socketFactory,
            ConnectionInfo[] connectionInfos) throws InvalidArgumentException;

    ConnectionPoolConfig createConnectionPoolConfig(String slotName, ConnectionPoolPurpose purpose);

    /**
     * The extract methods return null, or false, when the input does not fit the expected format.
     * A null input counts as no match.
     */
    String extractSlotName(String poolName);

    String extractSlotNameFromJndiName(String jndiName);

    String extractSlotRoleFromJndiName(String jndiName);

    boolean extractSlotIsSecondaryFromJndiName(String jndiName);

    boolean extractSlotIsBindFromJndiName(String jndiName);

    String extractSlotNameFromConfigKey(String key);
}
