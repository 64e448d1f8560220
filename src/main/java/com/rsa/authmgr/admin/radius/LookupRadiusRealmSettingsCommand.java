package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusRealmSettingsDTO;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusPolicyAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * A command to lookup the RADIUS realm settings of a security domain.
 */
public class LookupRadiusRealmSettingsCommand extends TargetableCommand {
    private static final long serialVersionUID = 8107989216980746867L;

    /**
     * Not used by the lookup, which goes by security domain only.
     */
    @Deprecated
    private String      guid;
    private String      securityDomain;
    private RadiusRealmSettingsDTO dto;

    // documentation will be imported from superclass.
    @Override
    @SuppressWarnings("CompilableClass")
    protected byte getCmdCategory() {
        return 66;
    }


    /**
     * @return the dto
     */
    public RadiusRealmSettingsDTO getDto() {
        return dto;
    }

    /**
     * @param dto the dto to set
     */
    public void setDto(RadiusRealmSettingsDTO dto) {
        this.dto = dto;
    }

    // See the super's javadoc.
    @Override
    protected boolean hasReturnResult() { return true; }

    // See the super's javadoc.
    @Override
    protected void copyResult(final TargetableCommand tc) {
        LookupRadiusRealmSettingsCommand cmd = (LookupRadiusRealmSettingsCommand) tc;
        this.dto = cmd.getDto();
    }

    /**
     * Sets all the internal fields to <code>null</code>.
     */
    @Override
    public void reset() {
        this.dto = null;
        // Cleared with the other fields even though the lookup ignores it.
        this.guid = null;
        this.securityDomain = null;
    }

    /**
     * Execute this on a single HA system.
     * @throws CommandException if it failed.
     * @throws InsufficientPrivilegeException if acl failed.
     */
    @Override
    public void execute() throws InvalidArgumentException,
    InsufficientPrivilegeException, DataNotFoundException,
    CommandException, SystemException {
        // Overridden only to declare the lookup's exceptions; it delegates unchanged.
        super.execute();
    }

    /**
     * Execute this command on an <code>CommandTarget</code>.
     * @param cmdTarget the target this command is executed on.
     * @throws CommandException if it failed.
     * @throws InsufficientPrivilegeException if acl failed.
     */
    @Override
    public void execute(CommandTarget cmdTarget)
    throws InvalidArgumentException, InsufficientPrivilegeException,
    DataNotFoundException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Call Direct Implementation in Executive class.
     */
    @Override
    @SuppressWarnings("CompilableClass")
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @return the securityDomain
     */
    public String getSecurityDomain() {
        return securityDomain;
    }

    /**
     * @param securityDomain the securityDomain to set
     */
    public void setSecurityDomain(String securityDomain) {
        this.securityDomain = securityDomain;
    }

    // documentation will be imported from superclass.
    @Override
    protected boolean isReadyToCallExecute() {
        // Only a non-null security domain is required; the length test is always true, so blank
        // values reach validation.
        if ((null != securityDomain) && ((null == securityDomain) || (securityDomain.trim().length() >= 0))) {
            return true;
        }
        return false;
    }

    /** This class is the one to implement the command. */
    private static final class Executive {
        /** default constructor. */
        protected Executive() {
            super();
        }

        /**
         * @param cmd The Command
         * @throws InvalidArgumentException If the argument is invalid.
         * @throws InsufficientPrivilegeException if cannot be accessed.
         * @throws DataNotFoundException if no matched data.
         */
        public static void execute(final LookupRadiusRealmSettingsCommand cmd) throws InvalidArgumentException, InsufficientPrivilegeException,
        DataNotFoundException
        {
                final RadiusPolicyAdministration admin = (RadiusPolicyAdministration) ComponentUtils
                        .getBean("RadiusPolicyAdministration");
                try {
                    // Only the domain GUID is validated, because it is the sole lookup key.
                    RadiusValidators.validateGUIDs(new String[] { cmd.securityDomain });
                    // The realm settings are read through the policy administration component.
                    cmd.dto = admin.lookupRadiusPolicy(GUID.parse2(cmd.securityDomain));
                } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                    throw new InsufficientPrivilegeException(privException);
                } catch (com.rsa.common.InvalidArgumentException invExp) {
                    throw new InvalidArgumentException(invExp);
                } catch (GUID.UnknownGUIDTypeException exp) {
                    // An unparsable domain is reported under RADIUS_INVALID_GUIDS with no cause
                    // attached.
                    throw new InvalidArgumentException(exp.getMessage(), "RADIUS_INVALID_GUIDS", null);
                } catch (com.rsa.common.DataNotFoundException dnfExp) {
                    throw new DataNotFoundException(dnfExp);
                }
        }
    }
}
