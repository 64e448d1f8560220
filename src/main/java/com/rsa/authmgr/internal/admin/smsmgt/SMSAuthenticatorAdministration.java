package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Principal;

import java.util.Map;

/**
 * AuthMgr On-Demand Service - Authenticator management Administration Interface
 */
public interface SMSAuthenticatorAdministration
{
    public final static String BEAN_NAME = "SMSAuthenticatorAdministration";
    
    /**
     * Update the On-Demand Authenticator data, handling the PIN as directed
     * by the pinIndicator parameter.
     */
    public void updateSMS(SMSAuthenticator smsDetails, PinIndicator pinIndicator, String newPin)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            ConcurrentUpdateException, DuplicateDataException;

    /**
     * Internal methods to associate the On-Demand Authenticator
     * to an user.
     */
    public void enableSMS(SMSAuthenticator smsDetails, PinIndicator pinIndicator, String accessCode)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            ConcurrentUpdateException, DuplicateDataException;

    /**
     * Disable an On-Demand Authenticator
     */
    public void disableSMS(GUID smsData)
            throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, InvalidArgumentException;
    
    /**
     * lookupSMSAuthenticator
     * 
     * Lookup an SMS Authenticator
     *
     * @param smsDataId non-null GUID of an authenticator
     * @return non-null SMSAuthenticator
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public SMSAuthenticator lookupSMSAuthenticator(GUID smsDataId)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * Locate an SMS authenticator for an user.
     */
    public SMSAuthenticator locateSMSAuthenticatorForPrincipal(Principal principal)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    
    /**
     * Validate and initialize SMS Authenticator
     */
    public void initializeSMSAuthenticator(Principal principal, SMSAuthenticator authenticator)
            throws InsufficientPrivilegeException, InvalidArgumentException;

    /**
     * Set the Pin for an On-Demand Authenticator.
     */
    public void setSMSPin(GUID guardReference, String newPin)
            throws ConcurrentUpdateException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    
    
    /*
     * Methods related to Destinations and Transmission Mechanisms
     */
    
    /**
     * Retrieve the stored destination data for this SMS authenticator so that
     * clients with admin access can look up destination data by delivery
     * mechanism.
     *
     * @param tokenID ID of the SMS token to look up
     * @return Map of destination data, indexed by TransmissionMechanism
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     */
    public Map<TransmissionMechanism, SMSDestinationData> lookupDestinationData(GUID tokenID)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    
    /**
     * One principal skipped by a bulk operation, with the exception giving the reason.
     */
    public static class RejectedPrincipal
    {
        private GUID guid;
        private String userID;
        private String identitySourceName;
        private LocalizableException exception;
        
        public RejectedPrincipal(GUID guid, String userID, String identitySourceName, LocalizableException exception)
        {
            this.guid = guid;
            this.userID = userID;
            this.identitySourceName = identitySourceName;
            this.exception = exception;
        }
        
        public GUID getGuid()
        {
            return guid;
        }
        public String getUserID()
        {
            return userID;
        }
        public String getIdentitySourceName()
        {
            return identitySourceName;
        }
        public LocalizableException getException()
        {
            return exception;
        }
    }
    
    /**
     * Return holder for information about rejected principals during a batch operation.
     */
    public static class BulkSMSResult
    {
        private RejectedPrincipal[] rejectedPrincipals;
        
        public BulkSMSResult(RejectedPrincipal[] rejectedPrincipals)
        {
            this.rejectedPrincipals = rejectedPrincipals;
        }

        public RejectedPrincipal[] getRejectedPrincipals()
        {
            return rejectedPrincipals;
        }
    }

    /**
     * Return holder for information about rejected principals during a batch enable operation.
     */
    public static class BulkEnableSMSResult extends BulkSMSResult
    {
        private GUID fileID;
        
        public BulkEnableSMSResult(RejectedPrincipal[] rejectedPrincipals, GUID fileID)
        {
            super(rejectedPrincipals);
            this.fileID = fileID;
        }

        public GUID getFileID()
        {
            return fileID;
        }
    }

    /**
     * Enable SMS on a set of principals specified by their GUIDs. The result contains
     * the principals that were rejected.
     * 
     * @param guids non-null array of GUIDs
     * @param tokenDeliverMechanism non-null delivery mechanism
     * @param pinParam PIN handling for the new authenticators
     * @param tokenExpiresOn non-null
     * @return non-null {@link BulkEnableSMSResult} 
     * @throws InvalidArgumentException
     */
    public BulkEnableSMSResult enableSMS(GUID[] guids, TransmissionMechanism tokenDeliverMechanism, PinIndicator pinParam, java.util.Date tokenExpiresOn)
    throws InvalidArgumentException;

    /**
     * Disable SMS on a set of principals specified by their GUIDs. The result contains
     * the principals that were rejected.
     * 
     * @param guids non-null array of GUIDs
     * @return non-null {@link BulkSMSResult}
     * @throws InvalidArgumentException
     */
    public BulkSMSResult disableSMS(GUID[] guids)
    throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;
    
    /**
     * search
     * 
     * Search for SMS users in the system.
     * 
     * @param guardReference
     *            GUID of the guard
     * @param requestorId
     *            GUID of the user running this search
     * @param userId
     *            String optional filter on userId
     * @param filter
     *            Filter optional filter
     * @param excludeDisabled
     *            boolean search results should exclude disabled authenticators
     * @param fetchDestinations
     *            boolean fetch the destination information from the authenticator
     * @param maxRows
     *            int maximum number of rows to return
     * @return an array of ListSMSUserData instances.
     */
    public ListSMSUserData[] search(
            GUID guardReference,
            GUID requestorId,
            String userId,
            Filter filter,
            boolean excludeDisabled,
            boolean fetchDestinations,
            int maxRows)
        throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
}
