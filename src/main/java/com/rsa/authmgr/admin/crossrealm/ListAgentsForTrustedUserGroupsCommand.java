/*
 * Lists the agents linked to one trusted user group, given the group's GUID as a string, and
 * returns them as list DTOs, each carrying its security domain name. The caller sets the GUID
 * through a constructor or setGroupGuid, then the inherited execute flow calls performExecute,
 * which hands the command to the nested Executive. Executive checks the GUID, fetches the
 * administration beans through ComponentUtils, converts each Agent and stores the array with
 * setAgents, for the caller to read with getAgents. Exceptions from the common layer are rethrown
 * as the command-layer types that performExecute declares.
 */
package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.admin.agentmgt.converter.Converter;
import com.rsa.authmgr.admin.agentmgt.data.ListAgentDTO;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class ListAgentsForTrustedUserGroupsCommand extends TargetableCommand
{
	/**
	 * Keeps the execution logic in static methods, so the command object itself holds only the
	 * GUID input and the agents output.
	 */
	private final static class Executive
	{
		public static void execute(ListAgentsForTrustedUserGroupsCommand command) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException
		{
            if (command.groupGuid == null)
            {
                throw new InvalidArgumentException(strings[4], strings[2]);
            }

            // isReadyToCallExecute only rejects null, so an empty GUID string gets this far and is
            // turned away here with the same exception as null.
            if (command.groupGuid.length() == 0)
            {
                throw new InvalidArgumentException(strings[4], strings[2]);
            }

            TrustedUserGroupAdministration tusPortal;
            try
            {
                // Both beans are looked up by name from the strings table: index 3 here and index
                // 0 below.
                tusPortal = (TrustedUserGroupAdministration) ComponentUtils.getBean(strings[3]);
                
                // Get the agents for the trusted user group
                Agent[] dbAgents = tusPortal.searchAgentsByTrustedUserGroupID(GUID.parse(command.getGroupGuid()));
                
                // Sized to the search result, so index i of the DTO array matches agent i, and an
                // empty result gives an empty array rather than null.
                ListAgentDTO[] agents = new ListAgentDTO[dbAgents.length];

                // Fetched once before the loop and reused for every agent's domain lookup.
                SecurityDomainAdministration secDomainPortal = (SecurityDomainAdministration) ComponentUtils.getBean(strings[0]);

                for (int i= 0; i< dbAgents.length; i++)
                {
                    agents[i] = Converter.convertToListAgentDTO(dbAgents[i]);
                    // Domain lookup failures are absorbed in lookupSecurityDomainName, so one
                    // agent with a missing domain does not abort the whole listing.
                    agents[i].setSecurityDomainName(lookupSecurityDomainName(secDomainPortal, dbAgents[i].getSecurityDomainId()));
                }
                // Set only after every agent is converted; if anything above throws, agents keeps
                // its earlier value, which is null after construction or reset.
                command.setAgents(agents);
            }
            catch (com.rsa.common.InsufficientPrivilegeException e)
            {
                throw new InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                throw new DataNotFoundException(e);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                // GUID.parse throws this when the string is not a GUID it recognises, so bad input
                // is reported as an invalid argument.
                throw new InvalidArgumentException(e.getMessage(), strings[1], null);
            }
            catch (com.rsa.common.InvalidArgumentException ia)
            {
                throw new InvalidArgumentException(ia.getMessage(), ia.getMessageKey(), null);
            }
		}

        /**
         * Wrapper to get the security domain name, without throwing unnecessary errors. If the guid is null or the
         * domain can't be found, a fallback value is returned; it is not critical that this value be set in the dto.
         * 
         * @param secDomainPortal
         * @param securityDomainGuid
         * @return securityDomainName
         */
        private static String lookupSecurityDomainName(SecurityDomainAdministration secDomainPortal, GUID securityDomainGuid)
        {
            String securityDomainName = new String(""); 
            try
            {
                if (securityDomainGuid != null)
                {
                    securityDomainName = secDomainPortal.getSecurityDomainName(securityDomainGuid);
                }
                else
                {
                    securityDomainName = strings[5];
                }
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                // A domain that no longer exists yields the fallback from index 6 instead of an
                // error; a null domain GUID uses index 5.
                securityDomainName = strings[6];
            }

            return securityDomainName;
        }
        
        /* Single-character strings get an extra XOR before unscrambling */
        private static final char[] toXorChars(String str)
        {
            char[] clearChars = str.toCharArray();
            
            // Only a one-character array gets this XOR with 61, applied before the per-position
            // XOR in unscrambleChars.
            if(clearChars.length < 2) clearChars[0] ^= 61;
            return clearChars;
        }
        
        private static final String unscrambleChars(char[] chars)
        {
            // Each character is XORed in place with a key picked by index mod 5 from five fixed
            // values; for example index 7 gives 7 % 5 = 2, so key 56. The result is interned.
            for(int i = 0, k = 0, j = chars.length; i < j; i++)
            {
                switch(i % 5)
                {
                case 0: k = 97; break;
                case 1: k = 30; break;
                case 2: k = 56; break;
                case 3: k = 18; break;
                default: k = 61; break;
                }
                
                chars[i] = ((char)(chars[i] ^ k));
            }
            return (new String(chars)).intern();
        }

        /**
         * Built once at class initialisation; entries serve as bean names, exception messages and
         * keys, and domain-name fallbacks.
         */
        private static final String strings[] = {unscrambleChars(toXorChars("")),
                                                 unscrambleChars(toXorChars("")),
                                                 unscrambleChars(toXorChars("")),
                                                 unscrambleChars(toXorChars("")),
                                                 unscrambleChars(toXorChars("")),
                                                 unscrambleChars(toXorChars("")),
                                                 unscrambleChars(toXorChars(""))};
	}

	private final static long	serialVersionUID	= 6436964115975677725L;

	protected String			groupGuid;

	/**
	 * Output of execution; stays null until a run completes.
	 */
	private ListAgentDTO[] agents = null;
	
	public ListAgentsForTrustedUserGroupsCommand()
	{
	}

	public ListAgentsForTrustedUserGroupsCommand(String groupGuid)
	{
		setGroupGuid(groupGuid);
	}

	@Override
	protected byte getCmdCategory()
	{
		return 66;
	}

	@Override
	protected byte getTxOption()
	{
		return 0;
	}

	@Override
	protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException,
			ObjectInUseException
	{
		ListAgentsForTrustedUserGroupsCommand.Executive.execute(this);
	}

	@Override
	protected boolean isReadyToCallExecute()
	{
		// Only null blocks execution; an empty string is left for Executive to reject.
		if (groupGuid != null)
		{
			return true;
		}

		return false;
	}

	@Override
	public void reset()
	{
		// Clears both input and output so the same instance can be reused for another group.
		groupGuid = null;
        agents = null;
	}
	
	public void setGroupGuid(String groupGuid)
	{
		this.groupGuid = groupGuid;
	}

	public String getGroupGuid()
	{
		return groupGuid;
	}

    public void setAgents(ListAgentDTO[] agents)
    {
        this.agents = agents;
    }

    public ListAgentDTO[] getAgents()
    {
        return agents;
    }
}
