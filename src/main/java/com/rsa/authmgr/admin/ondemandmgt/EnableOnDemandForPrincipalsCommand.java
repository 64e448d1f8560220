package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.admin.ondemandmgt.converter.Converter;
import com.rsa.authmgr.admin.ondemandmgt.data.RejectedPrincipalDTO;
import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Date;

/**
 * This API creates On-Demand Authenticators for the set of principals passed in.
 * Principals which are not successfully enabled are returned as rejected principals,
 * together with the ID of the generated PIN file.
 */
public class EnableOnDemandForPrincipalsCommand extends TargetableCommand {

    /**
     * Explicit serial version id so instances stay compatible across serialization while the
     * class's fields keep their current shape.
     */
    private static final long      serialVersionUID = -5827928698654143422L;

    private String[]               principalIDs;

    private TransmissionMechanism  transmissionMechanism;

    private PinIndicator           pinIndicator;

    private Date                   expirationDate;

    /**
     * Output of execute: principals the enable call did not accept, converted to command DTOs.
     * Null until the command has run.
     */
    private RejectedPrincipalDTO[] rejectedPrincipals;

    /**
     * Output of execute: the PIN file ID as a string, converted from the GUID returned by the
     * enable call; it can be passed to GetOnDemandInitialPinFileCommand.
     */
    private String                 fileID;

    public EnableOnDemandForPrincipalsCommand()
    {
    }

    /**
     * Constructor, initializes the object with array of principal Ids.
     * 
     * @param principalIDs
     *        An array of String principal uids.
     */
    public EnableOnDemandForPrincipalsCommand( String[] principalIDs, TransmissionMechanism transmissionMechanism,
            PinIndicator pinIndicator, Date expirationDate )
    {
        // The array is stored as given, not copied, so later changes by the caller to the array
        // are seen by the command.
        this.principalIDs = principalIDs;
        this.transmissionMechanism = transmissionMechanism;
        this.pinIndicator = pinIndicator;
        this.expirationDate = expirationDate;
    }

    /**
     * getter method to return the array of pricipal guids previously set.
     * 
     * @return an array of String principal uids.
     */
    public String[] getPrincipalIDs()
    {
        return principalIDs;
    }

    /**
     * setter method to set one or more principal uids.
     * 
     * @param principalIDs
     *        array of principal uids.
     */
    public void setPrincipalIDs( String[] principalIDs )
    {
        this.principalIDs = principalIDs;
    }

    /**
     * getter method to return the trasmission mechanism.
     * 
     * @return enum TransmissionMechanism.
     */
    public TransmissionMechanism getTransmissionMechanism()
    {
        return this.transmissionMechanism;
    }

    /**
     * setter method to set the transmission mechanism.
     * 
     * @param transmissionMechanism
     *        The trasmission mechanism preferred.
     */
    public void setTransmissionMechanism( TransmissionMechanism transmissionMechanism )
    {
        this.transmissionMechanism = transmissionMechanism;
    }

    /**
     * getter method to return the pin indicator
     * 
     * @return enum PinIndicator.
     */
    public PinIndicator getPinIndicator()
    {
        return this.pinIndicator;
    }

    /**
     * setter method to set the pin indicator.
     * 
     * @param pinIndicator
     *        The pin indicator.
     */
    public void setPinIndicator( PinIndicator pinIndicator )
    {
        this.pinIndicator = pinIndicator;
    }

    /**
     * getter method to return the expiration date of the On-Demand Authenticator
     * 
     * @return java.util.Date.
     */
    public Date getExpirationDate()
    {
        return this.expirationDate;
    }

    /**
     * setter method to set the expiration date.
     * 
     * @param expirationDate
     *        Date to be set as expiration date.
     */
    public void setExpirationDate( Date expirationDate )
    {
        this.expirationDate = expirationDate;
    }

    /**
     * getter method to return the rejected principals array.
     * 
     * @return array of RejectedPrincipalDTO.
     */
    public RejectedPrincipalDTO[] getRejectedPrincipals()
    {
        return this.rejectedPrincipals;
    }

    /**
     * setter method to set the rejected principals array.
     */
    public void setRejectedPrincipals( RejectedPrincipalDTO[] rejectedPrincipals )
    {
        this.rejectedPrincipals = rejectedPrincipals;
    }

    /**
     * getter method to return the fileID of the PIN file.
     * 
     * @return the String fileID.
     */
    public String getFileID()
    {
        return fileID;
    }

    /**
     * setter method to set the PIN file ID.
     * 
     * @param fileId
     *        The String fileID of the PIN file.
     */
    public void setFileID( String fileId )
    {
        this.fileID = fileId;
    }

    @Override
    public void reset()
    {
        // Clears both the inputs and the outputs, so a reused instance carries no results from an
        // earlier run.
        principalIDs = null;
        transmissionMechanism = null;
        pinIndicator = null;
        expirationDate = null;
        rejectedPrincipals = null;
        fileID = null;
    }

    /**
     * Does this Command contain a return value?
     * 
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult()
    {
        // True because this command returns the file ID and rejected principals to the caller.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // The expiration date may be null, since it is not checked here; principals must be
        // non-empty and both the mechanism and PIN indicator must be set.
        if ( principalIDs == null || principalIDs.length == 0 || transmissionMechanism == null
                || pinIndicator == null )
        {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws InvalidArgumentException, CommandException, SystemException
    {
        EnableOnDemandForPrincipalsCommand.Executive.execute( this );
    }

    private static final class Executive
    {
        public static void execute( EnableOnDemandForPrincipalsCommand cmd ) throws InvalidArgumentException,
                CommandException, SystemException
        {
            SMSAuthenticatorAdministration smsAuthenticatorAdmin = (SMSAuthenticatorAdministration) ComponentUtils
                    .getBean( "SMSAuthenticatorAdministration" );

            try {
                // All principal IDs go in one bulk call. Failures for single principals come back
                // in the result as rejected entries, not as an exception.
                SMSAuthenticatorAdministration.BulkEnableSMSResult result = smsAuthenticatorAdmin.enableSMS( Converter.convertToGUIDs( cmd.principalIDs ),
                        cmd.transmissionMechanism, cmd.pinIndicator, cmd.expirationDate );
                // Both outputs are assigned only after enableSMS returns, so if it throws, neither
                // field is changed.
                cmd.fileID = Converter.convertGuidToString( result.getFileID() );
                cmd.rejectedPrincipals = Converter.convertBizToCmdObject( result.getRejectedPrincipals() );

            } catch ( com.rsa.common.InvalidArgumentException iae ) {
                // The common InvalidArgumentException is wrapped in the command-layer exception of
                // the same name. Other exceptions propagate unchanged.
                throw new InvalidArgumentException( iae );
            }
        }
    }

}
