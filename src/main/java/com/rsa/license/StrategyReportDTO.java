package com.rsa.license;

import java.io.Serializable;

/**
 * Represents a strategy.
 */
public final class StrategyReportDTO
implements Serializable{
	
	
	/**
	 * Serialization identity; changing it breaks deserialization of stored or transmitted reports.
	 */
	private static final long serialVersionUID = -1278836008478131195L;

	/** The strategy's name. */
    private String  name;

    /** The strategy's status. */
     private int     status;

    /** The license's limit */
    private String limit;	
    
    /** The value of the license limit */
    private String limitValue;
    
    /** The actual usage */
    private String actual;
    
    /** The value of the actual usage */
    private String actualValue;
    
    /** Constructor. */
    public StrategyReportDTO(){}

    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return Returns the status.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Gets the setting for the limit as a String.
     * @return The limit
     */
    public String getLimit()
    {
        return limit;
    }

    /**
     * Gets the setting for the limitValue as a String.
     * @return The limitValue.
     */
    public String getLimitValue()
    {
        return limitValue;
    }

    /**
     * Gets the setting for the actual usage as a String.
     * @return The actual usage.
     */
    public String getActual()
    {
        return actual;
    }

    /**
     * Gets the setting for the actualValue as a String.
     * @return The actualValue.
     */
    public String getActualValue()
    {
        return actualValue;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setStatus(int stat)
    {
        this.status = stat;
    }

    public void setLimit(String limit)
    {
        this.limit = limit;
    }

    public void setLimitValue(String value)
    {
        this.limitValue = value;
    }

    public void setActual(String actual)
    {
        this.actual = actual;
    }

    public void setActualValue(String value)
    {
        this.actualValue = value;
    }

}
