package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.admin.ondemandmgt.converter.Converter;
import com.rsa.authmgr.admin.ondemandmgt.data.DestinationInfoDTO;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.authmgr.internal.admin.smsmgt.SMSDestinationData;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This command is used to look up SMS & SMTP destination data for the given principal. 
 *
 */
public class LookupOnDemandDestinationDataCommand extends TargetableCommand {
	
	/**
	 * This value is identical to the serialVersionUID in LookupOnDemandAuthenticatorCommand. The
	 * two are separate classes, so it only affects this class.
	 */
	private static final long serialVersionUID = -4457662721591291547L;
	private String principalId;
	private DestinationInfoDTO smsDestinationInfoDTO;
	private DestinationInfoDTO smtpDestinationInfoDTO;
	
	/**
	 * Constructor
	 * 
	 * @param principalId for which destination info is returned
	 */
	public LookupOnDemandDestinationDataCommand(String principalId){
		this.principalId=principalId;
	}
	
	/** Constructor
	 * 
	 */
	public LookupOnDemandDestinationDataCommand(){
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
    protected void performExecute() throws CommandException, SystemException {
		LookupOnDemandDestinationDataCommand.Executive.execute(this);
	}
	
	@Override
	public void reset(){
		principalId=null;
		smsDestinationInfoDTO=null;
		smtpDestinationInfoDTO=null;
	}
 	

	/**
	 * {@inheritDoc}
	 */		
	@Override
	protected boolean isReadyToCallExecute() {
        // Only null or empty is rejected here; a malformed ID fails later in GUID.parse with
        // INVALID_GUID.
        return (!StringUtils.isEmpty(principalId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasReturnResult() {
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
		public static void execute( LookupOnDemandDestinationDataCommand cmd) throws CommandException, SystemException
		{
		    final SMSAuthenticatorAdministration smsAuthenticatorAdmin = (SMSAuthenticatorAdministration) ComponentUtils.getBean("SMSAuthenticatorAdministration");
		    try{
		        GUID principalGuid = GUID.parse(cmd.getPrincipalId());
                // The result map is keyed by mechanism. Only the SMS and SMTP entries are read,
                // and either may be absent.
                Map<TransmissionMechanism, SMSDestinationData> destMap = smsAuthenticatorAdmin.lookupDestinationData(principalGuid);
                // The converted DTO is used right away through its getter, so the conversion must
                // return a non-null DTO even when the map has no SMS entry, or the next line
                // throws NullPointerException.
                cmd.setSMSDestinationInfoDTO(Converter.convertBizToCmdObject(destMap.get(TransmissionMechanism.SMS)));
                // The principal ID and delivery method are set here after conversion, so the DTO
                // carries the ID as the caller gave it and marks which mechanism it describes.
                cmd.getSMSDestinationInfoDTO().setPrincipalGuid(cmd.getPrincipalId());
                cmd.getSMSDestinationInfoDTO().setDeliveryMethod(TransmissionMechanism.SMS);            
		    	// The SMTP DTO is filled the same way as SMS. If SMTP conversion fails, the SMS
		    	// DTO has already been set on the command.
		    	cmd.setSMTPDestinationInfoDTO(Converter.convertBizToCmdObject(destMap.get(TransmissionMechanism.SMTP)));
                cmd.getSMTPDestinationInfoDTO().setPrincipalGuid(cmd.getPrincipalId());
                cmd.getSMTPDestinationInfoDTO().setDeliveryMethod(TransmissionMechanism.SMTP);            
		    }
		    catch(GUID.UnknownGUIDTypeException ex){
		         throw new InvalidArgumentException( "Invalid GUID", "INVALID_GUID" );
		     }
		    catch(DataNotFoundException ex){
		    	throw new com.rsa.command.exception.DataNotFoundException(ex);
			}
		    catch(InsufficientPrivilegeException ex){
		    	throw new com.rsa.command.exception.InsufficientPrivilegeException(ex);
		    }
		    catch(com.rsa.common.InvalidArgumentException ex){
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
	
	/**
	 * getter method to return the SMS destination info DTO for the given principal Id.
	 * 
	 * @return DestinationInfoDTO for SMS.
	 */
	public DestinationInfoDTO getSMSDestinationInfoDTO() 
	{
		return smsDestinationInfoDTO;
	}

	/**
	 * setter method to set the SMS destination info object which is retrieved for the given principal Id.
	 * 
	 * @param smsDestinationInfoDTO DestinationInfoDTO object for SMS.
	 */
	public void setSMSDestinationInfoDTO(
			DestinationInfoDTO smsDestinationInfoDTO)
    {
        this.smsDestinationInfoDTO = smsDestinationInfoDTO;
    }

    /**
     * getter method to return the SMTP destination info DTO for the given principal Id.
     * 
     * @return DestinationInfoDTO for SMTP.
     */
    public DestinationInfoDTO getSMTPDestinationInfoDTO() 
    {
        return smtpDestinationInfoDTO;
    }

    /**
     * setter method to set the SMTP destination info object which is retrieved for the given principal Id.
     * 
     * @param smtpDestinationInfoDTO DestinationInfoDTO object for SMTP.
     */
    public void setSMTPDestinationInfoDTO(
            DestinationInfoDTO smtpDestinationInfoDTO)
    {
        this.smtpDestinationInfoDTO = smtpDestinationInfoDTO;
    }


}
