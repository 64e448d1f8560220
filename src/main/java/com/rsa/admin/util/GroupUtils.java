/*
 * Unregisters, in batches, the groups of one identity source within the default security domain.
 * Each pass searches for up to 5000 groups that have an identity source key and then unregisters
 * that batch by GUID. The loop repeats while a full batch came back.
 */
package com.rsa.admin.util;

import com.rsa.admin.SearchGroupsCommand;
import com.rsa.admin.UnRegisterGroupsCommand;
import com.rsa.admin.data.GroupDTO;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.search.Filter;

public class GroupUtils
{
    public static void deleteRegisteredGroups(String identitySourceGuid) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, CommandException
    {
        deleteRegisteredGroups(null, identitySourceGuid);
    }

    public static void deleteRegisteredGroups(CommandTarget target, String identitySourceGuid) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, CommandException
    {
        SecurityDomainDTO sdto = SecurityDomainUtils.getDefaultSecurityDomain(target);
        SearchGroupsCommand sgc = new SearchGroupsCommand();
        // Must equal the value passed to setLimit. A batch of exactly 5000 triggers one more
        // search. For example, 5000 then 0 results ends at the empty-result return, while 5000
        // then 1200 ends at the loop test.
        int limit = 5000;
        GroupDTO[] results;
        do
        {
            // No offset is set, so each pass searches from the start. Progress depends on the
            // previous batch no longer matching the search.
            sgc.reset();
            sgc.setIdentitySourceGuid(identitySourceGuid);
            sgc.setFilter(Filter.empty());
            sgc.setSystemFilter(Filter.present("IDENTITY_SRC_KEY"));
            sgc.setSecurityDomainGuid(sdto.getGuid());
            sgc.setLimit(5000);
            sgc.execute(target);
            results = sgc.getGroups();
            // A null or empty result means nothing is left to unregister.
            if (null == results || results.length == 0)
            {
                return;
            } else
            {
                String[] groupIds = new String[results.length];
                for (int ii = 0; ii < results.length; ii++)
                {
                    groupIds[ii] = results[ii].getGuid();
                }
                UnRegisterGroupsCommand ugc = new UnRegisterGroupsCommand();
                ugc.setGuids(groupIds);
                ugc.execute(target);
            }
        } while (results.length >= limit);
    }
}
