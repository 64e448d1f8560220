/*
 * Starts and stops the RADIUS server on a named host by sending state, start and stop commands to
 * a command target that the injected factory builds for that host. After a start or stop command,
 * it polls the server state once per second until the wanted state is reached or the configured
 * timeout runs out. After a start it also waits until the RADIUS admin interface accepts the admin
 * credentials held in the server access info. All collaborators and the three timeouts are set
 * through setters and must be set before the public methods are called.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.RadiusServiceController;
import com.rsa.authmgr.radius.local.operations.GetRadiusServerStateCommand;
import com.rsa.authmgr.radius.local.operations.GetRadiusServerStateCommand.ServerState;
import com.rsa.authmgr.radius.local.operations.StartRadiusServerCommand;
import com.rsa.authmgr.radius.local.operations.StopRadiusServerCommand;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

public class RadiusServiceControllerImpl implements
		RadiusServiceController {
	/**
	 * Pause between polls in both wait loops, so a timeout of 5000 ms allows roughly five state
	 * queries.
	 */
	private static final long WAIT_SLEEP_TIME = 1000; // In milliseconds.
	private static TraceLog trace = TraceLog.getTraceLogger(RadiusServiceControllerImpl.class); 
	private RadiusServerAdministration	radiusServerAdmin;
	private ServerAccessInfo serverAccessInfo;
	
    private RadiusOCCommandTargetFactory radiusOCCommandTargetFactory;
    
	/**
	 * The timeouts are 0 until their setters run; with 0 the state wait still polls once, but the
	 * XUI wait fails at once.
	 */
	private long startTimeout; // In milliseconds.
	private long stopTimeout; // In milliseconds.
	private long xuiStartTimeout; // In milliseconds.
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stopIfRunning(String hostname) throws CommandException {
		GetRadiusServerStateCommand.ServerState state = getRadiusServerState(hostname);
		// STOPPED needs no action, and any state with no case here falls through and does nothing.
		switch (state) {
		case STARTING:
		case RUNNING:
			stopRadiusServer(hostname);
			break;
		case STOPPING:
			// A stop is already under way, so no second stop command is sent; the method only
			// waits for it to finish.
			waitForRadiusServerStatus(hostname, ServerState.STOPPED, this.stopTimeout);			
			break;
		}	
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startIfNotRunning(String hostname) throws CommandException {
		GetRadiusServerStateCommand.ServerState state = getRadiusServerState(hostname);
		// RUNNING needs no action; STARTING only waits for RUNNING, so the XUI check runs only
		// through startRadiusServer.
		switch (state) {
		case STARTING:
			waitForRadiusServerStatus(hostname, ServerState.RUNNING, this.startTimeout);			
			break;
		case STOPPING:
			// The start command is sent only after the server has fully stopped, so it does not
			// overlap the shutdown in progress.
			waitForRadiusServerStatus(hostname, ServerState.STOPPED, this.stopTimeout);
			startRadiusServer(hostname);
			break;
		case STOPPED:
			startRadiusServer(hostname);
			break;
		}
	}	
	
	// Private Methods to help. 
	private CommandTarget getCommandTarget(final String hostname) {
		CommandTarget commandTarget;
		// Any failure to build the target, checked or not, is rethrown as the unchecked
		// SystemException.
		try {
			commandTarget = this.radiusOCCommandTargetFactory.getCommandTarget(hostname);
		} catch (Exception e) {
			throw new SystemException(e);
		} 
		return commandTarget;
	}
	
	
	/**
	 * A new command object and target are built on each call, so each poll asks the server afresh.
	 */
	private ServerState getRadiusServerState(final String hostname) throws CommandException {
		GetRadiusServerStateCommand getStateCmd = new GetRadiusServerStateCommand();
		CommandTarget commandTarget = getCommandTarget(hostname);
		getStateCmd.execute(commandTarget);
		return getStateCmd.getServerState();
	}
	
	private void stopRadiusServer(final String hostname) throws CommandException {
		trace.log(Level.VERBOSE, "Stopping the RADIUS Server");
		StopRadiusServerCommand stopCmd = new StopRadiusServerCommand();
		CommandTarget commandTarget = getCommandTarget(hostname);
		stopCmd.execute(commandTarget);
		// Stopping counts as done only when the server reports STOPPED, not when the command
		// returns.
		waitForRadiusServerStatus(hostname, ServerState.STOPPED, this.stopTimeout);
	}
	
	private void startRadiusServer(final String hostname) throws CommandException {
		trace.log(Level.VERBOSE, "Starting the RADIUS Server");
		StartRadiusServerCommand startCmd = new StartRadiusServerCommand();
		CommandTarget commandTarget = getCommandTarget(hostname);
		startCmd.execute(commandTarget);
		waitForRadiusServerStatus(hostname, ServerState.RUNNING, this.startTimeout);
		// The XUI check comes after RUNNING, because the admin interface is tested only once the
		// process reports itself up.
		waitForXUIConnection(hostname);
	}
	
	/**
	 * The timeout is checked before each poll, so a timeout of 0 still allows one query. The loop
	 * sleeps after every query, including the one that finds the wanted state.
	 */
	private void waitForRadiusServerStatus(final String hostname, final ServerState expectedState, final long timeout) throws CommandException {
		long startTime = System.currentTimeMillis();
		ServerState actualState = null;
		do {
			// Strictly greater, so the deadline itself still allows a poll; passing it ends the
			// wait with an unchecked SystemException.
			if((System.currentTimeMillis() - startTime) > timeout) {
				throw new SystemException(new StringBuilder().append("RADIUS Server did not reach state ").append(expectedState.toString()).append(" within ").append(timeout).append(" ms.").toString());
			}
			actualState = getRadiusServerState(hostname);
			try {
				Thread.sleep(WAIT_SLEEP_TIME);
			} catch (InterruptedException e) {
				// Log and break out of the loop. 
				trace.log(Level.INFO, new StringBuilder().append("Interrupted while waiting for the RADIUS server to reach the state ").append(expectedState.toString()).toString());
				// An interrupt ends the wait without an error, so the caller goes on as if the
				// state had been reached.
				return;
			}
		} while (actualState != expectedState);
	}

	private void waitForXUIConnection(final String hostname) {
		String radiusAdminUsername = null;
		String radiusAdminPassword = null;
		
		// The admin credentials are read before the loop, so a missing or bad field fails at once
		// instead of after the timeout.
		try {
			radiusAdminUsername = serverAccessInfo
					.getStringValue("com.rsa.radius.os.admin.username");
			radiusAdminPassword = serverAccessInfo
					.getStringValue("com.rsa.radius.os.admin.password");
		} catch (ValueNotFoundException ve ) {
			throw new SystemException("Failed to lookup RADIUS Secrets from systemfields", ve);
		} catch (FieldException fe) {
			throw new SystemException("Failed to lookup RADIUS Secrets from systemfields", fe);
		}
		
		long startTime = System.currentTimeMillis();
		// Strictly less, so the loop never runs when xuiStartTimeout is 0 and the method goes
		// straight to the timeout exception.
		while ((System.currentTimeMillis() - startTime) < this.xuiStartTimeout) {
			// Test if we can talk to the RADIUS XUI...
			if (radiusServerAdmin.testRADIUSServerXUIConnection(radiusAdminUsername,
					radiusAdminPassword, hostname)) {
				// We can talk to the RADIUS XUI, so return. 
				return;
			}
			// Otherwise, sleep until the next iteration of this loop.
			try {
				Thread.sleep(WAIT_SLEEP_TIME);
			} catch (InterruptedException e) {
				// Log and return.
				trace.log(Level.INFO, "Interrupted while waiting for a response from the RADIUS server");
				// An interrupt returns normally, as in the state wait, without reporting a
				// timeout.
				return;
			}
		}
		// If we reach here, we timed out. 
		throw new SystemException(new StringBuilder().append("Timed out waiting for the RADIUS Server to respond after ").append(this.xuiStartTimeout).append(" ms").toString());
	}
	
	public void setRadiusServerAdmin(RadiusServerAdministration radiusServerAdmin) {
		this.radiusServerAdmin = radiusServerAdmin;
	}

	public void setServerAccessInfo(ServerAccessInfo serverAccessInfo) {
		this.serverAccessInfo = serverAccessInfo;
	}

	public void setStartTimeout(long startTimeout) {
		this.startTimeout = startTimeout;
	}

	public void setStopTimeout(long stopTimeout) {
		this.stopTimeout = stopTimeout;
	}

	public void setXuiStartTimeout(long xuiStartTimeout) {
		this.xuiStartTimeout = xuiStartTimeout;
	}

	public void setRadiusOCCommandTargetFactory(
			RadiusOCCommandTargetFactory radiusOCCommandTargetFactory) {
		this.radiusOCCommandTargetFactory = radiusOCCommandTargetFactory;
	}


}
