package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.internal.admin.radius.RadiusReplicationAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * A command to publish replication for a security domain.
 */
public class PublishReplicationCommand extends TargetableCommand {
    /**
     * This serialVersionUID has the same value as the one in NotifyReplicationCommand.
     */
    private static final long serialVersionUID = 8292586801410237176L;
    /** Security Domain GUID. */
    private String              sdGuid;
    /** Operation is success or not. */
    private boolean             status;

    /**
     * constructor.
     */
    public PublishReplicationCommand() {
        super();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @SuppressWarnings("CompilableClass")
    protected void performExecute() throws
        CommandException, SystemException {
        Executive.execute(this);
    }

    /** {@inheritDoc}. */
    @Override
    protected void copyResult(final TargetableCommand tc) {
        PublishReplicationCommand cmd = (PublishReplicationCommand) tc;
        // Only the status flag is copied back from the executed command.
        status = cmd.getStatus();
    }

    /**
     * Tells this command has a return result field.
     * Overrides the method in super class.
     *
     * @return the boolean true
     */
    @Override
    protected boolean hasReturnResult() { return true; }

    /**
     * {@inheritDoc}.
     */
    @Override
    @SuppressWarnings("CompilableClass")
    public void reset() {
        // Only the domain is cleared; the status keeps its last value.
        this.sdGuid = null;
    }

    /**
     * Gets the security domain guid.
     * @return the sdGuid identifier.
     */
    public String getSdGuid() {
        return sdGuid;
    }

    /**
     * Sets the security domain guid.
     * @param sdGuid the security domain guid.
     */
    public void setSdGuid(final String sdGuid) {
        this.sdGuid = sdGuid;
    }

    /**
     * Gets the result of the operation.
     * @return the status of publish operation.
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * Sets the result of the operation.
     * @param status the operation status.
     */
    public void setStatus(final boolean status) {
        this.status = status;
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
         * Executes publish operation.
         * @param cmd command object.
         * @throws InvalidArgumentException If the argument is invalid.
         * @throws InsufficientPrivilegeException if cannot be accessed.
         */
        public static void execute(final PublishReplicationCommand cmd) throws
                InvalidArgumentException, InsufficientPrivilegeException {
            final RadiusReplicationAdministration admin =
            (RadiusReplicationAdministration) ComponentUtils.
            getBean("RadiusReplicationAdministration");
            try {
                // No readiness override is present here, so a null sdGuid reaches the parse call.
                cmd.status =
                            admin.publishReplication(GUID.parse2(cmd.sdGuid));
            } catch (com.rsa.common.InsufficientPrivilegeException
                                                            privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (GUID.UnknownGUIDTypeException guidExp) {
                // Parse failures are reported under RADIUS_INVALID_GUIDS, keeping the message but
                // not the cause.
                throw new InvalidArgumentException(guidExp.getMessage(),
                    "RADIUS_INVALID_GUIDS", null);
            }
        }
    }

}
