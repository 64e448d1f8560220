/*
 * Fetches a web tier customization package from the administration service for a numeric version
 * and a data index. Inputs are set on the command; a static Executive looks up the service bean,
 * calls downloadWebTierCustomization and stores the returned DTO. copyResult copies that DTO to
 * the caller's instance, and reset clears everything.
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

public class DownloadWebTierCustomizationCommand extends TargetableCommand {
    
    private static final long serialVersionUID = 469702471950632965L;
    /**
     * A long here, unlike the String version of the configuration download; reset sets it back to
     * 0.
     */
    private long downloadVersion;
    private int dataIndex;
    
    private WebTierConfigurationDTO webtierComponentsDTO;

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }
    
    private static final class Executive {    
        public static void execute(DownloadWebTierCustomizationCommand cmd) 
            throws InsufficientPrivilegeException, DataNotFoundException, WebtierConfigurationsPackageException {
                
            // Resolved by bean name on every run; a bean of another type makes the cast throw
            // ClassCastException.
            WebTierConfigurationAdministration wtAdministration = (WebTierConfigurationAdministration)
                ComponentUtils.getBean( "WebTierConfigurationAdministration" );

            try {
                cmd.webtierComponentsDTO = wtAdministration.downloadWebTierCustomization(cmd.downloadVersion, cmd.dataIndex);

            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.authmgr.internal.admin.webtier.WebtierConfigurationsPackageException e) {
                throw new WebtierConfigurationsPackageException(e);
            }
        }
    }

    @Override
    public void reset() {
        downloadVersion = 0;
        dataIndex = 0;
        webtierComponentsDTO = null;
    }

    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // The cast throws ClassCastException if tc is another command type; only the result DTO is
        // taken from it.
        DownloadWebTierCustomizationCommand returnCmd = (DownloadWebTierCustomizationCommand )tc;
        webtierComponentsDTO = returnCmd.webtierComponentsDTO;
    }


    public long getDownloadVersion() {
        return downloadVersion;
    }

    public void setDownloadVersion(long downloadVersion) {
        this.downloadVersion = downloadVersion;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    public WebTierConfigurationDTO getWebtierComponentsDTO() {
        // Null until an execution has copied a result in, and again after reset.
        return webtierComponentsDTO;
    }

    public void setWebtierComponentsDTO(WebTierConfigurationDTO webtierComponentsDTO) {
        this.webtierComponentsDTO = webtierComponentsDTO;
    }
}
