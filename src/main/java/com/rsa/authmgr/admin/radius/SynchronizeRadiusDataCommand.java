/*
 * Synchronizes the Radius clients and profiles of one security domain and hands both back as DTO
 * arrays. The caller sets a domain id or name (isReadyToCallExecute needs one of them non-blank)
 * and the deleteDangling flag. Executive.execute resolves a missing id from the name, validates
 * it, synchronizes clients, auto-links clients that lack an agent only on the primary instance,
 * and then synchronizes profiles. Exceptions from com.rsa.common are rewrapped as the command
 * exceptions of the same name, and copyResult moves both arrays between command instances.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusClientDTO;
import com.rsa.authmgr.admin.radius.data.RadiusProfileDTO;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusClientAdministration;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileAdministration;
import com.rsa.authmgr.internal.common.topology.TopologyHelper;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.util.List;

/**
 * A command to synchronize allowed radius clients and profiles.
 */
public class SynchronizeRadiusDataCommand extends TargetableCommand {

    private static final long serialVersionUID = 4891247682010109048L;

    /**
     * Name of the Security Domain.
     */
    private String securityDomainName = null;

    /**
     * Unique id of the Security Domain.
     */
    private String securityDomainId = null;

    /**
     * True if deleting dangling references in the CBU is desired.
     */
    private boolean deleteDangling = false;

    /**
     * Return object containing a list of radius clients.
     */
    private RadiusClientDTO[] clientDtos = null;

    /**
     * Return object containing a list Radius profiles.
     */
    private RadiusProfileDTO[] profileDtos = null;

    /**
     * Delegates to the superclass; the override only restates the exceptions this command
     * declares.
     */
    @Override
    public void execute() throws InvalidArgumentException,
            InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

    /**
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget cmdTarget)
            throws InvalidArgumentException, InsufficientPrivilegeException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Executes this command subsequent to extraction of command parameters.
     */
    @Override
    protected void performExecute()
        throws CommandException, SystemException {

        // Executive declares only subtypes of CommandException, so its failures fit this method's
        // throws clause.
        Executive.execute(this);
    }

    /**
     * @return the securityDomainName
     */
    public String getSecurityDomainName() {
        return this.securityDomainName;
    }

    /**
     * @param securityDomainName
     *            the securityDomainName to set
     */
    public void setSecurityDomainName(String securityDomainName) {
        this.securityDomainName = securityDomainName;
    }

    /**
     * @return the securityDomainId
     */
    public String getSecurityDomainId() {
        return this.securityDomainId;
    }

