/*
 * Maps SAML requests, responses and statuses to query parameters through QueryStringBuilder, and
 * back from a ParameterMap. Extension elements are delegated to ExtensionUrlEncoders registered by
 * extension ID. On decode, a signature is rebuilt from the Signature and SigAlg parameters and the
 * raw query text. The configured UriFactory is handed to each ParameterMap created here.
 */
package com.rsa.ims.sso.liberty.encoding;

import com.rsa.ims.common.uri.UriFactory;
import com.rsa.ims.sso.liberty.SAMLAbstractRequest;
import com.rsa.ims.sso.liberty.SAMLAbstractResponse;
import com.rsa.ims.sso.liberty.SAMLStatus;
import com.rsa.ims.sso.liberty.SAMLStatusCode;
import com.rsa.ims.sso.liberty.Signature;
import com.rsa.ims.sso.liberty.extensions.Extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UrlEncoderSupport
{
    /**
     * Null until setUriFactory is called; getParameterMap passes whatever is set at that moment.
     */
    private UriFactory uriFactory;
    /**
     * Keyed by extension ID; registering the same ID again replaces the earlier encoder.
     */
    private Map<String,ExtensionUrlEncoder> extensionEncoders = new HashMap<String,ExtensionUrlEncoder>();
    
    /**
     * Protected, so only subclasses or classes in this package can create instances.
     */
    protected UrlEncoderSupport()
    {
    }
    
    public UriFactory getUriFactory()
    {
        return uriFactory;
    }
    
    public void setUriFactory(UriFactory uriFactory)
    {
        this.uriFactory = uriFactory;
    }
    
    public void registerExtension(String id, ExtensionUrlEncoder encoder)
    {
        extensionEncoders.put(id, encoder);
    }
    
    /**
     * Every extension's ID must already be registered: an unknown ID gets null from the map and
     * the call ends in NullPointerException. A null list writes nothing.
     */
    public void encodeExtensions(QueryStringBuilder builder, List extensions) throws EncodingException
    {
        if (extensions != null)
        {
            for (Iterator iter = extensions.iterator(); iter.hasNext();)
            {
                Extension extension = (Extension)iter.next();
                extensionEncoders.get(extension.getExtensionID()).encode(extension, builder);
            }
        }
    }
    
    /**
     * Each registered encoder looks for its own parameters, and those returning null are left out.
     * The result order follows HashMap iteration, so it is unspecified.
     */
    public List<Extension> decodeExtensions(ParameterMap parameterMap) throws EncodingException
    {
        List<Extension> extensions = new ArrayList<Extension>();
        for (Iterator iter = extensionEncoders.values().iterator(); iter.hasNext();)
        {
            ExtensionUrlEncoder encoder = (ExtensionUrlEncoder)iter.next();
            Extension extension = encoder.decode(parameterMap);
            if (extension != null)
            {
                extensions.add(extension);
            }
        }
        
        return extensions;
    }
    
    /**
     * All four pairs are required; a null message ID or issue instant throws EncodingException,
     * while the boxed versions are never null. IssueInstant is rendered in the default GMT date
     * format.
     */
    public void encode(QueryStringBuilder builder, SAMLAbstractRequest request) throws EncodingException
    {
        builder.encodeRequiredParameter("RequestID", request.getMessageID());
        builder.encodeRequiredParameter("MajorVersion", new Integer(request.getMajorVersion()));
        builder.encodeRequiredParameter("MinorVersion", new Integer(request.getMinorVersion()));
        builder.encodeRequiredParameter("IssueInstant", request.getIssueInstant());
    }
    
    /**
     * Reads the same parameter names written by encode; the signature stays null unless both
     * Signature and SigAlg are present.
     */
    public void decode(ParameterMap parameterMap, SAMLAbstractRequest request) throws EncodingException
    {
        request.setMessageID(parameterMap.getRequiredString("RequestID"));
        request.setMajorVersion(parameterMap.getRequiredInteger("MajorVersion"));
        request.setMinorVersion(parameterMap.getRequiredInteger("MinorVersion"));
        request.setIssueInstant(parameterMap.getRequiredDate("IssueInstant"));
        request.setSignature(createSignature(parameterMap));
    }
    
    /**
     * Adds the request's required fields under ResponseID, then InResponseTo and Recipient, which
     * are omitted when null.
     */
    public void encode(QueryStringBuilder builder, SAMLAbstractResponse response) throws EncodingException
    {
        builder.encodeRequiredParameter("ResponseID", response.getMessageID());
        builder.encodeRequiredParameter("MajorVersion", new Integer(response.getMajorVersion()));
        builder.encodeRequiredParameter("MinorVersion", new Integer(response.getMinorVersion()));
        builder.encodeRequiredParameter("IssueInstant", response.getIssueInstant());
        builder.encodeParameter("InResponseTo", response.getResponseTo());
        builder.encodeParameter("Recipient", response.getRecipient());
    }
    
    public void decode(ParameterMap parameterMap, SAMLAbstractResponse response) throws EncodingException
    {
        response.setMessageID(parameterMap.getRequiredString("ResponseID"));
        response.setResponseTo(parameterMap.getString("InResponseTo"));
        response.setMajorVersion(parameterMap.getRequiredInteger("MajorVersion"));
        response.setMinorVersion(parameterMap.getRequiredInteger("MinorVersion"));
        response.setRecipient(parameterMap.getURI("Recipient"));
        response.setIssueInstant(parameterMap.getRequiredDate("IssueInstant"));
        response.setSignature(createSignature(parameterMap));
    }

    /**
     * The message is optional, and the status code chain is flattened, outermost first, into one
     * Value parameter; code A with sub-code B gives Value=A%20B. A status without a code writes no
     * Value.
     */
    public void encode(QueryStringBuilder builder, SAMLStatus status)
    {
        builder.encodeParameter("StatusMessage", status.getMessage());
        SAMLStatusCode statusCode = status.getStatusCode();
        if (statusCode != null)
        {
            // Flatten the status code chain into a list of values
            List values = new ArrayList();
            // Walks the sub-code links until one is null, so the top code is always added.
            do
            {
                values.add(statusCode.getCode());
                statusCode = statusCode.getSubCode();
            }
            while (statusCode != null);

            builder.encodeParameter("Value", values);
        }
    }
    
    /**
     * Rebuilds the chain in order: ["A", "B"] gives code A with sub-code B. Each placeholder
     * sub-code created with "" gets its real code on the next pass.
     */
    public void decode(ParameterMap parameterMap, SAMLStatus status) throws EncodingException
    {
        String[] values = parameterMap.getRequiredStrings("Value");
        SAMLStatusCode statusCode = new SAMLStatusCode();
        status.setStatusCode(statusCode);
        for (int i = 0; i < values.length; i++)
        {
            statusCode.setCode(values[i]);
            // No sub-code is added after the last value, so the rebuilt chain ends with a null
            // sub-code.
            if (i != values.length - 1)
            {
                statusCode.setSubCode(new SAMLStatusCode(""));
                statusCode = statusCode.getSubCode();
            }
        }

        status.setMessage(parameterMap.getString("StatusMessage"));
    }
    
    /**
     * The signed data is the raw query text up to, but not including, "&Signature=", which is
     * exactly what appendSignature signed. This relies on Signature not being the first parameter;
     * otherwise indexOf returns -1 and substring throws.
     */
    public Signature createSignature(ParameterMap parameterMap)
    {
        String signature = parameterMap.getString("Signature");
        String algorithm = parameterMap.getString("SigAlg");
        if (signature != null && algorithm != null)
        {
            String queryString = parameterMap.getQueryString();
            String signedData = queryString.substring(0, queryString.indexOf("&Signature=")); 
            return new UrlSignatureImpl(signedData, signature, algorithm);
        }
        
        return null;
    }
    
    /**
     * Wraps a raw query string for the decode methods, using the current uriFactory.
     */
    public ParameterMap getParameterMap(String queryString)
    {
        return new ParameterMap(queryString, getUriFactory());
    }
}
