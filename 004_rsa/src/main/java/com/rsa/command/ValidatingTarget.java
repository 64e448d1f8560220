/*
 * Sends each command to a command server engine under one fixed session id. The object also serves
 * as its own cacheable target.
 */
package com.rsa.command;

import com.rsa.common.SystemException;

public class ValidatingTarget implements CommandTarget {

	private CommandServerEngine engine;
	private String sessionId;
	
	public ValidatingTarget(String sessionId, CommandServerEngine engine){
		this.engine = engine;
		this.sessionId = sessionId;
	}
	
	public TargetableCommand executeCommand(TargetableCommand cmd)
			throws CommandException, SystemException {
		return engine.executeCommand(sessionId, cmd);
	}

	@Override
	public CommandTarget generateCacheableTarget() throws SystemException {
		// Returns this same instance, since it holds only the session id and the engine.
		return this;
	}
}
