package com.rsa.ims.consoleintegration.service.data;

import java.io.Serializable;

/**
 * Result of a console integration service call: the status code of the call, one of the codes of
 * {@link com.rsa.ims.consoleintegration.service.ServiceStatus} (0 for success).
 */
public class RegistrationDTO implements Serializable
{
    /**
     * Kept fixed so that instances serialized earlier still deserialize.
     */
    private static final long serialVersionUID = -6127380457961284651L;

    /** The status code of the call */
    private int status;

    /**
     * @return the status code of the call
     */
    public int getStatus()
    {
        // A new instance reports 0, the success code, until a status is set.
        return this.status;
    }

    /**
     * @param aStatus the status code of the call
     */
    public void setStatus(int aStatus)
    {
        this.status = aStatus;
    }
}
