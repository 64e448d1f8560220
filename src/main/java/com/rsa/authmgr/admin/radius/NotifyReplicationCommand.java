package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.internal.admin.radius.RadiusReplicationAdministration;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

/**
 * A command to notify replication of a replica RADIUS server in a security domain.
 */
@XMLSerializerHiddenProperties(hiddenProperties = "guidRadiusServer")
public class NotifyReplicationCommand extends TargetableCommand {
    private static final long serialVersionUID = 8292586801410237176L;
    private String      replicaRadiusServerGuid;
    private String      securityDomainGuid;
    private boolean     status;

    public NotifyReplicationCommand() {
        super();
    }

    @Override
    public void execute() throws InvalidArgumentException,
    InsufficientPrivilegeException, DataNotFoundException, RadiusSystemException,
    CommandException, SystemException {
        super.execute();
    }

    /** {@inheritDoc} */
    @Override
    public void execute(final CommandTarget target)
            throws CommandException, SystemException {
        super.execute(target);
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

    // See the super's javadoc.
    @Override
    protected void copyResult(final TargetableCommand tc) {
        NotifyReplicationCommand cmd = (NotifyReplicationCommand) tc;
        // Only the status travels back; both GUIDs stay as set on this instance.
        this.status = cmd.getStatus();
    }

    @Override
    protected boolean hasReturnResult() { return true; }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void reset() {
        replicaRadiusServerGuid = null;
        // The status is not cleared, so a reused command keeps the previous result until it runs
        // again.
        securityDomainGuid = null;
    }

    /**
     * Get the GUID of the SecurityDomain.
     *
     * @return String of securityDomainGuid
     */
    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    /**
     * Set the GUID of the SecurityDomain.
     *
     * @param securityDomainGuid
     */
    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    /**
     * Get the RadiusServer ID.
     *
     * @return String of replicaRadiusServerGuid
     */
    public String getReplicaRadiusServerGuid() {
        return replicaRadiusServerGuid;
    }

    /**
     * Set the RadiusServerGuid.
     *
     * @param replicaRadiusServerGuid
     */
    public void setReplicaRadiusServerGuid(String replicaRadiusServerGuid) {
        this.replicaRadiusServerGuid = replicaRadiusServerGuid;
    }

    /**
     * Alias for setReplicaRadiusServerGuid, kept for callers using the old property name.
     */
    @Deprecated
    public void setGuidRadiusServer(String guid) {
        this.replicaRadiusServerGuid = guid;
    }

    /**
     * Get result of the Notification.
     *
     * @return true/false
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * Set result of the Notification.
     *
     * @param status
     */
    public void setStatus(boolean status) {
        this.status = status;
    }

    // documentation will be imported from superclass.
    @Override
    @SuppressWarnings("CompilableClass")
    protected boolean isReadyToCallExecute() {
        // Both GUIDs must be non-null; their format is checked only when they are parsed.
        if (replicaRadiusServerGuid != null &&
                securityDomainGuid != null) {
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
        public static void execute(final NotifyReplicationCommand cmd)
        throws InvalidArgumentException,
        InsufficientPrivilegeException, DataNotFoundException {

            final RadiusReplicationAdministration admin =
            (RadiusReplicationAdministration) ComponentUtils.
            getBean("RadiusReplicationAdministration");
            try {
                // There is no validateGUIDs step here, so bad strings are reported only through
                // the parse exception.
                cmd.status = admin.
                    notifyReplication(GUID.parse2(cmd.replicaRadiusServerGuid),
                                    GUID.parse2(cmd.securityDomainGuid));
            } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (GUID.UnknownGUIDTypeException guidExp) {
                // Unparsable GUIDs map to RADIUS_INVALID_GUIDS without the original cause.
                throw new InvalidArgumentException(guidExp.getMessage(),
                    "RADIUS_INVALID_GUIDS", null);
            } catch (com.rsa.common.DataNotFoundException dnfExp) {
                throw new DataNotFoundException(dnfExp);
            }
        }
    }

}
