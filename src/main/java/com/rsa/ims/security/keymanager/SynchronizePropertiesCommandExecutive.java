/*
 * Runs a properties synchronization as a command. performExecute calls the injected synchronizer's
 * run if one was set, and otherwise only logs at INFO that the command is disabled. Failures reach
 * callers only as CommandException, SystemException or the command package's privilege exception.
 */
package com.rsa.ims.security.keymanager;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommandExecutive;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.SystemFieldsPropertiesSynchronizer;
import com.rsa.security.keymanager.SynchronizePropertiesCommand;

/**
 * Synchronizes the SystemFields and Properties.
 *
 */
public class SynchronizePropertiesCommandExecutive implements TargetableCommandExecutive<SynchronizePropertiesCommand> {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(SynchronizePropertiesCommandExecutive.class);

    /**
     * This is null until setSynchronizer is called, and while it is null performExecute does
     * nothing but log.
     */
    private SystemFieldsPropertiesSynchronizer synchronizer;

    public SynchronizePropertiesCommandExecutive() {
        super();
    }

    public void setSynchronizer(SystemFieldsPropertiesSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /**
     * The command argument is never read, so every command triggers the same synchronizer run.
     */
    public void performExecute(SynchronizePropertiesCommand arg0) throws CommandException, SystemException {
        try {
            if(synchronizer != null){
                // Some servers may deliberately set this bean to null to avoid executing this command
                synchronizer.run();
            }
            else {
                TRACE_LOG.log(Level.INFO, "SynchronizePropertiesCommand has been disabled by system configuration");
            }
        }
        catch(InsufficientPrivilegeException ipe) {
            // The common privilege exception is rewrapped in the command package's exception of
            // the same name.
            throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
        }
        catch(CommandException cce) {
            throw cce;
        }
        catch(SystemException se) {
            throw se;
        }
        catch(Exception e) {
            throw new SystemException("Unexpected exception", e);
        }
    }
}
