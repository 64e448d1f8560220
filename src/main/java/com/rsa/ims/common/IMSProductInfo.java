package com.rsa.ims.common;

/**
 * Product information.
 */
public final class IMSProductInfo {

    /**
     * The product name.
     */
    public static final String PRODUCTNAME = "ims";

    /**
     * The version value.
     */
    public static final String PRODUCTVERSION = "1.0";

    /**
     * Constants only; no instances are needed.
     */
    private IMSProductInfo() {
      // Prevent instantiation
    }
}
