/*
 * Fetches the self-service operations defined for one security domain and stores them on the
 * command as DTOs. performExecute passes the command to the static Executive. Executive looks up
 * the workflow service bean, queries it with the securityDomainId set beforehand, converts the
 * result with AdminConverter and writes it to selfServiceOperations. Library exceptions are
 * rethrown as their command-layer equivalents, and any other exception becomes a SystemException.
 * copyResult carries the result array from another instance of this command onto this one, where
 * getSelfServiceOperations returns it.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.SelfServiceOperationDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.workflow.WorkflowService;

public final class GetSelfServiceOperationsCommand extends TargetableCommand {

    private static final long serialVersionUID = 4537204418981263999L;

    private SelfServiceOperationDTO[] selfServiceOperations;

    /**
     * This value is passed unchecked to the workflow service. A null or malformed id is therefore
     * judged there, and a GUID type error from the service surfaces as an
     * InvalidArgumentException.
     */
    private String securityDomainId;

    protected void performExecute() throws CommandException, SystemException, UCMLicenseException {
	Executive.execute(this);
    }

    private static final class Executive {
	protected Executive() {
	}

	@SuppressWarnings("unused")
	public static void execute(GetSelfServiceOperationsCommand cmd) throws CommandException, SystemException,
		UCMLicenseException {
            // The bean lookup sits outside the try, so a failure here propagates as thrown instead
            // of being wrapped in SystemException.
            WorkflowService workflowService = (WorkflowService) ComponentUtils
                    .getBean("WorkflowService");
	    try {
                SelfServiceOperation[] bizDTOs = workflowService.getSelfServiceOperationsBySecurityDomain(cmd.securityDomainId);
		cmd.selfServiceOperations = AdminConverter.convert(bizDTOs);
		return;
	    } catch (LicenseException le) {
		throw new UCMLicenseException(le);
	    } catch (InvalidArgumentException e) {
		throw new com.rsa.command.exception.InvalidArgumentException(e);
	    } catch (InsufficientPrivilegeException e) {
		throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
	    } catch (GUID.UnknownGUIDTypeException e) {
		throw new com.rsa.command.exception.InvalidArgumentException("Invalid Security Domain GUID",
			"INVALID_ARGUMENT");
	    } catch (DataNotFoundException e) {
		throw new com.rsa.command.exception.DataNotFoundException(e);
	    } catch (Exception e) {
		throw new SystemException(e);
	    }
	}
    }

    /**
     * Only the result is cleared, and securityDomainId survives. A reused command therefore
     * queries the same domain unless a new id is set.
     */
    public void reset() {
	selfServiceOperations = null;
    }

    public SelfServiceOperationDTO[] getSelfServiceOperations() {
	return this.selfServiceOperations;
    }

    public void setSelfServiceOperations(SelfServiceOperationDTO[] selfServiceOperations) {
	this.selfServiceOperations = selfServiceOperations;
    }

    /**
     * @return the securityDomainId
     */
    public String getSecurityDomainId() {
        return this.securityDomainId;
    }

    /**
     * @param securityDomainId the securityDomainId to set
     */
    public void setSecurityDomainId(String securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    /**
     * tc must be a GetUCMAttributeDefinitionsCommand sibling of the same class, or the cast throws
     * ClassCastException. Only the array reference is taken, so both commands share one array.
     */
    protected void copyResult(TargetableCommand tc) {
	GetSelfServiceOperationsCommand result = (GetSelfServiceOperationsCommand) tc;

	this.selfServiceOperations = result.getSelfServiceOperations();
    }

    protected byte getTxOption() {
	return 0;
    }

    protected byte getCmdCategory() {
	return 66;
    }

}
