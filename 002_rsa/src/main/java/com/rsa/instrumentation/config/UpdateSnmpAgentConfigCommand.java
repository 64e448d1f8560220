/*
 * Stores a caller-supplied SnmpAgentConfigDTO as the SNMP agent and trap logging settings of one
 * instance. Both the ID and the DTO must be set before the command is ready. On execution the ID
 * is parsed as a GUID and both are handed to SnmpAgentConfigHelper.setConfig. Failures are
 * rethrown as command exceptions, and no result is reported back.
 */
package com.rsa.instrumentation.config;

import com.rsa.ims.components.ComponentUtils;

public class UpdateSnmpAgentConfigCommand extends com.rsa.command.TargetableCommand {

    private static final long serialVersionUID = -4685358262902511959L;

    public UpdateSnmpAgentConfigCommand() {}

    public UpdateSnmpAgentConfigCommand(String instanceId, SnmpAgentConfigDTO config) {
        if (instanceId == null) {
            throw new IllegalArgumentException("No instance ID specified");
        }
        if (config == null) {
            throw new IllegalArgumentException("No SNMP agent configuration object specified");
        }
        this.instanceId = instanceId;
        this.snmpAgentConfig = config;
    }

    private String instanceId;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    private SnmpAgentConfigDTO snmpAgentConfig = null;

    public void setSnmpAgentConfig(SnmpAgentConfigDTO snmpAgentConfig) {
        this.snmpAgentConfig = snmpAgentConfig;
    }

    public SnmpAgentConfigDTO getSnmpAgentConfig() {
        return snmpAgentConfig;
    }

    /**
     * Clears only the configuration and keeps instanceId, unlike the lookup command, which clears
     * both fields.
     */
    public void reset() {
        snmpAgentConfig = null;
    }

    public void execute() throws com.rsa.command.exception.InsufficientPrivilegeException, com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.InvalidConfigurationException, com.rsa.command.exception.InvalidArgumentException, com.rsa.command.CommandException, com.rsa.common.SystemException {
        super.execute();
    }

    public void execute(com.rsa.command.CommandTarget target) throws com.rsa.command.exception.InsufficientPrivilegeException, com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.InvalidConfigurationException, com.rsa.command.exception.InvalidArgumentException, com.rsa.command.CommandException, com.rsa.common.SystemException {
        super.execute(target);
    }

    /**
     * Both values are needed, since setConfig writes every field of the DTO.
     */
    protected boolean isReadyToCallExecute() {
        return instanceId != null && snmpAgentConfig != null;
    }

    protected boolean hasReturnResult() {
        return false;
    }

    protected void performExecute() throws com.rsa.command.exception.InsufficientPrivilegeException, com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.InvalidConfigurationException, com.rsa.command.exception.InvalidArgumentException {
        SnmpAgentConfigHelper helper;
        // Checked again because the no-argument constructor and the setters let either value stay
        // null.
        if (instanceId == null) {
            throw new com.rsa.command.exception.InvalidArgumentException("No instance ID specified", "INSUFFICIENT_DATA");
        }
        if (snmpAgentConfig == null) {
            throw new com.rsa.command.exception.InvalidArgumentException("No agent configuration specified", "INSUFFICIENT_DATA");
        }

        try {
            helper = (SnmpAgentConfigHelper) ComponentUtils.getBean("SnmpAgentConfigHelper");
            // The DTO is passed whole, so any field left at its Java default, such as port 0 or
            // null arrays, replaces the stored setting. Callers changing one value should start
            // from a looked-up DTO.
            helper.setConfig(com.rsa.common.GUID.parse(instanceId).toString(), snmpAgentConfig);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } catch (com.rsa.common.InvalidConfigurationException e) {
            // Only the update path maps this exception, because setConfig declares it and
            // getConfig does not.
            throw new com.rsa.command.exception.InvalidConfigurationException(e);
        } catch (com.rsa.common.GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }
}
