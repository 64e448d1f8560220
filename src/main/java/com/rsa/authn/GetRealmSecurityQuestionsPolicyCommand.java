/*
 * Fetches the security questions policy of one realm and keeps it as a single DTO. performExecute
 * gets the administration and converter beans by name, parses the realm GUID string, finds the
 * realm's runtime policy and converts it to a DTO. GUID parse failures are rethrown as
 * command-layer InvalidArgumentExceptions. Execution is allowed once a realm GUID is set, and
 * copyResult carries back just the DTO.
 */
package com.rsa.authn;

import com.rsa.authn.data.SecurityQuestionsPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.SecurityQuestionsPolicyAdministration;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

public class GetRealmSecurityQuestionsPolicyCommand extends TargetableCommand {

    static final long serialVersionUID = 0l;
    /**
     * Must be non-null before execution; its format is checked only when GUID.parse runs in
     * performExecute.
     */
    private String realmGuid = null;
    /**
     * Result DTO; null until performExecute, copyResult or setSecurityQuestionsPolicy assigns it,
     * and reset clears it.
     */
    private SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO = null;
    
    public GetRealmSecurityQuestionsPolicyCommand() {}
    
    /**
     * With the no-arg constructor this field starts null, and setRealmGuid must be called before
     * the command counts as ready.
     */
    public GetRealmSecurityQuestionsPolicyCommand(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    /*
     * ****************************************
     *            Method Overrides
     * ****************************************
     */
    
    @Override
	protected byte getTxOption() {
    	return 0;
    }
    
    
    @Override
    protected byte getCmdCategory() {
        return ( byte ) 0x42;
    }

    /**
     * Executes this command synchronously.
     */
    @Override
    public void execute() throws InvalidArgumentException, CommandException, SystemException {
    	super.execute();
    }

    /**
     * Executes this command against the given target.
     */
    @Override
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, CommandException, SystemException {
    	super.execute(cmdTarget);
    }
    
    @Override
    protected void performExecute() throws InvalidArgumentException, CommandException {
        SecurityQuestionsPolicyAdministration securityQuestionsPolicyAdmin = (SecurityQuestionsPolicyAdministration) ComponentUtils.getBean("SecurityQuestionsPolicyAdministration");
        PolicyConverter policyConverter = (PolicyConverter) ComponentUtils.getBean("PolicyConverter");
        
        RuntimeSecurityQuestionsPolicy rtSecurityQuestionsPolicy = null;
        
        // An unknown GUID type maps to the key INVALID_GUID; the common InvalidArgumentException
        // is wrapped so its detail is kept.
        try 
        {
        	rtSecurityQuestionsPolicy = securityQuestionsPolicyAdmin.findRealmPolicy(GUID.parse(realmGuid));
        }
        catch(GUID.UnknownGUIDTypeException e) 
    	{
    		throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
   		} 
        catch (com.rsa.common.InvalidArgumentException ex)
        {
        	throw new InvalidArgumentException(ex);
        }

        // Reached only when findRealmPolicy returned, since each catch branch throws.
        securityQuestionsPolicyDTO = policyConverter.toPolicyDTO(rtSecurityQuestionsPolicy);
    }


    @Override
    protected boolean isReadyToCallExecute() 
    {
        // Only null blocks execution; an empty string passes here and fails later at parse time.
        if(realmGuid != null) 
        {
        	return true;
        }
        
        return false;
    }

    @Override
    protected void copyResult(TargetableCommand tc) 
    {
    	// Assumes tc is the same command class, otherwise ClassCastException; the caller's
    	// realmGuid on this instance is left untouched.
    	GetRealmSecurityQuestionsPolicyCommand result = (GetRealmSecurityQuestionsPolicyCommand) tc;
     
    	this.securityQuestionsPolicyDTO = result.securityQuestionsPolicyDTO;
    }

    public void reset() 
    {
        // Clears request and result together so the instance can be reused for another realm.
        realmGuid = null;
        securityQuestionsPolicyDTO = null;
    }

    public SecurityQuestionsPolicyDTO getSecurityQuestionsPolicy()
    {
        return securityQuestionsPolicyDTO;
    }

    public void setSecurityQuestionsPolicy(SecurityQuestionsPolicyDTO dto)
    {
    	this.securityQuestionsPolicyDTO = dto;
    }

    public void setRealmGuid(String realmGuid) 
    {
    	this.realmGuid = realmGuid;
    }

    @GUIDValidator
    public String getRealmGuid() 
    {
        return realmGuid;
    }

}
