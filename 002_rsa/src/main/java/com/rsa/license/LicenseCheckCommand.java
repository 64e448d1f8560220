/*
 * Command that checks whether an instance is licensed for a product and version, keeping the
 * outcome as an integer result plus name-value messages. Callers set the instance GUID, product id
 * and version, run the command, then read getResult and getMessages. copyResult moves both outputs
 * between command objects. The feature-level command reuses the pass constant, so both read
 * results the same way.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseService;

public final class LicenseCheckCommand extends TargetableCommand
{
	private static final long serialVersionUID = 5708086619567365770L;
	/**
	 * Result codes. Only CHECK_PASS is tested in this code, and any other value counts as not
	 * passing and gets messages.
	 */
	public static final int CHECK_PASS = 0;
	public static final int CHECK_FAIL = 1;
	public static final int CHECK_WARN = 2;
	private String instanceGuid = null;
	private String productId = null;
	private String productVersion = null;
	private int result;
	private NameValuePair[] messages = null;

	public LicenseCheckCommand()
	{
	}

	public LicenseCheckCommand(String instanceGuid, String productId, String productVersion)
	{
		this.instanceGuid = instanceGuid;
		this.productId = productId;
		this.productVersion = productVersion;
	}

	protected byte getTxOption()
	{
		return 0;
	}

	protected byte getCmdCategory()
	{
		return 66;
	}

	/**
	 * Only productId is required; the instance GUID and version may stay null and are passed on as
	 * they are.
	 */
	protected boolean isReadyToCallExecute()
	{
		return productId != null;
	}

	public void execute() throws InvalidArgumentException, DataNotFoundException, CommandException,
			SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget oTarget) throws InvalidArgumentException,
			DataNotFoundException, CommandException, SystemException
	{
		super.execute(oTarget);
	}

	protected void performExecute() throws InvalidArgumentException, DataNotFoundException,
			SystemException
	{
		LicenseService service = (LicenseService) ComponentUtils
				.getBean("LicenseService");
		if (service != null)
		{
			try
			{
				LicenseCheckResult checkResult = service.checkLicense(GUID.parse(instanceGuid),
						productId, productVersion);
				result = checkResult.getResult();
				// A pass yields an empty array rather than null. Any other result, such as
				// CHECK_WARN, converts the service's message map into pairs.
				if (result != CHECK_PASS)
				{
					messages = NameValuePair.fromMap(checkResult.getMessages());
				}
				else
				{
					messages = new NameValuePair[0];
				}
			}
			catch (com.rsa.common.InvalidArgumentException iax)
			{
				// Service-layer argument and not-found errors are rewrapped as the command-layer
				// exceptions of the same names.
				throw new InvalidArgumentException(iax);
			}
			catch (com.rsa.common.DataNotFoundException dnf)
			{
				throw new DataNotFoundException(dnf);
			}
			catch (com.rsa.common.GUID.UnknownGUIDTypeException iae)
			{
				// An instance GUID of unknown type gets its own message and the key INVALID_GUID,
				// instead of wrapping the cause.
				throw new InvalidArgumentException("Invalid Instance ID.",
						"INVALID_GUID");
			}
		}
		else
		{
			// Without the service bean nothing is checked, and the command fails with a
			// SystemException.
			throw new SystemException("CANNOT OBTAIN LICENSE SERVICE BEAN");
		}
	}

	protected void copyResult(TargetableCommand oResult) throws SystemException
	{
		result = ((LicenseCheckCommand) oResult).result;
		messages = ((LicenseCheckCommand) oResult).messages;
	}

	/**
	 * Clears the inputs and the messages so the command can be filled again for another check.
	 */
	public void reset()
	{
		instanceGuid = null;
		productId = null;
		productVersion = null;
		messages = null;
	}

	public void setInstanceGuid(String instanceGuid)
	{
		this.instanceGuid = instanceGuid;
	}

	public String getInstanceGuid()
	{
		return instanceGuid;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public String getProductId()
	{
		return productId;
	}

	public void setProductVersion(String productVersion)
	{
		this.productVersion = productVersion;
	}

	public String getProductVersion()
	{
		return productVersion;
	}

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public NameValuePair[] getMessages()
	{
		return messages;
	}

	public void setMessages(NameValuePair[] messages)
	{
		this.messages = messages;
	}
}
