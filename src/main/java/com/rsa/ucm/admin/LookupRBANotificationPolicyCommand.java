package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.RBANotificationPolicyDTO;
import com.rsa.ucm.admin.policy.PolicyConverter;
import com.rsa.ucm.internal.admin.RBANotificationPolicyAdministration;
import com.rsa.ucm.internal.admin.data.RBANotificationPolicy;
import com.rsa.ucm.internal.common.UCMGuidUtil;

/**
 * Command that will look up an existing RBANotification policy by guid
 */
public class LookupRBANotificationPolicyCommand extends TargetableCommand 
{
	private static final long serialVersionUID = -1719485728815041256L;

	/**
	 * Input typed as a string; it is converted to a typed GUID before lookup.
	 */
	protected String guid;
	protected RBANotificationPolicyDTO policyDTO;

	/**
	 * Empty constructor
	 */
	public LookupRBANotificationPolicyCommand() {

	}
	
	/**
	 * Constructor that initializes the class with DTO
	 * 
	 * @param policyDTO input
	 */
	public LookupRBANotificationPolicyCommand(RBANotificationPolicyDTO policyDTO) {
		this.policyDTO = policyDTO;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#getCmdCategory()
	 */
	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.AbstractCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Execution is allowed only once a guid has been set; the DTO passed to the constructor
		// does not satisfy this.
		if (guid != null) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.AbstractCommand#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	@Override
	public void reset() {
		guid = null;
		policyDTO = null;
	}

	@Override
	protected void copyResult(TargetableCommand tc) {
		LookupRBANotificationPolicyCommand result = (LookupRBANotificationPolicyCommand) tc;
		this.policyDTO = result.getPolicyDTO();

	}

	/**
	 * The executive
	 */
	private static final class Executive 
	{

		/**
		 * Executes the supplied command, after which command's output values
		 * will have been set.
		 * 
		 * @param cmd
		 *            input command
		 */
		public static void execute(LookupRBANotificationPolicyCommand cmd)
		throws InsufficientPrivilegeException, DataNotFoundException,
		InvalidArgumentException 
		{
			RBANotificationPolicyAdministration policyAdmin = (RBANotificationPolicyAdministration) ComponentUtils
					.getBean("RBANotificationPolicyAdministration");
			
			RBANotificationPolicy rbaPolicy = null;
			
			try {
				// The guid string is first turned into a typed GUID form and then parsed; an
				// unrecognised type becomes InvalidArgumentException below.
				rbaPolicy = policyAdmin.lookupProxy(GUID.parse2(UCMGuidUtil
						.guidToTypedGuid(cmd.guid)));
				
				// A null lookup result leaves policyDTO unchanged, so a DTO set before execution
				// is still returned.
				if (rbaPolicy != null)
					cmd.policyDTO = PolicyConverter.convertBizToCmdObject(rbaPolicy);	
							
			} catch (com.rsa.common.InsufficientPrivilegeException noPrivs) {
					// Each library exception is rewrapped as the command exception of the same
					// kind so callers only see command-layer types.
					throw new InsufficientPrivilegeException(noPrivs);
			} catch (com.rsa.common.DataNotFoundException notFound) {
					throw new DataNotFoundException(notFound);
			} catch (GUID.UnknownGUIDTypeException unknownGUID) {
					// An unknown GUID type is reported with a fixed message key rather than the
					// one carried by the parsing exception.
					throw new InvalidArgumentException(
							unknownGUID.getMessage(),
							"UCM_WORKFLOW_POLICY_NULL_GUID", null);
			} catch (com.rsa.common.InvalidArgumentException invalidArg) {
					throw new InvalidArgumentException(invalidArg.getMessage(),
							invalidArg.getMessageKey(), null);
			}
		}
	}
	
	/**
	 * Returns the guid
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Sets the guid of the RBANotificationPolicy to return
	 * @param guid the guid
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Returns the policy DTO
	 * @return the policy DTO
	 */
	public RBANotificationPolicyDTO getPolicyDTO()
	{
		return policyDTO;
	}

	/**
	 * Sets the policy DTO
	 * @param policyDTO input
	 */
	public void setPolicyDTO(RBANotificationPolicyDTO policyDTO)
	{
		this.policyDTO = policyDTO;
	}
	
}
