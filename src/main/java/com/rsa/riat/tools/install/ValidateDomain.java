/*
 * On Windows installs that are not package installs, checks that a default computer domain can be
 * discovered and stops the install when it cannot. The native identity-source helper is loaded
 * first. A load failure is only logged, and discovery still runs.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

public class ValidateDomain extends AbstractInstallAction {

    @Override
    public void execute() throws CLUExitException {
        if(OS.getOs() != OS.WINDOWS || arguments.isPackageInstall()) {
            return;
        }
        info("detect-default-computer-domain");
        if(!Utils.loadIsHelper(arguments.getLibDir(), false)) {
            verbose("Unable to load Windows identity source helper native library");
        }

        final boolean skipISDiscovery = arguments.isSkipISDiscovery();
        String defaultDomain = com.rsa.riat.tools.is.DiscoverIdentitySources.getDomain(isVerbose(), skipISDiscovery);

        // A null domain is tolerated when discovery was skipped, so with the skip flag set this
        // check does not throw.
        if (defaultDomain == null && !skipISDiscovery) {
            throw new CLUExitException(ConfigureRIATCmd.format("invalid-domain"), null,
                    CLUExitCodes.WINDOWS_DEFAULT_DOMAIN_DISCOVERY_ERROR);
        }
    }
}
