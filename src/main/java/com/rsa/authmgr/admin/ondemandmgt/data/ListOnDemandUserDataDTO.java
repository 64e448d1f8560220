package com.rsa.authmgr.admin.ondemandmgt.data;

import java.io.Serializable;

/**
 * Encapsulates User Data pertaining to OnDemand enrollments.
 * 
 *
 */
public class ListOnDemandUserDataDTO implements Serializable
{
	/**
	 * The serialization ID is fixed so that serialized user rows stay readable across builds that
	 * keep the same fields.
	 */
	private static final long serialVersionUID = -4259616750472849987L;

	/** GUID of the user */
	private String userGuid;
	/** user id of the user */
	private String userId;
	/** first name of the user */
	private String firstName;
	/** last name of the user */
	private String lastName;
	/** SMS destination value of the user */
	private String SMSDestination;
	/** SMTP destination vlaue of the user */
	private String SMTPDestination;
	/** GUID of the security domain that the user belongs to */
	private String securityDomainGuid;
	/** Name of the security domain that the user belongs to */
	private String securityDomainName;
	/** GUID of the identity source that the user belongs to */
	private String identitySourceGuid;
	/** Name of the identity source that this user belongs to */
	private String identitySourceName;

	/**
	 * @return userGuid, the user's GUID
	 */
	public String getUserGuid()
	{
		return userGuid;
	}

	/**
	 * @param userGuid the user's GUID
	 */
	public void setUserGuid(String userGuid)
	{
		this.userGuid = userGuid;
	}

	/**
	 * @return userId the user Id
	 */
	public String getUserId()
	{
		return userId;
	}

	/**
	 * @param userId the user Id
	 */
	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	/**
	 * @return firstName  first name of the user
	 */
	public String getFirstName()
	{
		return firstName;
	}

	/**
	 * @param firstName first name of the user
	 */
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	/**
	 * @return lastName the last name of the user
	 */
	public String getLastName()
	{
		return lastName;
	}

	/**
	 * @param lastName the last name of the user
	 */
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	/**
	 * @return SMSDestination SMS destination value of the user
	 */
	public String getSMSDestination()
	{
		// This holds the user's SMS destination as a single string. Nothing here parses or
		// validates it, and it is null until set.
		return SMSDestination;
	}

	/**
	 * @param smsDestination the SMS destination value of the user
	 */
	public void setSMSDestination(String smsDestination)
	{
		// The parameter is spelled in lower case, but the field keeps the upper-case spelling. The
		// assignment needs no this-qualifier because the names differ.
		SMSDestination = smsDestination;
	}

	/**
	 * @return SMTPDestination the SMTP destination value of the user
	 */
	public String getSMTPDestination()
	{
		return SMTPDestination;
	}

	/**
	 * @param smtpDestination SMTP destination value of the user
	 */
	public void setSMTPDestination(String smtpDestination)
	{
		// The SMTP address is stored as given, with no format check, and is independent of the SMS
		// destination.
		SMTPDestination = smtpDestination;
	}

	/**
	 * @return securityDomainGuid the GUID of the security domain that the user
	 * belongs to
	 */
	public String getSecurityDomainGuid()
	{
		// The GUID and name fields for the security domain and the identity source are set
		// separately, so nothing keeps a name in step with its GUID.
		return securityDomainGuid;
	}

	/**
	 * @param securityDomainGuid the GUID of the security domain that the user
	 * belongs to
	 */
	public void setSecurityDomainGuid(String securityDomainGuid)
	{
		this.securityDomainGuid = securityDomainGuid;
	}

	/**
	 * @return securityDomainName the name of the security domain that the user
	 * belongs to
	 */
	public String getSecurityDomainName()
	{
		return securityDomainName;
	}

	/**
	 * @param securityDomainName the name of the security domain that the user
	 * belongs to
	 */
	public void setSecurityDomainName(String securityDomainName)
	{
		this.securityDomainName = securityDomainName;
	}

	/**
	 * @return identitySourceGuid the GUID of the identity source that the user
	 * belongs to
	 */
	public String getIdentitySourceGuid()
	{
		return identitySourceGuid;
	}

	/**
	 * @param identitySourceGuid the GUID of the identity source that the user
	 * belongs to
	 */
	public void setIdentitySourceGuid(String identitySourceGuid)
	{
		this.identitySourceGuid = identitySourceGuid;
	}

	/**
	 * @return identitySourceName the name of the identity source that the user
	 * belongs to
	 */
	public String getIdentitySourceName()
	{
		return identitySourceName;
	}

	/**
	 * @param identitySourceName the name of the identity source that the user
	 * belongs to
	 */
	public void setIdentitySourceName(String identitySourceName)
	{
		this.identitySourceName = identitySourceName;
	}
}
