package com.rsa.tools.common;

import com.rsa.command.Command;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.security.RSAPrincipal;

/**
 * Abstract class for all Command Line Utility commands.
 *
 */
public abstract class UtilityCommand implements Command {

    /**
     * Command is serialized, so this ID has to stay fixed for stored or sent instances to stay
     * readable.
     */
    private static final long serialVersionUID = 4506105820923009803L;
    private ServerAccessInfo serverAccessInfo;

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.Command#execute(com.rsa.security.RSAPrincipal)
     */
    public void execute(RSAPrincipal requestor) {
        // do nothing

    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.Command#getVersion()
     */
    public abstract String getVersion();

    /**
     * @param serverAccessInfo
     *            the serverAccessInfo to set
     */
    public void setServerAccessInfo(ServerAccessInfo serverAccessInfo) {
        this.serverAccessInfo = serverAccessInfo;
    }

    /**
     * @return the serverAccessInfo
     */
    public ServerAccessInfo getServerAccessInfo() {
        return serverAccessInfo;
    }

}
