/*
 * Provides lookups, searches and counts for Agent records by building Filter objects and SQL
 * fragments and passing them to the generic search, searchCaseIns, count and lookup methods of the
 * SQL base class. count, the paged search and searchAccessibleAgentsByGroups first ask the base
 * for the security domains visible to a role, return zero or an empty list when there are none,
 * and otherwise turn those domain GUIDs into an IN-criteria string used as the search scope.
 * Group-based searches read links through the AgentGroupLinkAccess set by setAgentGroupLinkAccess
 * and turn the agent ids into IN lists of at most 750 ids each. Every attribute name, query
 * fragment and message key comes from stringTable, which is filled once when the class is
 * initialised.
 */
package com.rsa.authmgr.internal.admin.agentmgt.dal.sql;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.agentmgt.dal.AgentAccess;
import com.rsa.authmgr.internal.admin.agentmgt.dal.AgentGroupLink;
import com.rsa.authmgr.internal.admin.agentmgt.dal.AgentGroupLinkAccess;
import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;

/**
 * Final class whose constructor fixes the base class's entity type to Agent, so every inherited
 * operation reads and writes Agent rows.
 */
public final class AgentAccessSQL extends DataObjectAccessSql<Agent> implements AgentAccess
{

    /**
     * Runs a case-insensitive equality search on one attribute and throws DataNotFoundException
     * when nothing matches; if several agents match, it returns whichever the collection yields
     * first, with no uniqueness check.
     */
    public Agent lookupByHostName(final String hostName) throws DataNotFoundException
    {
        final Collection<Agent> a_oTemp = searchCaseIns(Filter.equal(AgentAccessSQL.stringTable[23], hostName), 0, null,
                null);

        if (a_oTemp.isEmpty())
        {
            throw new DataNotFoundException(AgentAccessSQL.stringTable[12], AgentAccessSQL.stringTable[22]);
        }

        return a_oTemp.iterator().next();
    }

    /**
     * Matches case-sensitively through the base search; zero matches throw DataNotFoundException
     * with the address as its message argument, and more than one throws SystemException, so the
     * address is required to be unique.
     */
    public Agent lookupByPrimaryAddress(final String a_strPrimaryAddress) throws DataNotFoundException
    {
        final Collection<Agent> a_oTemp = search(Filter.equal(AgentAccessSQL.stringTable[13], a_strPrimaryAddress),
                0, null, null);

        if (a_oTemp.isEmpty())
        {
            throw new DataNotFoundException(AgentAccessSQL.stringTable[12], AgentAccessSQL.stringTable[15], new String[] {a_strPrimaryAddress});
        }

        if (a_oTemp.size() > 1)
        {
            throw new SystemException(AgentAccessSQL.stringTable[14]);
        }

        return a_oTemp.iterator().next();
    }

    /**
     * Works in two steps: a query maps the IP to an agent id string, then a fixed prefix plus that
     * id is parsed as a GUID and loaded with the inherited lookup.
     */
    public Agent lookupByIPAddress(final String a_strIpAddress) throws DataNotFoundException
    {
        String a_oTemp = null;
        final StringBuilder a_oSQL = new StringBuilder(512);
        // The seven fragments make one query that queryAgentIdByIp runs with the IP bound twice,
        // so the joined text must contain exactly two bind placeholders.
        a_oSQL.append(AgentAccessSQL.stringTable[30]);
        a_oSQL.append(AgentAccessSQL.stringTable[27]);
        a_oSQL.append(AgentAccessSQL.stringTable[33]);
        a_oSQL.append(AgentAccessSQL.stringTable[26]);
        a_oSQL.append(AgentAccessSQL.stringTable[31]);
        a_oSQL.append(AgentAccessSQL.stringTable[28]);
        a_oSQL.append(AgentAccessSQL.stringTable[32]);

        try
        {
            a_oTemp = queryAgentIdByIp(a_strIpAddress, a_oSQL.toString());
        } catch (final DataNotFoundException a_oNotFound)
        {
            // A missing or ambiguous id row is logged and rethrown with the class name and the IP
            // as message arguments, the same form used when the GUID lookup returns null.
            if (logger.isEnabled(Level.ERROR))
            {
                logger.log(Level.ERROR, AgentAccessSQL.stringTable[17] + Agent.class + AgentAccessSQL.stringTable[16] + a_strIpAddress);
            }
            final Object a_asKeyStrings[] = new Object[2];
            a_asKeyStrings[0] = Agent.class.getName();
            a_asKeyStrings[1] = a_strIpAddress;
            throw new DataNotFoundException(AgentAccessSQL.stringTable[19], AgentAccessSQL.stringTable[18], a_asKeyStrings);
        }
        // The buffer is cleared and reused to build the GUID text, which is the table prefix
        // followed directly by the id read from the database.
        a_oSQL.delete(0, a_oSQL.length());
        a_oSQL.append(AgentAccessSQL.stringTable[29]);
        a_oSQL.append(a_oTemp);
        Agent a_oAgent = null;
        try
        {
            a_oAgent = lookup(GUID.parse(a_oSQL.toString()));
        } catch (final GUID.UnknownGUIDTypeException a_oe)
        {
            // A GUID type that parse does not recognise is reported as a data store error rather
            // than as a missing agent.
            throw new UnexpectedDataStoreException(a_oe);
        }
        // A null from lookup is reported with the same key and arguments as a missing id row, so
        // callers cannot tell the two cases apart.
        if (a_oAgent == null)
        {
            if (logger.isEnabled(Level.ERROR))
            {
                logger.log(Level.ERROR, AgentAccessSQL.stringTable[17] + Agent.class + AgentAccessSQL.stringTable[16] + a_strIpAddress);
            }
            final Object a_asKeyStrings[] = new Object[2];
            a_asKeyStrings[0] = Agent.class.getName();
            a_asKeyStrings[1] = a_strIpAddress;
            throw new DataNotFoundException(AgentAccessSQL.stringTable[19], AgentAccessSQL.stringTable[18], a_asKeyStrings);
        } else
        {
            return a_oAgent;
        }
    }

