/*
 * Adds a session configuration under a configuration instance and reports the GUID of the stored
 * result. The caller sets instance, as a GUID string, and sessionConfig as a DTO, then calls
 * execute. performExecute converts the DTO with SessionConfigUtils, parses instance, and calls add
 * on the ConfigAdministration. It then keeps the typed GUID of the SessionConfig that comes back.
 * Five common-layer exceptions map to command-layer types of the same name. A malformed instance
 * string becomes an InvalidArgumentException keyed INVALID_GUID. copyResult carries only guid to
 * another instance.
 */
package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.session.ConfigAdministration;
import com.rsa.ims.session.SessionConfig;

public class AddSessionConfigCommand extends TargetableCommand
{

    private static final long serialVersionUID = 4972486241489436725L;

	/**
	 * instance holds a GUID in string form, which GUID.parse turns into a GUID during
	 * performExecute.
	 */
	private String instance = null;
	private SessionConfigDTO sessionConfig = null;

	/**
	 * Output only; it is set after a successful add.
	 */
	private String guid = null;

	public AddSessionConfigCommand()
	{
		super();
	}

	public AddSessionConfigCommand(String instance, SessionConfigDTO sessionConfig)
	{
		super();
		this.instance = instance;
		this.sessionConfig = sessionConfig;
	}

	public void setInstance(String instance)
	{
		this.instance = instance;
	}

	public String getInstance()
	{
		return instance;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getGuid()
	{
		return guid;
	}

	public void setSessionConfig(SessionConfigDTO sessionConfig)
	{
		this.sessionConfig = sessionConfig;
	}

	public SessionConfigDTO getSessionConfig()
	{
		return sessionConfig;
	}

    public void execute() throws InsufficientPrivilegeException, DuplicateDataException,
			DataNotFoundException, InvalidArgumentException, InvalidConfigurationException,
			CommandException, SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget target) throws InsufficientPrivilegeException,
			DuplicateDataException, DataNotFoundException, InvalidArgumentException,
			InvalidConfigurationException, CommandException, SystemException
	{
		super.execute(target);
	}

	public void reset()
	{
		this.instance = null;
		this.guid = null;
		this.sessionConfig = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// instance must be non-null and non-empty, and sessionConfig non-null. The string is not
		// checked for GUID form here, so a malformed value passes and fails later in GUID.parse.
		return ((this.instance != null) && !"".equals(this.instance))
				&& (this.sessionConfig != null);
	}

	protected void copyResult(TargetableCommand command)
	{
		this.guid = ((AddSessionConfigCommand) command).guid;
	}

	protected void performExecute() throws CommandException, SystemException
	{
		try
		{
			ConfigAdministration configAdministration = SessionConfigUtils.getConfigAdministration();
			// The local variable shadows the field, which is why the DTO is read as
			// this.sessionConfig.
			SessionConfig sessionConfig = SessionConfigUtils.convert(this.sessionConfig);

			// The conversion above has already run when GUID.parse is evaluated here. add returns
			// the stored SessionConfig, whose typed GUID becomes the result.
			SessionConfig result = configAdministration.add(GUID.parse(instance), sessionConfig);

			this.guid = result.getTypedGuid();
		}
		catch (com.rsa.common.InsufficientPrivilegeException e)
		{
			throw new InsufficientPrivilegeException(e);
		}
		catch (com.rsa.common.InvalidConfigurationException e)
		{
			throw new InvalidConfigurationException(e);
		}
		catch (com.rsa.common.InvalidArgumentException e)
		{
			throw new InvalidArgumentException(e);
		}
		catch (com.rsa.common.DuplicateDataException e)
		{
			throw new DuplicateDataException(e);
		}
		catch (com.rsa.common.DataNotFoundException e)
		{
			throw new DataNotFoundException(e);
		}
		catch (GUID.UnknownGUIDTypeException e)
		{
			// An unparseable instance becomes an InvalidArgumentException with the key
			// INVALID_GUID and no message arguments. The null is typed as Object[] to match that
			// parameter.
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", (Object[]) null);
		}
	}

}
