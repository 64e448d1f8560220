package com.rsa.admin.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Data transfer object naming a realm and the date its realm certificate was generated.
 */
public class RealmCertDTO implements Serializable
{
    /**
     * Fixed serial version. Instances written with a different value will not deserialize.
     */
    private static final long serialVersionUID = -610446307335213958L;

    /** The name of the realm */
    private String name;

    /** The date the realm certificate was issued, or null if there is none */
    private Date dateGenerated;

    /**
     * @return the name of the realm
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param aName the name of the realm
     */
    public void setName(String aName)
    {
        this.name = aName;
    }

    /**
     * @return the date the realm certificate was issued, or null if there is none
     */
    public Date getDateGenerated()
    {
        // Null when the realm has no certificate, so callers must check before formatting or
        // comparing the date. Returns the stored Date itself, not a copy.
        return this.dateGenerated;
    }

    /**
     * @param aDateGenerated the date the realm certificate was issued, or null if there is none
     */
    public void setDateGenerated(Date aDateGenerated)
    {
        this.dateGenerated = aDateGenerated;
    }
}
