/*
 * Registers a new identity source and keeps its GUID. The source uses either an existing
 * connection slot named in the DTO or a slot newly filled with the DTO's connection infos. The
 * command holds the input DTO and the output GUID, while the private nested Executive class does
 * the work through static methods. Executive uses the SlotAdministration and
 * IdentitySourceAdministration components and ConnectionPoolConfigHelper. Sources whose type is 9
 * or more are refused before any slot is touched, and component exceptions are mapped to
 * com.rsa.command.exception types, with slot errors given their own message keys.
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
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.ConnectionPoolConfig;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.SlotAlreadyInUseException;
import com.rsa.ldapslotmgt.NoAvailableSlotFoundException;

import org.apache.commons.lang.StringUtils;

public final class AddIdentitySourceCommand extends TargetableCommand {
    private String guid = null;

    private IdentitySourceDTO identitySource;

	/**
	 * This field is set and read only through the deprecated accessors below. performExecute does
	 * not use it, and reset does not clear it.
	 */
	private String instanceId = null;

    public AddIdentitySourceCommand() {
        super();
    }

    private static final long serialVersionUID = 2L;

    public void execute() throws DuplicateDataException, 
        InsufficientPrivilegeException, InvalidArgumentException, 
        InvalidConfigurationException, DataNotFoundException,
        NoAvailableSlotFoundException, CommandException {
        super.execute();
    }

    public void execute(CommandTarget target) throws DuplicateDataException, 
        InsufficientPrivilegeException, InvalidArgumentException, 
        InvalidConfigurationException, DataNotFoundException,
        NoAvailableSlotFoundException, CommandException {
        super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {
        // Passes the command itself, so Executive can read the DTO and store the result through
        // setGuid.
        Executive.performExecute(this);
    }

    protected boolean isReadyToCallExecute() {
        // Needs a name, a source type other than -1 and some connection data. For example, a DTO
        // with an empty slot name and connection info not flagged as included fails.
        if (null != identitySource && null != identitySource.getName()
            && (-1 != identitySource.getSrcType())
            && hasIdentitySourceConnectionInfo()) {
            return true;
        }
        return false;
    }

    private boolean hasIdentitySourceConnectionInfo() {
        // True when the slot name is non-empty, or when connection info is flagged as included and
        // the info array is non-null. For example, slot "" with the flag set and a non-null array
        // passes through the second branch.
        return !StringUtils.isEmpty(identitySource.getSlotName())
            || (identitySource.isConnectionInfoIncluded() && identitySource
                .getConnectionInfos() != null);
    }

    protected void copyResult(TargetableCommand command) {
        guid = ((AddIdentitySourceCommand) command).getGuid();
    }

    protected boolean hasReturnResult() {
        return true;
    }

    public void reset() {
        guid = null;
        identitySource = null;
    }

    /**
     * Getter for property guid.
     * 
     * @return Value of property guid.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Setter for property guid.
     * 
     * @param guid
     *            New value of property guid.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Getter for property identitySource.
     * 
     * @return Value of property identitySource.
     */
    public IdentitySourceDTO getIdentitySource() {
        return identitySource;
    }

    /**
     * Setter for property identitySource.
     * 
     * @param identitySource
     *            New value of property identitySource.
     */
    public void setIdentitySource(IdentitySourceDTO identitySource) {
        this.identitySource = identitySource;
    }

	@Deprecated
	public String getInstanceId() {
		return instanceId;
	}

	@Deprecated
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	@Deprecated
	public ConnectionPoolConfig getUserPool() {
		// The pool accessors keep no state. The getters always return null, and the setters
		// discard their argument.
		return null;
	}

	@Deprecated
	public void setUserPool(ConnectionPoolConfig config) {
	}

	@Deprecated
	public ConnectionPoolConfig getGroupPool() {
		return null;
	}

	@Deprecated
	public void setGroupPool(ConnectionPoolConfig config) {
	}

	@Deprecated
	public ConnectionPoolConfig getBindPool() {
		return null;
	}

	@Deprecated
	public void setBindPool(ConnectionPoolConfig config) {
	}

	/**
	 * Holds the add workflow as static methods, so it keeps no state of its own between calls.
	 */
	private static final class Executive {
		public static void performExecute(AddIdentitySourceCommand command)
				throws CommandException, SystemException
		{
			try
			{
				// Runs first, so an unsupported source type fails before a slot is allocated or
				// configured.
				ensureNotSQLIdentitySource(command);

				SlotAdministration slotAdmin = getSlotAdministration();

				String slotName;

				// The included flag decides the branch, not the slot name. When the flag is set, a
				// slot name in the DTO is not used and a free slot is filled instead.
				if (command.getIdentitySource().isConnectionInfoIncluded())
				{
					slotName = addNewLdapSlot(command, slotAdmin);
				}
				else
				{
					slotName = command.getIdentitySource().getSlotName();
				}

				IdentitySource identitySource = Converter.convert(command
						.getIdentitySource());

				// Slot configuration and the connection manager refresh both run before add. The
				// converted source has therefore already been configured for its slot when the
				// component receives it.
				ConnectionPoolConfigHelper.configureIdentitySourceToUseSlot(
						slotAdmin, slotName, command.getIdentitySource(),
						identitySource);

				ConnectionPoolConfigHelper.refreshConnectionManager();

				IdentitySourceAdministration identitySourceAdmin = getIdentitySourceAdministration();

				// The GUID is written back only after add succeeds. On failure, the command's guid
				// stays as it was.
				command.setGuid(identitySourceAdmin.add(identitySource)
						.getTypedGuid());
			}
			catch (com.rsa.common.InsufficientPrivilegeException e)
			{
				throw new InsufficientPrivilegeException(e);
			}
			catch (com.rsa.common.InvalidArgumentException e)
			{
				throw new InvalidArgumentException(e);
			}
			catch (com.rsa.common.DuplicateDataException e)
			{
				throw new DuplicateDataException(e);
			}
			catch (GUID.UnknownGUIDTypeException e)
			{
				throw new InvalidArgumentException(e.getMessage(),
						"INVALID_GUID");
			}
			catch (SlotAlreadyInUseException e)
			{
				// Reported under the LDAP_SLOT_ALREADY_IN_USE key, with the DTO's slot name as the
				// message parameter.
				throw new InvalidArgumentException(e.getMessage(),
						"LDAP_SLOT_ALREADY_IN_USE", 
						command.getIdentitySource().getSlotName());
			}
			catch (com.rsa.common.DataNotFoundException e)
			{
				// A not-found error from the components is mapped to InvalidConfigurationException
				// here, not to DataNotFoundException.
				throw new InvalidConfigurationException(e);
			}
			catch (com.rsa.ims.ldapslotmgt.NoAvailableSlotFoundException e)
			{
				// The ims slot exception is replaced by the com.rsa.ldapslotmgt type that execute
				// declares. It carries the LDAP_SLOT_NONE_AVAILABLE key and no message parameters.
				throw new NoAvailableSlotFoundException(
						"No available slots found.",
						"LDAP_SLOT_NONE_AVAILABLE",
							new Object[] { });
			}
		}

		private static String addNewLdapSlot(
						AddIdentitySourceCommand command,
						SlotAdministration slotAdmin)
				throws GUID.UnknownGUIDTypeException,
						com.rsa.ims.ldapslotmgt.NoAvailableSlotFoundException,
						UnexpectedDataStoreException,
						com.rsa.common.InsufficientPrivilegeException,
						com.rsa.common.InvalidArgumentException
		{
			String slotName;

			// Asks the slot component to place the converted connection infos in the next free
			// slot, and returns that slot's name for the configuration step.
			slotName = slotAdmin
					.addConnectionInfoToNextAvailableSlot(com.rsa.ldapslotmgt.Converter.convert(command
							.getIdentitySource().getConnectionInfos()));

			return slotName;
		}

		private static IdentitySourceAdministration getIdentitySourceAdministration()
		{
			IdentitySourceAdministration identitySourceAdmin = (IdentitySourceAdministration) ComponentUtils
					.getBean("IdentitySourceAdministration");
			return identitySourceAdmin;
		}

		private static SlotAdministration getSlotAdministration()
		{
			SlotAdministration slotAdmin = (SlotAdministration) ComponentUtils
					.getBean("SlotAdministration");
			return slotAdmin;
		}

		private static void ensureNotSQLIdentitySource(
					AddIdentitySourceCommand command)
				throws InvalidArgumentException 
		{
			// source types from 9 upwards are SQL identity sources
			if (command.getIdentitySource().getSrcType() >= 9) {
				// The boundary is inclusive: type 8 passes, and type 9 is refused with the
				// INVALID_CONDITION_UNSUPPORTED_OPERATOR key.
				throw new InvalidArgumentException(
					"Adding SQL identity sources not supported",
					"INVALID_CONDITION_UNSUPPORTED_OPERATOR",
					"add SQL Identity Source");
			}
		}
	}
}
