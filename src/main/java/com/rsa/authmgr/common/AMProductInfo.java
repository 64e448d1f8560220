package com.rsa.authmgr.common;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;

/**
 * <p/> AM Product Info
 * 
 * Utilitiy class for providing AM product info such as name, version, and id.
 * Product info is retrieved from a properties resource called rsa-product.properties.
 * 
 * @see org.springframework.core.io.ClassPathResource
 * 
 */
public final class AMProductInfo {

    /**
     * The file is looked up on the classpath through Spring's ClassPathResource.
     */
    private static final String RSA_PRODUCT_PROPERTIES = "rsa-product.properties";

    private static final String PRODUCT_ID_KEY = "am.product.id";

    private static final String PRODUCT_VERSION_KEY = "am.product.version";

    private static final String PRODUCT_NAME_KEY = "am.product.name";

    private static TraceLog traceLog = TraceLog
            .getTraceLogger(AMProductInfo.class);

    /**
     * A null value means not yet loaded; each getter triggers a load while its field is still
     * null.
     */
    private static String productId = null;

    private static String version = null;

    private static String productName = null;

    /**
     * Private Constructor to prevent instantiating this class
     */
    private AMProductInfo() {
    }

    /**
     * Gets AM's product id.
     * 
     * @return the product id
     */
    public static String getProductId() {
        // This check runs without the lock; loadProductInfo checks all three fields again under
        // the lock before it reads the file.
        if (productId == null) {
            loadProductInfo();
        }
        return productId;
    }

    /**
     * Gets AM's product version.
     * 
     * @return the product version
     */
    public static String getProductVersion() {
        if (version == null) {
            loadProductInfo();
        }
        return version;
    }

    /**
     * Gets AM's product name
     * 
     * @return the product name
     */
    public static String getProductName() {
        if (productName == null) {
            loadProductInfo();
        }
        return productName;
    }

    /**
     * Loads product information from the properties resource using and iostream
     * and property object.
     */
    private static synchronized void loadProductInfo() {
        // Skips the reload when an earlier call filled every field, so concurrent first callers
        // read the file only once.
        if (productId != null && version != null && productName != null) {
            return;
        }

        ClassPathResource resource =
                new ClassPathResource(RSA_PRODUCT_PROPERTIES);

        Properties productProps = new Properties();
        InputStream input = null;
        try {
            input = resource.getInputStream();
            productProps.load(input);
        } catch (IOException e) {
            // An IOException becomes an unchecked MissingResourceException that carries the file
            // name, so callers get no checked exception.
            throw new MissingResourceException(
                    "Unable to load rsa product properties file",
                    RSA_PRODUCT_PROPERTIES, null);
        }finally {
            // The stream is null when getInputStream failed, and a failure to close is only logged
            // so it does not hide the earlier result.
            if (input!=null){
                try {
                    input.close();
                } catch (IOException e) {
                   traceLog.log(Level.ERROR, "Failed to close input stream for product properties.", e);
                }
            }
        }

        // Fields are assigned before they are validated, so if the version or name check fails,
        // productId stays set while the later fields stay null, and the next getter call for them
        // tries the load again.
        productId = productProps.getProperty(PRODUCT_ID_KEY);
        // An empty value counts as missing, the same as an absent key.
        if (productId == null || productId.equals("")) {
            throw new MissingResourceException(
                    "Unable to load product id from rsa product properties file",
                    RSA_PRODUCT_PROPERTIES, PRODUCT_ID_KEY);
        }

        version = productProps.getProperty(PRODUCT_VERSION_KEY);
        if (version == null || version.equals("")) {
            throw new MissingResourceException(
                    "Unable to load product version from rsa product properties file",
                    RSA_PRODUCT_PROPERTIES, PRODUCT_VERSION_KEY);
        }

        productName = productProps.getProperty(PRODUCT_NAME_KEY);
        if (productName == null || productName.equals("")) {
            throw new MissingResourceException(
                    "Unable to load product name from rsa product properties file",
                    RSA_PRODUCT_PROPERTIES, PRODUCT_NAME_KEY);
        }
    }

}
