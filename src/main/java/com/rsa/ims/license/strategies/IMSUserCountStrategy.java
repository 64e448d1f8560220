package com.rsa.ims.license.strategies;

import com.rsa.common.GUID;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.StrategyEvaluator;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IMSUserCountStrategy describes the strategy evaluator intended for use with
 * the IMS engine, to determine if the number of registered IMS principals
 * exceeds the number set by the bound licenses.
 * 
 */
public final class IMSUserCountStrategy
implements StrategyEvaluator
{

    /** Name of the strategy. */
    private static final String strategyName = decodeStrings(xorChars(""));

    /** Version of the strategy. */
    private static final String strategyVersion = decodeStrings(xorChars(""));

    /** ID of the strategy. */
    private static final String strategyId = decodeStrings(xorChars(""));

    private static String[] decodedStrings = 
                                             { decodeStrings(xorChars("")), 
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")), decodeStrings(xorChars("")),
            decodeStrings(xorChars("")), decodeStrings(xorChars("")),
            decodeStrings(xorChars("")), decodeStrings(xorChars("")),
            decodeStrings(xorChars("")), decodeStrings(xorChars("")) };

    /**
     * Reference to the PrincipalAdminstration object, which we can use
     * to figure out the existing number of registered IMS users.
     */
    private PrincipalAdministration principalAdministration = null;


    public IMSUserCountStrategy()
    {
        super();
    }

    public void setPrincipalAdministration(
            PrincipalAdministration principalAdministration)
    {
        this.principalAdministration = principalAdministration;
    }

    /**
     * Description - return the name of this strategy.
     * 
     * @return String containing the strategy's name.
     */
    public String getName()
    {
        return strategyName;
    }

    /**
     * Description - return the ID of this strategy.
     * 
     * @return String containing the strategy's ID.
     */
    public String getId()
    {
        return strategyId;
    }

    /**
     * Description - return the version of this strategy.
     * 
     * @return String containing the strategy's version.
     */
    public String getVersion()
    {
        return strategyVersion;
    }

    /**
     * getRegisteredPrincipalCount -- retrieve the current number of registered
     * IMS principals from the PrincipalAdministration object.
     * 
     * @return long containing the number of registered principals.
     * @throws LicenseStrategyException
     *             if no PrincipalAdministration has been set.
     */
    protected long getRegisteredPrincipalCount(GUID licenseId, String key,
            String rpaVersion) throws LicenseStrategyException
    {
        /*
         * If the 'principalAdministration' variable has been set, then go
         * ahead and call the object to return the current number of
         * registered principals in the IMS object.
         */
        if (principalAdministration == null)
        {
            throw new LicenseStrategyException(decodedStrings[9]);
        }
        else
        {
            return (principalAdministration.trustedGetRegisteredPrincipalCount());
        }
    }

    /**
     * evaluateStrategy -- compare the number of registered principals with the
     * licensed maximum user count, and report a warning when the count exceeds
     * 90 percent of the maximum or the maximum itself.
     * 
     * @param licenseID
     *            License GUID.
     * @param key
     *            Registration key.
     * @param rpaVersion
     *            Required product agent version.
     * @param strategiesList
     *            The list of active strategies for each license.
     * @see com.rsa.ims.license.StrategyEvaluator#evaluateStrategy(GUID, String,
     *      String, List)
     */
    @SuppressWarnings("unchecked")
    public LicenseCheckResult evaluateStrategy(GUID licenseID, String key, String rpaVersion, List strategiesList)
    throws LicenseStrategyException
    {
        try {
            long licensedMaxUserCount = sumLicensedCounts(strategiesList);
            long registeredPrincipalCount = getRegisteredPrincipalCount(licenseID, key, rpaVersion);
            if (registeredPrincipalCount > licensedMaxUserCount) {
                return new LicenseCheckResult(2, 
                                              getClass().getName(), decodedStrings[8]);
            }
            if (registeredPrincipalCount > licensedMaxUserCount * 9L / 10L) {
                return new LicenseCheckResult(2, getClass().getName(), 
                                              decodedStrings[7]);
            }
            return new LicenseCheckResult(0);
        } catch (Exception e) {
            throw new LicenseStrategyException(e.getMessage());
        }
    }

    /**
     * generateMetrics -- capture a snapshot of this strategy's state as
     * 'key' : 'value' pairs.
     * 
     * @param licenseID
     *            LicenseGUID object, for use in referring back to individual
     *            licenses.
     * @param key
     *            String containing the registration key to the associated
     *            license.
     * @param rpaVersionRespond
     *            String containing the 'required product agent' version.
     * @param strategiesList
     *            List<Strategy> list containing the strategy being evaluated.
     * @throws LicenseStrategyException
     * @return Map<String, Object> containing the aforementioned current
     *         snapshot.
     * @see com.rsa.ims.license.StrategyEvaluator#generateMetrics(GUID, String,
     *      String, List)
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> generateMetrics(GUID licenseID, String key,
            String rpaVersionRespond, List strategiesList)
    throws LicenseStrategyException
    {
        try {
            Map<String, Object> metrics = new HashMap<String, Object>();

            metrics.put(decodedStrings[2], strategyName);
            metrics.put(decodedStrings[4], strategyId);
            metrics.put(decodedStrings[3], decodedStrings[1]);
            metrics.put(decodedStrings[6], decodedStrings[5]);

            Long licensedMaxUserObj = new Long(sumLicensedCounts(strategiesList));
            Long registeredPrincipalCountObj = new Long(getRegisteredPrincipalCount(licenseID, 
                                                                          key, 
                                                                          rpaVersionRespond));
            metrics.put(decodedStrings[1], licensedMaxUserObj.toString());
            metrics.put(decodedStrings[5], registeredPrincipalCountObj.toString());

            return metrics;
        } catch (Exception e) {
            throw new LicenseStrategyException(e.getMessage());
        }
    }

    private long sumLicensedCounts(List<Strategy> strategiesList)
    throws ParseException
    {
        long licensedMaxUserCount = 0L;

        for (Strategy strategy : strategiesList)
        {
            Map data = strategy.getData();
            long singleMax = Long.parseLong((String)data.get(decodedStrings[0]));
            licensedMaxUserCount += singleMax;
        }
        return licensedMaxUserCount;
    }

    private static char[] xorChars(String cipherText) {
        char[] s = cipherText.toCharArray();
        if (s.length < 2) {
            s[0] = ((char)(s[0] ^ 0x1B));
        }
        return s;
    }

    private static String decodeStrings(char[] plainTextChars) {
        for (int i = 0; plainTextChars.length > i; i++) {
            plainTextChars[i] = ((char)(plainTextChars[i] ^ (i % 5 == 0 ? '\033' : i % 5 == 1 ? '"' : i % 5 == 2 ? 'c' : i % 5 == 3 ? '"' : '\033')));
        }
        return new String(plainTextChars).intern();
    }

}
