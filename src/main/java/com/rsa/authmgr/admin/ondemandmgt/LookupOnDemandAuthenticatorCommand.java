/*
 * Looks up the On-Demand Authenticator of one principal and returns it as a DTO. The principal ID,
 * set by constructor or setter, must be non-empty for isReadyToCallExecute to pass. performExecute
 * delegates to the nested Executive, which parses the ID as a GUID, queries the
 * SMSAuthenticatorAdministration bean and stores the converted result through
 * setOnDemandAuthenticatorDTO. Lower-layer exceptions are rethrown as command-layer exceptions,
 * and reset clears both input and result.
 */
package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.admin.ondemandmgt.converter.Converter;
import com.rsa.authmgr.admin.ondemandmgt.data.OnDemandAuthenticatorDTO;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

/**
 * This command is used to look up an On-Demand Authenticator for the given principal. 
 *
 */
public class LookupOnDemandAuthenticatorCommand extends TargetableCommand {
	
	private static final long serialVersionUID = -4457662721591291547L;
	private String principalId;
	private OnDemandAuthenticatorDTO onDemandAuthenticatorDTO;
	
	public LookupOnDemandAuthenticatorCommand(String principalId){
		this.principalId=principalId;
	}
	
	public LookupOnDemandAuthenticatorCommand(){
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
    protected void performExecute() throws CommandException, SystemException {
		LookupOnDemandAuthenticatorCommand.Executive.execute(this);
	}
	
	@Override
	public void reset(){
		principalId=null;
		onDemandAuthenticatorDTO=null;
	}
 	

	/**
	 * {@inheritDoc}
	 */		
	@Override
	protected boolean isReadyToCallExecute() {
		// A null or empty principalId stops execution; any other string, including one of only
		// spaces, reaches GUID.parse.
		return (!StringUtils.isEmpty(principalId));
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    protected boolean hasReturnResult() {
 			// Reports that this command yields a return value, which is held in
 			// onDemandAuthenticatorDTO.
 			return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }    
	
	
	
	private static final class Executive
	{
		public static void execute( LookupOnDemandAuthenticatorCommand cmd) throws CommandException, SystemException
		{
						 
		    final SMSAuthenticatorAdministration smsAuthenticatorAdmin = (SMSAuthenticatorAdministration) ComponentUtils.getBean("SMSAuthenticatorAdministration");
			
		    try{
		    	// The parse and the lookup share one try, and the setter runs only after both
		    	// succeed, so a bad ID string or a failed lookup leaves onDemandAuthenticatorDTO
		    	// as it was.
		    	SMSAuthenticator smsAuthenticator=smsAuthenticatorAdmin.lookupSMSAuthenticator(GUID.parse(cmd.getPrincipalId()));
		    	cmd.setOnDemandAuthenticatorDTO(Converter.convertBizToCmdObject(smsAuthenticator));
		    }
		    catch(GUID.UnknownGUIDTypeException ex){
		         throw new InvalidArgumentException( "Invalid GUID", "INVALID_GUID" );
		     }
		    catch(DataNotFoundException ex){
		    	// DataNotFoundException and InsufficientPrivilegeException are imported from
		    	// com.rsa.common in this file, so the command-layer versions thrown here must be
		    	// named in full.
		    	throw new com.rsa.command.exception.DataNotFoundException(ex);
			}
		    catch(InsufficientPrivilegeException ex){
		    	throw new com.rsa.command.exception.InsufficientPrivilegeException(ex);
		    }
		    catch(com.rsa.common.InvalidArgumentException ex){
		    	// Here InvalidArgumentException is the imported command-layer type, built around
		    	// the com.rsa.common cause.
		    	throw new InvalidArgumentException(ex);
		    }
		
		}
	}
	
	
	/**
	 * @return Returns the principalId.
	 */
	public String getPrincipalId() {
		return principalId;
	}
	/**
	 * @param principalId The principalId to set.
	 */
	public void setPrincipalId(String principalId) {
		this.principalId = principalId;
	}
	
	public OnDemandAuthenticatorDTO getOnDemandAuthenticatorDTO() 
	{
		return onDemandAuthenticatorDTO;
	}


	public void setOnDemandAuthenticatorDTO(
			OnDemandAuthenticatorDTO onDemandAuthenticatorDTO)
    {
        this.onDemandAuthenticatorDTO = onDemandAuthenticatorDTO;
    }
	
}
