/*
 * Applies one modification to several solutions through a single batch update. The guid strings
 * and the ModificationDTO come from the constructor or the setters, and isReadyToCallExecute
 * reports readiness only once both are set. performExecute first checks the modification name
 * against Converter.ALLOWED_BATCH_MODIFICATIONS. It then parses the guids, builds a business
 * Modification and calls PrincipalAdministration.batchUpdate, rewrapping that call's
 * com.rsa.common exceptions as the command exceptions of the same name. reset clears both fields.
 */
package com.rsa.riat.admin;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.FieldValidator;
import com.rsa.ims.common.validation.ModificationDTOValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.RegexValidator;
import com.rsa.ims.common.validation.StringValidator;
import com.rsa.ims.components.ComponentUtils;

public class UpdateSolutionsCommand extends TargetableCommand
{
    private static final long serialVersionUID = 8757540521708787990L;

    private ModificationDTO solutionModification;
	
	private String[] guids;	
	
	public UpdateSolutionsCommand()
	{
	}
	
	public UpdateSolutionsCommand (String[] solutions, ModificationDTO modification)
	{
		guids = solutions;
		solutionModification = modification;
	}
	
	public void execute() throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException, CommandException,
			SystemException
	{
		// Only delegates to TargetableCommand; this override adds no behaviour of its own, and
		// neither does the targeted variant below.
		super.execute();
	}

	public void execute(CommandTarget cmdTarget)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, CommandException, SystemException
	{
		super.execute(cmdTarget);
	}
	
	
	@NullValidator
	public String[] getGuids()
	{
		return guids;
	}
	
	@CompositeValidator(excludeFields="")
	@NullValidator
	public ModificationDTO getSolutionModification()
	{
		return solutionModification;
	}

	protected boolean hasReturnResult()
	{
		return false;
	}

	protected boolean isReadyToCallExecute()
	{
		// Readiness checks only for null, so an empty guid array still counts as ready.
		return ((guids != null) && (solutionModification != null));
	}

	protected void performExecute() throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException, CommandException,
			SystemException
	{
		PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
        // The name check runs before the guids are parsed, so an unsupported name fails with
        // INVALID_ARGUMENT and carries the rejected name even when the guids are also bad.
        if (!Converter.ALLOWED_BATCH_MODIFICATIONS.contains(solutionModification.getName()))
        {
            throw new InvalidArgumentException("Invalid modification", "INVALID_ARGUMENT",
                                               solutionModification.getName());
        }

		GUID[] solutionIds;
		try
		{
			// A single unparseable entry fails the whole command with INVALID_GUID, and the caught
			// exception is not attached.
			solutionIds = GUID.toGuidArray(guids);
		}
		catch (GUID.UnknownGUIDTypeException e)
		{
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		}
		
        // Operation, name and values are copied field by field from the transfer object into the
        // business Modification.
        Modification bizMod = new Modification(solutionModification.getOperation(), solutionModification.getName(),
                solutionModification.getValues());
		try
		{
			//Make API call to update several solutions at once
			principalAdmin.batchUpdate(solutionIds, bizMod);
		}
		catch (com.rsa.common.InsufficientPrivilegeException e)
		{
			// Each com.rsa.common exception is wrapped in the com.rsa.command exception of the
			// same name, so callers see only command-layer types for these four cases.
			throw new InsufficientPrivilegeException(e);
		}
		catch (com.rsa.common.DataNotFoundException e)
		{
			throw new DataNotFoundException(e);
		}
		catch (com.rsa.common.InvalidArgumentException e)
		{
			throw new InvalidArgumentException(e);
		}
		catch (com.rsa.common.DuplicateDataException e)
		{
			throw new com.rsa.command.exception.DuplicateDataException(e);
		}
	}

	public void reset()
	{
		guids = null;
		solutionModification = null;
	}
	public void setGuids(String[] guids)
	{
		this.guids = guids;
	}	
    /**
     * The literal "NOTES" equals SolutionDTO.DESCRIPTION, so a NOTES value is limited to 255
     * characters and may not contain < > & % or a backtick.
     */
    @ModificationDTOValidator(fieldValidators = @FieldValidator(fieldName = "NOTES", stringValidator = @StringValidator(maximumLength = 255), regexValidator = @RegexValidator(regex = "^[^<>&%`]*$")))
    public void setSolutionModification(ModificationDTO solutionModification)
	{
		this.solutionModification = solutionModification;
	}
}
