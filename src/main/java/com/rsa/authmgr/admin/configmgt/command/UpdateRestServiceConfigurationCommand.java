package com.rsa.authmgr.admin.configmgt.command;

import com.rsa.authmgr.internal.admin.configmgt.AgentConfigPolicyAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * The UpdateRestServiceConfigurationCommand class will be used to update REST
 * Service configuration.
 */
public class UpdateRestServiceConfigurationCommand extends TargetableCommand
{

	/**
	 * The fields have package access, so classes in this package can set them without the setters.
	 */
	private static final long serialVersionUID = -4335897162340971847L;
	int portNumber;
	boolean isServiceEnabled;
	boolean hasPortChanged;

	/**
	 * Updates the REST port if it has changed, otherwise applies the REST
	 * settings.
	 */
	protected void performExecute() throws CommandException
	{
		AgentConfigPolicyAdministration agentConfigPolicyAdministration = (AgentConfigPolicyAdministration) ComponentUtils
				.getBean("AgentConfigPolicyAdministration");
		try
		{
			// Either updateRestPort or applyRestSettings is called, never both; hasPortChanged
			// picks which one.
			if (hasPortChanged)
			{
				agentConfigPolicyAdministration.updateRestPort(portNumber, isServiceEnabled);
			} else
			{
				agentConfigPolicyAdministration.applyRestSettings(portNumber, isServiceEnabled);
			}
		} catch (Exception e)
		{
			throw new SystemException("Unable to update agent configuration.", e);
		}
	}

	/**
	 * The execute method will delegate to the TargetableCommand execute method
	 * in order to be consistent with the other process commands.
	 */
	public void execute() throws CommandException
	{
		super.execute();
	}

	/**
	 * The execute method will delegate to the TargetableCommand execute method
	 * in order to be consistent with the other process commands.
	 */
	public void execute(CommandTarget target) throws CommandException
	{
		super.execute(target);
	}

	/**
	 * Returns 0, unlike the category value 66 below.
	 */
	protected byte getTxOption()
	{
		return 0;
	}

	protected byte getCmdCategory()
	{
		return 66;
	}

	protected boolean isReadyToCallExecute()
	{
		// Port 0 means the port was never set, so the command does not run; any non-zero value,
		// including a negative one, is accepted.
		if (portNumber != 0)
		{
			return true;
		}
		return false;
	}

	public void reset()
	{
		// Only the port is reset; isServiceEnabled and hasPortChanged keep their last values on a
		// reused instance.
		this.portNumber = 0;
	}

	/**
	 * @return the portNumber
	 */
	public int getPortNumber()
	{
		return portNumber;
	}

	/**
	 * @param portNumber
	 *            the portNumber to set
	 */
	public void setPortNumber(int portNumber)
	{
		this.portNumber = portNumber;
	}

	/**
	 * Method that returns the value of isServiceEnabled.
	 * 
	 * @return returns the value of isServiceEnabled.
	 */
	public boolean isServiceEnabled()
	{
		return isServiceEnabled;
	}

	/**
	 * Method that sets the flag to indicate if service is enabled or not.
	 * 
	 * @param aIsServiceEnabled
	 *            indicates if service is enabled.
	 */
	public void setServiceEnabled(boolean aIsServiceEnabled)
	{
		isServiceEnabled = aIsServiceEnabled;
	}

	/**
	 * Method that returns flag to indicate if port number was changed when
	 * applying REST settings.
	 * 
	 * @return returns the value of hasPortChanged flag that denotes whether REST
	 *         port was changed when applying REST settings.
	 */
	public boolean isHasPortChanged()
	{
		return hasPortChanged;
	}

	/**
	 * Method that sets the flag to indicate whether port number was changed when
	 * applying settings.
	 * 
	 * @param pHasPortChanged
	 *            indicates whether port number of the REST configuration was
	 *            changed when applying settings.
	 */
	public void setHasPortChanged(boolean pHasPortChanged)
	{
		hasPortChanged = pHasPortChanged;
	}
}
