package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.SoftTokenProfilesConverter;
import com.rsa.authmgr.admin.tokenmgt.data.SoftTokenProfileDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * <p>Title: AddSoftTokenProfileCommand.</p>
 * <p>Description: command to add a soft token profile.</p>
 */
public final class AddSoftTokenProfileCommand extends
        TargetableCommand {
    /** default serial version UID. */
    private static final long serialVersionUID = 6234077980598843382L;

	/**
	 * Internal class that runs the command and wraps the business
	 * exceptions in command exceptions.
	 */
	private static final class Executive {
		private static final String[] constants = new String[] {
				unscrambleToString(scrambleToChars("")),
				unscrambleToString(scrambleToChars(""))
		};

		/**
		 * This method adds the soft token profile and wraps the business
		 * exceptions in command exceptions.
		 * @param command the AddSoftTokenProfile command object.
		 * @throws com.rsa.common.SystemException
		 *             if an untyped system error occurs as a result of performing this method.
		 * @throws com.rsa.command.CommandException
		 *             if a typed system error occurs as a result of performing this method.
		 * @throws com.rsa.command.exception.DuplicateDataException
		 *             if the soft token profile already exists.
		 * @throws com.rsa.command.exception.InvalidArgumentException
		 *             if some provided arguments were not valid.
		 */
		public static void execute(
			AddSoftTokenProfileCommand command) throws
				CommandException,
				SystemException,
				InsufficientPrivilegeException,
				InvalidArgumentException,
				DataNotFoundException {

			// get instance of token types administration
			TokenTypesAdministration softProfileAdmin =
					  (TokenTypesAdministration) ComponentUtils
							  .getBean(constants[0]);

			try {
				// convert to domain object, add the profile and return GUID
				command.guid = softProfileAdmin.add(SoftTokenProfilesConverter
						.convertCmdToBizObject(command.softTokenProfileDTO))
						.getTypedGuid();
			} catch (com.rsa.common.DuplicateDataException dde) {
				throw new com.rsa.command.exception.DuplicateDataException(dde);
			} catch (GUID.UnknownGUIDTypeException uuidte) {
				throw new InvalidArgumentException(uuidte.getMessage(),
						constants[1], null);
			} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			} catch (com.rsa.common.InvalidArgumentException iae) {
				throw new InvalidArgumentException(iae);
			} catch (com.rsa.common.DataNotFoundException de) {
				throw new DataNotFoundException(de);
			} catch (ConcurrentUpdateException cue) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(cue);
			}
		} // end of add

		/*
		 * Helper function to unscramble the string.
		 */
		private static String unscrambleToString(char[] scrambled) {
			final int len = scrambled.length;
			int key;
			for (int i = 0; i < len; ++i) {
				switch (i % 0x05) {
				case 0 : key = 0x3F; break;
				case 1 : key = 0x75; break;
				case 2 : key = 0x55; break;
				case 3 : key = 0x6C; break;
				default: key = 0x25; break;
				}

				scrambled[i] = (char)(scrambled[i] ^ key);
			}

			return new String(scrambled).intern();
		}

		private static char[] scrambleToChars(String s) {
			char[] chars = s.toCharArray();

			// strings shorter than two characters get their first character XORed
			if(chars.length < 0x02) {
				chars[0] = (char)(chars[0] ^ 0x25);
			}

			return chars;
		}
	} // end of inner class Executive

	/** The GUID for the persisted data. */
	private String guid = null;

	// soft token profile to add.
	private SoftTokenProfileDTO softTokenProfileDTO = null;

	/**
	 * Parameterless constructor.
	 */
	public AddSoftTokenProfileCommand() {
	} // end of default constructor

	/**
	 * Defined constructor.
	 * @param softTokenProfileDTO
	 *            SoftTokenProfileDTO object to persist.
	 */
	public AddSoftTokenProfileCommand(SoftTokenProfileDTO softTokenProfileDTO) {
		this.softTokenProfileDTO = softTokenProfileDTO;
	} // end of defined constructor

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	} // end of performExecute

	protected boolean hasReturnResult() {
		return true;
	} // end of hasReturnResult

	public void reset() {
		softTokenProfileDTO = null;
	} // end of reset

	// Accessor methods
	/**
	 * This method returns the soft token profile dto.
	 * @return the SoftTokenProfileDTO
	 */
	public SoftTokenProfileDTO getSoftTokenProfileDTO() {
		return softTokenProfileDTO;
	} // end of getSoftTokenProfileDTO()

	/**
	 * This method sets the SoftTokenProfileDTO.
	 * @param softTokenProfileDTO
	 *            the SoftTokenProfileDTO to set
	 */
	public void setSoftTokenProfileDTO(
		SoftTokenProfileDTO softTokenProfileDTO) {
		this.softTokenProfileDTO = softTokenProfileDTO;
	} // end of setSoftTokenProfileDTO()

	/**
	 * This method returns the GUID for the persisted soft token profile.
	 * @return Returns the GUID
	 */
	public String getGuid() {
		return this.guid;
	} // end of getGuid

	/**
	 * This method sets the GUID for the persisted data.
	 * @param guid
	 *            The GUID to set.
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	} // end of setGuid

    protected boolean isReadyToCallExecute() {
        return (this.softTokenProfileDTO != null);
    }
	// end of soft token profile accessor methods

} // end of class AddSoftTokenProfileCommand
