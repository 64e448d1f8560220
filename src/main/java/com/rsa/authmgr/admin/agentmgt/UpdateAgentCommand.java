/*
 * Updates an existing agent from an AgentDTO that must carry at least a GUID and a host.
 * performExecute passes the command to Executive, which loads the stored Agent by that GUID and
 * hands it to Converter.convertToDalObject together with the DTO. The result is saved through the
 * AgentAdministration bean. Each library exception from lookup or update is rethrown as the
 * command-layer exception of the same name, and the command returns no result.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.admin.agentmgt.converter.Converter;
import com.rsa.authmgr.admin.agentmgt.data.AgentDTO;
import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class UpdateAgentCommand extends TargetableCommand {

	/**
	 * The serialVersionUID, serialization only.
	 */
	static final long serialVersionUID = 4598021962751715808L;

	/**
	 * The DTO object that will be used in this command.
	 */
	private AgentDTO agentDTO;

	/**
	 * Holds the implementation behind the protected method "performExecute()".
	 */
	private static final class Executive {

		/**
		 * strings[0] and strings[2] are the bean names for the locator and the administration
		 * component, and strings[1] is the argument used when a GUID cannot be parsed.
		 */
		static private final String[] strings = new String[] {Executive.decode(Executive.toXorChars("")), Executive.decode(Executive.toXorChars("")), Executive.decode(Executive.toXorChars(""))};

		/**
		 * Implementation of the construct, this method will
		 * make changes to its target.
		 *
		 * @see com.rsa.command.TargetableCommand#performExecute()
		 */
		public static void execute(UpdateAgentCommand cmdObj) throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException, InvalidArgumentException, DuplicateDataException, ObjectInUseException {

			// The beans are fetched outside the try, so a failure here is not translated by the
			// catch blocks below.
			AgentLocator agentLocator = (AgentLocator)ComponentUtils.getBean(strings[0]);
			AgentAdministration agentAdmin = (AgentAdministration)ComponentUtils.getBean(strings[2]);

			try {

				// The stored agent is looked up first and passed to the converter together with
				// the DTO, so the update is built from both the existing record and the caller's
				// values.
				Agent localAgent = agentLocator.lookup(GUID.parse(cmdObj.agentDTO.getGuid()));
				agentAdmin.update(Converter.convertToDalObject(cmdObj.getAgentDTO(),localAgent));
			}
			catch (GUID.UnknownGUIDTypeException e) {

				throw new InvalidArgumentException(e.getMessage(), strings[1], null);
			}
			catch (com.rsa.common.InsufficientPrivilegeException e) {

				throw new InsufficientPrivilegeException(e);
			}
			catch (com.rsa.common.DataNotFoundException e) {

				throw new DataNotFoundException(e);
			}
			catch (com.rsa.common.ConcurrentUpdateException e) {

				throw new ConcurrentUpdateException(e);
			}
			catch (com.rsa.common.DuplicateDataException e) {

				throw new DuplicateDataException(e);
			}
			catch (com.rsa.common.InvalidArgumentException e) {

				// Wraps the whole library exception, unlike the search command, which copies the
				// message and key instead.
				throw new InvalidArgumentException(e);
			}
			catch (com.rsa.common.ObjectInUseException e) {
	
				throw new ObjectInUseException(e);
			}
		}

		protected Executive() {
		}

		/**
		 * For initial level of string protection.
		 */
		private static char[] toXorChars(String base) {

			char[] val = base.toCharArray();
			// Input shorter than two characters yields a one-character array XORed with 6; longer
			// input is returned unchanged.
			if(val.length < 2)
				return new char[] { (char)(val[0] ^ 6) };

			return val;
		}

		/**
		 * For initial level of string protection.
		 */
		private static String decode(char[] toDecode) {

			for(int i = 0, len = toDecode.length; i < len; i++) {

				// Each character is XORed in place with one of five keys chosen by its position
				// mod 5; for example, index 6 gives 6 % 5 = 1 and uses 0x58.
				switch(i % 5) {

					case 0:

							toDecode[i] = (char)(toDecode[i] ^ 0x7a);
							break;
					case 1:

							toDecode[i] = (char)(toDecode[i] ^ 0x58);
							break;
					case 2:

							toDecode[i] = (char)(toDecode[i] ^ 0x6b);
							break;
					case 3:

							toDecode[i] = (char)(toDecode[i] ^ 0x24);
							break;
                    default:

							toDecode[i] = (char)(toDecode[i] ^ 0x06);
				}
			}
			return new String(toDecode).intern();
		}
	}

	/**
	 * Default constructor
	 */
	public UpdateAgentCommand() {
		super();
	}

	/**
	 * Convenience constructor
	 */
	public UpdateAgentCommand(AgentDTO dto) {
		// The compiler inserts the implicit super() call, so this constructor initializes the base
		// class just as the default one does.
		setAgentDTO(dto);
	}

	/**
	 * This command must contain an AgentDTO object with an included GUID and host.
	 */
	protected boolean isReadyToCallExecute() {
		// Host is required here even though execute reads only the GUID; a GUID that is present
		// but cannot be parsed still passes this check.
		if(agentDTO!=null && agentDTO.getGuid()!=null && agentDTO.getHost()!=null)
			return true;
		return false;
	}

	/**
	 * This command returns no result.
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	public AgentDTO getAgentDTO() {
		return agentDTO;
	}

	public void setAgentDTO(AgentDTO agentDTO) {
		this.agentDTO = agentDTO;
	}

	protected void performExecute() throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException, InvalidArgumentException, DuplicateDataException, ObjectInUseException {
		Executive.execute(this);
	}

	protected void copyResult(TargetableCommand srcCmd) {

		// Takes the DTO reference from the executed command, so both commands then refer to the
		// same AgentDTO object.
		this.agentDTO = ((UpdateAgentCommand)srcCmd).agentDTO;
	}

	public void reset() {

		// Clears the only input, so isReadyToCallExecute returns false until a new DTO is set.
		agentDTO = null;
	}
}
