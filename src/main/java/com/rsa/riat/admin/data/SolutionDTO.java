/*
 * Carries a solution's attributes as a serializable CommonDTO. The string constants are attribute
 * keys whose values differ from their names: DESCRIPTION is "NOTES", SOLUTION_ID is "LOGINUID" and
 * SUBJECT_NAME is "CERT_DN". Apart from three setters, every accessor plainly stores or returns
 * its field. setDescription, setSolutionID and setSubjectName carry validation annotations that
 * limit their length and the characters they may contain.
 */
package com.rsa.riat.admin.data;

import com.rsa.common.dto.CommonDTO;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.RegexValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Date;

public class SolutionDTO implements CommonDTO, Serializable
{
	private static final long serialVersionUID = -9106462147350530733L;
	public static final String CERTIFICATE = "CERTIFICATE";
    /**
     * Other code refers to this key through the constant and also through the literal "NOTES", so
     * changing the value here alone would split the two.
     */
    public static final String DESCRIPTION = "NOTES";
    public static final String ENABLE_FLAG = "ENABLE_FLAG";
    public static final String EXPIRATION_DATE = "EXPIRATION_DATE";
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	public static final String SOLUTION_ID = "LOGINUID";
    public static final String START_DATE = "START_DATE";
    public static final String DELEGATE = "Delegate";
    public static final String ACT_AS_DELEGATE = "ActAsDelegate";
    public static final String CREATE_DELEGABLE = "CreateDelegable";
    public static final String ENHANCED_TRUST_MODE = "EnhancedTrustMode";
    /**
     * SolutionUtil.constructCertDNValue yields at most 1023 characters, which fits the 1024 limit
     * on setSubjectName.
     */
    public static final String SUBJECT_NAME = "CERT_DN";

    private String guid;

    private long rowVersion;

    private String lastModifiedBy;

    private Date lastModifiedOn;

    private String description;

    private String solutionID;

    private Date accountStartDate;

    private Date accountExpireDate;

    /**
     * Both delegation fields stay null until they are set; no defaults are created here.
     */
    private DelegationPermissionDTO delegate;

    private DelegationPermissionDTO actAsDelegate;

    /**
     * A new instance reports createDelegable as true but enabled and enhancedTrustMode as false
     * until the setters change them.
     */
    private boolean createDelegable = true;

    private boolean enabled = false;

    private boolean enhancedTrustMode = false;

    /**
     * Setting the certificate does not update subjectName; the two are kept separately.
     */
    private X509Certificate certificate;

    private String subjectName;


	public String getGuid()
	{
		return guid;
	}
	public void setGuid(String guid)
	{
		this.guid = guid;
	}
	public long getRowVersion()
	{
		return rowVersion;
	}
	public void setRowVersion(long rowVersion)
	{
		this.rowVersion = rowVersion;
	}
	public String getLastModifiedBy()
	{
		return lastModifiedBy;
	}
	public void setLastModifiedBy(String lastModifiedBy)
	{
		this.lastModifiedBy = lastModifiedBy;
	}
	public Date getLastModifiedOn()
	{
		return lastModifiedOn;
	}
	public void setLastModifiedOn(Date lastModifiedOn)
	{
		this.lastModifiedOn = lastModifiedOn;
	}
	public String getDescription()
	{
		return description;
	}
    /**
     * The description may be at most 255 characters and may not contain < > & % or a backtick.
     */
    @RegexValidator(regex = "^[^<>&%`]*$")
    @StringValidator(maximumLength = 255)
	public void setDescription(String description)
	{
        this.description = description;
	}
	public String getSolutionID()
	{
		return solutionID;
	}
    @NullValidator
    @RegexValidator(regex = "^[^<>&%`]*$")
    @StringValidator(maximumLength = 255)
	public void setSolutionID(String solutionID)
	{
		this.solutionID = solutionID;
	}
	public Date getAccountStartDate()
	{
		return accountStartDate;
	}
	public void setAccountStartDate(Date accountStartDate)
	{
		this.accountStartDate = accountStartDate;
	}
	public Date getAccountExpireDate()
	{
		return accountExpireDate;
	}
	public void setAccountExpireDate(Date accountExpireDate)
	{
		this.accountExpireDate = accountExpireDate;
	}
	public DelegationPermissionDTO getDelegate()
	{
		return delegate;
	}
	public void setDelegate(DelegationPermissionDTO delegate)
	{
		this.delegate = delegate;
	}
	public DelegationPermissionDTO getActAsDelegate()
	{
		return actAsDelegate;
	}
	public void setActAsDelegate(DelegationPermissionDTO actAsDelegate)
	{
		this.actAsDelegate = actAsDelegate;
	}
	public boolean isCreateDelegable()
	{
		return createDelegable;
	}
	public void setCreateDelegable(boolean createDelegable)
	{
		this.createDelegable = createDelegable;
	}
    public boolean isEnabled()
	{
		return enabled;
	}
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
    public boolean isEnhancedTrustMode()
    {
        return enhancedTrustMode;
    }
    public void setEnhancedTrustMode(boolean enhancedTrustMode)
    {
        this.enhancedTrustMode = enhancedTrustMode;
    }
	public X509Certificate getCertificate()
	{
		return certificate;
	}
	public void setCertificate(X509Certificate certificate)
	{
		this.certificate = certificate;
	}
    public String getSubjectName()
    {
        return subjectName;
    }
    /**
     * The 1024 limit is four times the other text fields, leaving room for a full certificate
     * subject DN.
     */
    @RegexValidator(regex = "^[^<>&%`]*$")
    @StringValidator(maximumLength = 1024)
    public void setSubjectName(String subjectName)
    {
        this.subjectName = subjectName;
    }

}
