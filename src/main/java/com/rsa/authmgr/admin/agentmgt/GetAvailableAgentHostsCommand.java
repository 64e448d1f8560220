/*
 * Fetches the hosts an agent can be installed on and exposes them as HostDTO objects. The command
 * takes no input, so isReadyToCallExecute always returns true. performExecute delegates to the
 * nested Executive, which looks up the agent-administration bean and a host converter, asks for
 * the available hosts, converts each Host into a fresh HostDTO and stores the array in hostDTO. An
 * insufficient-privilege error from the common package is rewrapped as the command exception, and
 * reset clears the result.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.admin.hostmgt.converter.DomainToCommandHostConverter;
import com.rsa.authmgr.admin.hostmgt.data.HostDTO;
import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Returns the list of available host that can be used for the Authentication Manager Agent
 * to be installed on. 
 * 
 */
public final class GetAvailableAgentHostsCommand extends TargetableCommand
{
	private static final long serialVersionUID = -5344803153705258603L;

	/**
	 * This is the output array; it stays null until the command has run.
	 */
	private HostDTO[] hostDTO = null;

    @Override
	protected byte getCmdCategory()
	{
		return 66;
	}
	
	@Override
	protected byte getTxOption() {
		return 0;
	}


	@Override
	protected void performExecute() throws InsufficientPrivilegeException
	{
		Executive.execute(this);
		
	}


	@Override
	protected boolean isReadyToCallExecute()
	{
		return true;
	}


	@Override
	public void reset()
	{
		hostDTO = null;
	}

	public HostDTO[] getHostDTO() {
		return hostDTO;
	}

	public void setHostDTO(HostDTO[] hostDTO) {
		this.hostDTO = hostDTO;
	}
	
	private static final class Executive
	{
		/**
		 * Entry 0 names the agent-administration bean and entry 1 the converter bean; both are
		 * decoded once when Executive loads.
		 */
		private static final String[] lookupStrings = { decode(prepare("")), decode(prepare(""))};

		protected Executive()
		{
		}
	
		public static void execute(GetAvailableAgentHostsCommand command) throws InsufficientPrivilegeException
		{
			try
			{
				AgentAdministration agentAdministration = (AgentAdministration) ComponentUtils.getBean(lookupStrings[0]);
				DomainToCommandHostConverter converter = (DomainToCommandHostConverter) ComponentUtils.getBean(lookupStrings[1]);
				Host[] availableAgentHosts = agentAdministration.getAvailableAgentHosts();
				// The output array is sized to the host count, so no hosts gives an empty array,
				// not null.
				HostDTO[] availableAgentHostsDTO = new HostDTO[availableAgentHosts.length];
				for (int i = 0; i < availableAgentHosts.length; i++)
				{
					// Each host gets its own new HostDTO, so entries never share an instance.
					availableAgentHostsDTO[i] = converter.convert(new HostDTO(), availableAgentHosts[i]);
				}
				// If the lookup or any conversion throws, this line is never reached and hostDTO
				// keeps its previous value.
				command.setHostDTO(availableAgentHostsDTO);
			} 
			catch (com.rsa.common.InsufficientPrivilegeException e)
			{
				throw new InsufficientPrivilegeException(e);
			}
			
		}

		// Turns the stored text into chars, masking a single char on its own
		private static char[] prepare(String s)
		{
			char[] chars = s.toCharArray();
			if (chars.length < 2)
			{
				// A one-char string gets an extra XOR with 6 before decode applies the position
				// key.
				chars[0] ^= 6;
			}
			return chars;
		}

		// Unmasks the chars with a repeating five-value key
		private static String decode(char[] chars)
		{
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				// The key cycles every five positions; for example, index 8 gives 8 % 5 = 3 and
				// key 61.
				switch (i % 5)
				{
				case 0:
					key = 13;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 72;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 6;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
		
	}
}
