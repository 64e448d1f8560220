/*
 * Rewrites the identity source preference list for non-package installs, using beans fetched
 * through ComponentUtils. The list is built in priority order: the local identity source if one is
 * configured, then the internal identity source. Outside linked mode, it then adds the identity
 * source named by the instance's default AD domain setting, if that source exists. The stored
 * preference record is read, its list is replaced, it is stamped as modified now by <system>, and
 * it is written back. Failures inside the try become exit exceptions with the identity source
 * preference update code.
 */
package com.rsa.riat.tools.install;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.admin.dal.sql.IdentitySourceAccessSQL;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.data.IdentitySourcePreference;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

public class UpdateIdentitySourcePreferences
    extends AbstractInstallAction {
    
    public static final String DEFAULT_DOMAIN_CONFIG_KEY = "ims.default.ad.domain";
    
    public void execute()
        throws CLUExitException {
        if ( arguments.isPackageInstall() ) {
            return;
        }
        info("update-is-preferences");
        LinkedList<GUID> isPrefList = new LinkedList<GUID>();
        IdentitySourceAdministration identitySourceAdmin = ComponentUtils
            .getBean(IdentitySourceAdministration.class);
        IdentitySourceAccess identitySourceAccess = (IdentitySourceAccess) ComponentUtils
            .getBean(IdentitySourceAccessSQL.class);

        // The local identity source is added first only when one was configured, so it takes the
        // highest priority.
        if ( arguments.getLocalISGuid() != null ) {
            isPrefList.add(arguments.getLocalISGuid());
        }
        
        // This lookup happens before the try block, so a failure here is not converted into an
        // exit exception.
        IdentitySource internalIS = identitySourceAdmin.getInternalIdentitySource();
        isPrefList.add(internalIS.getGuid());

        try {
            if ( !arguments.isLinkedMode() ) {
                try {
                    String defaultADDomain = getDefaultDomain();
                    // A DataNotFoundException from reading the setting or from this lookup leaves
                    // the default domain out of the list.
                    IdentitySource iss = identitySourceAdmin.lookup(defaultADDomain);
                    isPrefList.add(iss.getGuid());
                } catch (DataNotFoundException e) {
                    // Do nothing. Just do not add the non-existing identity sources
                }
            }

            IdentitySourcePreference identitySourcePref = identitySourceAccess.getIdentitySourcePreferences();
            // The whole stored list is replaced, so any entries not rebuilt above are dropped.
            identitySourcePref.setIsPrefList(isPrefList);
            identitySourcePref.setLastModifiedOn(new Date());
            identitySourcePref.setLastModifiedBy("<system>");
            identitySourceAccess.updateIdentitySourcePreferences(identitySourcePref);
        } catch (Exception e) {
            throw Utils.convertToExitException(arguments.getDatabaseType(), e, "update-is-preferences-failed",
                CLUExitCodes.IDENTITY_SOURCE_PREFERENCE_UPDATE_ERROR);
        }
    }
    
    private String getDefaultDomain()
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException {
        ConfigurationService configService = ComponentUtils
            .getBean(ConfigurationService.class);
        // The configuration is looked up for this instance, and the value is read back under the
        // same key and cast to String.
        Map<String, Object> map = configService.getConfiguration(arguments.getInstanceId(), DEFAULT_DOMAIN_CONFIG_KEY);
        return (String) map.get(DEFAULT_DOMAIN_CONFIG_KEY);
    }
}
