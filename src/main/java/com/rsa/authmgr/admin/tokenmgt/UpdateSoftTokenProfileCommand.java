/*
 * Builds a command that updates a soft token profile. The caller fills the DTO through the
 * constructor or the setter, and isReadyToCallExecute reports ready only when that DTO is
 * non-null. On execution the nested Executive looks up a token-types administration bean by a name
 * decoded at class initialization, converts the DTO to a business object and passes it to update.
 * It then rethrows each com.rsa.common exception it catches as the command-layer exception of the
 * same simple name.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.SoftTokenProfilesConverter;
import com.rsa.authmgr.admin.tokenmgt.data.SoftTokenProfileDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public final class UpdateSoftTokenProfileCommand extends TargetableCommand {
	private static final long serialVersionUID = -1061158591162786118L;

	/**
	 * Single input of the command; it stays null until a constructor or setter supplies it, and
	 * reset sets it back to null.
	 */
	private SoftTokenProfileDTO softTokenProfileDTO;
	
	/**
	 * Default constructor.
	 * 
	 */
	public UpdateSoftTokenProfileCommand() {		
	}
	
	/**
	 * Parameterized constructor.
	 * 
	 * @param softTokenProfileDTO the soft token profile to update.
	 */
	public UpdateSoftTokenProfileCommand(SoftTokenProfileDTO softTokenProfileDTO) {
		this.softTokenProfileDTO = softTokenProfileDTO;
	}
	
	@Override
	protected void performExecute() throws InsufficientPrivilegeException,
			ConcurrentUpdateException, DataNotFoundException,
			InvalidArgumentException, DuplicateDataException,
			ObjectInUseException, InvalidConfigurationException {
		// Delegates all work to Executive.execute, which reads the DTO field of this instance
		// directly.
		Executive.execute(this);
	}

	@Override
	public void reset() {
		softTokenProfileDTO = null;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Only the DTO is checked; a null DTO means the command is not ready.
		if (softTokenProfileDTO == null) {
			return false;
		}
		return true;
	}
	
	@Override
	protected boolean hasReturnResult() {		
		return false;
	}

	public SoftTokenProfileDTO getSoftTokenProfileDTO() {
		return softTokenProfileDTO;
	}

	public void setSoftTokenProfileDTO(
			SoftTokenProfileDTO softTokenProfileDTO) {
		this.softTokenProfileDTO = softTokenProfileDTO;
	}
	private static final class Executive {

		/**
		 * Index 0 names the administration bean. Index 1 is passed as the second argument of
		 * InvalidArgumentException when a GUID type is unknown. Both names are decoded once, when
		 * Executive is initialized.
		 */
		private static final String[] beanNames = {decode(toChars("")), decode(toChars(""))};

		public static void execute(UpdateSoftTokenProfileCommand command) 
			throws InsufficientPrivilegeException, ConcurrentUpdateException, 
				DataNotFoundException, InvalidArgumentException, 
				DuplicateDataException, ObjectInUseException, 
				InvalidConfigurationException {
			
			TokenTypesAdministration tt = (TokenTypesAdministration) 
				ComponentUtils.getBean(beanNames[0]);										
			try {
				// Conversion and update share one try, so an UnknownGUIDTypeException from either
				// step is reported as an invalid argument.
				tt.update(SoftTokenProfilesConverter.convertCmdToBizObject(command.softTokenProfileDTO));
			}catch (GUID.UnknownGUIDTypeException e) {
				throw new InvalidArgumentException(e.getMessage(),beanNames[1],null);
			}catch (com.rsa.common.InsufficientPrivilegeException e) {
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
				// SystemException is rethrown as it is instead of being wrapped like the cases
				// above.
				throw e;
			}	
		}

		// First step of decoding an XOR-encoded string; single characters get an extra XOR.
		private static char[] toChars(String text)
		{
			// Used only for inputs shorter than two characters, as an extra XOR on the first
			// character before decode applies its own key.
			int singleCharKey = 98;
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
			// buffer and chars refer to the same array, so the loop rewrites the input in place.
			char[] buffer = chars; 
			int index = 0;
			int length = buffer.length;
			for(; length > index; index ++)
			{
				// The key cycles by index % 5 through 62, 41, 70, 85, 98. For example, index 7
				// gives 7 % 5 = 2 and so key 70, and index 5 starts over at 62.
				chars[index] = (char)(buffer[index] ^ ((index % 5) == 0 ? 62 :
					((index % 5) == 1 ? 41 : ((index % 5) == 2 ? 70 :
					((index % 5) == 3 ? 85 : 98)))));
			}
			// Interning returns the canonical String instance for the decoded text.
			return new String(buffer).intern();
		}
	}
}
