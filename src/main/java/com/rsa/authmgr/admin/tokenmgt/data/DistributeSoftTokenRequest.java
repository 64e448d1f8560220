package com.rsa.authmgr.admin.tokenmgt.data;

/**
 *
 * DistributeSoftTokenRequest provides the data structure for the
 * input parameters of the method distributeSoftToken. It extends
 * {@link IssueSoftTokenRequest IssueSoftTokenRequest} with the following
 * additions:
 * <ul>
 * <li> {@link #deviceTypePluginModuleName} is used to specify the
 *      name of the plugin module to be used for software token device types
 * <li> {@link #softTokenProfileGuid} is used to specify the GUID of the
 *      software token profile that is used to create the software token
 * <li>{@link #isPinAdded} is used to instruct whether to add a PIN for the Distribute Soft Token
 * </ul>
 * </p>
 *
 * @see IssueSoftTokenRequest IssueSoftTokenRequest
 */
public class DistributeSoftTokenRequest extends IssueSoftTokenRequest
{
    /**
     * The serialVersionUID must stay fixed so that serialized requests from peers built against
     * this class still deserialize; changing it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 5607968094202356205L;
    /**
     * Identify the plugin module associated to a device type when creating
     * a software token.
     */
    private String deviceTypePluginModuleName;

    /**
     * @deprecated
     * This field is no longer used.
     */
    @Deprecated
    private String deviceTypeGuid;

    /**
     * The GUID of the software token profile.
     */
    private String softTokenProfileGuid;

    /**
     * Defaults to true, so a request that never calls setPinAdded asks for a PIN to be added.
     */
    private boolean isPinAdded = true;

    /**
     * All three OTP settings start null, meaning not specified; callers must handle null from the
     * getters.
     */
    private OTPAlgorithm otpAlgorith = null;
    private OTPInterval otpInterval = null;
    private OTPLength otpLength = null;

    /**
     * Each constant carries an integer code, TIME 1 and EVENT 2, that getAlgorithmType exposes;
     * reordering the constants does not change these codes, but ordinal-based use would.
     */
    public enum OTPAlgorithm
    {
        TIME(1),EVENT(2);

        private int algorithmType;
        OTPAlgorithm(int algorithmType)
        {
            this.algorithmType = algorithmType;
        }
        public int getAlgorithmType() {
            return algorithmType;
        }
    }

    /**
     * The value is seconds for the time-based entries; EVENT_TOKEN_INTERVAL uses 1 as the interval
     * paired with the EVENT algorithm.
     */
    public enum OTPInterval
    {
        THIRTY_SECONDS(30)
        ,SIXTY_SECONDS(60)
        ,EVENT_TOKEN_INTERVAL(1);

        private int interval;

        OTPInterval(int interval)
        {
            this.interval = interval;
        }

        public int getInterval() {
            return interval;
        }
    }

    /**
     * The value is the number of digits in a generated OTP, 6 or 8.
     */
    public enum OTPLength
    {
        SIX_DIGITS(6), EIGHT_DIGITS(8);

        private int length;

        OTPLength(int length)
        {
            this.length = length;
        }

        public int getLength() {
            return length;
        }
    }

    /**
     * Return the name of the plugin module to be use to add device-type-specific
     * information when creating a software token.
     *
     * @return The name of plugin module.
     */
    public String getDeviceTypePluginModuleName() {
        return deviceTypePluginModuleName;
    }

    /**
     * Set the name of the plugin module to be use to add device-type-specific
     * information when creating a software token.
     *
     * @param deviceTypePluginModuleName the name of plugin module.
     */
    public void setDeviceTypePluginModuleName(String deviceTypePluginModuleName) {
        this.deviceTypePluginModuleName = deviceTypePluginModuleName;
    }

    /**
     * Return the device type GUID.
     */
    public String getDeviceTypeGuid() {
        return deviceTypeGuid;
    }

    /**
     * Set the device type GUID.
     */
    public void setDeviceTypeGuid(String deviceTypeGuid) {
        this.deviceTypeGuid = deviceTypeGuid;
    }

    /**
     * Return the GUID of the software token profile.
     *
     * @return the GUID of the software token profile.
     */
    public String getSoftTokenProfileGuid() {
        return softTokenProfileGuid;
    }

    /**
     * Set the GUID of the software token profile.
     *
     * @param softTokenProfileGuid the GUID of the software token profile.
     */
    public void setSoftTokenProfileGuid(String softTokenProfileGuid) {
        this.softTokenProfileGuid = softTokenProfileGuid;
    }

    /**
     * Returns true if operator should specify a user PIN otherwise false.
     * @return true / false.
     */
    public boolean isPinAdded() {
        return isPinAdded;
    }

    /**
     * Sets true if operator should specify a user PIN otherwise false.
     * @param isPinAdded true / false.
     */
    public void setPinAdded(boolean isPinAdded) {
        this.isPinAdded = isPinAdded;
    }

    /**
     * Returns the OTP algorithm.
     * @return otpAlgorith
     */
    public OTPAlgorithm getOtpAlgorithm() {
        return otpAlgorith;
    }
    /**
     * Sets the OTP algorithm.
     * @param otpAlgorith the OTP algorithm
     */
    public void setOtpAlgorithm(OTPAlgorithm otpAlgorith) {
        // Choosing EVENT also forces the interval to EVENT_TOKEN_INTERVAL, overwriting any
        // interval set earlier; choosing TIME or null leaves the interval unchanged.
        this.otpAlgorith = otpAlgorith;
        // Set the interval after the algorithm: a later setOtpInterval call replaces the forced
        // value, even for an event token.
        if(otpAlgorith == OTPAlgorithm.EVENT)
        {
            this.otpInterval = OTPInterval.EVENT_TOKEN_INTERVAL;
        }
    }
    /**
     * Returns the valid time interval(in seconds) for the same OTP.
     * @return otpInterval
     */
    public OTPInterval getOtpInterval() {
        return otpInterval;
    }
    /**
     * Sets the valid time interval(in seconds) for the same OTP.
     * @param otpInterval  the valid time interval(in seconds) for the same OTP.
     */
    public void setOtpInterval(OTPInterval otpInterval) {
        // Nothing here checks the interval against the algorithm, so a time interval can be paired
        // with EVENT if set after setOtpAlgorithm.
        this.otpInterval = otpInterval;
    }
    /**
     * Returns the length of the OTP.
     *
     * @return otpLength Length of the OTP.
     */
    public OTPLength getOtpLength() {
        return otpLength;
    }
    /**
     * Sets the length of the OTP.
     *
     * @param otpLength
     *            Length of the OTP.
     */
    public void setOtpLength(OTPLength otpLength) {
        this.otpLength = otpLength;
    }
}
