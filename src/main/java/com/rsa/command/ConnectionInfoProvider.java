/*
 * Supplies connection settings as strings by key, or throws MissingConnectionInfoException.
 */
package com.rsa.command;

public interface ConnectionInfoProvider 
{
    public String getStringValue(String key) throws MissingConnectionInfoException;
}
