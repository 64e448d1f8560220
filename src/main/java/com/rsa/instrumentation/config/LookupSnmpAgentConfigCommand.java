/*
 * Command that fetches the SNMP agent configuration for one instance ID and hands it back with any
 * stored keys blanked out. The instance ID comes from the constructor or setInstanceId.
 * performExecute parses the ID as a GUID, passes the parsed GUID's string form to the
 * "SnmpAgentConfigHelper" bean and keeps the returned SnmpAgentConfigDTO. It then nulls authKey
 * and privKey wherever their set flags are true. Exceptions from com.rsa.common and from GUID
 * parsing are rethrown as command-layer exceptions, and copyResult carries only the configuration
 * across.
 */
package com.rsa.instrumentation.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class LookupSnmpAgentConfigCommand extends TargetableCommand {

    // attributes

    private static final long serialVersionUID = -650264709285024906L;

    // instance ID
    private String instanceId;

    // SNMP agent configuration
    private SnmpAgentConfigDTO snmpAgentConfig = null;

    // public

    /**
     * Standard constructor.
     */
    public LookupSnmpAgentConfigCommand() {

    }

    /**
     * Creates the command for the given instance ID.
     * 
     * @param instanceId instance ID
     */
    public LookupSnmpAgentConfigCommand(String instanceId) {

        // The ID is required here, but the no-argument constructor and setInstanceId can still
        // leave it null, so isReadyToCallExecute and performExecute check it again.
        if (instanceId == null) {
            throw new IllegalArgumentException("No instance ID specified");
        }

        this.instanceId = instanceId;
    }

    @Override
    protected byte getCmdCategory() {

        // Returns the same category value as GetSnmpMibFilesArchiveCommand.
        return 66;
    }

    /**
     * @return the instanceId
     */
    public String getInstanceId() {

        return instanceId;
    }

    /**
     * @param instanceId the instanceId to set
     */
    public void setInstanceId(String instanceId) {

        this.instanceId = instanceId;
    }

    /**
     * @param snmpAgentConfig the snmpAgentConfig to set
     */
    public void setSnmpAgentConfig(SnmpAgentConfigDTO snmpAgentConfig) {

        this.snmpAgentConfig = snmpAgentConfig;
    }

    /**
     * @return the snmpAgentConfig
     */
    public SnmpAgentConfigDTO getSnmpAgentConfig() {

        return snmpAgentConfig;
    }

    @Override
    public void reset() {

        // Both the input and the result are cleared, so the command is not ready again until a new
        // instance ID is set.
        this.instanceId = null;
        this.snmpAgentConfig = null;
    }

    @Override
    public void execute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidConfigurationException,
            InvalidArgumentException, CommandException, SystemException {

        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget)
            throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidConfigurationException, InvalidArgumentException,
                CommandException, SystemException {

        super.execute(cmdTarget);
    }

    /**
     * Returns <code>true</code> if attribute <code>instanceId</code> is not null, else <code>false</code>
     */
    @Override
    protected boolean isReadyToCallExecute() {

        if (instanceId != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean hasReturnResult() {

        // True because performExecute fills snmpAgentConfig, and copyResult is how that value
        // reaches the caller's command.
        return true;
    }

    @Override
    protected void copyResult(TargetableCommand targetableCommand) {

        // Only the configuration is taken from the other command, and this command's instanceId is
        // left as it was. The cast throws a ClassCastException if a different command type is
        // passed in.
        snmpAgentConfig = ((LookupSnmpAgentConfigCommand) targetableCommand).snmpAgentConfig;
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, InvalidConfigurationException {

        // This repeats the readiness rule so that a null ID is reported as an
        // InvalidArgumentException with the code INSUFFICIENT_DATA.
        if (instanceId == null) {
            throw new InvalidArgumentException("No instance ID specified", "INSUFFICIENT_DATA");
        }

        try {

            SnmpAgentConfigHelper snmpAgentConfigHelper = (SnmpAgentConfigHelper) ComponentUtils
                    .getBean("SnmpAgentConfigHelper");
            // An ID that GUID.parse cannot handle raises UnknownGUIDTypeException, which is mapped
            // below to INVALID_GUID.
            snmpAgentConfig = snmpAgentConfigHelper.getConfig(GUID.parse(instanceId).toString());

            // Keys that are set are not returned to the caller
            if (snmpAgentConfig.isAuthKeySet()) {
                // The key is dropped but isAuthKeySet stays true, so the caller can tell a key
                // exists without seeing it. UpdateSnmpAgentConfigCommand fills a null key like
                // this back in from a primary configuration.
                snmpAgentConfig.setAuthKey(null);
            }
            if (snmpAgentConfig.isPrivKeySet()) {
                snmpAgentConfig.setPrivKey(null);
            }
            
        } catch (com.rsa.common.InvalidConfigurationException exception) {
            // Each checked exception from com.rsa.common is wrapped in the command-layer exception
            // of the same name that this method declares.
            throw new InvalidConfigurationException(exception);
        } catch (com.rsa.common.InsufficientPrivilegeException exception) {
            throw new InsufficientPrivilegeException(exception);
        } catch (com.rsa.common.DataNotFoundException exception) {
            throw new DataNotFoundException(exception);
        } catch (GUID.UnknownGUIDTypeException exception) {
            // Only the message of the GUID failure is kept, and the code INVALID_GUID separates
            // this case from a missing ID.
            throw new InvalidArgumentException(exception.getMessage(), "INVALID_GUID");
        }

    }

}