    private String queryAgentIdByIp(final String a_strIpAddress, final String a_strSQL) throws DataNotFoundException
    {
        String a_strAgentId = null;
        try
        {
            // queryForObject requires exactly one row; Spring raises
            // IncorrectResultSizeDataAccessException for zero or several rows, and that case is
            // mapped to DataNotFoundException.
            a_strAgentId = getJdbcTemplate().queryForObject(a_strSQL, new Object[] {a_strIpAddress, a_strIpAddress}, String.class);
        } catch (final IncorrectResultSizeDataAccessException a_oIncorrectResultSizeDataAccessException)
        {
            if (logger.isEnabled(Level.ERROR))
            {
                logger.log(Level.ERROR, stringTable[17] + Agent.class + stringTable[16] + a_strIpAddress);
            }
            final Object a_aKeyStrings[] = new Object[2];
            a_aKeyStrings[0] = Agent.class.getName();
            a_aKeyStrings[1] = a_strIpAddress;
            throw new DataNotFoundException(stringTable[19], stringTable[18], a_aKeyStrings);
        } catch (final DataAccessException a_oDataAccessExe)
        {
            // This catch must stay after the IncorrectResultSizeDataAccessException one, because
            // that class extends DataAccessException; every other failure is logged with its cause
            // and wrapped.
            if (logger.isEnabled(Level.ERROR))
            {
                logger.log(Level.ERROR, stringTable[17] + Agent.class + stringTable[16] + a_strIpAddress, a_oDataAccessExe);
            }
            throw new UnexpectedDataStoreException(a_oDataAccessExe);
        }
        return a_strAgentId;
    }

    public Collection<Agent> search(final Filter a_oFilter)
    {
        // Case-insensitive search with no relation mask or scope, passed through
        // removeDuplicateAgents so each agent id appears once in the result.
        return removeDuplicateAgents(searchCaseIns(a_oFilter, 0, null, null));
    }

    public Collection<Agent> searchByServerList(final GUID a_oGuid)
    {
        // A null GUID is rejected with IllegalArgumentException; otherwise the base search runs
        // with exact-case matching and a fixed fourth argument from the table.
        if(a_oGuid == null)
            throw new IllegalArgumentException(AgentAccessSQL.stringTable[10]);
        else return super.search(Filter.equal(AgentAccessSQL.stringTable[9], a_oGuid.getId()), 0, null, AgentAccessSQL.stringTable[11]);
    }

    public Collection<Agent> search(final Filter a_oFilter, final GUID a_oSecurityDomainId, final String a_strSecurityRoleId, final int a_iRelationMask)
    {
        // Builds the scope with buildSearchScope and removes duplicates, but does not check for an
        // empty set of visible domains as the paged overload does.
        return removeDuplicateAgents(searchCaseIns(a_oFilter, a_iRelationMask, buildSearchScope(a_oSecurityDomainId, Filter.empty(), a_strSecurityRoleId), null));
    }

