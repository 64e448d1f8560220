/*
 * Lists the RADIUS clients of one security domain, narrowed by a search Filter and capped by a
 * record limit. The domain is kept as a string and is only checked with
 * RadiusValidators.validateGUIDs and parsed to a GUID inside Executive. The admin bean's list is
 * copied into the dto array, which copyResult then moves from the executed instance onto this one.
 * isReadyToCallExecute needs a non-null domain and a limit of zero or more. A parse failure
 * becomes an InvalidArgumentException tagged RADIUS_INVALID_GUIDS.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusClientDTO;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusClientAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

/**
 * List RADIUS Clients Command.
 */
public class ListRadiusClientsCommand extends TargetableCommand {
    /**
     * Serial UID.
     */
    private static final long serialVersionUID = -6148581281207334684L;

    /**
     * Security Domain GUID.
     */
    private String securityDomain = null;

    /**
     * List of {@link RadiusClientDTO}.
     */
    private RadiusClientDTO[] dto = null;

    /**
     * The filter used for the search.
     */
    private Filter filter = Filter.empty();

    /**
     * The maximum number of records to retrieve.
     */
    private int limit = 0;

    @Override
    protected byte getCmdCategory() {
        // Category 66, shared with the other RADIUS listing commands.
        return 66;
    }

    @Override
    protected byte getTxOption() {
        // Transaction option 0, the same value ListRadiusProfilesCommand returns.
        return 0;
    }

    @Override
    public void execute(
    ) throws InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
        // Overridden only to delegate; behaviour is that of TargetableCommand.execute().
        super.execute();
    }

    @Override
    public void execute(
        final CommandTarget cmdTarget
    ) throws InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
        // Runs through the superclass against the given target without extra handling.
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute(
    ) throws CommandException,SystemException {
        // Executive assigns the result array directly to this instance's dto field.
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

    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int aLimit) {
        limit = aLimit;
    }

    @Override
    protected void copyResult(final TargetableCommand tc) {
        final ListRadiusClientsCommand result = (ListRadiusClientsCommand)tc;
        // Takes the executed instance's array reference; this instance's inputs are not touched.
        dto = result.getRadiusClients();
    }

    @Override
    protected boolean hasReturnResult() {
        // Tells the framework this command carries a result, supplied through copyResult.
        return true;
    }

    public RadiusClientDTO[] getRadiusClients() {
        return dto;
    }


    public void setRadiusClients(final RadiusClientDTO[] dto) {
        this.dto = dto;
    }

    @Override
    public void reset() {
        dto = null;
        // Restores the default empty filter, so a reused command searches unfiltered unless a new
        // filter is set.
        filter = Filter.empty();
        // securityDomain is not cleared, so a reused command keeps its last domain.
        limit = 0;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Ready only when securityDomain is non-null and limit is not negative.
        if(securityDomain == null || (securityDomain != null && securityDomain.trim().length() < 0)  || limit < 0) {
            return false;
        }

        return true;
    }


    /**
     * Executive is the inner class that does the actual work.
     */
    private static final class Executive {
        protected Executive() {
        }

        public static void execute(
            final ListRadiusClientsCommand cmd
        ) throws InvalidArgumentException, InsufficientPrivilegeException {
            // Bean resolved by name on each run; the cast fails if the bean has another type.
            final RadiusClientAdministration admin = (RadiusClientAdministration)ComponentUtils.getBean("RadiusClientAdministration");

            try {
                // Validated before GUID.parse so a rejected string fails before any admin call.
                RadiusValidators.validateGUIDs(cmd.securityDomain);

                // Filter and limit are read straight from the fields and passed to the admin bean
                // unchanged.
                final List<RadiusClientDTO> tmp = admin.getRadiusClients(GUID.parse(cmd.securityDomain), cmd.filter, cmd.limit);
                // The array is pre-sized, so for three clients toArray fills this length-3 array
                // in place; for an empty list the zero-length array is kept, giving an empty
                // result rather than null.
                cmd.dto = new RadiusClientDTO[tmp.size()];
                if(!tmp.isEmpty()) {
                    cmd.dto = tmp.toArray(cmd.dto);
                }
            } catch(com.rsa.common.InsufficientPrivilegeException privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.InvalidArgumentException invExp) {
                throw new InvalidArgumentException(invExp);
            } catch (GUID.UnknownGUIDTypeException exp) {
                // The parse message is kept, RADIUS_INVALID_GUIDS is added and the third argument
                // is null.
                throw new InvalidArgumentException(exp.getMessage(),
                                                   "RADIUS_INVALID_GUIDS",
                                                   null);
            }
        }
    }
}
