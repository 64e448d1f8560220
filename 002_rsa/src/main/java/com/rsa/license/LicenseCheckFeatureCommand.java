/*
 * Command that checks a single feature of a product on an instance, the feature-level counterpart
 * of LicenseCheckCommand. It takes the same instance, product and version inputs plus a feature id
 * and calls the four-argument checkLicense overload. It reports the integer result and the
 * messages in the same shape. It does not override getTxOption, so it uses whatever transaction
 * option the base command supplies.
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

public final class LicenseCheckFeatureCommand extends TargetableCommand
{
	private static final long serialVersionUID = 9138809919119908871L;
	private String instanceGuid = null;
	private String productId = null;
	private String productVersion = null;
	private String featureId = null;
	private int result;
	private NameValuePair[] messages = null;

	public LicenseCheckFeatureCommand()
	{
	}

	public LicenseCheckFeatureCommand(String instanceGuid, String productId, String productVersion, String featureId)
	{
		this.instanceGuid = instanceGuid;
		this.productId = productId;
		this.productVersion = productVersion;
		this.featureId = featureId;
	}

	/**
	 * Returns the same category code 66 as LicenseCheckCommand and GetLicenseUsageCommand.
	 */
	protected byte getCmdCategory()
	{
		return 66;
	}

	protected boolean isReadyToCallExecute()
	{
		// Both productId and featureId must be set. The instance GUID and version are optional
		// here and are passed on unchanged.
		return productId != null && featureId != null;
	}

	public void execute() throws InvalidArgumentException, DataNotFoundException, CommandException, SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget oTarget) throws InvalidArgumentException, DataNotFoundException, CommandException, SystemException
	{
		super.execute(oTarget);
	}

	protected void performExecute() throws InvalidArgumentException, DataNotFoundException, SystemException
	{
		LicenseService service = (LicenseService) ComponentUtils.getBean("LicenseService");
		if (service != null)
		{
			try
			{
				LicenseCheckResult checkResult = service.checkLicense(GUID.parse(instanceGuid), productId, productVersion, featureId);
				result = checkResult.getResult();
				// Compared against LicenseCheckCommand.CHECK_PASS, so both commands read result
				// codes the same way. 0 gives an empty messages array, and any other value
				// converts the service's message map.
				if (result != LicenseCheckCommand.CHECK_PASS)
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
				// Argument and not-found errors from the service layer are wrapped one to one in
				// the command-layer exceptions.
				throw new InvalidArgumentException(iax);
			}
			catch (com.rsa.common.DataNotFoundException dnf)
			{
				throw new DataNotFoundException(dnf);
			}
			catch (com.rsa.common.GUID.UnknownGUIDTypeException iae)
			{
				// A GUID of unknown type is reported as an invalid argument with the key
				// INVALID_GUID, rather than wrapping the cause.
				throw new InvalidArgumentException("Invalid Instance ID.", "INVALID_GUID");
			}
		}
		else
		{
			// A missing service bean ends the check with a SystemException before any result is
			// set.
			throw new SystemException("CANNOT OBTAIN LICENSE SERVICE BEAN");
		}
	}

	/**
	 * Copies only the outputs; the inputs of this command stay as the caller set them.
	 */
	protected void copyResult(TargetableCommand oResult) throws SystemException
	{
		result = ((LicenseCheckFeatureCommand) oResult).result;
		messages = ((LicenseCheckFeatureCommand) oResult).messages;
	}

	public void reset()
	{
		instanceGuid = null;
		productId = null;
		productVersion = null;
		featureId = null;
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

	public void setFeatureId(String featureId)
	{
		this.featureId = featureId;
	}

	public String getFeatureId()
	{
		return featureId;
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
