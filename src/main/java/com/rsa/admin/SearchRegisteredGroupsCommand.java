package com.rsa.admin;

import com.rsa.admin.data.GroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.LDAPDataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Use: Searches specifically for user groups that are mapped to registered users for the passed SecurityDomain.  Searching specifically for user groups mapped to registered users
 * means that only user groups with registered users will be returned.
 */
public class SearchRegisteredGroupsCommand extends SearchGroupsCommand
{
    private static final long serialVersionUID = -777299874311441402L;

    /**
     * Executes the SearchRegisteredGroupsCommand.
     * @throws DataNotFoundException 
     * @throws InvalidArgumentException 
     * @throws InsufficientPrivilegeException 
     * @throws SystemException 
     * @throws CommandException 
     **/
    @Override
    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, CommandException, SystemException
    {
        super.execute();
    }


    /**
     * Executes the SearchRegisteredGroupsCommand.
     * @throws DataNotFoundException 
     * @throws InvalidArgumentException 
     * @throws InsufficientPrivilegeException 
     * @throws SystemException 
     * @throws CommandException 
     **/
    @Override
    public void execute(CommandTarget cmdTarget)  throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, CommandException, SystemException
    {
        super.execute(cmdTarget);
    }


    /**
     * Executes the SearchRegisteredGroupsCommand.
     * @throws DataNotFoundException 
     * @throws InvalidArgumentException 
     * @throws InsufficientPrivilegeException 
     * @throws InvalidConfigurationException 
     **/
    @Override
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidConfigurationException
    {
        // The identity source guid is mandatory; the security domain guid is parsed below without
        // a null check of its own.
        if (getIdentitySourceGuid() == null) {
            throw new InvalidArgumentException("SearchDashboardGroupsCommand requires IdentitySource guid", "SEARCH_MISSING_IDENTITY_SOURCE");
        } else {
            try {
                GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
                GUID identSrcKey = GUID.parse(getIdentitySourceGuid());
                Group recv[] = null;
                // The domain guid is parsed after the group bean lookup, so a malformed guid
                // surfaces as INVALID_GUID from the catch below.
                GUID sdKey = GUID.parse(getSecurityDomainGuid());

                recv = groupAdmin.searchRegisteredGroups(sdKey, true, identSrcKey,
                        getFilter(), getSystemFilter(), getLimit(), null);

                //Create the same array size returned in case limit is greater
                if( recv.length < (getLimit()))
                    setGroups(new GroupDTO[recv.length]);
                else
                    setGroups(new GroupDTO[getLimit()]);
                // Loops over the allocated array, not recv, so at most min(recv.length, limit)
                // groups are converted; for example 10 results with limit 4 give 4 groups.
                for(int i = 0; i < getGroups().length; ++i) {
                    getGroups()[i] = Converter.convert(recv[i]);
                }
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.DataNotFoundException dex) {
                throw new DataNotFoundException(dex);
            } catch (GUID.UnknownGUIDTypeException uex) {
                throw new InvalidArgumentException(uex.getMessage(), "INVALID_GUID");
            } catch (LDAPDataNotFoundException ldnf) {
                throw new InvalidConfigurationException(ldnf.getMessage(), ldnf.getMessageKey(), ldnf.getParameters());
            }
        }
    }
}
