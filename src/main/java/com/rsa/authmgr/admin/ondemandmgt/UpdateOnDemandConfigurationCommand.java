package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.admin.ondemandmgt.converter.Converter;
import com.rsa.authmgr.admin.ondemandmgt.data.OnDemandConfigurationDTO;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.authmgr.internal.admin.smsmgt.impl.config.RealmSpecificSMSConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.impl.config.SystemSMSConfiguration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

/**
 * This command is used to update OnDemand configuration for the SecurityDomain.
 *
 */
public final class UpdateOnDemandConfigurationCommand extends TargetableCommand {

    private static final long serialVersionUID = -8247842713771612618L;

    private String realmGuid;

    private OnDemandConfigurationDTO onDemandConfigDTO = null;

    /**
     * The default constructor.
     */
    public UpdateOnDemandConfigurationCommand() {
    }

    /**
     * This constructor is used by the client to construct an instance of this command.
     *
     * @param realmGuid
     *            the realm or sub realm GUID for which OnDemand configuration needs to be updated
     * @param configDto
     *            the OnDemand Configuration DTO to update
     */
    public UpdateOnDemandConfigurationCommand(final String realmGuid,
        final OnDemandConfigurationDTO configDto) {
        this.realmGuid = realmGuid;
        this.onDemandConfigDTO = configDto;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
                                   DataNotFoundException,
                                   InvalidArgumentException {
        Executive.execute(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Both the realm GUID and the configuration to store are required.
        if(StringUtils.isEmpty(realmGuid) || onDemandConfigDTO == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(final TargetableCommand tc) {
        UpdateOnDemandConfigurationCommand result = (UpdateOnDemandConfigurationCommand) tc;
        // The DTO from the executed command replaces this one, so callers read the configuration
        // the way it stands after the update through getOnDemandConfigurationDTO.
        this.onDemandConfigDTO = result.getOnDemandConfigurationDTO();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        this.realmGuid = null;
        this.onDemandConfigDTO = null;
    }

    /**
     * Returns the {@link OnDemandConfigurationDTO} of the SecurityDomain for OnDemand.
     *
     * @return the OnDemand configuration
     */
    public OnDemandConfigurationDTO getOnDemandConfigurationDTO() {
        return this.onDemandConfigDTO;
    }

    /**
     * Sets the {@link OnDemandConfigurationDTO} of the SecurityDomain for OnDemand.
     *
     * @param configDTO
     *            the configuration DTO
     */
    public void setOnDemandConfigurationDTO(final OnDemandConfigurationDTO configDTO) {
        this.onDemandConfigDTO = configDTO;
    }

    /**
     * Returns the guid of the SecurityDomain for which the OnDemand configuration needs to be updated.
     *
     * @return the SecurityDomainGUID
     */
    public String getRealmGuid() {
        return realmGuid;
    }

    /**
     * Sets the guid of the SecurityDomain of the configuration.
     *
     * @param realmGuid
     *            the code of the SecurityDomain
     */
    public void setRealmGuid(final String realmGuid) {
        this.realmGuid = realmGuid;
    }

    /**
     * This class implements the business logic of the {@link UpdateOnDemandConfigurationCommand}.
     *
     **/
    private static final class Executive {
        /**
         * Executes the {@link UpdateOnDemandConfigurationCommand} and stores
         * the given OnDemand configuration for the realm.
         *
         * @param cmd
         *            the database persistence specific of the
         *            {@link UpdateOnDemandConfigurationCommand}
         */
        public static void execute(final UpdateOnDemandConfigurationCommand cmd) throws InsufficientPrivilegeException,
               DataNotFoundException,
               InvalidArgumentException {
            SMSConfigurationManager smsConfigAdmin = (SMSConfigurationManager) ComponentUtils.getBean(
                "SMSConfigurationManager");

            try {
                GUID realmGuid = GUID.parse(cmd.realmGuid);
                // A fresh realm-specific configuration is built on a new system configuration for
                // the parsed realm. The DTO values are then copied onto it, so fields the
                // converter does not set keep the defaults of that new object rather than the
                // stored values.
                RealmSpecificSMSConfiguration bizSMSConfiguration = new RealmSpecificSMSConfiguration(
                    new SystemSMSConfiguration(), realmGuid);
                Converter.convertCmdToBiz(bizSMSConfiguration, cmd.onDemandConfigDTO);
                // Uses the same parsed GUID that the configuration object was built with, so the
                // realm being updated and the configuration's own realm always match.
                smsConfigAdmin.update(realmGuid, bizSMSConfiguration);
            } catch (com.rsa.common.InsufficientPrivilegeException noPrivs) {
                throw new InsufficientPrivilegeException(noPrivs);
            } catch (GUID.UnknownGUIDTypeException e) {
                // Realm GUID parse failures are reported with the generic INVALID_GUID code, and
                // the original exception is not kept as the cause.
                throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                throw new InvalidArgumentException(invalidArg);
            }
        }
    }
}
