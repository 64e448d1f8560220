/*
 * Removes the soft-token profile link from each token whose GUID string is in tokenGuids, by
 * converting each string and calling unlinkSoftTokenProfile on a TokenAdministration bean.
 * performExecute delegates to the nested Executive. isReadyToCallExecute accepts any non-null
 * array, so an empty one passes and changes nothing. Checked com.rsa.common exceptions are
 * rethrown as the com.rsa.command exceptions of the same names.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.DefaultSoftTokenDeviceAdapter;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;

public final class UnlinkSoftTokensFromProfilesCommand extends TargetableCommand {
	
	private static final long serialVersionUID = 4293039387070124537L;

	private String[] tokenGuids;

	@Override
	protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, ConcurrentUpdateException {
		Executive.execute(this);
	}

	@Override
	protected boolean hasReturnResult() {
		return false;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		return this.tokenGuids != null;
	}

	@Override
	public void reset() {
		// After reset, the command is not ready until setTokenGuids supplies an array.
		this.tokenGuids = null;
	}

	public String[] getTokenGuids() {
		return this.tokenGuids;
	}

	public void setTokenGuids(String[] tokenGuids) {
		this.tokenGuids = tokenGuids;
	}

	private static final class Executive {
		private static char[] toChars(String s) {
			final char[] CS = s.toCharArray();
			if (CS.length < 2) {
				CS[0] ^= 27;
			}
			return CS;
		}

		/**
		 * XORs each char with a key selected by its position modulo five (position 5 wraps to 0
		 * and uses 101), then interns the string.
		 */
		private static String decode(char[] CS) {
			for (int z = 0, len = CS.length; z < len; ++z) {
				CS[z] ^= z % 5 == 0 ? 101
						: z % 5 == 1 ? 74
						: z % 5 == 2 ? 106
						: z % 5 == 3 ? 122
						: 27;
			}
			return new String(CS).intern();
		}

		private static final String encodedName =
				decode(toChars(""));

		public static void execute(UnlinkSoftTokensFromProfilesCommand command) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, ConcurrentUpdateException {
			boolean def = DefaultSoftTokenDeviceAdapter.enabled;
			TokenAdministration tokenAdministration = (TokenAdministration) ComponentUtils.getBean(encodedName);
			// The loop reads the array through getTokenGuids on each pass; because the class is
			// final, that is always the field itself.
			for (int i = 0; i < command.getTokenGuids().length; ++i) {
				try {
					// Any listed exception from the conversion or the unlink call is rethrown at
					// once, so later GUIDs are skipped and earlier ones stay unlinked.
					tokenAdministration.unlinkSoftTokenProfile(Converter.convertGuid(command.getTokenGuids()[i]));
				} catch (com.rsa.common.InvalidArgumentException e) {
					throw new InvalidArgumentException(e);
				} catch (com.rsa.common.InsufficientPrivilegeException e) {
					throw new InsufficientPrivilegeException(e);
				} catch (com.rsa.common.DataNotFoundException e) {
					throw new DataNotFoundException(e);
				} catch (com.rsa.common.DuplicateDataException e) {
					throw new DuplicateDataException(e);
				} catch (com.rsa.common.ConcurrentUpdateException e) {
					throw new ConcurrentUpdateException(e);
				}
			}
		}
	}
}
