/*
 * Maps a ClientAddress extension to and from a single rsa:ClientAddress query parameter, for
 * registration in an extension encoder registry.
 */
package com.rsa.ims.sso.liberty.extensions;

import com.rsa.ims.sso.liberty.encoding.EncodingException;
import com.rsa.ims.sso.liberty.encoding.ExtensionUrlEncoder;
import com.rsa.ims.sso.liberty.encoding.ParameterMap;
import com.rsa.ims.sso.liberty.encoding.QueryStringBuilder;

/**
 * Encode/Decode helper class for ClientAddress elements.
 */
public class ClientAddressUrlEncoder implements ExtensionUrlEncoder
{
    /**
     * Returns null when the parameter is absent, so decodeExtensions leaves this extension out.
     */
    public Extension decode(ParameterMap parameterMap) throws EncodingException
    {
        String address = parameterMap.getString("rsa:ClientAddress");
        if (address != null)
        {
            return new ClientAddress(address);
        }
        
        return null;
    }
    
    /**
     * Any other extension type is ignored; a null address throws EncodingException.
     */
    public void encode(Extension extension, QueryStringBuilder builder) throws EncodingException
    {
        if (extension instanceof ClientAddress)
        {
            builder.encodeRequiredParameter("rsa:ClientAddress", ((ClientAddress)extension).getAddress());
        }
    }
}
