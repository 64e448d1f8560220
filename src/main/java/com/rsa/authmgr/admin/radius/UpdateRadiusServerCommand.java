/*
 * Updates a stored RADIUS server from a RadiusServerDTO and, unless turned off, pushes matching
 * replica data. The readiness check needs a DTO with a GUID and a host. Executive converts the DTO
 * into a persistence entity and a replica object, then updates the entity. After that it calls the
 * replica update with the entity's host name, its security domain id and the DTO's alternate IP. A
 * replication failure does not abort the command: it is logged and recorded in replicaError. The
 * caller reads that flag after copyResult brings it back. Other component errors are rethrown as
 * command exceptions.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusServerDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusServerConverter;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.impl.exception.RadiusReplicationDataAccessException;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public final class UpdateRadiusServerCommand extends TargetableCommand {
    private static final long serialVersionUID = 4205332716547973140L;
    private RadiusServerDTO server;
    /**
     * Set to true only when the replica step throws RadiusReplicationDataAccessException, and by
     * then the main update has already been made.
     */
    private boolean replicaError = false;
    /**
     * Defaults to true. Set it to false before execution to skip the replica step entirely.
     */
    private boolean updateReplica = true;

    public UpdateRadiusServerCommand() {
    }

    public UpdateRadiusServerCommand(RadiusServerDTO server) {
        setServerDTO(server);
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // All three values must be present: the DTO, its GUID and its host. If any of them is
        // null, the command is not ready.
        if (server != null && server.getGuid() != null) {
            if (server.getHost() == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    public RadiusServerDTO getServerDTO() {
        return server;
    }

    public void setServerDTO(RadiusServerDTO serverDTO) {
        this.server = serverDTO;
    }

    @Override
    protected void performExecute() throws ConcurrentUpdateException,
            DataNotFoundException, DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException,
            ObjectInUseException {

        Executive.execute(this);
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        UpdateRadiusServerCommand results = (UpdateRadiusServerCommand) tc;
        // The server and the replicaError flag set on the executed instance are copied back here.
        server = results.server;
        replicaError = results.replicaError;
    }

    @Override
    public void reset() {
        // Clears only the DTO. replicaError and updateReplica keep their values, so a reused
        // instance can still report an earlier replica error.
        server = null;
    }

    final private static class Executive {

        protected Executive() {
        }

        private static TraceLog trace = TraceLog
                .getTraceLogger(UpdateRadiusServerCommand.class);

        public static void execute(UpdateRadiusServerCommand cmd)
                throws ConcurrentUpdateException, DataNotFoundException,
                DuplicateDataException, InsufficientPrivilegeException,
                InvalidArgumentException, ObjectInUseException {

            RadiusServerAdministration serverAdmin = (RadiusServerAdministration) ComponentUtils
                    .getBean("RadiusServerAdministration");

            try {
                // Both conversions run before update, so an exception raised while converting
                // stops the command before anything is written.
                RadiusServerHBM server = RadiusServerConverter
                        .convertFromCommandToDAL(cmd.getServerDTO());
                SBRRadiusServer replica = RadiusServerConverter
                        .convertFromCommandToDALReplica(cmd.getServerDTO());
                // The main update goes first, because the replica call reads the host name and
                // security domain id from the converted entity.
                serverAdmin.update(server);
                try {
                    if (cmd.updateReplica){
                        // The alternate IP is taken straight from the DTO field rather than from
                        // the converted entity.
                        serverAdmin.updateSBRRadiusServerAndAlternateIp(server
                        		.getHost().getName(), server.getSecurityDomainId(), replica,
            				cmd.server.getAlternateIpAddress()
            			);
                    }
                } catch (RadiusReplicationDataAccessException e) {
                    // The exception is recorded and traced instead of being rethrown, so execute
                    // returns normally. Callers must check isReplicaError to learn about the
                    // failure.
                    cmd.setReplicaError(true);
                    trace.log(Level.ERROR, "Error setting Replica info: " + e);
                }
            } catch (GUID.UnknownGUIDTypeException unknownGUID) {
                // A GUID type failure is reported as an invalid argument with the code
                // "INVALID_GUID" and the original message.
                throw new InvalidArgumentException(unknownGUID.getMessage(),
                        "INVALID_GUID", null);
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException dnfe) {
                throw new DataNotFoundException(dnfe);
            } catch (com.rsa.common.ConcurrentUpdateException cue) {
                throw new ConcurrentUpdateException(cue);
            } catch (com.rsa.common.DuplicateDataException dde) {
                throw new DuplicateDataException(dde);
            } catch (com.rsa.common.InvalidArgumentException iae) {
                throw new InvalidArgumentException(iae);
            } catch (com.rsa.common.ObjectInUseException oiue) {
                throw new ObjectInUseException(oiue);
            }
        }
    }

    public boolean isReplicaError() {
        return replicaError;
    }

    public void setReplicaError(boolean replicaError) {
        this.replicaError = replicaError;
    }

    public boolean isUpdateReplica() {
        return updateReplica;
    }

    public void setUpdateReplica(boolean updateReplica) {
        this.updateReplica = updateReplica;
    }

}
