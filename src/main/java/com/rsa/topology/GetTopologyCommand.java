package com.rsa.topology;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.topology.TopologyHelper;

/**
 * Get the topology mode of the IDM system.
 */
public class GetTopologyCommand extends TargetableCommand {

    private static final long serialVersionUID = -8788300398111107091L;

    private String primaryInstanceGuid;
    private boolean isPrimary;
    private String primaryHostName;

    public String getPrimaryInstanceGuid() {
        return primaryInstanceGuid;
    }

    public void setPrimaryInstanceGuid(String primaryInstanceGuid) {
        this.primaryInstanceGuid = primaryInstanceGuid;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    /**
     * Setting of field has no effect.
     * 
     * @return false
     */
    @Deprecated
    public boolean isReplicationSystem() {
        // Always false, whatever was passed to setReplicationSystem.
        return false;
    }


    /**
     * Setting of field has no effect.
     * 
     * @param replicationSystem
     */
    public void setReplicationSystem(boolean replicationSystem) {
    }

    public String getPrimaryDBHostName() {
        return primaryHostName;
    }

    public void setPrimaryDBHostName(String primaryDBHostName) {
        this.primaryHostName = primaryDBHostName;
    }

    /**
     * Transaction option.
     */
    @Override
    protected byte getTxOption() {
        return 0;
    }

    /**
     * Command category.
     */
    @Override
    protected byte getCmdCategory() {
        // The command base class reads this category; the same value is returned by
        // GetProcessDefinitionsCommand.
        return 66;
    }

    /**
     * Determine if the command is ready to be executed.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // No inputs are needed, so the command can always run.
        return true;
    }

    /**
     * Execute the command - gets the IDM instance topology on the current system. Java Doc inherited from super class.
     * 
     * @exception SystemException
     *            if any system related error occurs while executing
     */
    public void execute() throws CommandException, SystemException {

        super.execute();
    }

    /**
     * Execute the command on a target system. Java Doc inherited from super class.
     * 
     * @param cmdTarget
     *            the target environment.
     * @exception SystemException
     *            if any system related error occurs while executing
     */
    public void execute(CommandTarget cmdTarget) throws CommandException, SystemException {

        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        final TopologyHelper topologyHelper = (TopologyHelper)ComponentUtils.getBean("TopologyHelper");

        // All three result fields are overwritten on every run, so no value from an earlier
        // execution survives.
        isPrimary = topologyHelper.isPrimaryInstance();
        GUID guid = topologyHelper.getPrimaryInstanceGuid();
        // A null GUID from the helper is passed on as a null id rather than dereferenced, so
        // callers must allow for no primary instance.
        primaryInstanceGuid = guid == null ? null : guid.getTypedGuid();
        primaryHostName = topologyHelper.getPrimaryInstanceHostName();
    }

    /**
     * Copy execution results from the calling object to back to the caller. Java Doc inherited from super class.
     * 
     * @param targetableCommand
     *            the command result returned from the target.
     */
    protected void copyResult(TargetableCommand targetableCommand) {

        // The cast assumes the target returns a command of this same class; any other type fails
        // with a ClassCastException.
        GetTopologyCommand cmd = (GetTopologyCommand) targetableCommand;

        // These are the same three fields that performExecute fills; a new result field must be
        // copied here too or it is lost when run on a target.
        this.primaryInstanceGuid = cmd.primaryInstanceGuid;
        this.isPrimary = cmd.isPrimary;
        this.primaryHostName = cmd.primaryHostName;
    }

    /**
     * Nothing is cleared, so a reused instance keeps the results of its last run until it executes
     * again.
     */
    public void reset() {

    }

}
