package com.rsa.ims.consoleintegration;

/**
 * <p>
 * Description: Place holder for user information.
 * </p>
 * 
 */
public class User
{
}
