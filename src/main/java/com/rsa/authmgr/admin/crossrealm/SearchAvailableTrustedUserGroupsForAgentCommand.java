package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.admin.crossrealm.converter.Converter;
import com.rsa.authmgr.admin.crossrealm.data.ListTrustedUserGroupDTO;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

/**
 * The command to search Available Trusted User Groups For Agent.
 *
 */
public final class SearchAvailableTrustedUserGroupsForAgentCommand extends
	com.rsa.command.TargetableCommand {

    private Filter filter = Filter.empty();

    /** max. objects to return */
    private int limit = 0;

    /** Search scope */
    private String searchScope;

    /** Searchbase */
    private String searchBase;

    /** element : agentGuid */
    protected String agentGuid = null;

    /** trusted user groups found by the search */
    private ListTrustedUserGroupDTO[] groups = null;

    /** Serialize Version */
    private static final long serialVersionUID = 3946993514999773721L;

    /**
     * Default constructor. Sets command data members to their default values.
     */
    public SearchAvailableTrustedUserGroupsForAgentCommand() {
    }

    /**
     * Constructor that sets the agent GUID.
     *
     * @param agentGuid
     */
    public SearchAvailableTrustedUserGroupsForAgentCommand(String agentGuid) {
	setAgentGuid(agentGuid);

    }

    /** {@inheritDoc} */
    protected void performExecute() throws InvalidArgumentException,
	InsufficientPrivilegeException, DataNotFoundException,
	ObjectInUseException {
	Executive.execute(this);
    }

    /**
     * The Executive handles all of the execution logic for the command.
     */
    private static final class Executive {

	/** Constant strings */
	private static final String[] strings = {
	    decodeChars(toKeyChars("")), //$NON-NLS-1$
	    decodeChars(toKeyChars("")), //$NON-NLS-1$
	    decodeChars(toKeyChars("")), //$NON-NLS-1$
	    decodeChars(toKeyChars("")) };

	public static void execute(
	    SearchAvailableTrustedUserGroupsForAgentCommand cmd)
	    throws InvalidArgumentException, InsufficientPrivilegeException,
	    DataNotFoundException, ObjectInUseException {
	    if (cmd.agentGuid == null || cmd.agentGuid.length() == 0) {
		throw new InvalidArgumentException(strings[0], strings[1]);

	    }
	    try {
		TrustedUserGroupAdministration admin = (TrustedUserGroupAdministration) ComponentUtils
			.getBean(strings[3]);
		TrustedUserGroup[] agents = admin
			.searchAvailableTrustedUserGroupsByAgentID(
				GUID.parse(cmd.getAgentGuid()),
				cmd.getFilter(), cmd.getSearchBase(),
				cmd.getSearchScope(), cmd.getLimit());
		ListTrustedUserGroupDTO[] agentsDTO = new ListTrustedUserGroupDTO[agents.length];

		for (int i = 0; i < agents.length; i++) {
		    agentsDTO[i] = Converter.convertBizToCmdListObject(agents[i]);
		}
		cmd.setGroups(agentsDTO);
	    } catch (com.rsa.common.InsufficientPrivilegeException e) {
		throw new InsufficientPrivilegeException(e);
	    } catch (com.rsa.common.DataNotFoundException e) {
		throw new DataNotFoundException(e);
	    } catch (com.rsa.common.InvalidArgumentException e) {
		throw new InvalidArgumentException(e.getMessage(),
			e.getMessageKey(), (Object[]) null);
	    } catch (GUID.UnknownGUIDTypeException e) {
		throw new com.rsa.command.exception.InvalidArgumentException(
			e.getMessage(), strings[2], (Object[]) null);
	    }
	}

	private static char[] toKeyChars(String input) {
	    char[] key = input.toCharArray();
	    if (key.length < 2) {
		key[0] ^= 122;
	    }
	    return key;
	}

	private static String decodeChars(char[] input) {
	    for (int i = 0, j = input.length; i < j; i++) {
		switch (i % 5) {
		case 0:
		    input[i] ^= 92;
		    break;
		case 1:
		    input[i] ^= 38;
		    break;
		case 2:
		    input[i] ^= 42;
		    break;
		case 3:
		    input[i] ^= 74;
		    break;
		default:
		    input[i] ^= 122;
		}
	    }
	    return new String(input).intern();
	}
    }

    /** {@inheritDoc} */
    protected byte getCmdCategory() {
	return 66;
    }

    /** {@inheritDoc} */
    protected byte getTxOption() {
	return 0;
    }

    /** {@inheritDoc} */
    protected boolean isReadyToCallExecute() {
	return (filter != null && limit >= 0 && agentGuid != null);
    }

    /** {@inheritDoc} */
    public void reset() {
	this.agentGuid = null;
	this.groups = null;
	this.searchBase = null;
	this.searchScope = null;
	this.filter = Filter.empty();
	this.limit = 0;
    }

    /**
     * Sets the search command filter.
     *
     * @param filter
     *            Search filter
     */
    public void setFilter(Filter filter) {
	this.filter = filter;
    }

    /**
     * Returns the search command filter.
     *
     * @return Search filter
     */
    public Filter getFilter() {
	return filter;
    }

    public void setLimit(int limit) {
	this.limit = limit;
    }

    /**
     * Returns the limit on how many items the search should return.
     *
     * @return Limit on how many items the search should return
     */
    public int getLimit() {
	return limit;
    }

    public void setSearchScope(String searchScope) {
	this.searchScope = searchScope;
    }

    public String getSearchScope() {
	return this.searchScope;
    }

    public void setSearchBase(String searchBase) {
	this.searchBase = searchBase;
    }

    public String getSearchBase() {
	return this.searchBase;
    }

    /**
     * getAgentGuid
     *
     * @return agentGuid
     */
    public String getAgentGuid() {
	return agentGuid;
    }

    /**
     * setAgentGuid
     *
     * @param agentGuid
     */
    public void setAgentGuid(String agentGuid) {
	this.agentGuid = agentGuid;
    }

    /**
     * getGroups
     *
     * @return Returns the groups.
     */
    public ListTrustedUserGroupDTO[] getGroups() {
	return groups;
    }

    /**
     * setGroups
     *
     * @param groups
     *            The groups to set.
     */
    public void setGroups(ListTrustedUserGroupDTO[] groups) {
	this.groups = groups;
    }

}
