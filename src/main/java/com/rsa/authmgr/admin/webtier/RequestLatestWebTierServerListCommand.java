/*
 * Asks the WebTierConfigurationAdministration bean for the latest server list of the host named in
 * hostName. The answer is stored in serverList, and copyResult copies it back onto the calling
 * instance. Privilege and configuration package errors from the bean are rewrapped as
 * command-layer exceptions.
 */
package com.rsa.authmgr.admin.webtier;

import com.rsa.authmgr.admin.webtier.data.WebTierServerListDTO;
import com.rsa.authmgr.internal.admin.webtier.WebTierConfigurationAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class RequestLatestWebTierServerListCommand extends TargetableCommand {

    private static final long serialVersionUID = 6364407671596146618L;

    private String hostName;
    /**
     * Result: null until execution fills it, and set back to null by reset.
     */
    private WebTierServerListDTO serverList;

    public RequestLatestWebTierServerListCommand() {
        super();
    }

    @Override
    public void reset() {
        // Clears the result only; hostName stays set for another run.
        serverList = null;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {

        public static void execute(RequestLatestWebTierServerListCommand cmd) throws InsufficientPrivilegeException, WebtierConfigurationsPackageException {

            WebTierConfigurationAdministration wtAdministration = (WebTierConfigurationAdministration) ComponentUtils
                    .getBean("WebTierConfigurationAdministration");
            try {
                // hostName is passed with no null or empty check; the two library exceptions below
                // are each rewrapped in the command exception of the same simple name.
                cmd.serverList = wtAdministration.getLatestServerList(cmd.hostName);
            }
            catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }
            catch (com.rsa.authmgr.internal.admin.webtier.WebtierConfigurationsPackageException e) {
                throw new WebtierConfigurationsPackageException(e);
            }
        }
    }

    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        RequestLatestWebTierServerListCommand returnedCmd = (RequestLatestWebTierServerListCommand) tc;
        // Only serverList is copied from the returned command; the cast throws ClassCastException
        // for any other command type.
        this.serverList = returnedCmd.serverList;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * @return the serverList
     */
    public WebTierServerListDTO getServerList() {
        return serverList;
    }

    public void setServerList(WebTierServerListDTO serverList) {
        this.serverList = serverList;
    }

    @Override
    protected byte getCmdCategory() {
        // Returns a constant category that does not depend on any field of the command.
        return 66;
    }
}
