/*
 * Carries the changes for updating one solution: the solution guid, its row version and an array
 * of ModificationDTO entries. The setter annotation applies the NOTES rule used by the batch
 * command to each modification.
 */
package com.rsa.riat.admin.data;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.ims.common.validation.FieldValidator;
import com.rsa.ims.common.validation.ModificationDTOValidator;
import com.rsa.ims.common.validation.RegexValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;

public class UpdateSolutionDTO implements Serializable
{
    private static final long serialVersionUID = 6026761552414365776L;

    private String guid;

    private long rowVersion;

    private ModificationDTO[] modifications;

	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public long getRowVersion()
	{
		return rowVersion;
	}

	public void setRowVersion(long rowVersion)
	{
		this.rowVersion = rowVersion;
	}

	public ModificationDTO[]	getModifications()
	{
		return modifications;
	}
    /**
     * The field is named through SolutionDTO.DESCRIPTION, whose value is "NOTES", so it gets the
     * same 255-character and character-set limits as UpdateSolutionsCommand.
     */
    @ModificationDTOValidator(fieldValidators = @FieldValidator(fieldName = SolutionDTO.DESCRIPTION, stringValidator = @StringValidator(maximumLength = 255), regexValidator = @RegexValidator(regex = "^[^<>&%`]*$")))
    public void setModifications(ModificationDTO[] modifications)
	{
		this.modifications = modifications;
	}

}
