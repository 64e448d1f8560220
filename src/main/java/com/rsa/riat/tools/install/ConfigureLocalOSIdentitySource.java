/*
 * Optionally adds a local OS identity source. When a domain is given, it fills a template with
 * that domain as name and domain name, adds the source linked to the system domain, and stores the
 * returned GUID back on the arguments.
 */
package com.rsa.riat.tools.install;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.util.IdentitySourceUtils;
import com.rsa.common.GUID;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import org.apache.commons.lang.StringUtils;

/**
 * {@link ConfigureLocalOSIdentitySource} is responsible for configuring the Local
 * OS Identity Source with domain as provided by user.
 */
public class ConfigureLocalOSIdentitySource extends AbstractInstallAction {

    public void execute() throws CLUExitException {
        // A null or empty domain skips the action without error.
        if (StringUtils.isEmpty(arguments.getLocalISDomain())) {
            verbose("local-is-domain option not specified, skipping local OS Identity Source configuration");
            return;
        }

        info("add-local-is");

        String localISDomain = arguments.getLocalISDomain();

        verbose("Obtained local OS Identity Source domain: " + localISDomain);

        try {
            IdentitySourceDTO isDTO = IdentitySourceUtils.readIdentitySourceTemplate(5);

            isDTO.setName(localISDomain);
            isDTO.setDescription("Local OS Identity Source");
            isDTO.setDomainName(localISDomain);

            GUID guid = Utils.addIdSrcAndLinkToSystemDomain(isDTO);

            arguments.setLocalISGuid(guid);
        } catch (Exception e) {
            // Any failure, including reading the template, exits with the local identity source
            // error code for the configured database type.
            throw Utils.convertToExitException(arguments.getDatabaseType(), e, "add-local-is-failed", CLUExitCodes.LOCAL_OS_IDENTITY_CONFIGURATION_ERROR);
        }
    }
}
