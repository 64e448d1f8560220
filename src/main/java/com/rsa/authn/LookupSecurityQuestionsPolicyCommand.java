package com.rsa.authn;

import com.rsa.authn.data.SecurityQuestionsPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.SecurityQuestionsPolicyAdministration;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command used to look up a security questions policy by its guid.
 * 
 */
public final class LookupSecurityQuestionsPolicyCommand extends TargetableCommand {


	/**
	 * Serial version identifier. 
	 */
	static final long serialVersionUID = -8602832762955803681L;
	/**
	 * An String representing the guid associated with this command. 
	 */
	private String guid = null;
	/**
	 * An instance of SecurityQuestionsPolicyDTO representing the return result of this command. 
	 */
	private SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO = null;
	
	
	/**
	 * Default Constructor
	 */
	public LookupSecurityQuestionsPolicyCommand() {
		// The guid stays null until setGuid is called, so isReadyToCallExecute reports false for a
		// command built this way.
		super();
	}

	
	/**
	 * Constructor that takes a guid string as an argument
	 * @param guid - A String representing the guid associated with this command. 
	 */
	public LookupSecurityQuestionsPolicyCommand(String guid) {
		super();
		this.guid = guid;
	}
	
	/**
	 * Gets the transaction option for this command.
	 * 
	 * @return (byte) A value specifying what kind of DB transaction should be
	 * 						 created for this command.
	 * @see com.rsa.command.Command#getTxOption()
	 */
	@Override
	protected byte getTxOption() {
	    // Transaction option 0 is used here, while the search commands in this package use 1.
	    return 0;
	}

	/**
	 * @see com.rsa.command.Command#getCmdCategory()
	 */
	@Override
	protected byte getCmdCategory() {
		// Category 66 is shared by every policy command in this package.
		return 66;
	}

	/**
	 * Do not call this method directly. This method will be called by the 
	 * command framework when this command has been submitted for execution. 
	 * 
	 * @throws CommandException
	 * @throws SystemException
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
	@Override
	public void execute() throws CommandException, SystemException,
			InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException {
		super.execute();
	}

	/**
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 * 
	 * @throws CommandException
	 * @throws SystemException
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws CommandException, SystemException, 
		InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		super.execute(cmdTarget);
	}

	/**
	 * Do not call this method directly. This method will be called by the
	 * command framework after the execute() method has been called.
	 * 
	 * @throws CommandException
	 * @throws SystemException
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException 
	 * @see com.rsa.command.Command#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException, 
		InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException 
	{
		// Retrieve references to the policy admin bean and the policy converter bean
		SecurityQuestionsPolicyAdministration securityQuestionsPolicyAdmin = 
			(SecurityQuestionsPolicyAdministration) ComponentUtils.getBean("SecurityQuestionsPolicyAdministration");
		
		PolicyConverter policyConverter = 
			(PolicyConverter) ComponentUtils.getBean("PolicyConverter");
		
		// Call the bean to lookup the Security Questions Policy associated with this command
		
		RuntimeSecurityQuestionsPolicy rtPolicy = null;
		
		try {
			// GUID.parse rejects unknown GUID formats with UnknownGUIDTypeException, which is
			// rethrown as the command-layer InvalidArgumentException with code INVALID_GUID.
			rtPolicy = securityQuestionsPolicyAdmin.lookup(GUID.parse(guid));
		}
		catch(GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		}
		catch (com.rsa.common.DataNotFoundException e) {
			// Each com.rsa.common exception is wrapped in its com.rsa.command.exception
			// counterpart so callers of execute see only the command-layer types declared in its
			// throws clause.
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e1) {
			throw new InsufficientPrivilegeException(e1);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
		
		// Package up the result of the operation into a DTO
		
		securityQuestionsPolicyDTO = new SecurityQuestionsPolicyDTO();
		// This assignment replaces the DTO created on the line above, so the result is whatever
		// toPolicyDTO returns.
		securityQuestionsPolicyDTO = policyConverter.toPolicyDTO(rtPolicy);		
	}
	
	/**
	 * Allows the developer to verify that the command is ready to be executed in 
	 * the call to the execute() method.
	 * 
	 * @return (boolean) Returns true if everything has been set and the command 
	 * 						 is ready to be executed.
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Only the guid is required; a malformed guid string passes this check and fails later,
		// inside GUID.parse.
		if (guid != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Copies the results of the passed in TargetableCommand onto this command. 
	 * 
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// The cast assumes the framework passes a command of this same class; any other type
		// throws ClassCastException.
		LookupSecurityQuestionsPolicyCommand result = (LookupSecurityQuestionsPolicyCommand)tc;
		// Only the result is copied, not the guid, so this command keeps its own argument after
		// the result comes back from the target.
		this.securityQuestionsPolicyDTO = result.securityQuestionsPolicyDTO;
	}

	/**
	 * If the command is re-initialized for some reason, then this method is called prior to
	 * setting the new arguments.  It resets all fields including command arguments into a
	 * default state.
	 */
	@Override
	public void reset() {
		// Both the argument and the previous result are cleared so a reused command cannot return
		// a stale policy.
		this.guid = null;
		this.securityQuestionsPolicyDTO = null;
	}

	
	/**
	 * Sets the guid for this command.
	 * @param securityQuestionsPolicyGuid
	 */
	public void setGuid(String securityQuestionsPolicyGuid) {
		this.guid = securityQuestionsPolicyGuid;
	}
	
	/**
	 * Gets the guid for this command.
	 * @return string representing the guid for this command.
	 */
	public String getGuid() {
		return guid;
	}
	
	/**
	 * Gets the result of the command.
	 * @return An instance of SecurityQuestionsPolicyDTO, representing the result of the command.
	 */
	public SecurityQuestionsPolicyDTO getSecurityQuestionsPolicy() {
		return securityQuestionsPolicyDTO;
	}
	
	
	/**
	 * Sets the result of the command.
	 * @param dto - An instance of SecurityQuestionsPolicyDTO to set the result of the command.
	 */
	public void setSecurityQuestionsPolicy(SecurityQuestionsPolicyDTO dto) {
		this.securityQuestionsPolicyDTO = dto;
	}
}
