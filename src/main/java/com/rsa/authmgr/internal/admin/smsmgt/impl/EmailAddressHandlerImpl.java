package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.smsmgt.DestinationAddressHandler;
import com.rsa.authmgr.internal.admin.smsmgt.InvalidDestinationAddressException;
import com.rsa.authmgr.internal.common.AMReasonKey;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Destination address handler for SMTP email addresses.
 */
public class EmailAddressHandlerImpl implements DestinationAddressHandler
{
    /**
     * Constructor
     */
    public EmailAddressHandlerImpl()
    {
    }

    /**
     * @see com.rsa.authmgr.internal.admin.smsmgt.DestinationAddressHandler#validate(java.lang.String)
     *
     */
    @Override
    public void validate( String address )
            throws InvalidDestinationAddressException
    {
        // Null and empty get their own reason key, distinct from a malformed address.
        if ( address == null || "".equals( address ) ) //$NON-NLS-1$
        {
            throw new InvalidDestinationAddressException(
                    "SMTP destination email address cannot be null or empty.", //$NON-NLS-1$
                    AMReasonKey.SMTP_ADDR_INVALID_MISSING,
                    "SMTP_ADDR_INVALID_MISSING" ); //$NON-NLS-1$
        }

        try
        {
            /** Create and validate.  Will throw if malformed.  */
            InternetAddress addr = new InternetAddress( address, false );
            // The constructor with strict false is lenient, so validate() applies the stricter
            // syntax check; either step throws AddressException on a bad address.
            addr.validate();
        }
        catch (AddressException e)
        {
            throw new InvalidDestinationAddressException(
                                "SMTP destination email address did not have the correct format.",  //$NON-NLS-1$
                                AMReasonKey.SMTP_ADDR_INVALID_BAD_FORMAT,
                                "SMTP_ADDR_INVALID_BAD_FORMAT" ); //$NON-NLS-1$
        }
    }

    /**
     * Validate first, and return the address passed in to the method.
     *
     * @see com.rsa.authmgr.internal.admin.smsmgt.DestinationAddressHandler#getEffectiveTransmissionAddress(
     *          java.lang.String)
     */
    @Override
    public String getEffectiveTransmissionAddress( String address )
            throws InvalidDestinationAddressException
    {
        // Validate, throws an exception if bad
        validate( address );

        // Return the same address again
        return address;
    }
}
