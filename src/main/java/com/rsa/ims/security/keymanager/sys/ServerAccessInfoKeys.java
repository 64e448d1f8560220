package com.rsa.ims.security.keymanager.sys;

/**
 * Common type of the classes that give access to the server access information (the
 * settings read from jndi.properties and the system fields). It holds no members: the
 * keys are passed as plain strings.
 */
public interface ServerAccessInfoKeys
{
}
