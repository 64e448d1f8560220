/*
 * Asks the identity-source cleanup controller which principals cannot be resolved and which
 * identity sources could not be reached, then stores both arrays on the command. Callers set
 * limit, grace period and an optional identity source GUID string before executing. performExecute
 * hands the work to the nested Executive, which builds a cleanup config, runs the controller and
 * writes the converted results back through the setters. copyResult lets another instance of this
 * command supply the two result arrays. Exceptions from the com.rsa.common layer are rethrown as
 * their command-layer counterparts.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.UnresolvablePrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.iscleanup.IdentitySourceCleanupConstants;
import com.rsa.ims.admin.iscleanup.IdentitySourceCleanupController;
import com.rsa.ims.admin.iscleanup.data.IdentitySourceCleanupConfig;
import com.rsa.ims.admin.iscleanup.data.IdentitySourceCleanupResult;
import com.rsa.ims.admin.iscleanup.factory.IdentitySourceCleanupConfigFactory;
import com.rsa.ims.components.ComponentUtils;

import java.util.Arrays;

public class GetUnresolvablePrincipalsCommand extends TargetableCommand {

    private static final long serialVersionUID = 3847399379416005879L;

    /**
     * Initial value of limit and the value reset restores; it is passed unchanged into the cleanup
     * config.
     */
    public static final int NO_LIMIT = 0;

    private int limit = NO_LIMIT;

    /**
     * Defaults to 0 and is passed unchanged into the cleanup config; a negative value makes the
     * command not ready.
     */
    private int gracePeriod;

    /**
     * Null targets IdentitySourceCleanupConstants.ALL_IDENTITY_SOURCES_GUID instead of one parsed
     * source.
     */
    private String identitySourceGuid = null;

    private UnresolvablePrincipalDTO[] unresolvablePrincipals = null;

    private IdentitySourceDTO[] unreachableIdentitySources = null;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getGracePeriod() {
        return gracePeriod;
    }

    public void setGracePeriod(int gracePeriod) {
        this.gracePeriod = gracePeriod;
    }

    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    public void setIdentitySourceGuid(String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }

    public UnresolvablePrincipalDTO[] getUnresolvablePrincipals() {
        return unresolvablePrincipals;
    }

    public void setUnresolvablePrincipals(UnresolvablePrincipalDTO[] unresolvablePrincipals) {
        this.unresolvablePrincipals = unresolvablePrincipals;
    }

    public IdentitySourceDTO[] getUnreachableIdentitySources() {
        return unreachableIdentitySources;
    }

    /**
     * Null and empty arrays both give false, so a true result always means at least one element is
     * present.
     */
    public boolean encounteredUnreachableIdentitySources() {
        if (unreachableIdentitySources == null || unreachableIdentitySources.length <= 0) {
            return false;
        }

        return true;
    }

    public void setUnreachableIdentitySources(IdentitySourceDTO[] unreachableIdentitySources) {
        this.unreachableIdentitySources = unreachableIdentitySources;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Zero passes this check and only negatives fail, so limit 0 with gracePeriod 0 is ready,
        // while limit -1 is not.
        if (limit < 0 || gracePeriod < 0) {
            return false;
        }
        return true;
    }

    @Override
    protected void copyResult(TargetableCommand command) throws SystemException {
        // The cast throws ClassCastException if the argument is any other TargetableCommand
        // subtype.
        GetUnresolvablePrincipalsCommand result = (GetUnresolvablePrincipalsCommand) command;
        setUnreachableIdentitySources(result.getUnreachableIdentitySources());
        setUnresolvablePrincipals(result.getUnresolvablePrincipals());
    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    @Override
    public void reset() {
        // Restores the same values as the field initializers, so a reset command matches a freshly
        // constructed one.
        limit = 0;
        gracePeriod = 0;
        identitySourceGuid = null;
        unresolvablePrincipals = null;
        unreachableIdentitySources = null;
    }

    @Override
    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget commandTarget) throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, CommandException, SystemException {
        super.execute(commandTarget);
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, CommandException, SystemException {
        Executive.performExecute(this);
    }

    private static final class Executive {

        public static void performExecute(GetUnresolvablePrincipalsCommand command)
                throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
                CommandException, SystemException {
            try {
                IdentitySourceCleanupController identitySourceCleanupController;
                // Both beans are looked up by name on every execution rather than cached on the
                // command.
                identitySourceCleanupController = (IdentitySourceCleanupController) ComponentUtils
                        .getBean("IdentitySourceCleanupController");
                IdentitySourceCleanupConfigFactory configFactory;
                configFactory = (IdentitySourceCleanupConfigFactory) ComponentUtils
                        .getBean("IdentitySourceCleanupConfigFactory");
                // This should throw an InvalidArgumentException if string is
                // malformed.
                GUID targetedIdentitySource = IdentitySourceCleanupConstants.ALL_IDENTITY_SOURCES_GUID;

                // Only a non-null string is parsed; a string GUID.parse rejects with
                // UnknownGUIDTypeException surfaces as InvalidArgumentException with code
                // INVALID_GUID.
                if (command.getIdentitySourceGuid() != null) {
                    targetedIdentitySource = GUID.parse(command.getIdentitySourceGuid());
                }

                IdentitySourceCleanupConfig config;
                // The first two arguments are fixed at false and null; only limit and gracePeriod
                // come from the command.
                config = configFactory.buildInternalDto(false, null, command.getLimit(), command.getGracePeriod());
                IdentitySourceCleanupResult result;
                // The controller receives a one-element list, so each call covers either one named
                // source or the all-sources GUID.
                result = identitySourceCleanupController.resolvePrincipals(Arrays.asList(targetedIdentitySource),
                        config);

                // Convert the orphans into the external interface DTO.
                UnresolvablePrincipalDTO[] unresolvablePrincipals;
                unresolvablePrincipals = Converter.convertOrphans(result.getUnresolvablePrincipals());

                // Results are written only after resolvePrincipals returns, so if it throws,
                // neither result field changes.
                command.setUnresolvablePrincipals(unresolvablePrincipals);

                command.setUnreachableIdentitySources(Converter.convert(result.getUnreachableIdentitySources()));
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
            }
        }
    }
}
