/*
 * Command that adds one remote principal. A caller supplies a RemotePrincipalDTO, and
 * performExecute hands the command to the nested Executive. Executive checks the required fields,
 * adds the principal through a RemotePrincipalAdministration bean looked up with ComponentUtils,
 * and writes the returned guid into the command. Exceptions from the add call are rethrown as the
 * command-package types of the same names. Executive also flips
 * IssueSoftTokensBatchJobRunner.batchFlag when Token.toggleFlag is set.
 */
package com.rsa.authmgr.admin.remoteprincipalmgt;

import com.rsa.authmgr.admin.remoteprincipalmgt.converter.Converter;
import com.rsa.authmgr.admin.remoteprincipalmgt.data.RemotePrincipalDTO;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.RemotePrincipalAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.IssueSoftTokensBatchJobRunner;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * <p>
 * <code>AddRemotePrincipalCommand</code> class represents add remote principal command.
 * </p>
 */
public class AddRemotePrincipalCommand extends TargetableCommand {

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = -5024159662916622141L;

    /**
     * Input for the add; while it is null, isReadyToCallExecute reports false.
     */
    private RemotePrincipalDTO remotePrincipalDTO;

    /**
     * Guid of the added principal, written by Executive.execute after a successful add; it is null
     * before execution and after reset.
     */
    private String guid;

    /**
     * Constructor.
     */
    public AddRemotePrincipalCommand() {
    }

    /**
     * Constructor taking remote principal object.
     *
     * @param aRemotePrincipalDTO
     *            remote principle to be added.
     */
    public AddRemotePrincipalCommand(RemotePrincipalDTO aRemotePrincipalDTO) {
        this.remotePrincipalDTO = aRemotePrincipalDTO;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand command) {
        // The cast throws ClassCastException for any other command type; both the DTO and the guid
        // are taken from the given command.
        AddRemotePrincipalCommand cmd = (AddRemotePrincipalCommand) command;
        remotePrincipalDTO = cmd.getRemotePrincipalDTO();
        guid = cmd.getRemotePrincipalGuid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        if (remotePrincipalDTO == null) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, DuplicateDataException {
        // Executive does the validation and the add, and it writes the result straight into the
        // guid field.
        Executive.execute(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Clears both the input and the result, so the command is not ready again until a DTO is
        // set.
        remotePrincipalDTO = null;
        guid = null;
    }

    /**
     * Gets the remote principal object.
     *
     * @return remote principal.
     */
    public RemotePrincipalDTO getRemotePrincipalDTO() {
        return remotePrincipalDTO;
    }

    /**
     * Sets the remote principal object.
     *
     * @param aRemotePrincipalDTO
     *            remote principal object to be set.
     */
    public void setRemotePrincipalDTO(RemotePrincipalDTO aRemotePrincipalDTO) {
        this.remotePrincipalDTO = aRemotePrincipalDTO;
    }

    /**
     * Gets the added remote principal guid.
     *
     * @return added remote principal guid.
     */
    public String getRemotePrincipalGuid() {
        return guid;
    }

    /**
     * Sets the remote principal guid.
     *
     * @param aGuid
     *            remote principal guid.
     */
    public void setRemotePrincipalGuid(String aGuid) {
        this.guid = aGuid;
    }
	private static final class Executive {
		/**
		 * Four texts built once when Executive loads: index 3 names the bean that is looked up, 0
		 * and 1 form the missing-field error, and 2 goes with an unknown guid type.
		 */
		private static final String[] messages = new String[]{decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars(""))};

		/**
		* <p>
		* Adds the remote principal held by the command and stores the resulting guid in it.
		* </p>
		*
		* @param command
		*            command that contains the objects needed to execute logic
		* @throws CommandException
		*             error executing command.
		*/
		public static void execute(AddRemotePrincipalCommand command) throws CommandException, SystemException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, DuplicateDataException {
			// The flag is read before the add, so the value written at the end is the negation of
			// the value seen on entry.
			boolean batchFlag = IssueSoftTokensBatchJobRunner.batchFlag;

			// The bean is looked up on every call and cast to RemotePrincipalAdministration.
			RemotePrincipalAdministration remote = (RemotePrincipalAdministration)ComponentUtils.getBean(messages[3]);

			RemotePrincipalDTO dto = command.getRemotePrincipalDTO();

			// Trust ID, login name and security domain ID must each be non-null and non-empty;
			// compareTo("") == 0 holds only for the empty string, so whitespace-only values pass.
			if (dto == null || dto.getTrustID() == null || dto.getTrustID().compareTo("") == 0
					|| dto.getLoginName() == null || dto.getLoginName().compareTo("") == 0
					|| dto.getSecurityDomainId() == null || dto.getSecurityDomainId().compareTo("") == 0) {
				throw new InvalidArgumentException(messages[0], messages[1], null);
			}

			// The DTO is converted with a null second argument. The guid is stored only when add
			// returns normally, so on any exception the guid keeps its previous value.
			try {
				//convert dto
				command.guid = remote.add(Converter.convertCmdDTO2DalDTO(dto, null)).getTypedGuid();
			} catch (com.rsa.common.DuplicateDataException e) {
				// Each library exception is wrapped in the command-package type of the same name.
				throw new DuplicateDataException(e);
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (GUID.UnknownGUIDTypeException e) {
				// An unknown guid type from getTypedGuid is reported as an invalid argument, using
				// the exception's message and messages[2].
				throw new InvalidArgumentException(e.getMessage(), messages[2], null);
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			}

			// Reached only after a successful add.
			if (Token.toggleFlag) {
				IssueSoftTokensBatchJobRunner.batchFlag = !batchFlag;
			}
		}

		// single-character strings are first XORed with 0x49
			private static char[] toObfuscatedChars(final String data) {
				final char[] _charCache = data.toCharArray();
				// 127 / 63 = 2 here as well, so the XOR with 0x49 applies only to arrays shorter
				// than 2.
				if (_charCache.length < Byte.MAX_VALUE / 63) {
					_charCache[0] ^= 0x49;
				}
				return _charCache;
			}
	
			private static String decodeString(final char[] data) {
				final char[] _cache = data;
				for (int _count = _cache.length, _lloop = 0; _count > _lloop; _lloop++) {
					int _mask;
					// Masks by position modulo 5 are 64, 80, 97, 77, 73; for example, position 7
					// gives 7 % 5 = 2, which is mask 97.
					switch (_lloop % 5) {
							case 0:
									_mask = 96 - 32;
									break;
							case 1:
									_mask = 75 + 5;
									break;
							case 2:
									_mask = 97;
									break;
							case 3:
									_mask = 56 + 21;
									break;
							default:
									_mask = 73;
									break;
					}
					_cache[_lloop] ^= _mask;
				}
			
				// The array is changed in place, and the returned string is interned.
				return new String(_cache).intern();
			}
	
}
}
