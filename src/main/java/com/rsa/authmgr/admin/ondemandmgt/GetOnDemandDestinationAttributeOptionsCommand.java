package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.admin.Converter;
import com.rsa.admin.data.AttributeDefinitionDTO;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

/**
 * This command looks up all user attribute definitions which the Authentication Manager can
 * use as user attributes for On-Demand Authentication destination info,
 * separately for the SMS and SMTP transmission mechanisms.
 */
public final class GetOnDemandDestinationAttributeOptionsCommand extends TargetableCommand {
	
	/**
	 * Default constructor.
	 */
	public GetOnDemandDestinationAttributeOptionsCommand() {}
	
	/**
	 * Constructor. Command input data is set to the value passed in.
	 *  
	 * @param realmGuid The realm guid
	 */
	public GetOnDemandDestinationAttributeOptionsCommand(String realmGuid)
    {
        this.realmGuid = realmGuid;
    }

    
	@Override
    protected byte getCmdCategory()
	{
		// Same category value as the other On-Demand commands in this package.
		return 66;
	}	 
	
	/**
	 * @see com.rsa.command.ICommand#getTxOption()
	 */
	@Override
    protected byte getTxOption()
	{
		return 0;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	@Override
    protected void performExecute() throws DataNotFoundException, InvalidArgumentException
	{
        com.rsa.authmgr.admin.ondemandmgt.GetOnDemandDestinationAttributeOptionsCommand.Executive.execute( this );
	}
	
    /**
     * This class holds the logic associated with the execution of the command.
     */
    private static final class Executive
    {
        public static void execute( GetOnDemandDestinationAttributeOptionsCommand cmd )
                throws InvalidArgumentException
        {
            final SMSConfigurationManager smsConfigAdmin = (SMSConfigurationManager) ComponentUtils
                    .getBean( "SMSConfigurationManager" );

            try {
                // If the realm string cannot be parsed, GUID.parse throws
                // UnknownGUIDTypeException, which is reported as an invalid argument with code
                // INVALID_GUID.
                GUID realmGuid = GUID.parse(cmd.realmGuid);
                // Two separate lookups are made, one per mechanism, so SMS and SMTP can offer
                // different attribute sets for the same realm.
                AttributeDefinition[] smsAttrDefs = smsConfigAdmin.lookupDestinationAttributeOptions(realmGuid, TransmissionMechanism.SMS);
                AttributeDefinition[] smtpAttrDefs = smsConfigAdmin.lookupDestinationAttributeOptions(realmGuid, TransmissionMechanism.SMTP);
                // Results are assigned only after both lookups succeed, so a failure in either
                // lookup leaves both outputs unset.
                cmd.possibleSMSAttributes = Converter.convert(smsAttrDefs);
                cmd.possibleSMTPAttributes = Converter.convert(smtpAttrDefs);


            } catch ( GUID.UnknownGUIDTypeException ex ) {
               throw new InvalidArgumentException( "Invalid GUID", "INVALID_GUID" );
            } catch ( com.rsa.common.InvalidArgumentException invalidArg ) {
                throw new InvalidArgumentException( invalidArg );
            }            
           
        }
    }
    
	/**
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */	
    @Override
    protected boolean isReadyToCallExecute()
	{
	    // Only checks for null or an empty string. Whether the value is a well-formed GUID is
	    // found out in execute.
	    return (!StringUtils.isEmpty(realmGuid));
	}	

	/**
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
    @Override
    protected void copyResult( TargetableCommand tc )
	{
		// Copies only the two output arrays from the executed instance. realmGuid is an input and
		// is left as it is.
		GetOnDemandDestinationAttributeOptionsCommand result = (GetOnDemandDestinationAttributeOptionsCommand) tc;
		this.possibleSMSAttributes = result.getPossibleSMSAttributes();
		this.possibleSMTPAttributes = result.getPossibleSMTPAttributes();
	}

	/**
	 * @see com.rsa.command.ICommand#reset()
	 */	
    @Override
    public void reset()
	{
		// Clears the input and both outputs together, so a reused instance starts empty.
		this.realmGuid = null;
		this.possibleSMSAttributes = null;
		this.possibleSMTPAttributes = null;
	}	
	
    /**
     * Get realm GUID.
     * @return guid The input realm guid
     */
	public String getRealmGuid() 
	{
		return realmGuid;
	}

	/**
	 * Set realm GUID.
	 * @param realmGuid Input realm guid
	 */
	public void setRealmGuid(String realmGuid) 
	{
		this.realmGuid = realmGuid;
	}

	/**
	 * @return Returns the possible SMS attributes.
	 */
	public AttributeDefinitionDTO[] getPossibleSMSAttributes() 
	{
		return possibleSMSAttributes;
	}

	/**
	 * @param possibleAttributes The possible SMS attributes to set.
	 */
	public void setPossibleSMSAttributes(AttributeDefinitionDTO[] possibleAttributes) 
	{
		this.possibleSMSAttributes = possibleAttributes;
	}


	/**
	 * @return Returns the possible SMTP attributes.
	 */
	public AttributeDefinitionDTO[] getPossibleSMTPAttributes() 
	{
		return possibleSMTPAttributes;
	}

	/**
	 * @param possibleAttributes The possible SMTP attributes to set.
	 */
	public void setPossibleSMTPAttributes(AttributeDefinitionDTO[] possibleAttributes) 
	{
		this.possibleSMTPAttributes = possibleAttributes;
	}
	/** Explicitly set the Serializable version id so that this in-memory class can be
	 *  deserialized after a new version of this class has been generated.
	 */
	private static final long serialVersionUID = -4327935761738292351L;
	
	/** Realm guid. */
	private String realmGuid;
	
	/** Possible user attributes */
	private AttributeDefinitionDTO[] possibleSMSAttributes = null;
	/** Possible user attributes */
	private AttributeDefinitionDTO[] possibleSMTPAttributes = null;
	
}
