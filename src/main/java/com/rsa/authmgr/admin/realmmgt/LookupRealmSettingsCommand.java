/*
 * Looks up the settings of one realm, named by a GUID string: all of them, or only one when a
 * setting name is also set. A caller fills realmGUID and, optionally, realmSettingName.
 * performExecute passes the command to the nested Executive, which fetches the administration
 * bean, runs the single or the list lookup, converts the business objects to public list DTOs and
 * stores them on the command as an array. Errors from the com.rsa.common layer are rethrown as the
 * matching com.rsa.command exceptions. copyResult carries the array over from another instance of
 * this command.
 */
package com.rsa.authmgr.admin.realmmgt;

import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsListDTO;
import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsName;
import com.rsa.authmgr.admin.realmmgt.data.converter.RealmSettingsConvereter;
import com.rsa.authmgr.internal.admin.realmmgt.RealmSettingsAdministration;
import com.rsa.authmgr.internal.admin.realmmgt.RealmSettingsBizDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This command looks up realmsettings by realmguid.
 */
public class LookupRealmSettingsCommand extends TargetableCommand 
{
	private static final long serialVersionUID = 779295497221404923L;
	private String realmGUID;
	/**
	 * Lookup result. It is written only when conversion yields at least one entry, so a lookup
	 * that finds no settings leaves the field as it was (null after reset).
	 */
	private RealmSettingsListDTO[] realmSettingsDTO;
	/**
	 * Optional filter. When it is non-null, only this one setting is fetched and the result array
	 * has a single entry.
	 */
	private RealmSettingsName realmSettingName;

	public LookupRealmSettingsCommand() {
	}

	public void execute() throws com.rsa.command.exception.InvalidArgumentException,
			com.rsa.command.exception.DataNotFoundException,
			com.rsa.command.exception.InsufficientPrivilegeException,
			CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget ct)
			throws com.rsa.command.exception.DataNotFoundException,
			com.rsa.command.exception.InvalidArgumentException,
			com.rsa.command.exception.InsufficientPrivilegeException,
			CommandException, SystemException {
		super.execute(ct);
	}

	protected void performExecute()
			throws com.rsa.command.exception.DataNotFoundException,
			com.rsa.command.exception.InvalidArgumentException,
			com.rsa.command.exception.InsufficientPrivilegeException,
			CommandException, SystemException {
		// Executive is a nested class, so it reads and writes this command's private fields
		// directly instead of going through the accessors.
		Executive.performExecute(this);
	}

	public String getRealmGUID() {
		return realmGUID;
	}

	public void setRealmGUID(String realmGUID) {
		this.realmGUID = realmGUID;
	}

	

	public RealmSettingsListDTO[] getRealmSettingsDTO() {
		return realmSettingsDTO;
	}

	public void setRealmSettingsDTO(RealmSettingsListDTO[] realmSettingsDTO) {
		this.realmSettingsDTO = realmSettingsDTO;
	}
	/**
	 * The Executive class is called by the performExecute method. Its
	 * methods call the Admin classes to process the request.
	 */
	private static final class Executive {
		
		public static void performExecute(LookupRealmSettingsCommand cmd)
				throws InvalidArgumentException,
				com.rsa.command.exception.DataNotFoundException,
				com.rsa.command.exception.InsufficientPrivilegeException,
				CommandException, SystemException {

			RealmSettingsAdministration admin = (RealmSettingsAdministration) ComponentUtils
					.getBean("RealmSettingsAdministration");

			List<RealmSettingsListDTO> publicDTOs = null;
			List<RealmSettingsBizDTO> bizDTOs = null;
			try {
				// The setting name decides which administration call is made; the realm GUID
				// string is parsed in either branch.
				if (cmd.realmSettingName != null){
					RealmSettingsBizDTO bizDTO = admin.lookupRealmSetting(GUID
							.parse2(cmd.realmGUID), cmd.realmSettingName);
					// The single result is wrapped in a one-element list so that both branches
					// feed the same converter call.
					bizDTOs = new ArrayList<RealmSettingsBizDTO>(1);
					bizDTOs.add(bizDTO);
				} else {
					bizDTOs = admin.lookupRealmSettings(GUID
						.parse2(cmd.realmGUID));
				}

				publicDTOs = RealmSettingsConvereter
						.convertBizToPublicDTO(bizDTOs);

				if (!(publicDTOs.isEmpty())) {
					// The array is sized to the list first so that toArray fills it in place;
					// three converted settings give an array of length 3.
					cmd.realmSettingsDTO = new RealmSettingsListDTO[publicDTOs
							.size()];
					cmd.realmSettingsDTO = publicDTOs
							.toArray(cmd.realmSettingsDTO);
				}
			}

			catch (GUID.UnknownGUIDTypeException uidme) {
				// A realm GUID that GUID.parse2 cannot read becomes an INVALID_GUID argument
				// error, with the raw string as its message argument.
				throw new InvalidArgumentException(uidme.getMessage(),
						"INVALID_GUID", new Object[] { cmd.realmGUID });
			}

			catch (com.rsa.common.InvalidArgumentException iae) {

				throw new InvalidArgumentException(iae);
			}

			catch (com.rsa.common.DataNotFoundException de) {

				throw new com.rsa.command.exception.DataNotFoundException(de);
			}

			catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			}

		}
	}

	public void reset() {
		// realmSettingName is not cleared here, so a reused command keeps its filter until
		// setRealmSettingName(null) is called.
		realmGUID = null;
		realmSettingsDTO = null;

	}

	protected void copyResult(TargetableCommand tc) {

		LookupRealmSettingsCommand result = (LookupRealmSettingsCommand) tc;
		// Copies the array reference from the other command, not its elements.
		realmSettingsDTO = result.realmSettingsDTO;

	}

	protected boolean hasReturnResult() {
		return true;
	}

	protected boolean isReadyToCallExecute() {
		// Only the realm GUID is required. The setting name may stay null, which selects the list
		// lookup.
		return (realmGUID != null);
	}

	protected byte getCmdCategory() {
		return 66;
	}

	

    public RealmSettingsName getRealmSettingName() {
        return realmSettingName;
    }

    public void setRealmSettingName(RealmSettingsName realmSettingName) {
        this.realmSettingName = realmSettingName;
    }
}
