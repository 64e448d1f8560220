package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusServerListDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusServerConverter;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.data.RadiusServer;
import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
 * Search and retrieve radius servers using an IMS filter type.
 */
public final class SearchRadiusServersCommand extends TargetableCommand {

    static final long serialVersionUID = 6379934134735300351L;

    /**
     * Search criteria.
     */
    private Filter filter = null;

    private String securityDomainGuid = null;

    /**
     * Array of server business objects represented as DTOs.
     */
    private RadiusServerListDTO[] serverDTOs = null;

    /**
     * Default Constructor.
     */
    public SearchRadiusServersCommand() {
        // Starts from an empty filter so a no-argument command is not rejected for a null filter;
        // the security domain must still be set.
        filter = Filter.empty();
    }

    /**
     * Parameter constructor - instantiates and initializes this object with
     * required parameters.
     *
     * @param filter
     *            <code>Filter</code> object that defines the criteria of data
     *            items to find on the IMS server.
     * @param sdGuid The security domain guid.
     */
    public SearchRadiusServersCommand(final Filter filter, String sdGuid) {
        // A null filter or domain is accepted here, but isReadyToCallExecute then reports the
        // command as not ready.
        setFilter(filter);
        setSecurityDomain(sdGuid);
    }

    /**
     * the command category.
     *
     * @see com.rsa.command.Command#getCmdCategory()
     */
    @Override
    protected byte getCmdCategory() {
        // Differs from the register and reset commands, which use 65.
        return 66;
    }

    /**
     * Override the default superclass method to provide the transaction option.
     *
     * @see com.rsa.command.Command#getTxOption()
     */
    @Override
    protected byte getTxOption() {
        // Transaction option 0 is passed to the framework for this read-only search.
        return 0;
    }

    /**
     * The command is ready to be executed only when the filter and the
     * security domain are not null.
     *
     * @return whether if the command can be executed.
     * @see com.rsa.command.Command#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Checks for null only; an empty or badly formed domain GUID is rejected later by
        // guidParse.
        if (this.filter != null && this.securityDomainGuid != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Executes this command subsequent to extraction of command parameters.
     *
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     *
     * @see com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration#searchRADIUSServer
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
        Executive.execute(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand
     * )
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        SearchRadiusServersCommand search = (SearchRadiusServersCommand) tc;
        // Shares the array reference rather than copying its elements.
        this.serverDTOs = search.serverDTOs;
    }

    /**
     * Sets the Radius server DTOs.
     *
     * @param serverDTO
     *            - the server DTO array to be saved.
     */
    public void setRadiusServers(final RadiusServerListDTO[] serverDTO) {
        this.serverDTOs = serverDTO;
    }

    /**
     * @return the DTO for a radius server.
     */
    public RadiusServerListDTO[] getRadiusServers() {
        return this.serverDTOs;
    }

    /**
     * Resets the filter to empty and clears the results.
     */
    @Override
    public void reset() {
        // Resets to an empty filter, not null, but keeps the security domain, so a reset command
        // stays ready if the domain was set.
        filter = Filter.empty();
        serverDTOs = null;
    }

    /**
     * Sets IMS filter type to be used as search criteria.
     */
    public void setFilter(Filter value) {
        filter = value;
    }

    /**
     * Gets IMS filter type.
     */
    public Filter getFilter() {
        return filter;
    }

    public void setSecurityDomain(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    public String getSecurityDomain() {
        return this.securityDomainGuid;
    }

    private static final class Executive {
        protected Executive() {

        }

        public static void execute(SearchRadiusServersCommand cmd)
                throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException {

            try {
                RadiusServerAdministration serverAdmin = (RadiusServerAdministration) ComponentUtils
                        .getBean("RadiusServerAdministration");
                // The domain string is parsed first; an invalid GUID fails before any search runs,
                // labelled "Security Domain" in the error.
                Collection<RadiusServer> servers = serverAdmin
                        .searchRADIUSServer(cmd.getFilter(), CmdValidatorUtil
                                .guidParse(cmd.getSecurityDomain(),
                                        "Security Domain"));

                // Convert to the externally visible DTO form.
                cmd.serverDTOs = RadiusServerConverter
                        .convertListDTO(servers);
            } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                // Each server-tier exception is rewrapped as the command-layer type of the same
                // name so callers see only command exceptions.
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.InvalidArgumentException argException) {
                throw new InvalidArgumentException(argException);
            } catch (com.rsa.common.DataNotFoundException notFoundException) {
                throw new DataNotFoundException(notFoundException);
            }
        }
    }
}
