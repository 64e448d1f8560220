/*
 * Lists RADIUS servers through the command framework, optionally filtered by a security domain
 * GUID string. performExecute hands the command to the nested Executive. Executive fetches the
 * RadiusServerAdministration bean, runs either the unfiltered or the domain-filtered search, and
 * writes the converted list DTOs straight into serverDTOs. copyResult moves that array from
 * another instance of this command into this one, and reset clears both fields. Library exceptions
 * are rewrapped as the command-layer exceptions of the same name.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusServerListDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusServerConverter;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.data.RadiusServer;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

public final class ListRadiusServersCommand extends TargetableCommand {

    static final long serialVersionUID = 6379934134735300351L;

    private RadiusServerListDTO[] serverDTOs;

    private String sdGuid;

    /**
     * Constructor.
     *
     */
    public ListRadiusServersCommand() {
        super();
    }

    /**
     * Constructor.
     *
     * @param sdGuid the sdGuid
     */
    public ListRadiusServersCommand(String sdGuid) {
        this();
        // A null argument leaves the command in unfiltered mode, the same state as the no-argument
        // constructor.
        setSecurityDomain(sdGuid);
    }

    // See superclass Javadoc
    @Override
    @SuppressWarnings("CompilableClass")
    protected byte getCmdCategory() {
        return 66;
    }
    // See superclass Javadoc
    @Override
    @SuppressWarnings("CompilableClass")
    protected byte getTxOption() {
        return 0;
    }

    // See superclass Javadoc
    @Override
    protected boolean isReadyToCallExecute() {
        // Always ready, because a null domain is valid input that selects the search across all
        // domains.
        return true;
    }

    // See superclass Javadoc
    @Override
    @SuppressWarnings("CompilableClass")
    protected void performExecute() throws
    InsufficientPrivilegeException,
    DataNotFoundException,
    InvalidArgumentException {
        Executive.execute(this);
    }

    // See super Javadoc
    @Override
    protected void copyResult(final TargetableCommand tc) {
        final ListRadiusServersCommand search = (ListRadiusServersCommand) tc;
        // Only the array reference is assigned, so both commands share the same array object.
        this.serverDTOs = search.serverDTOs;
    }

    /**
     * Sets the servers.
     * @param serverDTOs the server DTOs.
     */
    public void setRadiusServers(RadiusServerListDTO[] serverDTOs) {
        this.serverDTOs = serverDTOs;
    }

    /** @return the server DTOs */
    public RadiusServerListDTO[] getRadiusServers() {
        return this.serverDTOs;
    }

    // See superclass Javadoc
    @Override
    @SuppressWarnings("CompilableClass")
    public void reset() {
        this.serverDTOs = null;
        // Clearing the domain means a reused command lists all servers unless setSecurityDomain is
        // called again.
        this.sdGuid = null;
    }

    /**
     * Sets the security domain to filter RadiusServers.
     *
     * @param sdGuidStr the sdGuid
     */
    public void setSecurityDomain(String sdGuidStr) {
        this.sdGuid = sdGuidStr;
    }

    /**
     * Returns the security domain to filter RadiusServers.
     *
     * @return value of SecurityDomain. May be <code>null</code>.
     */
    public String getSecurityDomain() {
        return this.sdGuid;
    }

    /**
     * Concrete execution class.
     */
    private static final class Executive {
        /**
         * Default constructor, protected.
         */
        protected Executive() {
            super();
        }

        /**
         * Implementation.
         * @param cmd - databus command object.
         * @throws InsufficientPrivilegeException if not enough rights.
         * @throws DataNotFoundException if lookup fails.
         * @throws InvalidArgumentException if bad arguments passed.
         */
        @SuppressWarnings("CompilableClass")
        public static void execute(ListRadiusServersCommand cmd)
        throws InsufficientPrivilegeException, DataNotFoundException,
        InvalidArgumentException {
            try {
                final RadiusServerAdministration serverAdmin =
                    (RadiusServerAdministration)
                    ComponentUtils.getBean(
                            "RadiusServerAdministration");
                Collection<RadiusServer> servers;
                // Only null selects the unfiltered search; any other value, including an empty
                // string, is passed to GUID.parse.
                if (cmd.getSecurityDomain() == null) {
                    servers = serverAdmin.searchRADIUSServer();
                } else {
                    servers = serverAdmin.searchRADIUSServer(
                                  GUID.parse(cmd.getSecurityDomain()));
                }
                // Executive is nested, so it can assign the private field directly instead of
                // calling setRadiusServers.
                cmd.serverDTOs =
                    RadiusServerConverter.convertListDTO(servers);
            } catch (com.rsa.common.InsufficientPrivilegeException
                    privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.InvalidArgumentException
                    argException) {
                throw new InvalidArgumentException(argException);
            } catch (com.rsa.common.DataNotFoundException
                    notFoundException) {
                throw new DataNotFoundException(notFoundException);
            } catch (GUID.UnknownGUIDTypeException e) {
                // A malformed domain string is reported with the fixed message and code
                // INVALID_GUID, and the parse exception is not passed into the new one.
                throw new InvalidArgumentException("Invalid SecurityDomain GUID.",
                    "INVALID_GUID");
            }
        }
    }
}
