package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusClientDTO;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusClientAdministration;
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
 * A command to lookup RadiusClient by GUID and Security Domain GUID.
 */
public class LookupRadiusClientCommand extends TargetableCommand {
    private static final long serialVersionUID = -1955191276592531930L;

    private String      guid;
    private String      securityDomain;
    private RadiusClientDTO dto;


    // documentation will be imported from superclass.
    @Override
    @SuppressWarnings("CompilableClass")
    protected byte getCmdCategory() {
        return 66;
    }

    // See the super's javadoc.
    @Override
    protected boolean hasReturnResult() { return true; }

    // See the super's javadoc.
    @Override
    protected void copyResult(final TargetableCommand tc) {
        LookupRadiusClientCommand cmd = (LookupRadiusClientCommand) tc;
        // Only the DTO is carried back; the input GUIDs on this instance keep their values.
        this.dto = cmd.getDto();
    }

    /**
     * Sets all the internal fields to <code>null</code>.
     */
    @Override
    public void reset() {
        dto            = null;
        guid           = null;
        securityDomain = null;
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
        // Overridden only to widen the declared exceptions; the behaviour is the superclass's.
        super.execute();
    }

    /**
     * Execute this command on an <code>CommandTarget</code>.
     *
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
     *
     */
    @Override
    @SuppressWarnings("CompilableClass")
    protected void performExecute() throws
    CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * @return the dto
     */
    public RadiusClientDTO getDto() {
        return dto;
    }

    /**
     * @param dto the dto to set
     */
    public void setDto(RadiusClientDTO dto) {
        this.dto = dto;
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
        // Only the null checks decide this; a trimmed length is never below zero, so empty or
        // blank strings still count as ready and are left to the GUID validation.
        if ((null != securityDomain) &&
                ((null == securityDomain) ||
                      (securityDomain.trim().length() >= 0)) &&
            ((null != guid) &&
                      ((null == guid) ||
                              (guid.trim().length() >= 0)))) {
                    return true;
        }
        return false;
    }

    /** This class is the one to implement the command. */
    private static final class Executive {
        /**
         * Protect its constructor to avoid being instantiated.
         */
        protected Executive() {
            super();
        }

        /**
         * @param cmd The Command
         * @throws InvalidArgumentException If the argument is invalid.
         * @throws InsufficientPrivilegeException if cannot be accessed.
         * @throws DataNotFoundException if no matched data.
         */
        public static void execute(final LookupRadiusClientCommand cmd)
        throws InvalidArgumentException,
        InsufficientPrivilegeException, DataNotFoundException {

            // The component is fetched before the try block, so a failure to obtain it is not
            // mapped to any of the command exceptions below.
            final RadiusClientAdministration admin =
            (RadiusClientAdministration) ComponentUtils.
            getBean("RadiusClientAdministration");
            try {
                // Both GUIDs are validated together before either is parsed, so format errors
                // surface as InvalidArgumentException ahead of any lookup.
                RadiusValidators.validateGUIDs(new String [] {cmd.guid,
                                        cmd.securityDomain});
                cmd.dto = admin.
                    lookupRadiusClient(GUID.parse2(cmd.guid),
                                    GUID.parse2(cmd.securityDomain));
            } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.InvalidArgumentException invExp) {
                throw new InvalidArgumentException(invExp);
            } catch (GUID.UnknownGUIDTypeException exp) {
                // Parse failures keep their message but carry the RADIUS_INVALID_GUIDS key and no
                // cause.
                throw new InvalidArgumentException(exp.getMessage(),
                    "RADIUS_INVALID_GUIDS", null);
            } catch (com.rsa.common.DataNotFoundException dnfExp) {
                throw new DataNotFoundException(dnfExp);
            }
        }
    }
}
