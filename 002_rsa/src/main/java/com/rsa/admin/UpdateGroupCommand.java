/*
 * Updates a group in an identity source by converting incoming ModificationDTO entries into
 * Modification objects and passing them, with the row version, to the GroupAdministration
 * component. isReadyToCallExecute gates execution on the DTO, its GUID, a non-empty modification
 * list and the identity source GUID, then rejects any value that contains one of the characters <
 * > & % or backquote. performExecute parses both GUIDs, turns OWNER_ID values from GUID strings
 * into ids, and maps service exceptions onto command exceptions. The compiled pattern sits in a
 * static field that all instances share.
 */
package com.rsa.admin;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.admin.data.UpdateGroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.regex.Pattern;

public final class UpdateGroupCommand extends TargetableCommand
{
	private static final long serialVersionUID = 3101785904824706689L;

	/**
	 * Carries the group GUID, the row version and the modification list read during execution.
	 */
	private UpdateGroupDTO groupModification = null; // Initialize to null.

	/**
	 * GUID string of the identity source that holds the group. It is parsed only at execution
	 * time.
	 */
	private String identitySourceGuid = null;

	/**
	 * Compiled lazily on the first character check and reused by every instance after that.
	 */
	private static Pattern regexExp = null;

	public void execute()
			throws
			ConcurrentUpdateException,
			InsufficientPrivilegeException,
			DataNotFoundException,
			InvalidArgumentException,
			DuplicateDataException,
			CommandException,
			SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget target)
			throws
			ConcurrentUpdateException,
			InsufficientPrivilegeException,
			DataNotFoundException,
			InvalidArgumentException,
			DuplicateDataException,
			CommandException,
			SystemException
	{
		super.execute( target );
	}

	// /////////////////////////////////////////////////////////////////////////
	// Methods required by TargetableCommand.
	// /////////////////////////////////////////////////////////////////////////

	protected void performExecute()
			throws
			ConcurrentUpdateException,
			InsufficientPrivilegeException,
			DataNotFoundException,
			InvalidArgumentException,
			DuplicateDataException
	{
		GroupAdministration bean = (GroupAdministration) ComponentUtils
		.getBean( "GroupAdministration" );

		try
		{
			GUID groupGuid = GUID.parse( groupModification.getGuid() );
			GUID identitySourceId = GUID.parse( identitySourceGuid );
			// If parsing yields null for either GUID, the update is refused with the
			// INSUFFICIENT_DATA key.
			if (null == groupGuid || null == identitySourceId || groupModification == null)
			{
				throw new InvalidArgumentException( "GUID required.", "INSUFFICIENT_DATA" );
			}
			ModificationDTO[] modifications = groupModification.getModifications();
			// converted keeps the same indices as the DTO list, so entry i of the request becomes
			// entry i of the update.
			Modification[] converted = new Modification[modifications.length];
			for (int i = 0; i < modifications.length; i++)
			{
				// For OWNER_ID, only the first value is read, cast to String and parsed, and the
				// Modification carries the parsed GUID's id instead of the string. Any values
				// after index 0 are ignored.
				if ("OWNER_ID".equals( modifications[i].getName() ))
				{
					GUID ownerGUID = GUID.parse( (String) modifications[i].getValues()[0] );

					converted[i] = new Modification(
							modifications[i].getOperation(),
							modifications[i].getName(),
							ownerGUID.getId() );
				}
				else
				{
					// Every other name keeps its original value array unchanged.
					converted[i] = new Modification(
							modifications[i].getOperation(),
							modifications[i].getName(),
							modifications[i].getValues() );
				}
			}
			// The DTO's row version goes to the bean with the converted list. A
			// ConcurrentUpdateException from the bean is rethrown below as the command-layer type.
			bean.update( identitySourceId, groupModification.getRowVersion(), groupGuid, converted );
		}
		catch (com.rsa.common.InsufficientPrivilegeException e)
		{
			throw new InsufficientPrivilegeException( e );
		}
		catch (com.rsa.common.ConcurrentUpdateException e)
		{
			throw new ConcurrentUpdateException( e );
		}
		catch (com.rsa.common.DataNotFoundException e)
		{
			throw new DataNotFoundException( e );
		}
		catch (com.rsa.common.InvalidArgumentException e)
		{
			throw new InvalidArgumentException( e );
		}
		catch (com.rsa.common.DuplicateDataException e)
		{
			throw new DuplicateDataException( e );
		}
		catch (GUID.UnknownGUIDTypeException e)
		{
			// Unlike a GUID failure in the mapping command, this keeps the parse exception's own
			// message.
			throw new InvalidArgumentException( e.getMessage(), "INVALID_GUID" );
		}
	}

	protected boolean isReadyToCallExecute()
	{
		// All five conditions must hold before the character scan runs. An empty modification
		// array leaves the command not ready.
		if (null != groupModification
				&& null != groupModification.getGuid()
				&& null != groupModification.getModifications()
				&& 0 < groupModification.getModifications().length
				&& null != identitySourceGuid)
		{
			return !hasInvalidCharacters();
		}
		return false;
	}

	protected boolean hasReturnResult()
	{
		return false;
	}

	public void reset()
	{
		// Only the DTO is cleared, so identitySourceGuid keeps its value for later use of this
		// instance.
		groupModification = null;
	}

	@CompositeValidator(excludeFields = "")
	public UpdateGroupDTO getGroupModification()
	{
		return groupModification;
	}

	public void setGroupModification(UpdateGroupDTO grpModification)
	{
		groupModification = grpModification;
	}

	@GUIDValidator
	public String getIdentitySourceGuid()
	{
		return identitySourceGuid;
	}

	public void setIdentitySourceGuid(String identitySourceGuid)
	{
		this.identitySourceGuid = identitySourceGuid;
	}


	/**
	 * Returns true at the first non-null value whose toString() contains a rejected character. For
	 * example, "R&D" fails the whole-string match and returns true, while "RnD" matches and the
	 * scan continues.
	 */
	private boolean hasInvalidCharacters()
	{
		if (regexExp == null)
		{
			regexExp = Pattern.compile("^[^<>&%`]*$");
		}

		if (groupModification.getModifications() != null && groupModification.getModifications().length > 0)
		{
			for (int k = 0; k < groupModification.getModifications().length; k++)
			{
				ModificationDTO dto = groupModification.getModifications()[k];
				// As in the principal check, null value arrays and null values are skipped; unlike
				// it, password entries are not skipped here.
				for (int m = 0; dto.getValues() != null && m < dto.getValues().length; m++)
				{
					if (dto.getValues()[m] == null || regexExp.matcher(dto.getValues()[m].toString()).matches())
					{
						continue;
					}
					else
					{
						return true;
					}
				}
			}
		}

		return false;
	}
}
