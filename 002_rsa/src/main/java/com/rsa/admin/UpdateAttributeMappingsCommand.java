/*
 * Applies a batch of attribute mappings through the AttributeDefinitionAdministration component,
 * adding a mapping when an entry has a schema name and deleting it when it does not. A caller
 * supplies the array through the constructor or setMappings. The TargetableCommand base runs
 * performExecute once isReadyToCallExecute sees a non-null array. Service-layer exceptions are
 * rethrown as command-layer exceptions, and the command returns no result.
 */
package com.rsa.admin;

import com.rsa.admin.data.AttributeMappingDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;

public final class UpdateAttributeMappingsCommand extends TargetableCommand
{
	/**
	 * Entries are applied in array order. The field stays null until set, and reset sets it back
	 * to null.
	 */
	private AttributeMappingDTO[] mappings; // NOPMD

	/**
	 * Serializable class identifier.
	 */

	private static final long serialVersionUID = -2503445836424705463L;

	public UpdateAttributeMappingsCommand()
	{
		super();
	}

	public UpdateAttributeMappingsCommand(AttributeMappingDTO[] mappedAttributes)
	{
		super();
		mappings = mappedAttributes;
	}

	public void execute()
			throws
			InsufficientPrivilegeException,
			DataNotFoundException,
			InvalidArgumentException,
			CommandException,
			SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget target)
			throws
			InsufficientPrivilegeException,
			DataNotFoundException,
			InvalidArgumentException,
			CommandException,
			SystemException
	{
		super.execute(target);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Methods required by TargetableCommand.
	// /////////////////////////////////////////////////////////////////////////

	protected void performExecute()
			throws
			CommandException,
			SystemException
	{
		// The bean is looked up by name from the component registry on each execution.
		AttributeDefinitionAdministration bean = (AttributeDefinitionAdministration)
				ComponentUtils.getBean( "AttributeDefinitionAdministration" );
		try
		{
			// Entries are sent to the bean one by one. If entry 3 throws, entries 0 to 2 have
			// already been passed to the bean before the exception is translated below.
			for (int J = 0; J < mappings.length; J++)
			{
				// A mapping without a schema name removes the existing mapping.
				if (mappings[J].getSchemaName() == null)
				{
					bean.deleteMapping(
							GUID.parse( mappings[J].getAttributeDefinition() ),
							GUID.parse( mappings[J].getIdentitySourceGuid() ) );
				}
				else
				{
					// A non-null schema name is passed unchanged, together with both parsed GUIDs.
					bean.addMapping(
							GUID.parse( mappings[J].getAttributeDefinition() ),
							GUID.parse( mappings[J].getIdentitySourceGuid() ),
							mappings[J].getSchemaName() );
				}
			}
		}
		catch (com.rsa.common.InsufficientPrivilegeException ipex)
		{
			throw new InsufficientPrivilegeException( ipex );
		}
		catch (com.rsa.common.DataNotFoundException infex)
		{
			throw new DataNotFoundException( infex );
		}
		catch (GUID.UnknownGUIDTypeException guidEx)
		{
			// The parse failure's own message is dropped, so callers see only this fixed text and
			// the INVALID_GUID key.
			throw new InvalidArgumentException( "Bad GUID.", "INVALID_GUID" );
		}
		catch (com.rsa.common.InvalidArgumentException ive)
		{
			throw new InvalidArgumentException( ive );
		}
	}

	protected boolean isReadyToCallExecute()
	{
		// An empty array still counts as ready, and the loop then makes no bean calls.
		return mappings != null;
	}

	protected boolean hasReturnResult()
	{
		return false;
	}

	public void reset()
	{
		mappings = null;
	}

	@CompositeValidator(excludeFields = "")
	public AttributeMappingDTO[] getMappings()
	{
		return mappings;
	}

	public void setMappings(AttributeMappingDTO[] mappings)
	{
		this.mappings = mappings;
	}
}
