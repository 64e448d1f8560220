package com.rsa.common;

/**
 * Marker for classes that hold constants shared with clients; the code
 * generator writes a client-side copy of every class that implements it.
 */
public interface IMSConstantsDefinition
{
}
