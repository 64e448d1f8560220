package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.elements.OnBehalfOf;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.BinarySecurityTokenType;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.ObjectFactory;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.UsernameTokenType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.OnBehalfOfType;

import javax.xml.bind.JAXBElement;

/**
 * This class represents the Onbehalfof element of the RequestSecurityToken. 
 */


public class OnBehalfOfImpl extends OnBehalfOfType implements OnBehalfOf
{
	/**
	 * Can hold any token type, but only username and binary security tokens are placed into the
	 * any content.
	 */
	Token token=null;

	/**
     * Constructor that creates an OnBehalfOfImpl representing an element from
     * the specified {@link Token}.
     * 
     * @param token
     *            An instance of {@link Token}
     */	
    public OnBehalfOfImpl(Token token)
    {
        this.setToken(token);
    }
	
    /**
     * Constructor that creates an empty {@link OnBehalfOfImpl}.
     */
    public OnBehalfOfImpl()
    {

    }

    
    /**
     * Creates a OnBehalfOf instance from the JAXB-generated
     * {@link OnBehalfOfType}
     * 
     * @param onBehalfOfType
     *            - A JAXB-generated {@link OnBehalfOfType}
     */
    public OnBehalfOfImpl(OnBehalfOfType onBehalfOfType)
    {

        // The any content must be a JAXBElement. Token types other than the two handled here leave
        // the token null.
        Object token = ((JAXBElement)onBehalfOfType.getAny()).getValue();

        if (token instanceof UsernameTokenType)
        {
            this.setToken(new UserNameTokenImpl((UsernameTokenType)token));
        }
        else if (token instanceof BinarySecurityTokenType)
        {
            // Building the binary token parses its certificates, and parse failures are only
            // logged.
            this.setToken(new BinarySecurityTokenImpl(
                    (BinarySecurityTokenType)token));
        }
    }
    
    
    /**
     * This function returns the token in the onBehalf token.
     * 
     * @return token The token represented by the OnBehalfOf.
     */
    public Token getToken()
    {
        return token;
    }
    
    /**
     * Sets the token value into the OnBehalfOfImpl.
     * 
     * @param token
     *            An instance of {@link Token}
     */
    public final void setToken(Token token)
    {
    	// The token is stored before its type is checked. Null and unhandled types are kept in the
    	// field while the any content is left unchanged.
    	this.token=token;

    	if(token instanceof UsernameTokenType){
			JAXBElement<UsernameTokenType> atElement= 
    			new ObjectFactory().createUsernameToken((UsernameTokenType)token);
			this.setAny(atElement);
    	}

    	else if(token instanceof BinarySecurityTokenType){
			JAXBElement<BinarySecurityTokenType> atElement= 
    			new ObjectFactory().createBinarySecurityToken((BinarySecurityTokenType)token);
			this.setAny(atElement);
    	}
    }
	
}
