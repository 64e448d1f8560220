/*
 * Builds a command that updates token emergency access information. The caller supplies a
 * TokenEmergencyAccessDTO by constructor or setter; readiness requires it to be non-null, and
 * reset nulls it. On execution, Executive looks up a token administration bean by a decoded name
 * and passes the DTO reference itself to updateTokenEmergencyAccessInfo. Each caught
 * com.rsa.common exception is rethrown as the command-layer type of the same name, and
 * SystemException is rethrown unchanged.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.TokenEmergencyAccessDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command for updating token emergency access information.
 */
public final class UpdateTokenEmergencyAccessCommand extends
		TargetableCommand {
	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	static final long serialVersionUID = -1;

	/**
	 * Sole input; no converter runs, so this object itself is what the administration bean
	 * receives.
	 */
	private TokenEmergencyAccessDTO tokenEmergencyAccessDTO;
		
		/**
		 * Default constructor.
		 * 
		 */
		public UpdateTokenEmergencyAccessCommand() {		
		}
		
		/**
		 * Parameterized constructor.
		 * 
		 * @param tokenEmergencyAccessDTO the token emergency access information to update.
		 */
		public UpdateTokenEmergencyAccessCommand(TokenEmergencyAccessDTO tokenEmergencyAccessDTO) {
			this.tokenEmergencyAccessDTO = tokenEmergencyAccessDTO;
		}
		
		@Override
		protected void performExecute() throws InsufficientPrivilegeException,
				ConcurrentUpdateException, DataNotFoundException,
				InvalidArgumentException, DuplicateDataException,
				ObjectInUseException, InvalidConfigurationException {
			// All work happens in Executive.execute, which reads the DTO field of this instance
			// directly.
			Executive.execute(this);
		}

		@Override
		public void reset() {
			tokenEmergencyAccessDTO = null;
		}

		@Override
		protected boolean isReadyToCallExecute() {
			// Only the DTO is checked; the command is ready once it is non-null.
			if (tokenEmergencyAccessDTO== null) {
				return false;
			}
			return true;
		}
		
		@Override
		protected boolean hasReturnResult() {		
			return false;
		}

		public TokenEmergencyAccessDTO getTokenEmergencyAccessDTO() {
			return tokenEmergencyAccessDTO;
		}

		public void setTokenEmergencyAccessDTO(
				TokenEmergencyAccessDTO tokenEmergencyAccessDTO) {
			this.tokenEmergencyAccessDTO = tokenEmergencyAccessDTO;
		}
		
		private static final class Executive {

			/**
			 * Decoded once, when Executive is initialized, with this class's key values.
			 */
			private static final String beanName = decode(toChars(""));

			public static void execute(UpdateTokenEmergencyAccessCommand command) 
				throws InsufficientPrivilegeException, ConcurrentUpdateException, 
					DataNotFoundException, InvalidArgumentException, 
					DuplicateDataException, ObjectInUseException, 
					InvalidConfigurationException {
				
				// The cast requires the bean registered under the decoded name to implement
				// TokenAdministration; otherwise a ClassCastException is thrown.
				TokenAdministration ta = (TokenAdministration) 
					ComponentUtils.getBean(beanName);										
				try {
					// The DTO reference goes straight to the service call, with no conversion step
					// in between.
					ta.updateTokenEmergencyAccessInfo(command.tokenEmergencyAccessDTO);
				} catch (com.rsa.common.InsufficientPrivilegeException e) {
					throw new InsufficientPrivilegeException(e);
				} catch (com.rsa.common.DataNotFoundException e) {
					throw new DataNotFoundException(e);
				} catch (com.rsa.common.ConcurrentUpdateException e) {
					throw new ConcurrentUpdateException(e);
				} catch (com.rsa.common.ObjectInUseException e) {
					throw new ObjectInUseException(e);
				} catch (com.rsa.common.DuplicateDataException e) {
					throw new DuplicateDataException(e);
				} catch (com.rsa.common.InvalidArgumentException e) {
					throw new InvalidArgumentException(e);
				}catch (SystemException e) {
					// SystemException passes through as it is, while the other exception types are
					// wrapped.
					throw e;
				}	
			}

			// First step of decoding an XOR-encoded string; single characters get an extra XOR.
			private static char[] toChars(String text)
			{
				// Applied to the first character of a one-character input before decode XORs it
				// again with its index-0 key, 104.
				int singleCharKey = 9;
				char[] chars = text.toCharArray();
				if (chars.length < 2)
				{
					chars[0] = (char)(chars[0] ^ singleCharKey);
				}
				return chars;
			}

			// XORs each character with a five-value rolling key and interns the result.
			private static String decode(char[] chars)
			{
				// buffer is the same array as chars, so decoding happens in place.
				char[] buffer = chars; 
				int index = 0;
				int length = buffer.length;
				for(; length > index; index ++)
				{
					// The key follows index % 5 through 104, 11, 73, 70, 9. For example, index 9
					// gives 9 % 5 = 4 and so key 9.
					chars[index] = (char)(buffer[index] ^ ((index % 5) == 0 ? 104 :
						((index % 5) == 1 ? 11 : ((index % 5) == 2 ? 73 :
						((index % 5) == 3 ? 70 : 9)))));
				}
				// Interning returns the canonical String instance for the decoded text.
				return new String(buffer).intern();
			}
		}
}
