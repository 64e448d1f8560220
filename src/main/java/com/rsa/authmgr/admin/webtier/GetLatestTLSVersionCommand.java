/*
 * Asks the administration service for a protocol version string for a given deployment type and
 * returns it on the command. The static Executive looks up the service bean, calls
 * getProtocolVersion with deploymentType, and stores the result; copyResult copies it back to the
 * caller's instance.
 */
package com.rsa.authmgr.admin.webtier;

import com.rsa.authmgr.internal.admin.webtier.WebTierConfigurationAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class GetLatestTLSVersionCommand extends TargetableCommand {
    private static final long serialVersionUID = 6364407671496146618L;
    private String deploymentType;
    private String tlsVersion;

    @Override
    public void reset() {
        // Only the result is cleared; deploymentType keeps its value across reset.
        tlsVersion = null;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {

        /**
         * Declares no checked exceptions and catches none, so anything the service throws
         * propagates unchanged.
         */
        public static void execute(GetLatestTLSVersionCommand cmd) {

            WebTierConfigurationAdministration wtAdministration = (WebTierConfigurationAdministration)
                ComponentUtils.getBean( "WebTierConfigurationAdministration" );
            
            cmd.tlsVersion = wtAdministration.getProtocolVersion(cmd.deploymentType);

        }
    }

    @Override
    protected void copyResult( TargetableCommand cmd ) throws SystemException {
        GetLatestTLSVersionCommand returnedCmd = (GetLatestTLSVersionCommand)cmd;
        tlsVersion = returnedCmd.tlsVersion;
    }

    public String getTLSVersion() {
        return tlsVersion;
    }

    public void setTLSVersion(String tlsVersion) {
        this.tlsVersion = tlsVersion;
    }     

    @Override
    protected byte getCmdCategory() {
        // Fixed category value this command reports to its base class.
        return 66;
    }

    public String getDeploymentType() {
        return deploymentType;
    }

    public void setDeploymentType(String deploymentType) {
        this.deploymentType = deploymentType;
    }
}
