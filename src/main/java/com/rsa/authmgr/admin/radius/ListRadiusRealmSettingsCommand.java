/*
 * Lists the RADIUS realm settings of one security domain. The only input is the domain string,
 * which the nested Executive validates with RadiusValidators and parses to a GUID before asking
 * the policy administration bean for its policies. A non-empty result is stored in dtos, and
 * copyResult carries it from the executed instance onto this one. Lower-layer privilege and
 * argument exceptions are rethrown as their command-layer forms, and a parse failure becomes an
 * InvalidArgumentException tagged RADIUS_INVALID_GUIDS.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusRealmSettingsDTO;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusPolicyAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

public class ListRadiusRealmSettingsCommand extends TargetableCommand {

    private static final long serialVersionUID = 5771519684383506589L;

    private String securityDomain = null;

    private RadiusRealmSettingsDTO[] dtos;

    @Override
    protected byte getCmdCategory() {
        // Category 66, the value shared by the RADIUS listing commands.
        return 66;
    }

    @Override
    public void execute(
    ) throws InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
        // Overridden only to delegate to TargetableCommand.execute().
        super.execute();
    }

    @Override
    public void execute(
        final CommandTarget cmdTarget
    ) throws InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
        // Delegates to the superclass with the given target.
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute(
    ) throws CommandException,SystemException {
        // Executive writes dtos directly on this instance.
        Executive.execute(this);
    }

    public String getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(
        final String securityDomain
    ) {
        this.securityDomain = securityDomain;
    }

    @Override
    protected void copyResult(final TargetableCommand tc) {
        final ListRadiusRealmSettingsCommand result = (ListRadiusRealmSettingsCommand)tc;
        // Copies only the array reference; the cast requires tc to be this command type.
        dtos = result.getDtos();
    }

    @Override
    public void reset() {
        dtos = null;
        // Unlike the client and profile listings, reset also clears the security domain, so it
        // must be set again before reuse.
        securityDomain = null;
    }

    @Override
    protected boolean hasReturnResult() {
        // Signals a result, which copyResult carries over.
        return true;
    }

    /**
     * Null before any execution and after one that found no settings, so callers must check for
     * null, not just length.
     */
    public RadiusRealmSettingsDTO[] getDtos() {
        return dtos;
    }

    public void setDtos(RadiusRealmSettingsDTO[] dto) {
        this.dtos = dto;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Ready whenever securityDomain is non-null; there is no limit for this command.
        if(securityDomain == null || (securityDomain != null && securityDomain.trim().length() < 0)) {
            return false;
        }

        return true;
    }

    private static final class Executive {
        protected Executive() {
        }

        public static void execute(
            final ListRadiusRealmSettingsCommand cmd
        ) throws InvalidArgumentException, InsufficientPrivilegeException {
            // Looked up by name on every run; the cast fails if the bean has another type.
            final RadiusPolicyAdministration admin = (RadiusPolicyAdministration)ComponentUtils.getBean("RadiusPolicyAdministration");

            try {
                // Validation runs before GUID.parse, so a rejected string never reaches the policy
                // bean.
                RadiusValidators.validateGUIDs(cmd.securityDomain);
                
                final List<RadiusRealmSettingsDTO> tmp = admin.getPolicies(GUID.parse(cmd.securityDomain));
                // result stays unset when no settings are found
                if(!tmp.isEmpty()) {
                    // With three settings this allocates a length-3 array that toArray fills in
                    // place.
                    cmd.dtos = new RadiusRealmSettingsDTO[tmp.size()];
                    cmd.dtos = tmp.toArray(cmd.dtos);
                }
            } catch(com.rsa.common.InsufficientPrivilegeException privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.InvalidArgumentException invExp) {
                throw new InvalidArgumentException(invExp);
            } catch (GUID.UnknownGUIDTypeException exp) {
                // Keeps the parse message, adds RADIUS_INVALID_GUIDS, and passes null as the third
                // argument.
                throw new InvalidArgumentException(exp.getMessage(),
                                                   "RADIUS_INVALID_GUIDS",
                                                   null);
            }
        }
    }
}
