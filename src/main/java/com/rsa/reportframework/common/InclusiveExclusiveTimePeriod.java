package com.rsa.reportframework.common;

/**
 * An Exclusive or Inclusive Time Period
 */

public class InclusiveExclusiveTimePeriod extends com.rsa.reportframework.common.TimePeriod {

    private static final long serialVersionUID = 6971955606105688891L;
    /**
     * Defaults to false, so a new period is exclusive until set otherwise.
     */
    private boolean inclusive;

    /**
     * @return Returns the inclusive.
     */
    public boolean isInclusive() {
        return this.inclusive;
    }
    /**
     * @param inclusive The inclusive to set.
     */
    public void setInclusive(boolean inclusive) {
        this.inclusive = inclusive;
    }
}
