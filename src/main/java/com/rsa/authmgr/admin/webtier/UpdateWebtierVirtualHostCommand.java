/*
 * Sets a host's virtual host online status through the WebTierConfigurationAdministration bean.
 * The caller sets hostName and online, and execution passes both to updateLatestVirtualHostStatus.
 * No result is sent back, since hasReturnResult returns false. Library exceptions from the bean
 * are rewrapped as the matching command-layer exceptions.
 */
package com.rsa.authmgr.admin.webtier;

import com.rsa.authmgr.internal.admin.webtier.WebTierConfigurationAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class UpdateWebtierVirtualHostCommand extends TargetableCommand {

    private static final long serialVersionUID = 5187565252673916215L;

    private String hostName;
    /**
     * Status to record; false by default, so a command whose setter was never called passes false.
     */
    private boolean online;

    public UpdateWebtierVirtualHostCommand() {
        super();
    }

    @Override
    protected boolean hasReturnResult() {
        // No result is returned; the command holds only its two inputs.
        return false;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        UpdateWebtierVirtualHostCommand.Executive.execute(this);
    }

    private static final class Executive {

        public static void execute(UpdateWebtierVirtualHostCommand cmd) throws InsufficientPrivilegeException, DataNotFoundException, WebtierConfigurationsPackageException,
                InvalidConfigurationException, InvalidArgumentException {

            WebTierConfigurationAdministration wtAdministration = (WebTierConfigurationAdministration) ComponentUtils
                    .getBean("WebTierConfigurationAdministration");
            try {
                // Both inputs go through without checks; hostName is null if it was never set.
                wtAdministration.updateLatestVirtualHostStatus(cmd.hostName, cmd.online);
            }
            catch (com.rsa.common.InvalidArgumentException e) {
                // Each library exception becomes the command exception of the same simple name,
                // with the original inside.
                throw new InvalidArgumentException(e);
            }
            catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }
            catch (com.rsa.authmgr.internal.admin.webtier.WebtierConfigurationsPackageException e) {
                throw new WebtierConfigurationsPackageException(e);
            }
            catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
        }
    }

    @Override
    public void reset() {
        // Both inputs return to their defaults, null and false, so a reused command carries
        // nothing over from an earlier run.
        this.hostName = null;
        this.online = false;
    }

    /**
     * @return the hostName
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * @param hostName
     *            the hostName to set
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * @return the online
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * @param online
     *            the online to set
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

}
