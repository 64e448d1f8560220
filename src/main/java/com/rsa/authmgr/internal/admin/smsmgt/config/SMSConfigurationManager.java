package com.rsa.authmgr.internal.admin.smsmgt.config;

import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.impl.config.GlobalSMSConfiguration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.AttributeDefinition;

/**
 * Reads and writes SMS configuration per identity source and validates destination attributes
 * against it.
 */
public interface SMSConfigurationManager {
    /**
     * Bean name used to look up the manager; it must match the registration.
     */
    public static final String BEAN_NAME = "SMSConfigurationManager";
    
    /**
     * Sets the SMS configuration for an IdS.
     * 
     * @param idSource
     * @param smsConfig
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     */
    void update(GUID idSource, SMSConfiguration smsConfig ) throws InvalidArgumentException, InsufficientPrivilegeException;
    
    /**
     * Loads the default SMS configuration
     */
    GlobalSMSConfiguration lookupFullConfiguration();
    
    /**
     * Returns the SMS configuration for one identity source, which may differ from the global one
     * returned by lookupFullConfiguration.
     */
    SMSConfiguration lookup(GUID idSource) throws InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * @param isGuid
     * @param attrName
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public void validateDestAttrMappedToIs(GUID isGuid, String attrName) throws DataNotFoundException,
            InvalidArgumentException; 
    
    /**
     * @param idsId
     * @param transmissionMech
     * @return list of attr defs of type 'sms destination attr'
     * @throws InvalidArgumentException
     */
    public AttributeDefinition[] lookupDestinationAttributeOptions( GUID idsId, TransmissionMechanism transmissionMech ) throws InvalidArgumentException ;
}
