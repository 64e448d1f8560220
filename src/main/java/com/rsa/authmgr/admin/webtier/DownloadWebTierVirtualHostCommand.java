/*
 * Fetches the virtual host configuration of one web tier host from the administration service. The
 * caller sets the host name and runs the command; the static Executive looks up the service bean,
 * calls downloadVirtualHost with that name and stores the returned DTO on the command. Internal
 * privilege and package exceptions are wrapped as the command-layer types. copyResult copies only
 * the DTO to the caller's instance, and reset nulls both fields.
 */
package com.rsa.authmgr.admin.webtier;

import com.rsa.authmgr.admin.webtier.data.WebTierConfigurationDTO;
import com.rsa.authmgr.internal.admin.webtier.WebTierConfigurationAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This Command is used to download the virtual host configuration
 * for a Webtier host
 */
public class DownloadWebTierVirtualHostCommand extends TargetableCommand {

    private static final long serialVersionUID = 4177129116374838879L;
 
    /**
     * Sole input; passed to the service as given, so a null name is not checked here.
     */
    private String webtierHostName; 
    private WebTierConfigurationDTO webtierComponentsDTO;

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }
    
    private static final class Executive {    
        public static void execute(DownloadWebTierVirtualHostCommand cmd) 
            throws InsufficientPrivilegeException, DataNotFoundException, WebtierConfigurationsPackageException {
                
            WebTierConfigurationAdministration wtAdministration = (WebTierConfigurationAdministration)
                ComponentUtils.getBean( "WebTierConfigurationAdministration" );

            try {
                // On an exception this assignment does not happen and any earlier DTO stays.
                cmd.webtierComponentsDTO = wtAdministration.downloadVirtualHost(cmd.webtierHostName);

            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.authmgr.internal.admin.webtier.WebtierConfigurationsPackageException e) {
                throw new WebtierConfigurationsPackageException(e);
            }
        }
    }

    @Override
    public void reset() {
        webtierHostName = null;
        webtierComponentsDTO = null;
    }

    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // Throws ClassCastException if tc is not this command type.
        DownloadWebTierVirtualHostCommand returnCmd = (DownloadWebTierVirtualHostCommand )tc;
        webtierComponentsDTO = returnCmd.webtierComponentsDTO;
    }

    public String getWebtierHostName() {
        return webtierHostName;
    }

    public void setWebtierHostName(String webtierHostName) {
        this.webtierHostName = webtierHostName;
    }

    public WebTierConfigurationDTO getWebtierComponentsDTO() {
        // Returns null before a result has been copied in and after reset.
        return webtierComponentsDTO;
    }

    public void setWebtierComponentsDTO(WebTierConfigurationDTO webtierComponentsDTO) {
        this.webtierComponentsDTO = webtierComponentsDTO;
    }
}
