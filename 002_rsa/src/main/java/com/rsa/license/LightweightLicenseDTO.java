/*
 * Serializable summary of an installed license: identifiers, category, type, product and version,
 * the instance it belongs to, and creation and install dates. Every field starts null and is read
 * and written only through plain getters and setters, with no checks or derived values.
 */
package com.rsa.license;

import java.io.Serializable;
import java.util.Date;

/**
 * Not final, unlike the report DTOs in this package, so it can be subclassed.
 */
public class LightweightLicenseDTO implements Serializable
{
	private static final long serialVersionUID = -6140013421915892157L;
	private String guid = null;
	private String licenseId = null;
	private String category = null;
	/**
	 * The two dates are separate fields, and nothing here relates installDate to creationDate.
	 */
	private Date creationDate = null;
	private String product = null;
	private String productVersion = null;
	private String type = null;
	/**
	 * The instance is a plain string, and nothing in this class checks it against a GUID format.
	 */
	private String instance = null;
	private Date installDate = null;

	public LightweightLicenseDTO()
	{
	}

	public String getGuid()
	{
		return guid;
	}

	public String getLicenseId()
	{
		return licenseId;
	}

	public String getCategory()
	{
		return category;
	}

	public String getType()
	{
		return type;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	public Date getInstallDate()
	{
		return installDate;
	}

	public String getProduct()
	{
		return product;
	}

	public String getProductVersion()
	{
		return productVersion;
	}

	public String getInstance()
	{
		return instance;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public void setLicenseId(String licenseId)
	{
		this.licenseId = licenseId;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}

	public void setInstallDate(Date installDate)
	{
		this.installDate = installDate;
	}

	public void setProduct(String product)
	{
		this.product = product;
	}

	public void setProductVersion(String productVersion)
	{
		this.productVersion = productVersion;
	}

	public void setInstance(String instance)
	{
		this.instance = instance;
	}
}
