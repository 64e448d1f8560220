/*
 * Adds an instance GUID, a display string and an install date to the version numbers inherited
 * from ProductVersion. The constructor writes the inherited fields directly. The overridden
 * version getters and setters only call the superclass. Converter builds one of these from each
 * registry InstanceVersion.
 */
package com.rsa.registry;

import com.rsa.ims.common.ProductVersion;

import java.util.Date;

/***
 * Instance Version DTO.
 * This class uses ProductVersion Class as the base class
 * and adds extra fields for the instance GUID, displayVersion and
 * VersionInstalledOn
 * 
 */
public class InstanceVersionDTO extends ProductVersion 
{
    private static final long serialVersionUID = 6320871333130154657L;
    private String instanceGuid;
	private String displayVersion;
	private Date versionInstalledOn;


	public InstanceVersionDTO()
	{
		// All version numbers start at 0, and the GUID, build label, display version and date
		// start as null.
		this(null, 0, 0, 0, 0, 0, null, null, null);
	}

	public InstanceVersionDTO(String instanceGuid,
			int major,
            int minor, 
            int servicePack,
            int patch, 
            int hotFix, 
            String buildLabel, 
			String displayVersion, 
			Date versionInstalledOn)
	{
	    this.instanceGuid = instanceGuid;
        // The inherited fields are assigned directly, so the superclass setters and the overrides
        // below do not run during construction.
        this.major = major;
        this.minor = minor;
        this.servicePack = servicePack;
        this.patch = patch;
        this.hotFix = hotFix;
        this.buildLabel = buildLabel;
		this.displayVersion = displayVersion;
		this.versionInstalledOn = versionInstalledOn;
	}

	public String getInstanceGuid()
    {
    	return instanceGuid;
    }

	public void setInstanceGuid(String instanceGuid)
    {
    	this.instanceGuid = instanceGuid;
    }

	/**
	 * This override and the version accessors after it just call the superclass, so they return
	 * and store the same fields the constructor set.
	 */
	@Override
	public int getMajor()
	{
		return super.getMajor();
	}

	@Override
	public void setMajor(int major)
	{
		super.setMajor(major);
	}

    @Override
    public int getMinor()
    {
    	return super.getMinor();
    }

    @Override
    public void setMinor(int minor)
    {
    	super.setMinor(minor);
    }

	@Override
	public int getServicePack()
	{
		return super.getServicePack();
	}

	@Override
	public void setServicePack(int servicePack)
	{
		super.setServicePack(servicePack);
	}

    @Override
    public int getPatch()
    {
    	return super.getPatch();
    }

    @Override
    public void setPatch(int patch)
    {
    	super.setPatch(patch);
    }

    @Override
    public int getHotFix()
    {
    	return super.getHotFix();
    }

    @Override
    public void setHotFix(int hotFix)
    {
    	super.setHotFix(hotFix);
    }

    /**
     * displayVersion is kept apart from the numeric fields and is not derived from them.
     */
    public String getDisplayVersion()
	{
		return displayVersion;
	}

	public void setDisplayVersion(String displayVersion)
    {
		this.displayVersion = displayVersion;
	}

    @Override
    public String getBuildLabel()
	{
		return super.getBuildLabel();
	}

	@Override
	public void setBuildLabel(String buildLabel)
    {
		super.setBuildLabel(buildLabel);
	}

	public Date getVersionInstalledOn()
	{
		return versionInstalledOn;
	}

	/**
	 * The Date is kept by reference, so changing it afterwards changes the stored install time.
	 */
	public void setVersionInstalledOn(Date versionInstalledOn)
    {
		this.versionInstalledOn = versionInstalledOn;
	}
}
