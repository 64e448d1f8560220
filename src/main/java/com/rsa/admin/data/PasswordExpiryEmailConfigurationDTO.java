package com.rsa.admin.data;

import java.io.Serializable;

/**
 * Data transfer object for the settings of the e-mail that warns principals of an expiring password.
 */
public class PasswordExpiryEmailConfigurationDTO implements Serializable
{
    private static final long serialVersionUID = 6406946120398587310L;

    /** Whether the notification e-mail is sent */
    private boolean emailNotificationEnabled;

    /** The sender address of the e-mail */
    private String from;

    /** The subject of the e-mail */
    private String emailSubject;

    /** The days ahead of expiry on which the e-mail is sent */
    private int[] expiryDaysAhead;

    /**
     * @return whether the notification e-mail is sent
     */
    public boolean isEmailNotificationEnabled()
    {
        return this.emailNotificationEnabled;
    }

    /**
     * @param aEmailNotificationEnabled whether the notification e-mail is sent
     */
    public void setEmailNotificationEnabled(boolean aEmailNotificationEnabled)
    {
        // Turning the notification off leaves the sender, subject and days in place, so turning it
        // back on restores the earlier settings.
        this.emailNotificationEnabled = aEmailNotificationEnabled;
    }

    /**
     * @return the sender address of the e-mail
     */
    public String getFrom()
    {
        return this.from;
    }

    /**
     * @param aFrom the sender address of the e-mail
     */
    public void setFrom(String aFrom)
    {
        this.from = aFrom;
    }

    /**
     * @return the subject of the e-mail
     */
    public String getEmailSubject()
    {
        return this.emailSubject;
    }

    /**
     * @param aEmailSubject the subject of the e-mail
     */
    public void setEmailSubject(String aEmailSubject)
    {
        this.emailSubject = aEmailSubject;
    }

    /**
     * @return the days ahead of expiry on which the e-mail is sent
     */
    public int[] getExpiryDaysAhead()
    {
        // Returns the stored array, not a copy, so writing into it changes this configuration.
        return this.expiryDaysAhead;
    }

    /**
     * @param aExpiryDaysAhead the days ahead of expiry on which the e-mail is sent
     */
    public void setExpiryDaysAhead(int[] aExpiryDaysAhead)
    {
        // The array is kept by reference without sorting or range checks. Order, duplicates,
        // negative days, an empty array and null are all stored as given.
        this.expiryDaysAhead = aExpiryDaysAhead;
    }
}
