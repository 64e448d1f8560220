/*
 * Plain value holder for token counts: overall, hardware and software totals plus five per-type
 * hardware counts. Each count is an int field with its own getter and setter. No method reads or
 * derives one count from another, so whoever fills the object decides how the totals relate.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

/**
 * This keeps statistic information about number of tokens with different type
 * 
 */
public class TokenStatistics {

    /**
     * Fields start at zero, so an instance nobody has filled reports zero for every count.
     */
    private int numberOfAllTokenTypes = 0;
    private int numberOfAllHardwareTokens = 0;
    private int numberOfAllSoftwareTokens = 0;
    // Hardware Tokens types
    private int numberOfKeyFobTokens = 0;
    private int numberOfStandardCardTokens = 0;
    private int numberOfPinPadTokens = 0;
    private int numberOfFlexTokens = 0;
    private int numberOfUsbCosmoTokens = 0;
    public static int counter = 0;
    
    
    /**
     * Adds nothing to the field initializers; counts stay zero until a setter is called.
     */
    public TokenStatistics() {
    }    

    /**
     * Setters take any int, including negatives, without a range check.
     */
    public void setNumberOfAllTokenTypes(int numberOfAllTokenTypes) {
        this.numberOfAllTokenTypes = numberOfAllTokenTypes;
    }
    public int getNumberOfAllTokenTypes() {
        return numberOfAllTokenTypes;
    }
    /**
     * Hardware and software totals are separate fields; nothing checks that they add up to
     * numberOfAllTokenTypes.
     */
    public void setNumberOfAllHardwareTokens(int numberOfAllHardwareTokens) {
        this.numberOfAllHardwareTokens = numberOfAllHardwareTokens;
    }
    public int getNumberOfAllHardwareTokens() {
        return numberOfAllHardwareTokens;
    }
    public void setNumberOfAllSoftwareTokens(int numberOfAllSoftwareTokens) {
        this.numberOfAllSoftwareTokens = numberOfAllSoftwareTokens;
    }
    public int getNumberOfAllSoftwareTokens() {
        return numberOfAllSoftwareTokens;
    }
    
    /**
     * Setting key fob tokens to 3 leaves numberOfAllHardwareTokens untouched; each total has to be
     * set on its own.
     */
    public void setNumberOfKeyFobTokens(int numberOfKeyFobTokens) {
        this.numberOfKeyFobTokens = numberOfKeyFobTokens;
    }
    public int getNumberOfKeyFobTokens() {
        return numberOfKeyFobTokens;
    }
    
    public void setNumberOfStandardCardTokens(int numberOfStandardCardTokens) {
        this.numberOfStandardCardTokens = numberOfStandardCardTokens;
    }
    public int getNumberOfStandardCardTokens() {
        return numberOfStandardCardTokens;
    }
    public void setNumberOfPinPadTokens(int numberOfPinPadTokens) {
        this.numberOfPinPadTokens = numberOfPinPadTokens;
    }
    public int getNumberOfPinPadTokens() {
        return numberOfPinPadTokens;
    }
    public int getNumberOfFlexTokens() {
        return numberOfFlexTokens;
    }
    public void setNumberOfFlexTokens(int numberOfFlexTokens) {
        this.numberOfFlexTokens = numberOfFlexTokens;
    }        
    public int getNumberOfUsbCosmoTokens() {
        return numberOfUsbCosmoTokens;
    }
    public void setNumberOfUsbCosmoTokens(int numberOfUsbCosmoTokens) {
        this.numberOfUsbCosmoTokens = numberOfUsbCosmoTokens;
    }


}
