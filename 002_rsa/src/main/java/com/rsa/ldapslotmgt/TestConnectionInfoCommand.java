/*
 * Tests a set of LDAP connections without storing them. The command first checks that every DTO is
 * complete. It then converts the DTOs with update semantics, so entries without a supplied
 * password are flagged, and can fill those passwords from an existing slot. The connections go to
 * SlotAdministration.testConnection, and the per-connection results are converted back to DTOs and
 * kept for getTestResults.
 */
package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

import org.apache.commons.lang.StringUtils;

/** This command is to allow test of a list of connections to the ldap servers. */
public class TestConnectionInfoCommand extends TargetableCommand {
    private static final long serialVersionUID = -8377539658591106124L;
    
    /**
     * The results of testing connections.
     */
    private TestResultDTO[] testResults;
    
    /**
     * the connection Info to be tested.
     */
    private ConnectionInfoDTO[] connectionInfos;
    
    /**
     * To reuse password from existing slot.
     */
    private String slotNameForPasswordReuse;

    /**
     * {@inheritDoc}
     */
    public void execute() throws CommandException, SystemException {
        super.execute();
    }
    
    /**
     * {@inheritDoc}
     */
    public void execute(CommandTarget target) throws CommandException, SystemException {
        super.execute(target);
    }
    
    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }

    /**
     * Leaving slotNameForPasswordReuse null turns password reuse off until it is set again.
     */
    public void reset() {
        this.testResults = null;
        this.connectionInfos = null;
        this.slotNameForPasswordReuse = null;
    }
    
    /**
     * {@inheritDoc}
     */
    protected boolean isReadyToCallExecute() {
        // A null array, a null element, or a blank instance GUID, primary URL or username makes
        // the command not ready, while an empty array passes.
        if (connectionInfos == null) {
            return false;
        }
        for (ConnectionInfoDTO dto : connectionInfos) {
            if (dto == null) {
                return false;
            } else if (StringUtils.isBlank(dto.getInstanceGuid()) || StringUtils.isBlank(dto.getPrimaryLdapUrl()) || StringUtils.isBlank(dto.getUsername()) || (StringUtils.isBlank(dto.getPassword()) && StringUtils.isBlank(slotNameForPasswordReuse))) {
                // A blank password is accepted only when a reuse slot name is set. For example, an
                // entry with password "" and slot name "A" passes here and may get its password
                // from slot A during execution.
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the connectionInfo to test.
     * @return connection infos
     */
    public ConnectionInfoDTO[] getConnectionInfos() {
        return connectionInfos;
    }

    /**
     * Sets the connection info to test.
     * @param connectionInfos
     */
    public void setConnectionInfos(ConnectionInfoDTO[] connectionInfos) {
        this.connectionInfos = connectionInfos;
    }

    /**
     * Gets the result of execute.
     * @return test results
     */
    public TestResultDTO[] getTestResults() {
        return testResults;
    }

    /**
     * Sets the result of execute.
     * @param testResults
     */
    public void setTestResults(TestResultDTO[] testResults) {
        this.testResults = testResults;
    }

    /**
     * Gets the name of the existing slot whose passwords are reused.
     *
     * @return name of the slot.
     */
    public String getSlotNameForPasswordReuse() {
        return slotNameForPasswordReuse;
    }

    /**
     * Sets the name of the existing slot whose passwords are reused.
     *
     * @param slotNameForPasswordReuse name of the slot.
     */
    public void setSlotNameForPasswordReuse(String slotNameForPasswordReuse) {
        this.slotNameForPasswordReuse = slotNameForPasswordReuse;
    }

    private static final class Executive {
        public static void performExecute(TestConnectionInfoCommand command) throws CommandException, SystemException {
            SlotAdministration slotAdministration = (SlotAdministration) ComponentUtils.getBean("SlotAdministration");
            try {
                // convertForUpdate is needed because the reuse step below acts only on entries
                // whose isIgnoringPasswordOnUpdate flag it sets.
                ConnectionInfo[] infos = Converter.convertForUpdate(command.getConnectionInfos());
                if (!StringUtils.isBlank(command.getSlotNameForPasswordReuse())) {
                    // Reuse must run before testConnection, since it writes passwords into the
                    // same infos array that is then tested.
                    reusePasswordsFromExistingSlots(slotAdministration, infos, command);
                }
                command.setTestResults(Converter.convert(slotAdministration.testConnection(infos)));
            } catch (GUID.UnknownGUIDTypeException e) {
                // GUID parse failures from the conversion surface as INVALID_GUID argument errors.
                throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (DataNotFoundException e) {
                // Raised by the reuse lookup when the named slot is not found, and wrapped in the
                // command-layer exception of the same name.
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
        }
        private static void reusePasswordsFromExistingSlots(SlotAdministration slotAdministration, ConnectionInfo[] infos, TestConnectionInfoCommand command) throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException {
            // The named slot is looked up once and its stored entries serve every info in the
            // loop.
            ConnectionInfo[] storedInfo = slotAdministration.lookupConnectionInfo(command.getSlotNameForPasswordReuse());
            for (ConnectionInfo info : infos) {
                // Only entries for which the caller supplied no password are touched, and a
                // supplied password is kept as given.
                if (info.isIgnoringPasswordOnUpdate()) {
                    if (hasSameLdapUrls(info, storedInfo)) {
                        info.setPassword(getPasswordForInstance(info.getInstanceGuid(), storedInfo));
                    } else {
                        // When no stored entry for this instance exists or its URLs differ, the
                        // password becomes empty, so a stored password is reused only against the
                        // same primary and secondary URLs.
                        info.setPassword("");
                    }
                }
            }
        }

        private static boolean hasSameLdapUrls(ConnectionInfo connection, ConnectionInfo[] infos) {
            for (ConnectionInfo info : infos) {
                if (connection.getInstanceGuid().equals(info.getInstanceGuid())) {
                    // The first stored entry with the same instance GUID decides the result.
                    // defaultString makes null and empty URLs equal, so an absent secondary URL on
                    // both sides counts as a match.
                    return StringUtils.defaultString(connection.getPrimaryLdapUrl()).equals(StringUtils.defaultString(info.getPrimaryLdapUrl()))
                            && StringUtils.defaultString(connection.getSecondaryLdapUrl()).equals(StringUtils.defaultString(info.getSecondaryLdapUrl()));
                }
            }
            // No stored entry for this instance counts as a mismatch.
            return false;
        }

        private static String getPasswordForInstance(String instanceGUID, ConnectionInfo[] infos) {
            for (ConnectionInfo info : infos) {
                if (instanceGUID.equals(info.getInstanceGuid())) {
                    return info.getPassword();
                }
            }
            // Returns an empty string when no stored entry has this instance GUID.
            return "";
        }
    }
}
