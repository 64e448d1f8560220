package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

public final class DeleteSoftTokenDeviceTypesCommand extends TargetableCommand {

	/** Serial version UID */
	static final long serialVersionUID = 2325638352784421172L;

	private String[] deviceTypeGuids = null;

	/** Constructor */
	public DeleteSoftTokenDeviceTypesCommand() {
	}

	/**
	 * @param deviceTypeGuids
	 *            GUIDs of the soft token device types to delete
	 */
	public DeleteSoftTokenDeviceTypesCommand(String[] deviceTypeGuids) {
		this.setSoftTokenDeviceTypeGuids(deviceTypeGuids);
	}

	/**
	 * Deletes the soft token device types given by their GUIDs.
	 * 
	 * @exception com.rsa.command.CommandException
	 *                See the javadoc for the specific exceptions.
	 * @exception com.rsa.common.SystemException
	 *                System exception (possibly wrapping nested exceptions).
	 * @exception com.rsa.command.exception.InvalidArgumentException
	 *                Invalid command field occurred.
	 * @exception com.rsa.command.exception.ObjectInUseException
	 *                A device type is still used by tokens.
	 * @exception com.rsa.command.exception.InsufficientPrivilegeException
	 *                Insufficient privilege occurred.
	 * @exception com.rsa.command.exception.DataNotFoundException
	 *                Data was not found.
	 * @exception com.rsa.command.exception.ConcurrentUpdateException
	 *                Concurrent update occurred.
	 * @exception com.rsa.command.exception.DuplicateDataException
	 *                Duplicate data was reported.
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException,
			InvalidArgumentException, ObjectInUseException,
			InsufficientPrivilegeException, DataNotFoundException,
			ConcurrentUpdateException, DuplicateDataException {
		Executive.execute(this);
	}

	/**
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		return (deviceTypeGuids != null && deviceTypeGuids.length > 0);
	}

	/**
	 * Resets the device type GUIDs to null.
	 * 
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		this.deviceTypeGuids = null;
	}

	private static final class Executive {

		public static void execute(final DeleteSoftTokenDeviceTypesCommand command)
				throws CommandException, SystemException,
				InvalidArgumentException, ObjectInUseException,
				InsufficientPrivilegeException, DataNotFoundException,
				ConcurrentUpdateException, DuplicateDataException {
			int i = 0;
			TokenAdministration tokenAdmin = (TokenAdministration) ComponentUtils.getBean(messages[8]);
			TokenTypesAdministration tokenTypesAdmin = (TokenTypesAdministration) ComponentUtils
					.getBean(messages[7]);

			SoftTokenDeviceType typeToCheck = null;
			try {
				typeToCheck = tokenTypesAdmin.lookupDeviceTypeByFamilyKeyAndVersion(messages[4], "");

				for (i = 0; i < command.deviceTypeGuids.length; ++i) {
					GUID guid = GUID.parse2(command.deviceTypeGuids[i]);
					ensureDeviceTypeDeletable(guid, tokenAdmin, tokenTypesAdmin, typeToCheck);
					tokenTypesAdmin.deleteSoftTokenDeviceType(guid);
				}
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new InvalidArgumentException(
						messages[6],
						messages[9],
						new String[] {
								command.deviceTypeGuids[i],
								String.valueOf(i)
						});
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (com.rsa.common.ConcurrentUpdateException e) {
				throw new ConcurrentUpdateException(e);
			} catch (com.rsa.common.ObjectInUseException e) {
				throw new ObjectInUseException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (com.rsa.common.DuplicateDataException e) {
				throw new DuplicateDataException(e);
			}
		}

		private static void ensureDeviceTypeDeletable(GUID guid, TokenAdministration tokenAdmin,
				TokenTypesAdministration tokenTypesAdmin, SoftTokenDeviceType typeToCheck)
				throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException,
				com.rsa.common.InvalidArgumentException, com.rsa.common.ObjectInUseException,
				com.rsa.common.ConcurrentUpdateException, UnexpectedDataStoreException {
			// The device type must not be the one with family key messages[4] and an
			// empty version, and no token may refer to it.

			SoftTokenDeviceType dType = tokenTypesAdmin.lookupSoftTokenDeviceType(guid);

			if (dType.getFamilyKey().equals(messages[4]) && dType.getVersion()
					.equals("")) {
				throw new com.rsa.common.InvalidArgumentException(
						messages[1],
						messages[3],
						null);
			}

			String attribute = messages[0];
			String valueToCheck = guid.getId();

			Token[] tokens = tokenAdmin.searchToken(Filter.equal(attribute, valueToCheck), null, null, 0);
			if (tokens == null) {
				return;
			} else if (tokens.length > 0) {
				throw new com.rsa.common.ObjectInUseException(
						messages[2],
						messages[5],
						null);

			}
		}

		private static final String[] messages = new String[] {
			decodeString(toXorChars("")), // 0
			decodeString(toXorChars("")), // 1
			decodeString(toXorChars("")), // 2
			decodeString(toXorChars("")), // 3
			decodeString(toXorChars("")), // 4
			decodeString(toXorChars("")), // 5
			decodeString(toXorChars("")), // 6
			decodeString(toXorChars("")), // 7
			decodeString(toXorChars("")), // 8
			decodeString(toXorChars("")) // 9
		};

          private static char[] toXorChars(String s) {
              char[] data = s.toCharArray();
              if (data.length < 2) {
            	  data[0] = (char) (data[0] ^ 0x61);
              }
              return data;
          }
          
          // Decodes an encoded literal by XOR with a repeating five-value key.
          private static String decodeString(char[] a) {
              int size = a.length;
          
              int i = 0;
              int x = 0;
              int[] c2 = new int[5];
              c2[x++] = 0x4e;
              c2[x++] = 0x51;
              c2[x++] = 0xc;
              c2[x++] = 0x6f;
              c2[x++] = 0x61;
          
              while (i < size) {
                  a[i] = (char) (a[i] ^ c2[i++ % x]);
              }
          
              return new String(a).intern();
          }

	}

	/**
	 * @return deviceTypeGuids
	 */
	public String[] getSoftTokenDeviceTypeGuids() {
		return deviceTypeGuids;
	}

	/**
	 * @param deviceTypeGuids
	 *            GUIDs of the soft token device types to delete
	 */
	public void setSoftTokenDeviceTypeGuids(String[] deviceTypeGuids) {
		this.deviceTypeGuids = deviceTypeGuids;
	}
}
