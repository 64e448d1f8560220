/*
 * Reads the identity source system cleanup configuration and returns it as an
 * IdentitySourceSystemCleanupDTO; the command takes no input. performExecute fetches the
 * IdentitySourceCleanupController and IdentitySourceCleanupConfigFactory beans by name, asks the
 * controller for the current configuration and has the factory build the external DTO from it.
 * Privilege and not-found failures from the business layer are rethrown as the command exceptions
 * of the same names. copyResult and the accessors move the single DTO between command instances
 * and callers.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceSystemCleanupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to lookup the configuration for the Identity Source system cleanup
 */
public final class LookupIdentitySourceSystemCleanupCommand extends TargetableCommand {

    /** Class version. */
    private static final long serialVersionUID = -283309112064385365L;

    // Output parameters
    private IdentitySourceSystemCleanupDTO identitySourceSystemCleanupDTO = null;

    /**
     * Creates a new LookupIdentitySourceSystemCleanupCommand object.
     */
    public LookupIdentitySourceSystemCleanupCommand() {
        super();
    }

    /**
     * Used internally only
     */
    @Override
    protected byte getTxOption() {
        return 0;
    }

    /**
     * Used internally only
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute();
    }

    /**
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute(final CommandTarget ct) throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException, CommandException, SystemException {
        super.execute(ct);
    }

    /**
     * Execute this command
     */
    @Override
    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException {

    	// Controller and factory are fetched on each run before the try, so only the lookup and
    	// the build are covered by the exception translation below.
    	com.rsa.ims.admin.iscleanup.IdentitySourceCleanupController cleanupCtrl
    	= (com.rsa.ims.admin.iscleanup.IdentitySourceCleanupController)ComponentUtils
    			.getBean("IdentitySourceCleanupController");
        
    	com.rsa.ims.admin.iscleanup.factory.IdentitySourceCleanupConfigFactory factory
    	= (com.rsa.ims.admin.iscleanup.factory.IdentitySourceCleanupConfigFactory) ComponentUtils
    			.getBean("IdentitySourceCleanupConfigFactory");
        
        try {
            // The controller's configuration goes straight into the factory; the business-layer
            // object is never stored on the command.
            this.identitySourceSystemCleanupDTO = factory.buildExternalDto(cleanupCtrl
                    .lookupIdentitySourceSystemCleanupConfig());
        } catch (final com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (final com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
    }

    /**
     * Used internally only
     */
    @Override
    public void reset() {
        // The DTO is the command's only state, so clearing it returns the command to the state it
        // had after construction.
        this.identitySourceSystemCleanupDTO = null;
    }

    /**
     * Used internally only
     */
    @Override
    protected void copyResult(final TargetableCommand tc) {
        // Copies the DTO through the setter from another instance, which must be this same command
        // type or the cast fails.
        final LookupIdentitySourceSystemCleanupCommand targCmd = (LookupIdentitySourceSystemCleanupCommand) tc;
        setIdentitySourceSystemCleanupDTO(targCmd.getIdentitySourceSystemCleanupDTO());
    }

    /**
     * Used internally only
     */
    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * test if the command is ready to execute
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // With no inputs to check, the command is ready in every state.
        return true;
    }

    /**
     * @return the dto with the configuration details
     */
    public IdentitySourceSystemCleanupDTO getIdentitySourceSystemCleanupDTO() {
        // Null until a run completes or a DTO is set or copied in, and null again after reset.
        return this.identitySourceSystemCleanupDTO;
    }

    /**
     * @param identSrcCleanupDTO
     *            the dto to set
     */
    public void setIdentitySourceSystemCleanupDTO(final IdentitySourceSystemCleanupDTO identSrcCleanupDTO) {
        this.identitySourceSystemCleanupDTO = identSrcCleanupDTO;
    }
}
