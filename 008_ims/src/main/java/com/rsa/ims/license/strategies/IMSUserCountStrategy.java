package com.rsa.ims.license.strategies;

import com.rsa.common.GUID;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseStrategy;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.Strategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an implementation of the LicenseStrategy interface for the
 * IMS.  This strategy counts all registered users and compares it against
 * the total license available.
 * It employs the PrincipalAdministration da to get an account of all 
 * registered users and performs a comparison against the number of 
 * users licensed, evaluating the current status.
 */
public final class IMSUserCountStrategy implements LicenseStrategy {
    private static final String MYNAME = "IMS Registered User Count Strategy";
    private static final String MYID = "imsusercount";
    private static final String MYVER = "1.0";
    /**
     * Must be injected before use; without it getTotalUsers throws.
     */
    private PrincipalAdministration padmin = null;

    /**
     * Set the Principal Administration bean
     *
     * @param pa Principal Administration Bean
     */
    public void setPrincipalAdministration(PrincipalAdministration pa) {
        this.padmin = pa;
    }

    /**
     * Retrieve the name of this strategy
     *
     * @return The name of the strategy
     */
    public String getName() {
        return MYNAME;
    }

    /**
     * Retrieve the id of this strategy
     *
     * @return The id of the strategy
     */
    public String getId() {
        return MYID;
    }

    /**
     * Retrieve the version of this strategy
     *
     * @return The version of the strategy.
     */
    public String getVersion() {
        return MYVER;
    }

    /**
     * Returns the number of registered principals.
     */
    protected long getTotalUsers(GUID instance, String productID,
                                 String productVersion)
            throws LicenseStrategyException {
        if (padmin != null) {
            return padmin.trustedGetRegisteredPrincipalCount();
        } else {
            throw new LicenseStrategyException(
                    "CANNOT OBTAIN PRINCIPAL ADMINISTRATION BEAN");
        }
    }

    /**
     * Retrieves the number of registered users from the IMS and 
     * compares it against the total number of licensed users. If
     * the count is greater than the licensed users, or greater than
     * 90% of them, it returns result code 2; otherwise it returns 0.
     *
     * @param instance       The GUID associated with this install
     * @param productID      The ID of the product associated with this strategy
     * @param productVersion The version of the product associated with 
     *                       this strategy
     * @return The result of the license check performed by this strategy.
     * @throws LicenseStrategyException If a problem occurs during the
     *                   evaluation of this strategy.
     */
    public LicenseCheckResult evaluateStrategy(GUID instance,
                                               String productID,
                                               String productVersion,
                                               List<Strategy> strategyData)
            throws LicenseStrategyException {

        try {
            long licensedusers = getLicensedUsers(strategyData);
            long totalusers = getTotalUsers(instance, productID, productVersion);
            // Example: 100 licensed users makes the warning threshold 90; 91 to 100 users gives
            // the 90% result and 101 or more the exceeded result, both with code 2.
            if (totalusers > licensedusers)
                return new LicenseCheckResult(2,
                                              getClass().getName(),
                                              "User count exceeds licensed total.");
            else if (totalusers > ((licensedusers * 9) / 10))
                return new LicenseCheckResult(2,
                                              getClass().getName(),
                                              "User Count exceeds 90% of licensed total.");
            else
                return new LicenseCheckResult(0);
        } catch (Exception e) {
            // Every failure, including a missing or unparsable "users" value, becomes a
            // LicenseStrategyException carrying only the message.
            throw new LicenseStrategyException(e.getMessage());
        }
    }

    /**
     * Calculates the users registers with IMS and returns the
     * results in the Map it generates.
     * <p/>
     * The map contains:
     * STRATEGY_NAME = the strategy name
     * STRATEGY_ID = "imsusercount"
     * LIMIT_KEY = "LIMIT_USER_COUNT"
     * CURRENT_KEY = "CURRENT_USER_COUNT"
     * LIMIT_USER_COUNT = # users allowed by the license
     * CURRENT_USER_COUNT = # registered users
     *
     * @param instance       The GUID associated with the IMS
     * @param productID      The ID of the product associated with this strategy
     * @param productVersion The version of the product associated with 
     *                       this strategy
     * @return A map containing the data specified above.
     * @throws LicenseStrategyException If a problem occurs during the
     *                   evaluation of this strategy.
     */
    public Map<String, Object> generateMetrics(GUID instance,
                                               String productID,
                                               String productVersion,
                                               List<Strategy> strategyData)
            throws LicenseStrategyException {

        try {
            Map<String, Object> strategyResults = new HashMap<String, Object>();

            strategyResults.put("STRATEGY_NAME", MYNAME);
            strategyResults.put("STRATEGY_ID", MYID);

            strategyResults.put("LIMIT_KEY", "LIMIT_USER_COUNT");
            strategyResults.put("CURRENT_KEY", "CURRENT_USER_COUNT");

            // Both counts are stored as strings, not numbers, so readers of the map must parse
            // them.
            Long limitusers = new Long(getLicensedUsers(strategyData));
            Long currentusers = new Long(getTotalUsers(instance, productID,
                                                       productVersion));
            strategyResults.put("LIMIT_USER_COUNT", limitusers.toString());
            strategyResults.put("CURRENT_USER_COUNT", currentusers.toString());

            return strategyResults;
        } catch (Exception e) {
            throw new LicenseStrategyException(e.getMessage());
        }
    }

    /**
     * Licensed users add up over all strategy entries; an empty list gives 0. Each entry needs a
     * numeric "users" string, or parsing fails and evaluation throws.
     */
    private long getLicensedUsers(List<Strategy> strategyData) {
        long totalUsers = 0L;
        for (Strategy strat : strategyData) {
            long users = Long.parseLong((String) strat.getData().get("users"));
            // The sum is not checked for long overflow.
            totalUsers += users;
        }
        return totalUsers;
    }
}
