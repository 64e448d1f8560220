package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

/**
 * Place holder for storing the token statistics objects
 * 
 */
public class ListTokenStatisticsDTO implements Serializable {
    /**
     * Package-private; keep fixed so serialized statistics remain compatible.
     */
    static final long serialVersionUID = -5970089782705745413L;

    /**
     * All counters start at 0, so a count that is never set reads as zero rather than as missing.
     */
    private int numberOfAllTokenTypes = 0;
    /**
     * The hardware and software totals are set separately; nothing here checks that they add up to
     * numberOfAllTokenTypes.
     */
    private int numberOfAllHardwareTokens = 0;
    private int numberOfAllSoftwareTokens = 0;
    private int numberOfKeyFobTokens = 0;
    private int numberOfStandardCardTokens = 0;
    private int numberOfPinPadTokens = 0;
    private int numberOfFlexTokens = 0;
    private int numberOfUsbCosmoTokens = 0;

    /**
     * Defaults to 0; its meaning depends on the code that sets it.
     */
    private int statisticType = 0;

    /**
     * Set the total number of all types of tokens.
     *
     * @param numberOfAllTokenTypes the total number of all types of tokens.
     */
    public void setNumberOfAllTokenTypes(int numberOfAllTokenTypes) 
    {
        // Any int is accepted, including negative values.
        this.numberOfAllTokenTypes = numberOfAllTokenTypes;
    }

    /**
     * Return the total number of all types of tokens.
     *
     * @return the total number of all types of tokens.
     */
    public int getNumberOfAllTokenTypes() {
        return numberOfAllTokenTypes;
    }

    /**
     * Set the total number of all hardware tokens.
     *
     * @param numberOfAllHardwareTokens the total number of all hardware tokens.
     */
    public void setNumberOfAllHardwareTokens(int numberOfAllHardwareTokens) {
        this.numberOfAllHardwareTokens = numberOfAllHardwareTokens;
    }

    /**
     * Return the total number of all hardware tokens.
     *
     * @return the total number of all hardware tokens.
     */
    public int getNumberOfAllHardwareTokens() {
        return numberOfAllHardwareTokens;
    }

    /**
     * Set total number of all software tokens.
     *
     * @param numberOfAllSoftwareTokens the total number of all software tokens.
     */
    public void setNumberOfAllSoftwareTokens(int numberOfAllSoftwareTokens) {
        this.numberOfAllSoftwareTokens = numberOfAllSoftwareTokens;
    }

    /**
     * Return the total number of all software tokens.
     *
     * @return the total number of all software tokens.
     */
    public int getNumberOfAllSoftwareTokens() {
        return numberOfAllSoftwareTokens;
    }

    /**
     * Set the total number of KeyFob tokens.
     *
     * @param numberOfKeyFobTokens the total number of KeyFob tokens.
     */
    public void setNumberOfKeyFobTokens(int numberOfKeyFobTokens) {
        this.numberOfKeyFobTokens = numberOfKeyFobTokens;
    }

    /**
     * Return the total number of KeyFob tokens.
     *
     * @return the total number of KeyFob tokens.
     */
    public int getNumberOfKeyFobTokens() {
        return numberOfKeyFobTokens;
    }

    /**
     * Set the total number of Standard Card tokens.
     *
     * @param numberOfStandardCardTokens the total number of Standard Card tokens.
     */
    public void setNumberOfStandardCardTokens(int numberOfStandardCardTokens) {
        this.numberOfStandardCardTokens = numberOfStandardCardTokens;
    }

    /**
     * Return the total number of Standard Card tokens.
     *
     * @return the total number of Standard Card tokens.
     */
    public int getNumberOfStandardCardTokens() {
        return numberOfStandardCardTokens;
    }

    /**
     * Set the total number of Pin Pad tokens.
     *
     * @param numberOfPinPadTokens the total number of Pin Pad tokens.
     */
    public void setNumberOfPinPadTokens(int numberOfPinPadTokens) {
        this.numberOfPinPadTokens = numberOfPinPadTokens;
    }

    /**
     * Return the total number of Pin Pad tokens.
     *
     * @return the total number of Pin Pad tokens.
     */
    public int getNumberOfPinPadTokens() {
        return numberOfPinPadTokens;
    }

    /**
     * Return the total number of Flex tokens.
     *
     * @return the total number of Flex tokens.
     */
    public int getNumberOfFlexTokens() {
        return numberOfFlexTokens;
    }

    /**
     * Set the total number of Flex tokens.
     *
     * @param numberOfFlexTokens the total number of Flex tokens.
     */
    public void setNumberOfFlexTokens(int numberOfFlexTokens) {
        this.numberOfFlexTokens = numberOfFlexTokens;
    }

    /**
     * Return the total number of USB COSMO tokens.
     *
     * @return the total number of USB COSMO tokens.
     */
    public int getNumberOfUsbCosmoTokens() {
        return numberOfUsbCosmoTokens;
    }

    /**
     * Set the total number of USB COSMO tokens.
     *
     * @param numberOfUsbCosmoTokens the total number of USB COSMO tokens.
     */
    public void setNumberOfUsbCosmoTokens(int numberOfUsbCosmoTokens) {
        this.numberOfUsbCosmoTokens = numberOfUsbCosmoTokens;
    }

    /**
     * Set the type of the statistics returned.
     *
     * @param statisticType the type of the statistics.
     */
    public void setStatisticType(int statisticType) {
        this.statisticType = statisticType;
    }

    /**
     * Return the type of the statistics returned.
     *
     * @return the type of the statistics.
     */
    public int getStatisticType() {
        return statisticType;
    }

}