    /**
     * @param securityDomainId
     *            the securityDomainId to set
     */
    public void setSecurityDomainId(String securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    /**
     * @return the deleteDangling
     */
    public boolean isDeleteDangling() {
        return this.deleteDangling;
    }

    /**
     * @param deleteDangling
     *            the deleteDangling to set
     */
    public void setDeleteDangling(boolean deleteDangling) {
        this.deleteDangling = deleteDangling;
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        SynchronizeRadiusDataCommand result = (SynchronizeRadiusDataCommand) tc;
        // Both arrays are taken as they stand; either can be null when its synchronization
        // returned an empty list.
        this.clientDtos = result.getRadiusClients();
        this.profileDtos = result.getRadiusProfiles();
    }

    @Override
    protected boolean hasReturnResult() {
        // True because both the client and profile arrays are filled by the run and must reach the
        // caller through copyResult.
        return true;
    }

    /**
     * Sets the Radius client DTO.
     *
     * @param clientDtos
     *            the clientDtos to set
     */
    public void setRadiusClients(RadiusClientDTO[] clientDtos) {
        this.clientDtos = clientDtos;
    }

    /**
     * @return clientDtos the clientDtos
     */
    public RadiusClientDTO[] getRadiusClients() {
        return this.clientDtos;
    }


    /**
     * Sets the Radius profile DTO.
     *
     * @param profileDtos
     *            the profile DTOs
     *
     */
    public void setRadiusProfiles(RadiusProfileDTO[] profileDtos) {
        this.profileDtos = profileDtos;
    }

    /**
     * @return profileDtos the profileDtos.
     */
    public RadiusProfileDTO[] getRadiusProfiles() {
        return this.profileDtos;
    }

    @Override
    public void reset() {
        // Clears the results and both domain identifiers but leaves deleteDangling at its last
        // value, so a reused command keeps that flag.
        this.clientDtos = null;
        this.profileDtos = null;
        this.securityDomainId = null;
        this.securityDomainName = null;
    }

    /**
     * The command is ready to be executed only when either the security domain
     * id or the security domain name is not null and not blank.
     *
     * @return whether if the command can be executed.
     */
    @Override
    protected boolean isReadyToCallExecute() {

        // A whitespace-only value counts as missing here; for example, id "  " with name "Sales"
        // passes because the name is non-blank. Executive, however, only treats a null or empty id
        // as missing, so an id of spaces goes to validation instead of being replaced by a name
        // lookup.
        if (((this.securityDomainId != null)
                && (this.securityDomainId.trim().length() > 0))
                || (this.securityDomainName != null
                && this.securityDomainName.trim().length() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    private static final class Executive {
        protected Executive() {

        }

        public static void execute(SynchronizeRadiusDataCommand cmd)
                throws InvalidArgumentException,
                InsufficientPrivilegeException, DataNotFoundException,
                DuplicateDataException, ConcurrentUpdateException {

            RadiusClientAdministration clientAdmin = (RadiusClientAdministration) ComponentUtils
                    .getBean(
                            "RadiusClientAdministration");

            TopologyHelper  topologyHelper = (TopologyHelper)
                    ComponentUtils.getBean(
                            "AMTopologyHelper");

            // Read once before the client loop; auto-linking below runs only when this instance is
            // primary.
            boolean isPrimary = topologyHelper.isPrimaryInstance();

            // The logger is taken for RadiusClientAdministration, so auto-link errors appear under
            // that class's trace category.
            TraceLog trace =
                TraceLog.getTraceLogger(RadiusClientAdministration.class);

            try {

                /**
                 * If the security domain Guid has not been specified then
                 * attempt to resolve the domain with the specified name.
                 */
                if (cmd.securityDomainId == null
                        || cmd.securityDomainId.length() == 0) {
                    // The resolved GUID is written back into the command field, so it stays set
                    // after the run; getSecurityDomain returns null when the name is null.
                    cmd.securityDomainId =
                        getSecurityDomain(cmd.securityDomainName);
                }

                // Validation runs before either GUID.parse call, which both rely on this same id
                // string.
                RadiusValidators.validateGUIDs(new String[] {cmd.securityDomainId});
                // The deleteDangling flag is passed through unchanged to the client
                // synchronization.
                List<RadiusClientDTO> tmpClientList =
                    clientAdmin.synchronizeRadiusClients(
                            GUID.parse(cmd.securityDomainId), cmd.deleteDangling);

                /**
                 * Convert to the externally visible DTO form.
                 */
                if (tmpClientList.isEmpty() == false) {
                    /*
                     * The implementations for auto-linking the
                     * RADIUS client and related Agent are only available in
                     * RadiusClientAdministration.
                     */
                    for (RadiusClientDTO dto : tmpClientList) {

                        // Each client has its own try, so one failed auto-link leaves that DTO
                        // unlinked and the loop moves on to the next client.
                        try {
                            // Only clients with no agent are linked, and only on the primary
                            // instance; on any other instance agentGuid stays null in the returned
                            // DTO.
                            if (dto.getAgentGuid() == null && isPrimary) {
                                // The GUID returned by the link call is stored on the DTO itself,
                                // so the array built below carries the new link.
                                dto.setAgentGuid(
                                        clientAdmin.autoLinkRadiusClientAndAgent(
                                             dto, false, GUID.parse2(dto.getId())));
                            }

                        } catch (com.rsa.common.DataNotFoundException dataNotFound) {
                            /**
                             *  No agent with the same GUID found.
                             */
                        } catch (Exception anyExp) {

                            /**
                             * Any other failure is logged and does not stop
                             * the synchronization.
                             */
                            trace.log(Level.ERROR,
                                    "Unexpected issue in auto-linking "
                                    + "RADIUS client and agent :"
                                    + anyExp.getMessage(), anyExp);
                        }
                    }

                    // When the list is empty this block is skipped and clientDtos keeps its prior
                    // value, which is null after construction or reset.
                    cmd.clientDtos = new RadiusClientDTO[tmpClientList.size()];
                    // The array is sized to the list, so toArray fills and returns that same array
                    // rather than allocating another.
                    cmd.clientDtos = tmpClientList.toArray(cmd.clientDtos);
                }

                // Looked up only after the client step completes; an exception from client
                // synchronization leaves the profiles unsynchronized.
                RadiusProfileAdministration profileAdmin =
                    (RadiusProfileAdministration) ComponentUtils
                    .getBean(
                            "RadiusProfileAdministration");
                // The domain id is parsed again here; it already passed validation and the first
                // parse above.
                List<RadiusProfileDTO> tmpProfileList =
                    profileAdmin.synchronizeRadiusProfiles(
                            GUID.parse(cmd.securityDomainId),
                            cmd.deleteDangling);

                /**
                 * Convert to the externally visible DTO form.
                 */
                if (tmpProfileList.isEmpty() == false) {
                    // Same empty-list rule as the clients: with no profiles, profileDtos keeps its
                    // prior value.
                    cmd.profileDtos = new RadiusProfileDTO[tmpProfileList.
                                                           size()];
                    cmd.profileDtos = tmpProfileList
                            .toArray(cmd.profileDtos);
                }

            } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                // Each com.rsa.common exception is rewrapped as the command exception with the
                // same name so callers see only declared command types.
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.InvalidArgumentException invExp) {
                throw new InvalidArgumentException(invExp);
            } catch (com.rsa.common.DataNotFoundException dnfExp) {
                throw new DataNotFoundException(dnfExp);
            } catch (com.rsa.common.DuplicateDataException ddExp) {
                throw new DuplicateDataException(ddExp);
            } catch (com.rsa.common.ConcurrentUpdateException cuExp) {
                throw new ConcurrentUpdateException(cuExp);
            } catch (GUID.UnknownGUIDTypeException exp) {
                // A GUID of unknown type becomes an InvalidArgumentException under key
                // RADIUS_INVALID_GUIDS with no message parameters.
                throw new InvalidArgumentException(exp.getMessage(),
                    "RADIUS_INVALID_GUIDS", null);
            }
        }

        /**
         * Returns null for a null name; otherwise searches by exact name and requires a single
         * non-null match, throwing InvalidArgumentException in every other case.
         */
        private static String getSecurityDomain(String securityDomainName)
            throws com.rsa.common.InvalidArgumentException {
            String securityDomainGuid = null;
            SecurityDomainAdministration securityDomainAdministration =
                (SecurityDomainAdministration) ComponentUtils
                    .getBean("SecurityDomainAdministration");

            /**
             * Locate the security domain that all the radius objects in the CBU
             * belong to.
             */
            if (securityDomainName != null) {
                SecurityDomain[] domains =
                    securityDomainAdministration.search(
                        Filter.equal("name", securityDomainName), 0, null,
                        "sub");

                // Rejects no result, a null first entry, or more than one match; for example, two
                // domains both named "Sales" raise the exception rather than the first being
                // picked.
                if (domains == null || domains.length == 0 ||
                    (domains != null && domains[0] == null) ||
                    (domains.length > 1)) {
                    TraceLog trace = TraceLog
                            .getTraceLogger(SecurityDomainAdministration.class);
                    trace.log(Level.ERROR,
                            "Cannot resolve the security domain the radius "
                            + "objects belong to.");
                    // The message parameter is the caller principal's name from SecurityContext,
                    // not the domain name that failed to resolve.
                    throw new com.rsa.common.InvalidArgumentException(
                            "Cannot resolve the security domain the radius "
                             + "objects belong to.",
                            "AM_SYNC_TOKENS_JOB_SECDOMAIN_UNKNOWN",
                            new Object[] { SecurityContext
                                .getCallerPrincipal().getName() });
                }

                // The typed GUID string of the single match's key becomes the domain id that
                // execute then validates and parses.
                securityDomainGuid = domains[0].getKey().getTypedGuid();
            }
            return securityDomainGuid;
        }
    }
}
