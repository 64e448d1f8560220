package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.authmgr.admin.attributemgt.data.AMTokenAttributeValueDTO;

import java.io.Serializable;

/**
 *
 * IssueSoftTokenRequestBase provides common data structure for the input
 * parameters of the methods issuing and distributing software tokens.
 * This request also defines a set of static constants which can be used
 * as "attribute" and/or "method" for the same request.
 * </p>
 */
public class IssueSoftTokenRequestBase implements Serializable
{
    /**
     * Kept fixed so serialized requests, including subclass instances, remain compatible.
     */
    private static final long serialVersionUID = 3938355159179207733L;

    // The options of the method of how the software tokens are outputted after creation.
    /**
     * Each software token is written to a stream on the client using this
     * request object.
     */
    public final static int ST_OUTPUT_ONE_PER_FILE = 0;
    /**
     * All software token data are written to a single stream on the client.
     */
    public final static int ST_OUTPUT_MULTIPLE_PER_FILE = 1;

    // The options of the methods of how the software tokens are protected.
    /**
     * The method to protect software tokens using user password.
     */
    public final static int ST_PROTECTED_BY_PASSWORD = 0;
    /**
     * The method to protect software tokens using User ID.
     */
    public final static int ST_PROTECTED_BY_USERID = 1;
    /**
     * The method to protect software tokens using both user ID and password.
     */
    public final static int ST_PROTECTED_BY_BOTH = 2;
    /**
     * Default for protectedMethod, meaning no protection method was chosen.
     */
    public final static int ST_PROTECTED_NONE = -1;

    /**
     * Defaults to false when never set.
     */
    private boolean copyProtected;

    // The method of how mutiple software tokens are outputted.
    private int outputMethod = -1;

    // The password of protecting the exported software tokens.
    private String password;

    // The method of protecting the exported software tokens.
    private int protectedMethod = ST_PROTECTED_NONE;

    // The flag indicating whether new seeds for all the tokens are to be generated.
    private boolean regenerateSeed;

    // The deviceType of the soft token.
    private String deviceType;

    /**
     * Also referred to as the sub-type.
     */
    private String tokenSubType;

    /**
     * The token attributes for the soft tokens to be issued.
     *
     * @deprecated Use the variable {@link #tokenAttrValueDTOs} to add the token attribute instead.
     */
    @Deprecated
    private TokenAttributeDTO[] tokenAttributeDTOs;

    /**
     * The token attribute values for the soft tokens to be issued.
     */
    private AMTokenAttributeValueDTO[] tokenAttrValueDTOs;

    /**
     * Kept for existing callers; tokenAttrValueDTOs is the field to use instead.
     */
    @Deprecated
    public TokenAttributeDTO[] getTokenAttributeDTOs() {
		return tokenAttributeDTOs;
	}

    @Deprecated
	public void setTokenAttributeDTOs(TokenAttributeDTO[] tokenAttributeDTOs) {
		this.tokenAttributeDTOs = tokenAttributeDTOs;
	}

    /**
     * Return true if it is required to protect soft tokens with copy protection.
     *
     * @return True if it is required to protect soft tokens with copy protection.
     */
    public boolean isCopyProtected() {
        return copyProtected;
    }

    /**
     * Set the flag to of protecting soft tokens with copy protection.
     *
     * @param copyProtected the flag to of protecting soft tokens with copy protection.
     */
    public void setCopyProtected(boolean copyProtected) {
        this.copyProtected = copyProtected;
    }

    /**
     * Return the method of how soft tokens are outputted after creation.
     *
     * @return the method of how soft tokens are outputted after creation.
     */
    public int getOutputMethod() {
        // Returns -1 when never set, which matches neither ST_OUTPUT_ONE_PER_FILE (0) nor
        // ST_OUTPUT_MULTIPLE_PER_FILE (1).
        return outputMethod;
    }

    /**
     * Set the method of how soft tokens are outputted after creation.
     *
     * @param outputMethod the method of how soft tokens are outputted after creation.
     */
    public void setOutputMethod(int outputMethod) {
        // Any int is accepted; the ST_OUTPUT_ constants are the values defined for this field.
        this.outputMethod = outputMethod;
    }

    /**
     * Return the password for protecting the file containing exported soft tokens.
     *
     * @return the password for protecting the file containing exported soft tokens.
     */
    public String getPassword() {
        // Held as a plain String field and written with the object when serialized.
        return password;
    }

    /**
     * Set the password for protecting the file containing exported soft tokens.
     *
     * @param password the password for protecting the file containing exported soft tokens.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Return the method of protecting soft tokens.
     *
     * @return the method of protecting soft tokens.
     */
    public int getProtectedMethod() {
        return protectedMethod;
    }

    /**
     * Set the method of protecting soft tokens.
     *
     * @param protectedMethod the method of protecting soft tokens.
     */
    public void setProtectedMethod(int protectedMethod) {
        // Any int is accepted; the ST_PROTECTED_ constants (-1 to 2) are the values defined for
        // this field.
        this.protectedMethod = protectedMethod;
    }

    /**
     * Return true if random seeds are to be generated for the soft tokens to be issued.
     *
     * @return True if random seeds are to be generated.
     */
    public boolean isRegenerateSeed() {
        // Defaults to false, so existing seeds are used unless this flag is set.
        return regenerateSeed;
    }

    /**
     * Set the flag to generate random seeds for the soft tokens to be issued.
     *
     * @param regenerateSeed the flag to generate random seeds for the soft tokens to be issued.
     */
    public void setRegenerateSeed(boolean regenerateSeed) {
        this.regenerateSeed = regenerateSeed;
    }

    /**
     * Return the device type for soft tokens to be issued.
     *
     * @return the device type for soft tokens to be issued.
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Set the device type for soft tokens to be issued.
     *
     * @param deviceType the device type for soft tokens to be issued.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The sub-type of the soft token to be issued.
     *
     * @return sub-type of the soft token to be issued.
     * @deprecated
     */
    @Deprecated
    public String getTokenSubType() {
    	return tokenSubType;
    }

    /**
     * Set the sub-type of the token to be issued.
     *
     * @param tokenSubType the sub-type for the soft token to be issued.
     * @deprecated
     */
    @Deprecated
    public void setTokenSubType(String tokenSubType) {
    	this.tokenSubType = tokenSubType;
    }

    /**
     * @return the tokenAttrValueDTOs
     */
    public AMTokenAttributeValueDTO[] getTokenAttrValueDTOs() {
        return tokenAttrValueDTOs;
    }

    /**
     * @param tokenAttrValueDTOs the tokenAttrValueDTOs to set
     */
    public void setTokenAttrValueDTOs(AMTokenAttributeValueDTO[] tokenAttrValueDTOs) {
        this.tokenAttrValueDTOs = tokenAttrValueDTOs;
    }
}