    public int count(final Filter filter, final GUID a_oSecurityDomainId, final String a_strSecurityRole, final String a_strAgentId)
    {
        // Returns 0 without querying when the role sees no domains; otherwise the visible domains
        // become the IN-criteria scope of the count.
        final GUID[] a_oVisibleSecurityDomains = getVisibleSecurityDomains(AgentAccessSQL.stringTable[20], a_oSecurityDomainId, Filter.empty(),
                a_strSecurityRole);
        if (a_oVisibleSecurityDomains.length == 0)
        {
            return 0;
        } else
        {
            return count(filter, buildInCriteriaGUIDs(Arrays.asList(a_oVisibleSecurityDomains)), null);
        }
    }

    public Collection<Agent> search(final Filter a_oFilter, final GUID a_oSecurityDomainId, final String a_strSecurityRoleId,
            final int a_iRelationMask, final int startpos, final String order, final String security)
    {

        // A null filter is replaced by an empty one so the search always receives a Filter.
        Filter tempFilter = a_oFilter;
        if (tempFilter == null)
            tempFilter = Filter.empty();

        final GUID[] a_oVisibleSecurityDomains = getVisibleSecurityDomains(AgentAccessSQL.stringTable[20], a_oSecurityDomainId, Filter.empty(),
                a_strSecurityRoleId);
        if (a_oVisibleSecurityDomains.length == 0)
        {
            return Collections.emptyList();
        } else
        {
            String a_strSecurityDomains = buildInCriteriaGUIDs(Arrays.asList(a_oVisibleSecurityDomains));
            String tempSecurity = null;
            String tempOrder = null;
            // Order and security are applied only when both are non-null; the scope then becomes
            // the domain IN list, a table separator, the order, a space and the security text, for
            // example domains + separator + "X" + " " + "Y" for order "X" and security "Y".
            if (order != null && security != null)
            {
                tempSecurity = security;
                tempOrder = order;
                if (!tempOrder.contains(""))
                {
                    tempOrder = AgentAccessSQL.stringTable[34] + tempOrder;
                }
                tempSecurity = a_strSecurityDomains + AgentAccessSQL.stringTable[36] + tempOrder + " " + tempSecurity;
                a_strSecurityDomains = tempSecurity;
            }
            // startpos is passed through as the starting position of the page; no duplicate
            // removal is applied here.
            return searchCaseIns(tempFilter, a_iRelationMask, a_strSecurityDomains, null, startpos);
        }
    }

    public Agent lookupByHostId(final GUID hostId)
    {

        Agent a_oAgent = null;
        // Exact-case search on the host-id attribute; returns null instead of throwing when
        // nothing matches, and the first agent when several do.
        final Collection<Agent> temp = search(Filter.equal(AgentAccessSQL.stringTable[5], hostId.getId()), 0);
        if (!temp.isEmpty())
        {
            a_oAgent = temp.iterator().next();
        }
        return a_oAgent;
    }

    /**
     * Must be called before any group-based search, because this is the only assignment of the
     * field those methods dereference.
     */
    public void setAgentGroupLinkAccess(final AgentGroupLinkAccess a_oAgentGroupLinkAccess)
    {
        agentGroupLinkAccess = a_oAgentGroupLinkAccess;
    }

    public Collection<Agent> searchAgentsByGroupId(final GUID a_oGroupId)
    {
        // An empty link set returns an empty list without running an agent query; otherwise the
        // linked agent ids become the scope of the base search.
        final Collection<AgentGroupLink> a_oLinks = agentGroupLinkAccess.searchLinksByGroupId(a_oGroupId);

        if (a_oLinks.isEmpty())
        {
            return Collections.emptyList();
        }

        final StringBuffer a_sAgentIdInSelecion = buildAgentIdBuffer(a_oLinks);

        return search(Filter.empty(), 0, a_sAgentIdInSelecion.toString());
    }

    public Collection<Agent> searchAgentsByGroups(final GUID a_oGroupId)
    {
        // Performs exactly the same steps as searchAgentsByGroupId.
        final Collection<AgentGroupLink> a_oLinks = agentGroupLinkAccess.searchLinksByGroupId(a_oGroupId);

        if (a_oLinks.isEmpty())
        {
            return Collections.emptyList();
        }

        final StringBuffer a_sAgentIdInSelecion = buildAgentIdBuffer(a_oLinks);

        return search(Filter.empty(), 0, a_sAgentIdInSelecion.toString());

    }

    public Collection<Agent> searchAgentsByProfileId(final GUID profileId)
    {
        // Goes through the one-argument search, so matching is case-insensitive and duplicates are
        // removed.
        return search(Filter.equal(AgentAccessSQL.stringTable[24], profileId.getId()));
    }

