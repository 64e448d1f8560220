package com.rsa.command;

/**
 * Factory class to hand out <code>AuthenticatedTargets</code>.
 * The purpose of this class is to create instances of <code>AuthenticatedTargets</code>
 * that can perform local authentication and then forward command's to the remote <code>CommandTargets</code>
 * provided.
 *
 */
public interface AuthenticatedTargetFactory {
    /**
     * Name of the componentId to use when sending in with the componentRegistrar
     */
    public final static String COMPONENT_NAME = "AuthenticatedTargetFactory";
    
    /**
     * Returns an instance of <code>AuthenticatedTarget</code> that will be a wrapper for a <code>CommandTarget</code>
     * @param nestedTarget The target to be forwarded to
     * @return an authenticated target for use in forwarding requests to a remote target.
     */
    public AuthenticatedTarget getAuthenticatedTarget(CommandTarget nestedTarget);
}
