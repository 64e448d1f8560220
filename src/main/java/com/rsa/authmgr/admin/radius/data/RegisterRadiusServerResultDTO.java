/*
 * Carries the outcome of a registration: a success flag and the contents of two files as raw byte
 * arrays. The arrays are held by reference, not copied.
 */
package com.rsa.authmgr.admin.radius.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

@Deprecated
public class RegisterRadiusServerResultDTO implements Serializable {

	
	private static final long serialVersionUID = 3786655131779216229L;
	
	private boolean registrationStatus;
	/**
	 * The getters and setters hand over the same array object, so a change made through one holder
	 * is seen by the other.
	 */
	private byte[] sdconfrecFileContent;
	private byte[] securidFileContent;
	
	public boolean isRegistrationStatus() {
		return registrationStatus;
	}
	public void setRegistrationStatus(boolean registrationStatus) {
		this.registrationStatus = registrationStatus;
	}
	public byte[] getSdconfrecFileContent() {
		return sdconfrecFileContent;
	}
	public void setSdconfrecFileContent(byte[] sdconfrecFileContent) {
		this.sdconfrecFileContent = sdconfrecFileContent;
	}
	public byte[] getSecuridFileContent() {
		return securidFileContent;
	}
	public void setSecuridFileContent(byte[] securidFileContent) {
		this.securidFileContent = securidFileContent;
	}
	
	public String toString()
	{
		// ToStringBuilder's default style prints array elements, so large file contents produce
		// long output.
		return new ToStringBuilder(this)
			   .append("registrationStatus",registrationStatus)
			   .append("sdconfrecFileContent",sdconfrecFileContent)
			   .append("securidFileContent",securidFileContent)
			   .toString();
	}

}
