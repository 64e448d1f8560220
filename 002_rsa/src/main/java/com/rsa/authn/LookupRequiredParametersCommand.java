package com.rsa.authn;

import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationBroker;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextFactory;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.ParameterConverter;
import com.rsa.ims.components.ComponentUtils;

/** command to lookup the credentials/parameters required to authenticate with a component
 * @see AuthenticationBroker
 *
 */
public final class LookupRequiredParametersCommand extends TargetableCommand {

    /*
	 * UID.
	 */
    @SuppressWarnings("unused")
    static final long serialVersionUID = 3315088146747198841L;

    private String componentId = null;
    private AbstractParameterDTO[] requiredParameters = null;

    protected byte getCmdCategory() {
	// Category 65 differs from the policy commands, which all use 66.
	return 65;
    }

    /**
     * Sets the component that a credential lookup should be calculated for.
     * 
     * @param id to set
     */
    public void setComponentId(final String id) {
	componentId = id;
    }

    /**
     * @return Returns the component to be looked up.
     */
    public String getComponentId() {
	return componentId;
    }

    /**
     * @param params the credentials to set.
     */
    public void setRequiredParameters(final AbstractParameterDTO[] params) {
	requiredParameters = params;
    }

    /**
     * @return Returns the credentials.
     */
    public AbstractParameterDTO[] getRequiredParameters() {
	return requiredParameters;
    }

    /**
     * Executes this command.
     * 
     * @throws CommandException
     *             if the command encounters an error
     * @throws SystemException
     *             if a system error occurred
     */
    public void execute() throws AuthenticationCommandException,
	    CommandException, SystemException {
	super.execute();
    }

    public void execute(final CommandTarget commandTarget)
	    throws AuthenticationCommandException, CommandException,
	    SystemException {
	super.execute(commandTarget);
    }

    /** Resets the component id of the command. */
    public void reset() {
	// Only the component id is cleared; any previously looked-up parameters stay until the next
	// run replaces them.
	componentId = null;
    }

    /**
     * Indicates if ready for execution.
     * 
     * @return boolean indicating if ready for execution
     */
    protected boolean isReadyToCallExecute() {
	// Unlike the policy lookups, an empty component id is refused here as well as null.
	if (componentId == null || "".equals(componentId)) {
	    return false;
	}
	return true;
    }

    /**
     * Copies all result parameters from the given command.
     * 
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(final TargetableCommand resultCmd) {
	final LookupRequiredParametersCommand reply = (LookupRequiredParametersCommand) resultCmd;
	// Both the component id and the parameters are taken from the executed command, so after
	// copying this instance reflects the one that actually ran.
	this.componentId = reply.componentId;
	this.requiredParameters = reply.requiredParameters;
    }

    /**
     * Executes this command.
     * 
     */
    protected void performExecute() throws CommandException, SystemException {
	// Delegates to the nested helper, which reads the component id and writes the result back
	// through this command's accessors.
	Executive.execute(LookupRequiredParametersCommand.this);
    }

    private final static class Executive {

	public static void execute(final LookupRequiredParametersCommand cmd)
		throws CommandException, SystemException {
	    final AuthenticationContextFactory fact = (AuthenticationContextFactory) ComponentUtils
		    .getBean("AuthenticationContextFactory");

	    final AuthenticationContext context = fact
		    .getLookupParametersContext(cmd.getComponentId());

	    final AuthenticationBroker broker = (AuthenticationBroker) ComponentUtils
		    .getBean("AuthenticationBroker");

	    try {
		// The prompt parameters for the component's lookup context are converted to DTOs and
		// stored on the command as its result.
		cmd.setRequiredParameters(ParameterConverter.convertParameters(broker
			.getPromptParameters(context)));

	    } catch (AuthenticationException exc) {
		// Only the message of the authentication failure is carried over; the original exception
		// is not chained.
		throw new AuthenticationCommandException(exc.getMessage());
	    }
	}
    }
}
