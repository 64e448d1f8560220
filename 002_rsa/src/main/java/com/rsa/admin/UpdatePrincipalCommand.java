/*
 * Updates a principal in an identity source by converting ModificationDTO entries into
 * Modification objects and passing them, with the row version, to the PrincipalAdministration
 * component. During conversion, PROXIED_AUTHENTICATORS lists are replaced in the DTO by a bitset
 * of authenticator indexes, OWNER_ID strings are parsed into GUID ids, and a request that touches
 * both PASSWORD and OWNER_ID is rejected. Readiness needs both the DTO and the identity source
 * GUID, and it rejects non-password values that contain < > & % or backquote. The imports bring in
 * the common-layer exceptions, so the command-layer ones are written fully qualified.
 */
package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.ModificationDTO;
import com.rsa.admin.data.UpdatePrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.regex.Pattern;

public final class UpdatePrincipalCommand extends TargetableCommand
{
	private static final long serialVersionUID = 642193754322006998L;

	private UpdatePrincipalDTO principalModification = null; // Initialize to null.

	private String identitySourceGuid = null;

	/**
	 * Compiled lazily on the first check and shared by every instance.
	 */
	private static Pattern regexExp = null;
	
	public void setPrincipalModification(UpdatePrincipalDTO principalModification)
	{
		this.principalModification = principalModification;
	}

	public void setIdentitySourceGuid(String identitySourceGuid)
	{
		this.identitySourceGuid = identitySourceGuid;
	}

	public void execute() throws
	CommandException,
	SystemException {
		super.execute();
	}

	public void execute(CommandTarget target) throws
	CommandException,
	SystemException {
		super.execute( target );
	}

	// /////////////////////////////////////////////////////////////////////////
	// Methods required by TargetableCommand.
	// /////////////////////////////////////////////////////////////////////////

	protected void performExecute() throws
	CommandException,
	SystemException
	{
		if (identitySourceGuid == null)
			throw new InvalidArgumentException( "IdentitySource guid required", "INSUFFICIENT_DATA" );

		PrincipalAdministration bean = (PrincipalAdministration)
		ComponentUtils.getBean( "PrincipalAdministration" );

		if ( null == principalModification.getModifications() ) {
			throw new InvalidArgumentException("Modification set is null", "INSUFFICIENT_DATA");
		}

		// coreModification keeps the DTO's indices, so entry i of the request becomes entry i of
		// the update.
		Modification[] coreModification = new Modification[principalModification.getModifications().length];

		boolean isModOwner = false;

		boolean isModPassword = false;

		GUID newOwnerId;

		for (int i = 0; i < principalModification.getModifications().length;
		i++) 
		{
			ModificationDTO modDTO = principalModification.getModifications()[i];

			if(null == modDTO)
				throw new InvalidArgumentException ("Modification is null", "INSUFFICIENT_DATA");

			if( modDTO.getName().equals("PROXIED_AUTHENTICATORS")) {
				// The value array itself must be an AuthenticatorDTO[]. A plain Object[] holding
				// authenticators would fail this cast.
				AuthenticatorDTO[] authList = (AuthenticatorDTO[])modDTO.getValues();
				AuthenticatorBitSet bitSet = new AuthenticatorBitSet();
				if (authList != null){
					for(AuthenticatorDTO auth:authList){
						bitSet.set(auth.getIndex());
					}
				}
				// The DTO's values are overwritten in place with a one-element array holding the
				// bitset. For example, authenticators with indexes 0 and 3 become a bitset with
				// bits 0 and 3 set, and a null list becomes an empty bitset.
				modDTO.setValues(new Object[] {bitSet});
			}

			// This check is separate from the PROXIED_AUTHENTICATORS one, so that entry falls to
			// the else branch and carries its bitset.
			if(modDTO.getName().equals("OWNER_ID")) {
				isModOwner = true;
				try{
					newOwnerId = GUID.parse((String)(modDTO.getValues()[0]));
				} catch (GUID.UnknownGUIDTypeException uex){
					throw new InvalidArgumentException(uex.getMessage(), "INVALID_GUID");
				}
				coreModification[i] = (new Modification(modDTO.getOperation(),
						modDTO.getName(),
						newOwnerId.getId()));
			}
			else
				coreModification[i] = (new Modification(modDTO.getOperation(),
						modDTO.getName(),
						modDTO.getValues()));

			//Cannot reset password and change owner at the same time
			if(modDTO.getName().equals("PASSWORD"))
				isModPassword = true;
			// Both flags persist across iterations, so order does not matter. With OWNER_ID at
			// index 0 and PASSWORD at index 2, the error is raised at index 2, after earlier DTO
			// values may already have been rewritten.
			if(isModPassword && isModOwner == true)
				throw new InvalidArgumentException
				("Cannot modify password and owner in same update.","PRINCIPAL_CANT_CHANGE_OWNER_AND_PASSWORD");
		}

		try
		{
			// Both GUIDs are parsed inside the try, so a malformed string surfaces as INVALID_GUID
			// rather than escaping.
			bean.update(GUID.parse(identitySourceGuid), principalModification.getRowVersion(),
					GUID.parse(principalModification.getGuid()), coreModification );
		}
		catch (InsufficientPrivilegeException ipEx)
		{
			throw new com.rsa.command.exception.InsufficientPrivilegeException( ipEx );
		}
		catch (DataNotFoundException dnfEx)
		{
			throw new com.rsa.command.exception.DataNotFoundException( dnfEx );
		}
		catch (GUID.UnknownGUIDTypeException uex){
			throw new InvalidArgumentException(uex.getMessage(), "INVALID_GUID");
		}
		catch (com.rsa.common.InvalidArgumentException e)
		{
			throw new InvalidArgumentException( e );
		}
		catch (DuplicateDataException e) {
			throw new com.rsa.command.exception.DuplicateDataException( e );
		}
		catch (ConcurrentUpdateException e)
		{
			throw new com.rsa.command.exception.ConcurrentUpdateException( e );
		}
	}

	protected boolean isReadyToCallExecute()
	{
		// The && chain short-circuits, so the character scan runs only once both fields are set.
		return principalModification != null && identitySourceGuid != null && !hasInvalidCharacters();
	}

	public void reset()
	{
		principalModification = null;
		// Unlike the group command, reset clears the identity source GUID as well.
		identitySourceGuid = null;
	}

	protected boolean hasReturnResult()
	{
		return false;
	}

	@CompositeValidator(excludeFields = "")
	public UpdatePrincipalDTO getPrincipalModification()
	{
		return principalModification;
	}

	public String getIdentitySourceGuid()
	{
		return identitySourceGuid;
	}

	/**
	 * Returns true at the first non-null value whose toString() contains a rejected character.
	 * Null entries and null value arrays are passed over.
	 */
	private boolean hasInvalidCharacters()
	{
		if (regexExp == null)
		{
			regexExp = Pattern.compile("^[^<>&%`]*$");
		}

		if (principalModification.getModifications() != null && principalModification.getModifications().length > 0)
		{
			for (int d = 0; d < principalModification.getModifications().length; d++)
			{
				ModificationDTO dto = principalModification.getModifications()[d];
				// Password values are not checked.
				if (dto != null && !"PASSWORD".equals(dto.getName()) && dto.getValues() != null)
				{
					for (int k = 0; k < dto.getValues().length; k++)
					{
						if (dto.getValues()[k] != null && !regexExp.matcher(dto.getValues()[k].toString()).matches())
						{
							return true;
						}
					}
				}
			}
		}

		return false;
	}

}
