package com.rsa.ims.authn;

/*

    Public Interface between the Admin System and the Authentication service.

 */
public interface AuthenticationConfigLocator
{
    /**
     * This is the registry key for the locator component.
     */
    public static final String COMPONENT_ID = "AuthenticationConfigLocator";

    /**
     * This returns the main configuration. Lightweight-agent settings come from getLwaConfig
     * instead.
     */
    public AuthenticationConfig getConfig();

    public AuthnLwaConfig getLwaConfig();

} // interface AuthenticationConfigLocator
