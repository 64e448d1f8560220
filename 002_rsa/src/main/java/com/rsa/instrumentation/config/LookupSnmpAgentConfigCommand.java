/*
 * Looks up the SNMP agent and trap logging settings of one instance, named by its ID. The ID
 * arrives through a constructor or setter. On execution it is parsed as a GUID and handed to the
 * SnmpAgentConfigHelper bean. The returned DTO is stored in snmpAgentConfig for the caller to
 * read. Failures from the helper and from GUID parsing are rethrown as command exception types.
 */
package com.rsa.instrumentation.config;

import com.rsa.ims.components.ComponentUtils;

public class LookupSnmpAgentConfigCommand extends com.rsa.command.TargetableCommand {

    private static final long serialVersionUID = -650264709285024906L;

    /**
     * Category code given to the base command; among the commands shown, only this one overrides
     * it.
     */
    protected byte getCmdCategory() {
        return 66;
    }

    public LookupSnmpAgentConfigCommand() {}

    /**
     * A null ID fails here at once, but the no-argument constructor and setInstanceId still allow
     * a null ID. That case is caught later by isReadyToCallExecute and performExecute.
     */
    public LookupSnmpAgentConfigCommand(String instanceId) {
        if (instanceId == null) {
            throw new IllegalArgumentException("No instance ID specified");
        }
        this.instanceId = instanceId;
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
     * Clears both the input ID and the looked-up result, so a reused command must be given a new
     * ID before it is ready again.
     */
    public void reset() {
        instanceId = null;
        snmpAgentConfig = null;
    }

    public void execute() throws com.rsa.command.exception.InsufficientPrivilegeException, com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.InvalidConfigurationException, com.rsa.command.exception.InvalidArgumentException, com.rsa.command.CommandException, com.rsa.common.SystemException {
        super.execute();
    }

    public void execute(com.rsa.command.CommandTarget target) throws com.rsa.command.exception.InsufficientPrivilegeException, com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.InvalidConfigurationException, com.rsa.command.exception.InvalidArgumentException, com.rsa.command.CommandException, com.rsa.common.SystemException {
        super.execute(target);
    }

    /**
     * Only the ID is required, because snmpAgentConfig is the output and is expected to be empty
     * before the run.
     */
    protected boolean isReadyToCallExecute() {
        return instanceId != null;
    }

    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * Takes the result from another instance of this class. Passing any other TargetableCommand
     * type throws ClassCastException at the cast.
     */
    protected void copyResult(com.rsa.command.TargetableCommand command) {
        snmpAgentConfig = ((LookupSnmpAgentConfigCommand) command).snmpAgentConfig;
    }

    protected void performExecute() throws com.rsa.command.exception.InsufficientPrivilegeException, com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.InvalidArgumentException {
        SnmpAgentConfigHelper helper;
        // Repeated here because the null check in the constructor is skipped by the no-argument
        // constructor and setInstanceId.
        if (instanceId == null) {
            throw new com.rsa.command.exception.InvalidArgumentException("No instance ID specified", "INSUFFICIENT_DATA");
        }
        try {
            helper = (SnmpAgentConfigHelper) ComponentUtils.getBean("SnmpAgentConfigHelper");
            // The ID is parsed as a GUID, and its string form is used as the configuration key. An
            // ID of an unrecognised GUID type raises UnknownGUIDTypeException, which is reported
            // below as INVALID_GUID.
            setSnmpAgentConfig(helper.getConfig(com.rsa.common.GUID.parse(instanceId).toString()));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } catch (com.rsa.common.GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }
}
