package com.rsa.ims.util.packaging;

/**
 * Thrown if the software couldn't read the package it was given.
 * 
 */
public class PackageImportException extends Exception 
{

	/**
	 * Carries no message and no cause.
	 */
	public PackageImportException() 
	{
		super();
	}

	public PackageImportException(String message) 
	{
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause of this import failure.
	 */
	public PackageImportException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public PackageImportException(Throwable cause) 
	{
		super(cause);
	}
	
}
