/*
 * Sets the command server mask of one configuration instance. Callers set the instance and mask
 * through the bean setters, then call either execute method; both hand off to TargetableCommand,
 * and performExecute does the work. It converts a GUID-shaped instance to its GUID string form and
 * writes the mask through the ConfigurationService bean.
 */
package com.rsa.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.util.HashMap;
import java.util.Map;

public class SetCommandMaskConfigurationCommand extends TargetableCommand
	implements java.io.Serializable
{
	public static final int PARIMARY_MASK = 0x00;
	public static final int REPLICA_MASK = 0x47;

	static final long serialVersionUID = -1766152629234692447L;

	protected byte getCmdCategory()
	{
		return 68;
	}

	private String instance = null;
	
	/**
	 * Defaults to PARIMARY_MASK, and reset leaves it as is, so a reused command keeps its last
	 * mask.
	 */
	private int mask = PARIMARY_MASK;

	public void execute()
		throws
			DataNotFoundException,
			InsufficientPrivilegeException,
			UnexpectedDataStoreException,
			CommandException,
			SystemException
	{
		super.execute();
	}

	public void execute( CommandTarget cmdTarget )
		throws
			DataNotFoundException,
			InsufficientPrivilegeException,
			UnexpectedDataStoreException,
			CommandException,
			SystemException
	{
		super.execute( cmdTarget );
	}

	protected void performExecute()
		throws
			DataNotFoundException,
			InsufficientPrivilegeException,
			UnexpectedDataStoreException,
			InvalidConfigurationException
	{
		ConfigurationService config = (ConfigurationService) ComponentUtils.getBean( "ConfigurationService" );

		String instanceID = null;

		// see if the instance looks like a GUID, if so, perform conversion
		try
		{
			instanceID = GUID.parse( this.instance ).toString();
		}
		catch ( GUID.UnknownGUIDTypeException e )
		{
			// Strings that are not GUIDs reach the configuration service unchanged.
			instanceID = this.instance;
		}

		try
		{
			// The map holds just one key, so this command changes no other setting of the
			// instance.
			Map <String, Object>  m = new HashMap<String,  Object>();
			m.put("application.command_server_mask", new Integer(this.mask));
			config.setConfiguration(
				instanceID,
				m
							   );
		}
		catch (com.rsa.common.InsufficientPrivilegeException ie)
		{
			// Each common-package exception is rewrapped as the command-package type of the same
			// name, to match this method's throws clause.
			throw new InsufficientPrivilegeException( ie );
		}
		catch (com.rsa.common.DataNotFoundException cnfe)
		{
			throw new DataNotFoundException( cnfe );
		}
		catch (com.rsa.common.InvalidConfigurationException ice)
		{
			throw new InvalidConfigurationException( ice );
		}
	}

	protected void copyResult( TargetableCommand tc )
	{
	}

	/**
	 * The command returns no result, so copyResult is left empty.
	 */
	protected boolean hasReturnResult()
	{
		return false;
	}

	// BEAN METHODS

	public String getInstance()
	{
		return this.instance;
	}

	public void setInstance( String instance )
	{
		this.instance = instance;
	}

	public int getMask()
	{
		return this.mask;
	}
	
	public void setMask(int mask )
	{
		this.mask = mask;
	}
	

	public void reset()
	{
		// Only the instance is cleared; the mask keeps its value.
		this.instance = null;
	}
}
