/*
 * Command that looks up one host by its GUID string and keeps the converted HostDTO as its result.
 * The caller sets hostGuid, which isReadyToCallExecute requires to be non-null. performExecute
 * then hands off to the nested Executive. Executive fetches the host administration and converter
 * beans by name through ComponentUtils, calls lookupProxy with the parsed GUID, and converts the
 * returned Host into a fresh HostDTO stored back on the command. Exceptions from the common layer
 * are re-thrown as the command package's exception types. copyResult takes the result from another
 * instance, and reset clears both fields.
 */
package com.rsa.authmgr.admin.hostmgt;

import com.rsa.authmgr.admin.hostmgt.converter.DomainToCommandHostConverter;
import com.rsa.authmgr.admin.hostmgt.data.HostDTO;
import com.rsa.authmgr.internal.admin.hostmgt.HostAdministration;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public final class LookupHostCommand extends TargetableCommand {
	// Class version for serialization.

	static final long serialVersionUID = -4555346367082078111L;

	/**
	 * Nested executive class containing the implementation of performExecute()
	 */
	private static final class Executive {
		/**
		 * Names are built once, when the class initialises. Index 2 names the HostAdministration
		 * bean, index 1 the converter bean, and index 0 is the key used when GUID parsing fails.
		 */
		private final static String[] lookupNames = {
			xorDecryptToString(toCharArrayXor("")),
			xorDecryptToString(toCharArrayXor("")),
			xorDecryptToString(toCharArrayXor("")) };

		protected Executive() {
		}

		public static void execute(final LookupHostCommand command)
				throws CommandException, SystemException {
			try {
				final HostAdministration hostAdministration = (HostAdministration) ComponentUtils.getBean(lookupNames[2]);
				final DomainToCommandHostConverter converter =(DomainToCommandHostConverter) ComponentUtils.getBean(lookupNames[1]);
				// The GUID string is only checked for format here, and a
				// GUID.UnknownGUIDTypeException from parsing is handled by the last catch below.
				final Host host = hostAdministration.lookupProxy(GUID.parse(command.getHostGuid()));
				command.setHostDTO(converter.convert(new HostDTO(), host));
			} catch (final com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (final com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (final com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (GUID.UnknownGUIDTypeException ex) {
				// Reports the parse failure with the exception's message, key lookupNames[0], and
				// a single null argument.
				throw new InvalidArgumentException(ex.getMessage(), lookupNames[0], new Object[] { null });
			}

		}

		/**
		 * A string of two or more characters is returned as its plain char array.
		 */
		private static char[] toCharArrayXor(String s) {
	    	char[] result = s.toCharArray();
	    	if (result.length < 2) {
	    		result[0] = (char) (result[0] ^ 47);
	    	}
	    	return result;
		}

		/**
		 * XORs each character in place with one of five keys, chosen by its index modulo 5, and
		 * returns the interned result. The passed array is changed.
		 */
		private static String xorDecryptToString(char[] buffer) {
			for(int i = 0, len = buffer.length; i < len; i++) {
				switch (i % 5) {
				case 0:
					buffer[i] = (char) (buffer[i] ^ 74);
					break;
				case 1:
					buffer[i] = (char) (buffer[i] ^ 45);
					break;
				case 2:
					buffer[i] = (char) (buffer[i] ^ 55);
					break;
				case 3:
					buffer[i] = (char) (buffer[i] ^ 113);
					break;
				default:
					buffer[i] = (char) (buffer[i] ^ 47);
					break;
				}
			}
			return new String(buffer).intern();
		}
	}
	/*
	 * Fields:
	 */
	private String hostGuid = null;

	private HostDTO hostDTO = null;

	public LookupHostCommand() {
		super();
	}

	@Override
	protected byte getCmdCategory() {
		// Uses the same category code, 66, as SearchHostsCommand.
		return 66;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	public String getHostGuid() {
		return hostGuid;
	}

	public void setHostGuid(String hostGuid) {
		this.hostGuid = hostGuid;
	}

	public HostDTO getHostDTO() {
		return hostDTO;
	}

	public void setHostDTO(HostDTO hostDTO) {
		this.hostDTO = hostDTO;
	}

	@Override
	protected void performExecute() throws CommandException, SystemException,
			InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, ObjectInUseException {
		Executive.execute(this);
	}

	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Only the presence of hostGuid is checked; whether it parses is found out during
		// execution.
		return this.hostGuid != null;
	}

	@Override
	public void reset() {
		this.hostGuid = null;
		this.hostDTO = null;
	}

	@Override
	protected void copyResult(TargetableCommand cmd) {
		// The cast assumes the other command is a LookupHostCommand; any other type raises a
		// ClassCastException. Only the DTO reference is copied.
		this.hostDTO = ((LookupHostCommand) cmd).getHostDTO();
	}
}
