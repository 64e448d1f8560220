package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusProfileDTO;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * A command to lookup RadiusProfile by GUID and Security Domain GUID.
 */
public class LookupRadiusProfileCommand extends TargetableCommand {
    private static final long serialVersionUID = -1972536660363648901L;

    private String      guid;
    private String      securityDomain;
    private RadiusProfileDTO dto;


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
        LookupRadiusProfileCommand cmd = (LookupRadiusProfileCommand) tc;
        // Only the DTO is carried back to this instance.
        this.dto = cmd.getDto();
    }

    /**
     * Sets all the internal fields to <code>null</code>.
     */
    @Override
    public void reset() {
        this.dto = null;
        this.guid = null;
        this.securityDomain = null;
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
    public RadiusProfileDTO getDto() {
        return dto;
    }

    /**
     * @param dto the dto to set
     */
    public void setDto(RadiusProfileDTO dto) {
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
        // Only the two null checks matter; the length tests are always true, so blank strings pass
        // and are rejected later by validation.
        if ((null != securityDomain) && ((null == securityDomain) || (securityDomain.trim().length() >= 0))
                && ((null != guid) && ((null == guid) || (guid.trim().length() >= 0)))) {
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
        public static void execute(final LookupRadiusProfileCommand cmd) throws InvalidArgumentException, InsufficientPrivilegeException,
        DataNotFoundException {

            // Obtained outside the try block, so a failure here is not translated into a command
            // exception.
            final RadiusProfileAdministration admin = (RadiusProfileAdministration) ComponentUtils
                    .getBean("RadiusProfileAdministration");
            try {
                // The profile GUID and the domain GUID are checked in one call before parsing.
                RadiusValidators.validateGUIDs(new String[] { cmd.guid, cmd.securityDomain });
                cmd.dto = admin.lookupRadiusProfile(GUID.parse2(cmd.guid), GUID.parse2(cmd.securityDomain));
            } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.InvalidArgumentException invExp) {
                throw new InvalidArgumentException(invExp);
            } catch (GUID.UnknownGUIDTypeException exp) {
                // Mapped to the shared RADIUS_INVALID_GUIDS key; the original exception is not
                // attached as a cause.
                throw new InvalidArgumentException(exp.getMessage(), "RADIUS_INVALID_GUIDS", null);
            } catch (com.rsa.common.DataNotFoundException dnfExp) {
                throw new DataNotFoundException(dnfExp);
            }
        }
    }
}
