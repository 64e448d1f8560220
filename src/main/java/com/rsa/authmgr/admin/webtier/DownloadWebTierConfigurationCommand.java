/*
 * Asks the web tier configuration administration service for a configuration package and returns
 * it on the command. A caller sets the download version and data index, then runs the command;
 * performExecute hands the command to a static Executive that looks up the service bean, calls it,
 * and writes the returned DTO back onto the command. copyResult then carries that DTO from the
 * executed instance to the caller's instance, and reset clears both input and output.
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
 * This Command is used to download the configuration files for the 
 * Webtier Configuration
 */
public class DownloadWebTierConfigurationCommand extends TargetableCommand {

    private static final long serialVersionUID = -1170460496642203602L;
 
    /**
     * Passed to the service unchanged; may be null, which is also the value reset restores.
     */
    private String downloadVersion; 
    private int dataIndex;
    private WebTierConfigurationDTO webtierComponentsDTO;

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }
    
    /**
     * Keeps no state of its own: all input is read from, and the result written to, the command
     * passed in.
     */
    private static final class Executive {    
        public static void execute(DownloadWebTierConfigurationCommand cmd) 
            throws InsufficientPrivilegeException, DataNotFoundException, WebtierConfigurationsPackageException {
                
            // Looked up by name on every execution; the cast throws ClassCastException if the bean
            // has another type.
            WebTierConfigurationAdministration wtAdministration = (WebTierConfigurationAdministration)
                ComponentUtils.getBean( "WebTierConfigurationAdministration" );

            try {
                // If the call throws, the field keeps its earlier value.
                cmd.webtierComponentsDTO = wtAdministration.downloadWebTierConfiguration(cmd.downloadVersion, cmd.dataIndex);

            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.authmgr.internal.admin.webtier.WebtierConfigurationsPackageException e) {
                throw new WebtierConfigurationsPackageException(e);
            }
        }
    }

    @Override
    public void reset() {
        downloadVersion = null;
        dataIndex = 0;
        webtierComponentsDTO = null;
    }

    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // Only the DTO is copied back; downloadVersion and dataIndex stay as this instance set
        // them.
        DownloadWebTierConfigurationCommand returnCmd = (DownloadWebTierConfigurationCommand )tc;
        webtierComponentsDTO = returnCmd.webtierComponentsDTO;
    }


    public String getDownloadVersion() {
        return downloadVersion;
    }

    public void setDownloadVersion(String downloadVersion) {
        this.downloadVersion = downloadVersion;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    public WebTierConfigurationDTO getWebtierComponentsDTO() {
        return webtierComponentsDTO;
    }

    public void setWebtierComponentsDTO(WebTierConfigurationDTO webtierComponentsDTO) {
        this.webtierComponentsDTO = webtierComponentsDTO;
    }
}
