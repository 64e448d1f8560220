package com.rsa.ims.sso.liberty.encoding;

import com.rsa.ims.common.Base64;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.VerificationKey;
import com.rsa.ims.sso.liberty.Signature;

import java.io.IOException;

/**
 * Signature verification support for URL bindings.
 */
public class UrlSignatureImpl implements Signature
{
    private static final long serialVersionUID = 5985408735044111626L;
    
    private String signedData;
    private String signatureAlgorithm;
    private String signature;

    public UrlSignatureImpl()
    {   
    }

    /**
     * Convenience constructor for setting the properties of this signature.
     * 
     * @param signedData        the portion of the query string that is signed.
     * @param signature         the Base64 encoded signature.
     * @param signatureAlgorithm The algorithm used in creating/verifying the signature.
     */
    public UrlSignatureImpl(String signedData, String signature, String signatureAlgorithm)
    {
        this.signature = signature;
        this.signedData = signedData;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * Returns false without calling the key when the signature or algorithm is missing. The signed
     * data is compared as UTF-8 bytes, matching how QueryStringBuilder signs.
     */
    public boolean isValid(VerificationKey key) throws CryptoException
    {
        if (signature != null && signatureAlgorithm != null)
        {
            try
            {
                // Only signature is Base64 decoded; signedData stays in its URL-encoded form.
                return key.verify(Base64.decode(signature), signedData.getBytes("UTF-8"));
            }
            catch (IOException ex)
            {
                throw new RuntimeException("Unsupported encoding", ex);
            }
        }
        return false;
    }

    /**
     * @return Returns the query string portion that will be signed.
     */
    public String getSignedData()
    {
        return signedData;
    }

    /**
     * Sets the query string portion that will be signed.
     * 
     * @param signedData The value of signedData to set.
     */
    public void setSignedData(String signedData)
    {
        this.signedData = signedData;
    }

    /**
     * @return Returns the signature algorithm.
     */
    public String getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    /**
     * @param signatureAlgorithm The signatureAlgorithm to set.
     */
    public void setSignatureAlgorithm(String signatureAlgorithm)
    {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * @return Returns the signature as a Base64 encoded string.
     */
    public String getSignature()
    {
        return signature;
    }

    /**
     * @param signature The signature value to set.
     */
    public void setSignature(String signature)
    {
        this.signature = signature;
    }
}
