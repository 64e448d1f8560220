package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusServerDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusServerConverter;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.data.RadiusServer;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.trace.TraceLog;

/**
 * A command to lookup a RadiusServer.
 *
 */

public final class LookupRadiusServerCommand extends TargetableCommand {

    private static final long serialVersionUID = -1721946158741862932L;

    private String                      guid;
    private RadiusServerDTO             server;
    /**
     * Neither replica flag is read by the lookup and neither is cleared by reset.
     */
    private boolean                     replicaError = false;
    private boolean                     lookupReplica = true;

    /**
     * Constructor.
     */
    public LookupRadiusServerCommand() {
        super();
    }

    /**
     * Constructor.
     * @param strGuid the RadiusServer GUID
     * @throws GUID.UnknownGUIDTypeException never thrown by this constructor.
     */
    public LookupRadiusServerCommand(String strGuid)
    throws GUID.UnknownGUIDTypeException {
        this();
        // The string is only stored, and parsing waits for execute, so the declared exception
        // never comes from here.
        setGuid(strGuid);
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("CompilableClass")
    protected byte getCmdCategory() {
        return 66;
    }

    //See superclass Javadoc.
    @Override
    @SuppressWarnings("CompilableClass")
    protected byte getTxOption() {
        return 0;
    }

    // See superclass Javadoc.
    @Override
    @SuppressWarnings("CompilableClass")
    protected void performExecute()
    throws SystemException,
    InsufficientPrivilegeException, DataNotFoundException,
    InvalidArgumentException {
        Executive.execute(this);
    }

    // See superclass Javadoc.
    @Override
    protected boolean isReadyToCallExecute() {
        // Only null is rejected; an empty or malformed string is caught when it is parsed.
        if (this.guid != null) {
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("CompilableClass")
    public void reset() {
        this.guid = null;
        // The replica flags keep their values across a reset.
        this.server = null;
    }

    /**
     * Returns radius server object.
     *
     * @return the RadiusServer
     */
    public RadiusServerDTO getRadiusServer() {
        return this.server;
    }

    /**
     * Sets radius server object.
     *
     * @param server The server to set.
     */
    public void setRadiusServer(RadiusServerDTO server) {
        this.server = server;
    }

    /**
     * Sets Radius Server identifier.
     *
     * @param strGuid the Radius Server identifier.
     */
    public void setGuid(String strGuid) {
        this.guid = strGuid;
    }

    /**
     * Returns Radius Server identifier.
     *
     * @return Radius Server identifier.
     */
    public String getGuid() {
        return this.guid;
    }

    /** Implementing class. */
    private static final class Executive {
        private static TraceLog trace =
            TraceLog.getTraceLogger(LookupRadiusServerCommand.class);

        /** protected Constructor. */
        protected Executive() {
            super();
        }

        /**
         * Lookup the RadiusServer.
         * @param cmd the LookupRadiusServerCommand to fill.
         * @throws SystemException when a system resource can't be used.
         * @throws InsufficientPrivilegeException
         *              when a access control issue shows up.
         * @throws DataNotFoundException when no such server exists.
         * @throws InvalidArgumentException when bad inputs are supplied.
         */
        // CHECKSTYLE:OFF
        public static void execute(LookupRadiusServerCommand cmd)
        throws SystemException, InsufficientPrivilegeException,
        DataNotFoundException, InvalidArgumentException {
        // CHECKSTYLE:ON

            if (cmd.guid == null) {
                // Repeats the readiness check so the executive also rejects a direct call with no
                // GUID.
                throw new InvalidArgumentException(
                        "No RadiusServer GUID set.",
                        "INSUFFICIENT_DATA");
            }

            // get the radiusServerAdministration component
            RadiusServerAdministration serverAdmin =
                (RadiusServerAdministration)
                ComponentUtils.getBean(
                        "RadiusServerAdministration");

            try {
                RadiusServer radiusServer =
                    serverAdmin.lookupRADIUSServer(GUID.parse(cmd.guid));
                // The DTO is assigned before the alternate IPs are added, so if that retrieval
                // fails the command still holds a partly filled DTO.
                cmd.server = RadiusServerConverter.convertDTO(radiusServer);
                cmd.server.setAlternateIpAddress(
                        serverAdmin.retrieveAlternateIps( radiusServer ) );
            } catch (com.rsa.common.DataNotFoundException dnfe) {
                throw new DataNotFoundException(dnfe);
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.InvalidArgumentException iae) {
                throw new InvalidArgumentException(iae);
            } catch (GUID.UnknownGUIDTypeException e) {
                // Parse failures are reported under INVALID_GUID, and the parse error is dropped.
                throw new InvalidArgumentException("Invalid RadiusServer GUID.",
                    "INVALID_GUID");
            }
        }
    }

	public boolean isReplicaError() {
		return replicaError;
	}

	public void setReplicaError(boolean replicaError) {
		this.replicaError = replicaError;
	}

	public boolean isLookupReplica() {
		return lookupReplica;
	}

	public void setLookupReplica(boolean lookupReplica) {
		this.lookupReplica = lookupReplica;
	}
}
