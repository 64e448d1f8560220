/*
 * Asks the authentication broker which parameters a given component needs, and stores them as two
 * DTO arrays: one for prompted values and one for hidden values. The caller sets a component id
 * and calls execute. performExecute hands the command to the nested Executive, which builds a
 * lookup context from the id, queries the broker and writes both converted arrays back through the
 * setters. copyResult copies the id and both arrays from another instance; reset clears all three.
 */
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
import com.rsa.ims.authn.RequiredParameterResponse;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command is used to fetch the required parameters from a component for a
 * particular component id.
 * 
 */

public final class LookupRequiredParametersCommand extends
    TargetableCommand {
	static final long serialVersionUID = 3315088146747198841L;

	/*
	 * The id of the component whose required parameters are looked up.
	 */
	private String componentId = null;

	/*
	 * return values
	 */
	private AbstractParameterDTO[] requiredParameters = null;
	/**
	 * It has no initializer, but as a Java object field it starts null anyway.
	 */
	private AbstractParameterDTO[] requiredHiddenParameters;

	public LookupRequiredParametersCommand() {
	}

	protected byte getCmdCategory() {
		return 65;
	}

	public void setComponentId(String newComponentId) {
		this.componentId = newComponentId;
	}

	public String getComponentId() {
		return this.componentId;
	}

	public void setRequiredParameters(AbstractParameterDTO[] requiredParameters) {
		this.requiredParameters = requiredParameters;
	}

	public AbstractParameterDTO[] getRequiredParameters() {
		return this.requiredParameters;
	}

	public void setRequiredHiddenParameters(AbstractParameterDTO[] requiredParameters) {
		this.requiredHiddenParameters = requiredParameters;
	}

	public AbstractParameterDTO[] getRequiredHiddenParameters() {
		return this.requiredHiddenParameters;
	}

	public void execute() throws AuthenticationCommandException,
	    CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget cmdTarget)
	    throws AuthenticationCommandException, CommandException,
	    SystemException {
		super.execute(cmdTarget);
	}

	public void reset() {
		componentId = null;
		requiredParameters = null;
		requiredHiddenParameters = null;
	}

	protected boolean isReadyToCallExecute() {
		// Both null and the empty string block execution, so the broker is never asked with a
		// blank id.
		if (this.componentId == null || "".equals(this.componentId)) {
			return false;
		} else
			return true;
	}

	protected void copyResult(TargetableCommand tc) {
		LookupRequiredParametersCommand result = (LookupRequiredParametersCommand) tc;
		// The component id is copied along with both result arrays.
		this.componentId = result.componentId;
		this.requiredParameters = result.requiredParameters;
		this.requiredHiddenParameters = result.requiredHiddenParameters;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * Static helper that holds the lookup logic. It reads the id and stores results only through
	 * the command's public accessors.
	 */
	private static final class Executive {
		public static void execute(LookupRequiredParametersCommand cmd)
		    throws CommandException, SystemException {
			AuthenticationContextFactory requestFactory = (AuthenticationContextFactory) ComponentUtils
			    .getBean("AuthenticationContextFactory");

			ParameterConverter parameterConverter = (ParameterConverter) ComponentUtils
			    .getBean("ParameterConverter");

			// The context is built from the component id alone, before the broker bean is fetched.
			AuthenticationContext authReq = requestFactory
			    .getLookupParametersContext(cmd.getComponentId());

			AuthenticationBroker authBroker = (AuthenticationBroker) ComponentUtils
			    .getBean("AuthenticationBroker");

			try {
				// One broker call yields both lists; the prompt and hidden parameters are taken
				// from the same response.
				RequiredParameterResponse params = authBroker
				    .getRequiredParameters(authReq);
				// The prompt array is set before the hidden one. Each list is converted
				// independently by the same ParameterConverter.
				cmd
				    .setRequiredParameters(parameterConverter
				        .convertParameters(params.getPromptParams()));
				cmd.setRequiredHiddenParameters(parameterConverter
				    .convertParameters(params.getHiddenParams()));

			} catch (AuthenticationException e) {
				// An AuthenticationException from the broker becomes
				// AuthenticationCommandException, carrying only the message text.
				throw new AuthenticationCommandException(e.getMessage());
			}
		}
	}
}
