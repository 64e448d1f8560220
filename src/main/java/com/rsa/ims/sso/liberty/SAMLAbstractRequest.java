package com.rsa.ims.sso.liberty;

/**
 * <p>Base request.</p>
 * Define the type for all of the SAML Request documents.
 *
 */
public class SAMLAbstractRequest extends SAMLAbstractMessage {

    /**
     * This class adds no fields. The request types inherit equality and hashing from
     * SAMLAbstractMessage.
     */
    private static final long serialVersionUID = 6450272456509155146L;

}
