package com.rsa.command;

/**
 * A client session that can authenticate itself before forwarding commands.
 */
public abstract class AuthenticatedTarget extends ClientSession {
    /**
     * Authenticates this session before commands are forwarded; failures surface as
     * CommandException rather than a runtime error.
     */
    public abstract void login(String name, String password, String server,
			       String role) throws CommandException;

    /**
     * As login(name, password, server, role), for a user of the given identity source (null: not known).
     */
    public abstract void login(String name, String password, String server,
			       String role, String identitySourceGuid) throws CommandException;
}
