/*
 * Updates an identity source's stored definition and, for non-internal sources, its LDAP slot and
 * connection settings, through the IdentitySourceAdministration and SlotAdministration components.
 * The command holds the DTO and a flag for whether connection info must be tested. performExecute
 * hands off to the nested Executive, which converts the DTO, looks up the stored source, runs the
 * slot steps and then writes the update. Service and slot exceptions are rethrown as command-layer
 * exceptions, and the slot-in-use and failed-test cases get their own keys.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.RequiredConnectionTestFailedException;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.SlotAlreadyInUseException;

import org.apache.commons.lang.StringUtils;

public final class UpdateIdentitySourceCommand extends TargetableCommand
{
	private static final long serialVersionUID = -4110259845929888462L;

	/**
	 * Its slot name, internal flag and connection-info fields drive both the readiness check and
	 * the slot steps in Executive.
	 */
	private IdentitySourceDTO identitySource = null; // Initialize to null.
	/**
	 * When true, included connection info is saved through the testing call. It defaults to false,
	 * and reset does not change it.
	 */
	private boolean isConnectionTestRequired;

	public UpdateIdentitySourceCommand()
	{
		super();
	}

	public void execute()
			throws
			InvalidArgumentException,
			DataNotFoundException,
			InsufficientPrivilegeException,
			DuplicateDataException,
			CommandException,
			SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget target)
			throws
			InvalidArgumentException,
			DataNotFoundException,
			InsufficientPrivilegeException,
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
			InvalidArgumentException,
			DataNotFoundException,
			InsufficientPrivilegeException,
			DuplicateDataException,
			CommandException,
			SystemException
	{
		Executive.performExecute( this );
	}

	protected boolean isReadyToCallExecute()
	{
		// The null check comes first because hasConnectionInfoIncludedCorrectly dereferences
		// identitySource.
		return identitySource != null && hasConnectionInfoIncludedCorrectly();
	}

	private boolean hasConnectionInfoIncludedCorrectly()
	{
		boolean hasCorrect = true;
		// A non-internal source with a blank slot name is not ready. For example, internal=false
		// with slot "  " gives false. An internal source skips the slot test, but it still needs
		// non-null connection infos whenever connection info is flagged as included.
		if (StringUtils.isBlank(identitySource.getSlotName()) && !identitySource.isInternal())
			hasCorrect = false;
		else if (identitySource.isConnectionInfoIncluded())
		{
			if (identitySource.getConnectionInfos() == null)
				hasCorrect = false;
		}

		return hasCorrect;
	}

	protected boolean hasReturnResult()
	{
		return false;
	}

	public void reset()
	{
		// Only the DTO is cleared, and the connection-test flag keeps its value.
		identitySource = null;
	}

	public IdentitySourceDTO getIdentitySource()
	{
		return identitySource;
	}

	public void setIdentitySource(IdentitySourceDTO identitySource)
	{
		this.identitySource = identitySource;
	}

	public boolean isConnectionTestRequired()
	{
		return isConnectionTestRequired;
	}

	public void setConnectionTestRequired(boolean isConnectionTestRequired)
	{
		this.isConnectionTestRequired = isConnectionTestRequired;
	}

	/**
	 * Stateless holder of the execution steps. It reads the command only through its getters.
	 */
	private final static class Executive
	{
		public final static void performExecute(UpdateIdentitySourceCommand command)
		throws
		CommandException,
		SystemException
		{
			IdentitySourceAdministration bean = (IdentitySourceAdministration) ComponentUtils
			.getBean( "IdentitySourceAdministration" );

			IdentitySource identitySource = null;

			try
			{
				// Conversion runs before any bean call, so a bad identity source GUID fails
				// without reading the store.
				identitySource = Converter.convert( command.getIdentitySource() );
			}
			catch (GUID.UnknownGUIDTypeException e1)
			{
				throw new InvalidArgumentException( "Invalid identity source guid.", "INVALID_GUID" );
			}

			IdentitySource beforeUpdate;
			try
			{
				// The stored state is read first so that pool names can be copied from it and the
				// slot comparison is made against what the server holds.
				beforeUpdate = bean.lookup( identitySource.getGuid() );
				// The pre-update steps must finish before bean.update. If any of them throws,
				// update is not called, although slot work done earlier in those steps has already
				// happened.
				performPreUpdateSteps(command.isConnectionTestRequired(), command.getIdentitySource(), beforeUpdate, identitySource);
				bean.update( identitySource );
			}
			catch (com.rsa.common.InsufficientPrivilegeException e)
			{
				throw new InsufficientPrivilegeException( e );
			}
			catch (com.rsa.common.DataNotFoundException e)
			{
				throw new DataNotFoundException( e );
			}
			catch (com.rsa.common.DuplicateDataException e)
			{
				throw new DuplicateDataException( e );
			}
			catch (com.rsa.common.InvalidArgumentException e)
			{
				throw new InvalidArgumentException( e );
			}
			catch (GUID.UnknownGUIDTypeException e)
			{
				throw new InvalidArgumentException( e.getMessage(), "INVALID_GUID" );
			}
			catch (SlotAlreadyInUseException e)
			{
				// The DTO's slot name is passed as a message argument, so the error names the slot
				// that was requested.
				throw new InvalidArgumentException( e.getMessage(), "LDAP_SLOT_ALREADY_IN_USE",
						command.getIdentitySource().getSlotName() );
			}
			catch (RequiredConnectionTestFailedException e)
			{
				// The test results from the slot-management exception are converted and carried on
				// the command-level exception under its own key.
				throw new com.rsa.ldapslotmgt.RequiredConnectionTestFailedException
					("", "LDAP_SLOT_REQUIRED_CONNECTION_TEST_FAILED",
						new Object[]{}, com.rsa.ldapslotmgt.Converter.convert
							( e.getTestResults() ));
			}
		}

		private static void performPreUpdateSteps(boolean isConnectionTestRequired,
				IdentitySourceDTO dto, IdentitySource beforeUpdate,
				IdentitySource identitySource)
				throws UnexpectedDataStoreException,
					com.rsa.common.InsufficientPrivilegeException,
					InvalidConfigurationException,
					InvalidArgumentException,
					com.rsa.common.DataNotFoundException,
					GUID.UnknownGUIDTypeException, SlotAlreadyInUseException,
					RequiredConnectionTestFailedException
		{
			SlotAdministration slotMgtBean = 
				(SlotAdministration) ComponentUtils.getBean( "SlotAdministration" );
			
			// Pool names are copied from the stored source into the new one for every source,
			// internal ones included, because this runs before the internal return.
			ConnectionPoolConfigHelper.copyPoolNames( identitySource, beforeUpdate );

			// Internal sources skip every slot and connection step that follows.
			if (dto.isInternal())
				return;

			// A new slot means the new one is configured, the old one deleted, and the connection
			// manager refreshed, in that order, so a slot already in use leaves the old one.
			if (hasSlotChanged(dto, beforeUpdate, slotMgtBean))
			{
				ConnectionPoolConfigHelper.configureIdentitySourceToUseSlot
					( slotMgtBean, dto.getSlotName(), dto, identitySource );
				ConnectionPoolConfigHelper.deleteSlotUsedByIdentitySource( beforeUpdate );
				ConnectionPoolConfigHelper.refreshConnectionManager();
			}
			else
			{
				// With the slot unchanged, only the read-only setting is applied to the new
				// definition.
				ConnectionPoolConfigHelper.
						updateReadOnlySetting( identitySource, dto.isReadOnly() );
			}
			
			// Connection info goes to the slot named in the DTO, which after a slot change is the
			// new slot.
			if (dto.isConnectionInfoIncluded())
			{
				if (isConnectionTestRequired)
				{
					// The testing variant can throw RequiredConnectionTestFailedException, which
					// performExecute translates with the test results attached.
					slotMgtBean.updateConnectionInfoTestConnection( dto.getSlotName(), 
							com.rsa.ldapslotmgt.Converter.convertForUpdate( 
									dto.getConnectionInfos() ) );
				}
				else
				{
					slotMgtBean.updateConnectionInfo( dto.getSlotName(), 
						com.rsa.ldapslotmgt.Converter.convertForUpdate( 
								dto.getConnectionInfos() ) );
				}
			}
		}

		/**
		 * Extracts the slot name from the stored user pool name and compares it, case-sensitively,
		 * with the DTO's slot name. This is reached only for non-internal sources, which the
		 * readiness check requires to have a non-blank slot name.
		 */
		private static boolean hasSlotChanged(IdentitySourceDTO dto,
				IdentitySource identitySource,
				SlotAdministration slotMgtBean)
		{
			String slotNameFromServer = slotMgtBean.
				extractSlotName( identitySource.getUserPoolName() );
			
			// What was on the server vs. what came in during the update.
			return (!dto.getSlotName().equals( slotNameFromServer ));
		}
	}
}