    /*
     * search accessible agents based on the agent group selection list
     * and get those agents' detailed informations.
     */
    public Collection<Agent> searchAccessibleAgentsByGroups(final Collection<GUID> groupIds, Filter a_oFilter,
            final GUID a_oSecurityDomainId, final String a_strSecurityRole,
            final int startpos, final String order, final String security)
    {
        final GUID[] a_oVisibleSecurityDomains = getVisibleSecurityDomains(AgentAccessSQL.stringTable[20], a_oSecurityDomainId, Filter.empty(),
                a_strSecurityRole);
        // A null or empty domain set returns an empty list before any link lookup.
        if (a_oVisibleSecurityDomains == null || a_oVisibleSecurityDomains.length == 0)
        {
            return Collections.emptyList();
        }
        final StringBuffer a_sGuidInSelection = new StringBuffer(buildInCriteriaGUIDs(Arrays.asList(a_oVisibleSecurityDomains)));

        Collection<AgentGroupLink> a_oLinks = null;

        // Links are read only when at least one group id is given; a null or empty collection
        // leaves the link set null.
        if (groupIds != null && groupIds.size() > 0)
        {
            a_oLinks = agentGroupLinkAccess.searchLinksByGroups(groupIds);
        }

        // With no links, the caller's filter is ANDed with an equality test of one attribute to
        // false; with links, a separator and the partitioned agent-id IN list are appended after
        // the domain criteria instead.
        if (a_oLinks == null || a_oLinks.size() == 0)
        {
            a_oFilter = Filter.and(a_oFilter, Filter.equal(AgentAccessSQL.stringTable[35], false));
        } else
        {
            final ArrayList<AgentGroupLink> agentIds = new ArrayList<AgentGroupLink>(a_oLinks);
            a_sGuidInSelection.append(AgentAccessSQL.stringTable[37]);
            a_sGuidInSelection.append(splitInSelection(AgentAccessSQL.stringTable[7], agentIds) + "");
        }
        String tempSecurity = null;
        String tempOrder = null;
        // The same order and security suffix as in the paged search is appended, but here after
        // any agent-id list.
        if (order != null && security != null)
        {
            tempSecurity = security;
            tempOrder = order;
            if (!tempOrder.contains(""))
            {
                tempOrder = AgentAccessSQL.stringTable[34] + tempOrder;
            }
            tempSecurity = AgentAccessSQL.stringTable[36] + tempOrder + " " + tempSecurity;
            a_sGuidInSelection.append(tempSecurity);
        }
        return search(a_oFilter, startpos, a_sGuidInSelection.toString());

    }

    /**
     * Prefixes the partitioned agent-id IN list with a fixed fragment from the table.
     */
    private StringBuffer buildAgentIdBuffer(final Collection<AgentGroupLink> a_oLinks)
    {
        final ArrayList<AgentGroupLink> agentIds = new ArrayList<AgentGroupLink>(a_oLinks);
        final StringBuffer a_sAgentIdInSelecion = new StringBuffer(AgentAccessSQL.stringTable[6]
                + splitInSelection(AgentAccessSQL.stringTable[7], agentIds));
        return a_sAgentIdInSelecion;
    }

    protected String splitInSelection(final String attributeName, final ArrayList<AgentGroupLink> agentIds)
    {
        String a_sGuidInSelection = null;
        // A null or empty list returns null instead of an empty string, so callers get "null" text
        // if they concatenate it.
        if (agentIds == null)
        {
            return a_sGuidInSelection;
        }

        int a_iPartionSize = 0;
        a_iPartionSize = agentIds.size();
        if (a_iPartionSize <= 0)
        {
            return a_sGuidInSelection;
        }
        // number of agent ids per partition
        a_iPartionSize = 750;

        int fromIndex = 0;
        int toIndex = 0;
        int iTempSize = 0;

        iTempSize = agentIds.size();
        final StringBuilder a_sTempInSelection = new StringBuilder();
        do
        {
            a_sTempInSelection.append(attributeName + AgentAccessSQL.stringTable[1]);
            // Each pass takes up to 750 ids; for 1600 ids the passes end at 750, 1500 and 1600,
            // leaving 850, 100 and then -650 remaining, which gives chunks of 750, 750 and 100.
            if (iTempSize / a_iPartionSize > 0)
            {
                toIndex += a_iPartionSize;
            } else
            {
                toIndex = toIndex + iTempSize;
            }

            final List<AgentGroupLink> listPart = agentIds.subList(fromIndex, toIndex);

            a_sTempInSelection.append("");

            int k = 0;
            for (final AgentGroupLink link : listPart)
            {
                // Each id is written as its GUID's toString value.
                a_sTempInSelection.append("" + link.getAgentId().toString() + "");
                k++;
                if (k < listPart.size())
                {
                    a_sTempInSelection.append("");
                }
            }
            a_sTempInSelection.append(AgentAccessSQL.stringTable[2]);
            fromIndex = toIndex;
            // The counter drops by a full partition even on the last pass, so it reaches zero or
            // below and the loop ends.
            iTempSize -= a_iPartionSize;
            // The joining fragment is written only between chunks, never after the last one.
            if (iTempSize > 0)
            {
                a_sTempInSelection.append(AgentAccessSQL.stringTable[0]);
            }

        } while (iTempSize > 0);

        a_sGuidInSelection = a_sTempInSelection.toString();

        return a_sGuidInSelection;
    }

