package com.rsa.ims.sso.liberty.extensions;

/**
 * Extension element carrying the network address of the client on whose behalf a request is
 * made.
 */
public class ClientAddress implements Extension
{
    private static final long serialVersionUID = 3893702258514932746L;

    /**
     * The extension ID under which the encoder for this element is registered.
     */
    public static final String EXTENSION_ID = "rsa:ClientAddress";

    private String address;

    /**
     * @param address The client address.
     */
    public ClientAddress(String address)
    {
        // Stored as given; no format check is made and null is accepted.
        this.address = address;
    }

    /**
     * @return the client address.
     */
    public String getAddress()
    {
        return address;
    }

    public String getExtensionID()
    {
        // Every instance reports the same ID, so one encoder handles them all.
        return EXTENSION_ID;
    }
}
