/*
 * Writes bootstrap configuration values into the IMS_CONFIG_VALUE table for non-package installs,
 * through a JdbcTemplate opened as the RSA user. execute sets the jdbcTemplate field before
 * calling update and insert, which both depend on it. The provider is destroyed in a finally
 * block. Three existing rows for this instance are overwritten. Secondary-instance installs also
 * insert the package host name for the instance, and the deployment UUID under the global
 * deployment ID scope. Any failure is converted into an exit exception with the configuration data
 * update code.
 */
package com.rsa.riat.tools.install;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.riat.tools.internal.JdbcTemplateProvider;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.sql.Types;

import org.springframework.jdbc.core.JdbcTemplate;

public class UpdateConfigurationData
    extends AbstractInstallAction {
    
    private static final String UPDATE_IMS_CONFIG_VALUE =
        "update IMS_CONFIG_VALUE set VALUE = ? where NAME = ? and INSTANCE_ID = ?";
    private static final String INSERT_IMS_CONFIG_VALUE =
        "insert into IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) values (?, ?, ?, ?)";
    private static final String FIRST_FULL_UPDATE = "ims.riat.replication.instance.first.full.update";
    private static final String LINKED_MODE = "ims.riat.replication.instance.islinkedmode";
    private static final String INSTANCE_PKG_FQDN = "ims.riat.replication.instancepkg.fqdn";
    private static final String DEPLOYMENT_UUID = "ims.deployment.uuid";
    private static final String PRODUCTION_MODE = "application.production_mode";
    
    /**
     * Set by execute from the provider and used by update and insert, so those helpers must only
     * run after execute has assigned it.
     */
    private JdbcTemplate jdbcTemplate;
    
    public void execute()
        throws CLUExitException {
        if ( arguments.isPackageInstall() ) {
            return;
        }
        info("update-bootstrap-config-values");
        try {
            JdbcTemplateProvider provider = getTemplateProvider(arguments.getRsaUser(), arguments.getRsaUserPassword());
            try {
                jdbcTemplate = provider.getJdbcTemplate();
                String inst = arguments.getInstanceId();
                String global = IMSGUID.DEPLOYMENT_ID.getId();
                // This value is "true" only for secondary-instance installs.
                update(inst, FIRST_FULL_UPDATE, Boolean.toString(arguments.isSecondaryInstanceInstall()));
                update(inst, LINKED_MODE, Boolean.toString(arguments.isLinkedMode()));
                // Production mode is stored as the inverse of development mode; for example,
                // development mode false stores "true".
                update(inst, PRODUCTION_MODE, Boolean.toString(!arguments.isDevelopmentMode()));
                if ( arguments.isSecondaryInstanceInstall() ) {
                    insert(inst, INSTANCE_PKG_FQDN, arguments.getInstancePackageInfo().getAppServerHostName());
                    insert(global, DEPLOYMENT_UUID, arguments.getInstancePackageInfo().getDeploymentUUID());
                }
            } finally {
                provider.destroy();
            }
        } catch (Exception e) {
            throw Utils.convertToExitException(arguments.getDatabaseType(), e,
                "update-bootstrap-config-values-failed", CLUExitCodes.CONFIGURATION_DATA_UPDATE_ERROR);
        }
    }
    
    /**
     * Overwrites one existing row. The bind order is value, name and scope, matching SET VALUE and
     * then the WHERE columns. A count other than 1 throws UnexpectedDataStoreException naming the
     * key: 0 when the row is missing, or more than 1 when it is duplicated.
     */
    private void update(String scope, String name, String value) {
        int updated = jdbcTemplate.update(UPDATE_IMS_CONFIG_VALUE, new Object[] { value, name, scope }, new int[] {
            Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });
        if ( updated != 1 ) {
            throw new UnexpectedDataStoreException(name);
        }
    }
    
    /**
     * Adds a new row keyed by a freshly generated ID. Any count other than 1 throws
     * UnexpectedDataStoreException naming the key, which execute turns into an exit exception.
     */
    private void insert(String scope, String name, String value) {
        int updated = jdbcTemplate.update(INSERT_IMS_CONFIG_VALUE, new Object[] { UniqueIDGenerator.generate(), scope,
            name, value }, new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });
        if ( updated != 1 ) {
            throw new UnexpectedDataStoreException(name);
        }
    }
}
