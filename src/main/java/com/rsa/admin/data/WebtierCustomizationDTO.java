package com.rsa.admin.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Data transfer object for a web tier customization: the header, footers and logo that the web tier
 * shows.
 */
public class WebtierCustomizationDTO implements Serializable
{
    /**
     * Fixed so that serialized instances stay readable across builds while the fields stay
     * compatible. Changing it makes earlier serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8170468123926911431L;

    /** The typed GUID of the customization */
    private String guid;

    /** The name of the customization */
    private String name;

    /** The row version */
    private long rowVersion;

    /** The time of the last change */
    private Date lastUpdatedOn;

    /** Who made the last change */
    private String lastUpdatedBy;

    /** The header text */
    private String header;

    /** The first footer text */
    private String footer1;

    /** The second footer text */
    private String footer2;

    /** The third footer text */
    private String footer3;

    /** The file name of the logo */
    private String logoFileName;

    /** The logo image */
    private byte[] logo;

    /**
     * @return the typed GUID of the customization
     */
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * @param aGuid the typed GUID of the customization
     */
    public void setGuid(String aGuid)
    {
        this.guid = aGuid;
    }

    /**
     * @return the name of the customization
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param aName the name of the customization
     */
    public void setName(String aName)
    {
        this.name = aName;
    }

    /**
     * @return the row version
     */
    public long getRowVersion()
    {
        // A long field defaults to 0, so a DTO whose row version was never set reports 0.
        return this.rowVersion;
    }

    /**
     * @param aRowVersion the row version
     */
    public void setRowVersion(long aRowVersion)
    {
        this.rowVersion = aRowVersion;
    }

    /**
     * @return the time of the last change
     */
    public Date getLastUpdatedOn()
    {
        // Returns the stored Date itself, not a copy, so changes made through the result also
        // change this DTO.
        return this.lastUpdatedOn;
    }

    /**
     * @param aLastUpdatedOn the time of the last change
     */
    public void setLastUpdatedOn(Date aLastUpdatedOn)
    {
        // Stores the given Date itself, so later changes the caller makes to it show up here.
        this.lastUpdatedOn = aLastUpdatedOn;
    }

    /**
     * @return who made the last change
     */
    public String getLastUpdatedBy()
    {
        return this.lastUpdatedBy;
    }

    /**
     * @param aLastUpdatedBy who made the last change
     */
    public void setLastUpdatedBy(String aLastUpdatedBy)
    {
        this.lastUpdatedBy = aLastUpdatedBy;
    }

    /**
     * @return the header text
     */
    public String getHeader()
    {
        return this.header;
    }

    /**
     * @param aHeader the header text
     */
    public void setHeader(String aHeader)
    {
        this.header = aHeader;
    }

    /**
     * @return the first footer text
     */
    public String getFooter1()
    {
        return this.footer1;
    }

    /**
     * @param aFooter1 the first footer text
     */
    public void setFooter1(String aFooter1)
    {
        this.footer1 = aFooter1;
    }

    /**
     * @return the second footer text
     */
    public String getFooter2()
    {
        return this.footer2;
    }

    /**
     * @param aFooter2 the second footer text
     */
    public void setFooter2(String aFooter2)
    {
        this.footer2 = aFooter2;
    }

    /**
     * @return the third footer text
     */
    public String getFooter3()
    {
        return this.footer3;
    }

    /**
     * @param aFooter3 the third footer text
     */
    public void setFooter3(String aFooter3)
    {
        this.footer3 = aFooter3;
    }

    /**
     * @return the file name of the logo
     */
    public String getLogoFileName()
    {
        return this.logoFileName;
    }

    /**
     * @param aLogoFileName the file name of the logo
     */
    public void setLogoFileName(String aLogoFileName)
    {
        this.logoFileName = aLogoFileName;
    }

    /**
     * @return the logo image
     */
    public byte[] getLogo()
    {
        // Returns the stored array itself, so writes into it change this DTO's logo. Null when no
        // logo was set.
        return this.logo;
    }

    /**
     * @param aLogo the logo image
     */
    public void setLogo(byte[] aLogo)
    {
        // Keeps a reference to the caller's array rather than copying it.
        this.logo = aLogo;
    }
}
