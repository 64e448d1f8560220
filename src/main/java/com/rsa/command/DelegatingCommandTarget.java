package com.rsa.command;

import com.rsa.common.SystemException;

import java.io.Serializable;

/**
 * This is a "passthrough" implementation of CommandTarget which is used to
 * delegate all supported behavior on down to the "real" CommandTarget implementation.
 */
public class DelegatingCommandTarget extends CommandTarget implements Serializable
{
    /**
     * Fixed so that serialized forms stay compatible.
     */
    private static final long serialVersionUID = 20090214L;

    private final CommandTarget delegate;

    /*
     * The provided CommandTarget represents the "real" implementation that this
     * instance will delegate to.
     */
    public DelegatingCommandTarget(CommandTarget delegate)
    {
        // Unwrapping one level keeps chains of delegating targets from growing with each wrap.
        if (delegate instanceof DelegatingCommandTarget) {
            this.delegate = ((DelegatingCommandTarget)delegate).delegate;
        } else {
            this.delegate = delegate;
        }
    }
    
    @Override
    public TargetableCommand executeCommand(final TargetableCommand cmd) throws CommandException, SystemException
    {
        return delegate.executeCommand(cmd);
    }
    
    @Override
    public DelegatingCommandTarget generateCacheableTarget() throws SystemException
    {
        // The cacheable form is wrapped again so callers still get a DelegatingCommandTarget.
        return new DelegatingCommandTarget(delegate.generateCacheableTarget());
    }

}
