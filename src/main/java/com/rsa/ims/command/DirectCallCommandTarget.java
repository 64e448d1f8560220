/*
 * Runs a command in-process on the configured engine under the caller's session. executeCommand
 * reads the session ID from the current RSAPrincipal, hands the engine a serialized deep copy of
 * the command, and returns whatever the engine returns.
 */
package com.rsa.ims.command;

import com.rsa.command.CommandException;
import com.rsa.command.CommandServerInterface;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DirectCallCommandTarget extends CommandTarget {

	/**
	 * Must be set through setEngine before any command runs; it is shared by every caller because
	 * the cacheable target is this same instance.
	 */
	private CommandServerInterface engine;

	public void setEngine(CommandServerInterface engine) {
		this.engine = engine;
	}

	@Override
	protected TargetableCommand executeCommand(final TargetableCommand cmd) throws CommandException, SystemException {
		RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCallerPrincipal(RSAPrincipal.class);
		String sessionId = principal.getSessionID();
		try {
			// The engine gets a copy, so any changes it makes to that command object do not reach
			// the caller's instance.
			return engine.executeCommand(sessionId, serializeToClone(cmd));
		} catch (ClassNotFoundException e) {
			throw new SystemException("Failed to clone: " + cmd.getClass(), e);
		} catch (IOException e) {
			throw new SystemException("Failed to clone: " + cmd.getClass(), e);
		}
	}

	private TargetableCommand serializeToClone(TargetableCommand cmd) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			try {
				oos.writeObject(cmd);
			} finally {
				// Closing the object stream flushes its buffered bytes; reading bos before this
				// would give an incomplete stream.
				oos.close();
			}
		} finally {
			bos.close();
		}

		ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
		try {
			ObjectInputStream ois = new ObjectInputStream(bin);
			try {
				return (TargetableCommand) ois.readObject();
			} finally {
				ois.close();
			}
		} finally {
			bin.close();
		}
	}

	@Override
	public CommandTarget generateCacheableTarget() throws SystemException {
		return this;
	}

}
