/*
 * Checked exception thrown when reading or writing domain object data fails; its four constructors
 * pass the message and cause straight through to Exception.
 */
package com.rsa.ims.admin.metadata;

public class DomainObjectReaderWriterException extends Exception {

	private static final long serialVersionUID = 8949775223508405395L;

	public DomainObjectReaderWriterException()
	{
		super();
	}
	
	public DomainObjectReaderWriterException(String message)
	{
		super(message);
	}
	
	public DomainObjectReaderWriterException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public DomainObjectReaderWriterException(Throwable cause)
	{
		super(cause);
	}

}
