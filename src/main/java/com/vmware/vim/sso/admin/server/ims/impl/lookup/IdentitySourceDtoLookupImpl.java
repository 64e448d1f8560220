/*
 * Queries identity sources by running search and lookup commands through the supplied executor,
 * and wraps every command failure in SystemException with a message naming the query. The
 * exception is getInternal, which goes through IdentitySourceUtils directly rather than the
 * executor. findByGuids builds one lookup command per distinct non-empty GUID, runs them as a
 * single batch and collects the results in command order. Domain searches filter on DOMAIN_NAME
 * and, optionally, ALIAS.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup;

import com.rsa.admin.LookupIdentitySourceCommand;
import com.rsa.admin.SearchIdentitySourcesCommand;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.util.IdentitySourceUtils;
import com.rsa.command.CommandException;
import com.rsa.common.search.Filter;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.impl.CommandExecutor;
import com.vmware.vim.sso.admin.server.ims.impl.DtoUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class IdentitySourceDtoLookupImpl implements IdentitySourceDtoLookup {

    private final CommandExecutor _exec;

    public IdentitySourceDtoLookupImpl(CommandExecutor exec) {
        assert exec != null;

        _exec = exec;
    }

    @Override
    public IdentitySourceDTO getInternal()
        throws SystemException {

        String artifact = "internal identity source DTO";

        IdentitySourceDTO isDTO;
        try {
            // The internal identity source is read through a static utility call, so this executor
            // plays no part in it.
            isDTO = IdentitySourceUtils.getInternalIdentitySource();
        }
        catch (CommandException e) {
            throw new SystemException(String.format(
                "Failed to retrieve the %s for Castle server", artifact), e);
        }

        // Validated after the fetch so that a missing internal source is reported instead of being
        // returned as null.
        ValidateUtil.validateNotNull(isDTO, artifact);

        return isDTO;
    }

    @Override
    public IdentitySourceDTO findByGuid(String isGuid)
        throws SystemException {
        assert !ValidateUtil.isEmpty(isGuid);

        LookupIdentitySourceCommand cmd = new LookupIdentitySourceCommand();
        cmd.setGuid(isGuid);
        try {
            _exec.execute(cmd);
        } catch (CommandException e) {
            throw new SystemException("Failed searching identity source by GUID", e);
        }

        // The command's result is returned as is, and DomainLookupImpl treats a null here as not
        // found.
        return cmd.getIdentitySource();
    }

    @Override
    public IdentitySourceDTO[] findByGuids(String[] isGuids)
        throws SystemException {
        assert isGuids != null;

        Set<String> uniqueGuids = new HashSet<String>();
        Collection<LookupIdentitySourceCommand> commands = new ArrayList<LookupIdentitySourceCommand>();
        for (String aGuid : isGuids) {
            // Blank and repeated GUIDs are dropped, so {"a", "", "a", "b"} produces two commands,
            // one for "a" and one for "b".
            if (! ValidateUtil.isEmpty(aGuid) && uniqueGuids.add(aGuid)) { // skip blanks and duplicates
                LookupIdentitySourceCommand cmd = new LookupIdentitySourceCommand();
                cmd.setGuid(aGuid);

                commands.add(cmd);
            }
        }

        IdentitySourceDTO[] foundDtos;
        if (commands.isEmpty()) {
            // With no usable GUIDs, an empty array comes back without executing anything.
            foundDtos = new IdentitySourceDTO[0];
        }
        else {
            try {
                // All lookup commands go to the executor together as one collection, and a single
                // failure fails the whole call.
                _exec.execute(commands);
            } catch (CommandException e) {
                throw new SystemException("Failed searching multuple identity sources by GUIDs", e);
            }

            foundDtos = parseIdentitySourcesFromLookupCommand(commands);
        }

        return foundDtos;
    }

    @Override
    public IdentitySourceDTO findByDomain(String domain, boolean searchAlias)
        throws SystemException {

        Filter filter = Filter.equal("DOMAIN_NAME", domain);
        if (searchAlias) {
            // With searchAlias set, the filter becomes DOMAIN_NAME = domain OR ALIAS = domain, so
            // one query matches either field.
            filter = Filter.or(filter, Filter.equal("ALIAS", domain));
        }

        SearchIdentitySourcesCommand cmd = new SearchIdentitySourcesCommand();
        cmd.setFilter(filter);

        try {
            _exec.execute(cmd);
        } catch (CommandException e) {
            throw new SystemException(String.format("Failed searching identity source by domain name '%s'", domain), e);
        }

        // The matching DTOs are narrowed to a single value by DtoUtil.getTheValue.
        return DtoUtil.getTheValue(cmd.getIdentitySources());
    }

    @Override
    public IdentitySourceDTO[] getAll()
        throws SystemException {

        // The command is run without a filter to fetch every identity source.
        SearchIdentitySourcesCommand cmd = new SearchIdentitySourcesCommand();

        try {
            _exec.execute(cmd);
        } catch (CommandException e) {
            throw new SystemException("Failed to retrieve all the identity sources", e);
        }

        return ValidateUtil.notNullValueOf(IdentitySourceDTO.class, cmd.getIdentitySources());
    }

    // ==========================================================================
    //   Private methods
    // ==========================================================================

    private IdentitySourceDTO[] parseIdentitySourcesFromLookupCommand(Collection<LookupIdentitySourceCommand> commands) {
        // The array has one slot per executed command, filled in the collection's iteration order,
        // which for the ArrayList built in findByGuids is the order of first appearance.
        IdentitySourceDTO[] isDTOs = new IdentitySourceDTO[commands.size()];

        int i = 0;
        for (LookupIdentitySourceCommand cmd : commands) {
            // A null command leaves its slot empty, and the index still advances so later results
            // keep their positions.
            if (cmd != null) {
                isDTOs[i] = cmd.getIdentitySource();
            }

            ++i;
        }

        return ValidateUtil.notNullValueOf(IdentitySourceDTO.class, isDTOs);
    }

}
