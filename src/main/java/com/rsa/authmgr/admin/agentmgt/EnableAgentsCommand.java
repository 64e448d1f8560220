package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

import org.apache.commons.lang.StringUtils;

/**
 * Command for Enabling agent.
 * 
 */
@XMLSerializerHiddenProperties(hiddenProperties = { "enabledCalled" })
public class EnableAgentsCommand extends TargetableCommand {
	
	static final long serialVersionUID = 1018687137725927526L;

	private String[] agentGuids = null; // to enable a single agent, array with a single agent guid should be set.

	private boolean enable = false;//stores the status of the agent to be set
	
	private boolean enableCalled = false;//internal flag to track whether the attribute has been set using the constructor or the setter
	
	/**
	 *Default Constructor.
	 *<p><br>
	 * Clears the internal state of this class by resetting all attributes to their default values.
	 * </p>
	 */
	public EnableAgentsCommand() {
		agentGuids = null;
		enable = false;
		setEnableCalled(false);
	}

	/**
	 *Constructor with attributes.
	 * <p><br>
	 * Updates the attributes with values sent as arguments to the constructor.
	 * </p>
	 * @param enable
	 * @param agentGuids
	 */
	
	public EnableAgentsCommand(boolean enable, String [] agentGuids) {
		
		this.agentGuids = agentGuids;
		this.enable = enable;
		setEnableCalled(true);//mark the fact that the constructor assigned this field
	}
	
	private void setEnableCalled(boolean enableCalled) {
		this.enableCalled = enableCalled;
	}
	/**
	 * Tells whether the enable flag has been assigned by the constructor or the setter.
	 * 
	 * @return true if the enable flag has been assigned
	 */
	public boolean getEnabledCalled() {
		return enableCalled;
	}
	
	/**
	 * @return the agentGuids
	 */
	public String[] getAgentGuids() {
		return agentGuids;
	}

	/**
	 * @param agentGuids the agentGuids to set
	 */
	public void setAgentGuids(String[] agentGuids) {
		this.agentGuids = agentGuids;
	}

	/**
	 * @return the enable
	 */
	public boolean isEnable() {
		return enable;
	}

	/**
	 * @param enable the enable to set
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
		setEnableCalled(true);//mark the fact that the setter assigned this field
	}
	
	@Override
	protected void performExecute() throws DataNotFoundException,
			DuplicateDataException, InsufficientPrivilegeException,
			ObjectInUseException, InvalidArgumentException, ConcurrentUpdateException {						
		Executive.execute(this);
	}
	
	@Override
	public void reset() {
		setEnableCalled(false);
		this.agentGuids = null;
		this.enable = false;
	}
	
	@Override
	protected boolean hasReturnResult() {
		return false;
	}
	
	@Override
	protected boolean isReadyToCallExecute() {
		/*
		 Check following conditions.
		1. agentGuids array is not null. Need to allow empty array.
		2. enable has been set through the constructor or the setter.
		*/	
		if(agentGuids==null )
			return false;
		else if(enableCalled==false)
			return false;
		return true;
	}
	
	private static final class Executive {
		private static final String[] lookupStrings = { decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare(""))};
		public static void execute(EnableAgentsCommand command) throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, ObjectInUseException, InvalidArgumentException, ConcurrentUpdateException 
		{
			if (command.agentGuids.length > 0 && command.getEnabledCalled()){//need a non-empty array and an assigned enable flag
				GUID[] agentGuidsGUID = null;
				AgentAdministration agtAdmin =	(AgentAdministration) ComponentUtils.getBean(lookupStrings[3]);
				try{
					// Convert agent id array into GUID array
					agentGuidsGUID = new GUID[command.agentGuids.length];
					for(int i=0; i < command.agentGuids.length; i++) {
						if(null == command.agentGuids[i] || StringUtils.isEmpty(command.agentGuids[i])) //ensure there is no null in the array
							throw new InvalidArgumentException(lookupStrings[1],lookupStrings[0]);
						agentGuidsGUID[i] = GUID.parse(command.agentGuids[i]);
						agtAdmin.enableAgent(agentGuidsGUID[i], command.isEnable());//enabling the agent
					}	
				}catch(GUID.UnknownGUIDTypeException ugte){
					throw new InvalidArgumentException(ugte.getMessage(), lookupStrings[0]);
				}
				catch (com.rsa.common.InvalidArgumentException invalidArgumentException) {
					throw new InvalidArgumentException(invalidArgumentException);
				}catch(com.rsa.common.ConcurrentUpdateException concurrentUpdateException) {
					throw new ConcurrentUpdateException(concurrentUpdateException);
				}catch(com.rsa.common.DataNotFoundException dataNotFoundException){
					throw new DataNotFoundException(dataNotFoundException);
				}catch(com.rsa.common.DuplicateDataException duplicateDataException){
					throw new DuplicateDataException(duplicateDataException);
				}catch(com.rsa.common.InsufficientPrivilegeException insufficientPrivilegeException){
					throw new InsufficientPrivilegeException(insufficientPrivilegeException);
				}catch(com.rsa.common.ObjectInUseException objectInUseException){
					throw new ObjectInUseException(objectInUseException);
				}
			}
			else {
				throw new InvalidArgumentException(lookupStrings[4],lookupStrings[2], null);
			}
		}

		// Turns the stored text into chars, masking a single char on its own
		private static char[] prepare(String s) {
			char[] chars = s.toCharArray();
			if (chars.length < 2) {
				chars[0] ^= 0x5f;
			}
			return chars;
		}

		// Unmasks the chars with a repeating five-value key
		private static String decode(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 95;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}
}