    /**
     * Keeps the first agent seen for each id, in the input order, by checking every kept agent's
     * id with equals, so the time taken grows with the square of the input size.
     */
    private Collection<Agent> removeDuplicateAgents(final Collection<Agent> agents)
    {
        final Collection<Agent> uniqueAgents = new ArrayList<Agent>();
        boolean bFound = false;

        for (final Iterator<Agent> it1 = agents.iterator(); it1.hasNext();)
        {
            final Agent agent = it1.next();

            bFound = false;

            for (final Iterator<Agent> it2 = uniqueAgents.iterator(); it2.hasNext();)
            {
                final Agent component = it2.next();

                if (agent.getId().equals(component.getId()) == true)
                {
                    bFound = true;
                    break;
                }
            }

            if (bFound == false)
            {
                uniqueAgents.add(agent);
            }
        }
        return uniqueAgents;
    }

    public AgentAccessSQL()
    {
        super(Agent.class);
    }

    private AgentGroupLinkAccess agentGroupLinkAccess;

    /**
     * Supplies the message key from the table for the duplicate-object case; the three overrides
     * below do the same for concurrent-update, object-in-use and not-found.
     */
    protected String getDuplicateObjectMessageKey()
    {
        return AgentAccessSQL.stringTable[8];
    }

    protected String getConcurrentUpdateMessageKey()
    {
        return AgentAccessSQL.stringTable[3];
    }

    protected String getObjectInUseMessageKey()
    {
        return AgentAccessSQL.stringTable[21];
    }


    protected String getDataNotFoundMessageKey()
    {
        return AgentAccessSQL.stringTable[25];
    }

    public int countRadiusProfiles()
    {
        // Counts with an empty filter and no domain scope, passing a fixed table fragment as the
        // third argument.
        return count(Filter.empty(), null, AgentAccessSQL.stringTable[4]);
    }

    public boolean isAgentAttachedToRadiusServer(GUID agentId)
    {
        String radiusServerId = null;
        try
        {
            // The agent's id is the only bind value; zero or several rows leave radiusServerId
            // null, so the agent is reported as not attached.
            radiusServerId = getJdbcTemplate().queryForObject(AgentAccessSQL.stringTable[38], new Object[] { agentId.getId() }, String.class);
        } catch (final IncorrectResultSizeDataAccessException e)
        {
            // treated as not attached
            ;
        } catch (DataAccessException e)
        {
            // Any other data access failure is logged with the agent id and wrapped, not reported
            // as false.
            if (logger.isEnabled(Level.ERROR))
            {
                logger.log(Level.ERROR, stringTable[39] + agentId, e);
            }
            throw new UnexpectedDataStoreException(e);
        }
        // True only when a non-empty string came back; null or an empty string gives false.
        return StringUtils.isEmpty(radiusServerId) ? false : true;
    }

	/**
	 * Filled once during class initialisation; the methods above reference indexes 0 to 39, so
	 * entries must keep their order and count.
	 */
	private static final String stringTable[] = {
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray(""))
	};
	/**
	 * Returns the string's characters; when the array is shorter than two characters, its first
	 * character is XORed with a fixed character before decoding.
	 */
	private static char[] toCharArray(String s) {
		char result[] = s.toCharArray();
		if(result.length < 2)
		{
			result[0] ^= 't';
		}
		return result;
	}
	/**
	 * XORs each character in place with one of five fixed characters chosen by index modulo 5,
	 * cycling every five positions, then interns the result so equal texts share one instance.
	 */
	private static String decodeString(char c[]) {
		for(int i = 0; i < c.length; i++)
		{
			c[i] ^= ((i % 5) != 0)? ((i % 5) != 1)? ((i % 5) != 2)? ((i % 5) != 3)? 't': 'Y': '=': '~': 's';
		}

		return (new String(c)).intern();
	}
}
