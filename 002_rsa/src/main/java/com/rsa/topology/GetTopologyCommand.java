/*
 * Reads this node's replication topology from a TopologyHelper bean when executed and keeps the
 * results in four fields: whether this instance is primary, whether replication is in use, the
 * primary database host name, and the primary instance GUID as a string. performExecute fills the
 * fields. copyResult copies the same four fields from another instance of this class into this
 * one, and the getters expose them. No preconditions are checked before execution.
 */
package com.rsa.topology;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.topology.TopologyHelper;

public class GetTopologyCommand extends TargetableCommand {


	/**
	 * Typed string form of the primary GUID, or null when the helper returns no GUID.
	 */
	private String primaryInstanceGuid;
	private boolean isPrimary;
	private boolean isReplicationSystem;
	private String primaryDBHostName;
	private static final long serialVersionUID = -8788300398111107091L;

	/**
	 * @return the primaryInstanceGuid
	 */
	public String getPrimaryInstanceGuid() {
		return primaryInstanceGuid;
	}

	/**
	 * @param primaryInstanceGuid the primaryInstanceGuid to set
	 */
	public void setPrimaryInstanceGuid(String primaryInstanceGuid) {
		this.primaryInstanceGuid = primaryInstanceGuid;
	}

	/**
	 * @return the isPrimary
	 */
	public boolean isPrimary() {
		return isPrimary;
	}

	/**
	 * @param isPrimary the isPrimary to set
	 */
	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	/**
	 * @return the isReplicationSystem
	 */
	public boolean isReplicationSystem() {
		return isReplicationSystem;
	}

	/**
	 * @param isReplicationSystem the isReplicationSystem to set
	 */
	public void setReplicationSystem(boolean isReplicationSystem) {
		this.isReplicationSystem = isReplicationSystem;
	}

	/**
	 * @return the primaryDBHostName
	 */
	public String getPrimaryDBHostName() {
		return primaryDBHostName;
	}

	/**
	 * @param primaryDBHostName the primaryDBHostName to set
	 */
	public void setPrimaryDBHostName(String primaryDBHostName) {
		this.primaryDBHostName = primaryDBHostName;
	}

	@Override
	protected byte getTxOption() {
		// Transaction option returned to the superclass; the code gives no meaning for 0.
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 'B';
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Always true, so execution is never held back by a readiness check.
		return true;
	}

	@Override
	public void execute() throws CommandException, SystemException {
		// Only delegates to the superclass; no behaviour is added here.
		super.execute();
	}

	@Override
	public void execute(CommandTarget target) throws CommandException,
			SystemException {
		super.execute(target);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		
		// The helper is looked up by bean name on every execution; a bean of another type fails
		// the cast with ClassCastException.
		TopologyHelper topologyHelper = (TopologyHelper) ComponentUtils.getBean("TopologyHelper");
		isPrimary =  topologyHelper.isPrimaryInstance();
		isReplicationSystem = topologyHelper.isReplicationSystem();
		primaryDBHostName =topologyHelper.getPrimaryDBHostName();
		GUID primaryGUID = topologyHelper.getPrimaryInstanceGuid();
		// A null GUID from the helper is kept as null rather than turned into a string.
		primaryInstanceGuid = primaryGUID == null?null: primaryGUID.getTypedGuid();
		// Server name and address are read only for printing. Any exception here is caught, so the
		// four topology fields set above keep their values and execution still completes.
		try {
			String serverName = topologyHelper.getLocalServerName();
			String serverAddress = topologyHelper.getLocalServerAddress();
			System.out.println(serverName+" : "+serverAddress);

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	protected void copyResult(TargetableCommand cmd) {
		// Throws ClassCastException if cmd is not a GetTopologyCommand. Fields are copied from cmd
		// into this instance, not the other way.
		GetTopologyCommand getTopologyCommand = (GetTopologyCommand)cmd;
		primaryDBHostName = getTopologyCommand.primaryDBHostName;
		primaryInstanceGuid= getTopologyCommand.primaryInstanceGuid;
		isPrimary = getTopologyCommand.isPrimary;
		isReplicationSystem = getTopologyCommand.isReplicationSystem;

	}

	/**
	 * Does nothing, so the fields keep the values from the last execution or copy.
	 */
	public void reset() {

	}

}
