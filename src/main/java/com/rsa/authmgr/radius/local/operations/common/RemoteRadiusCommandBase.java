package com.rsa.authmgr.radius.local.operations.common;

import com.rsa.command.TargetableCommand;

/**
 * Base of the commands that act on one RADIUS server: they carry the id of the
 * server they are meant for.
 */
public abstract class RemoteRadiusCommandBase extends TargetableCommand {

    private static final long serialVersionUID = 1L;

    /** The GUID string of the RADIUS server the command acts on. */
    private String serverId;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Ready once the server is named.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only null blocks the run. An empty or malformed id still counts as ready.
        return serverId != null;
    }

    public void reset() {
        // Clears the target, so a reused command must be named again before it runs.
        serverId = null;
    }
}
