package com.rsa.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.ClassPathResource;

/**
 * <p>
 * This class will get all the properties related to Rsa-product. It has the
 * mechanism to load the property file.
 * </p>
 * 
 * <p>
 * Properties needed: <code>
 * {@link #PRODUCT_ID_KEY} (Identify which product is running)
 * {@link #PRODUCT_VERSION_KEY} (Get the version of the product)
 * </code>
 * </p>
 */
public final class ProductInfo
{
    public static final String RSA_PRODUCT_PROPERTIES = "rsa-product.properties"; //$NON-NLS-1$
    public static final String PRODUCT_ID_KEY = "product.code"; //$NON-NLS-1$
    public static final String PRODUCT_VERSION_KEY = "product.version"; //$NON-NLS-1$
    public static final String PRODUCT_NAME_KEY = "product.name"; //$NON-NLS-1$
    private static String productId = null;
    private static String version = null;
    private static String productName = null;

    public static final String AMX = "AMX"; //$NON-NLS-1$
    public static final String AM = "AM"; //$NON-NLS-1$

    private ProductInfo()
    {}

    /**
     * Get Rsa-product id.
     * 
     * @return Rsa product id as String.
     */
    public static String getProductId()
    {
        // Each getter reloads the file whenever its own field is still empty. So the first call of
        // any getter fills all three fields at once.
        if (StringUtils.isEmpty(productId))
        {
            loadProductInfo();
        }
        return productId;
    }

    /**
     * Get Rsa product version.
     * 
     * @return Rsa-product version as String.
     */
    public static String getProductVersion()
    {
        if (StringUtils.isEmpty(version))
        {
            loadProductInfo();
        }
        return version;
    }

    /**
     * Check if Rsa-product is AM
     * 
     * @return True if Rsa-product is AM
     */
    public static boolean isAm()
    {
        // Throws if the properties file or the product.code key cannot be loaded, because
        // getProductId never returns null.
        return getProductId().equals(AM);
    }

    /**
     * Check if Rsa-product is AMX
     * 
     * @return True if Rsa-product is AMX
     */
    public static boolean isAmx()
    {
        return getProductId().equals(AMX);
    }

    /**
     * Get Rsa product name
     * 
     * @return Rsa-productName
     */
    public static String getProductName()
    {
        if (StringUtils.isEmpty(productName))
        {
            loadProductInfo();
        }
        return productName;
    }

    /**
     * Synchronized so two threads cannot interleave the three assignments. The getters read the
     * fields without the lock, so a reader may still see a partly loaded set.
     */
    private static synchronized void loadProductInfo()
    {
        ClassPathResource resource = new ClassPathResource(RSA_PRODUCT_PROPERTIES);
        Properties productProps = loadPropertyFile( resource );

        // Any missing or empty key throws before the later fields are assigned. The name is
        // assigned first, so a missing id leaves the name set and the id and version still empty.
        productName = loadProductInfo( PRODUCT_NAME_KEY, productProps );
        productId = loadProductInfo( PRODUCT_ID_KEY, productProps );
        version = loadProductInfo( PRODUCT_VERSION_KEY, productProps );
    }

    /**
     * Fail quickly if we cannot load this very important resource. We assume that the error cannot be recovered.
     * 
     * @param resource The ClassPathResource resource with the property file.
     * @return Properties object stored in the passed resource.
     */
    private static Properties loadPropertyFile(ClassPathResource resource)
    {
        InputStream input = null;
        Properties productProps = new Properties();
        try
        {
            // A missing file surfaces here as an IOException from the resource, which is rethrown
            // below as MissingResourceException.
            input = resource.getInputStream();
            productProps.load( input );
        }
        catch (IOException e)
        {            
            // The IOException is not kept as the cause. Only the file name reaches the caller.
            throw new MissingResourceException("Unable to load rsa product properties file",  //$NON-NLS-1$
                                                RSA_PRODUCT_PROPERTIES,
                                                null);
        }
        finally
        {
            if  (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    // A failure on close is raised as SystemException, even after a successful
                    // load. If the load had already failed, this replaces the
                    // MissingResourceException.
                    throw new SystemException( "Failed to close input stream for product properties.", e ); //$NON-NLS-1$
                }
            }
        }
        return productProps;
    }

    /**
     * Fail quickly if we cannot load the desired property. We assume that the error cannot be recovered.
     * 
     * @param productKey The property we need.
     * @param productProps The product properties object.
     * @return The property described by productKey.
     */
    private static String loadProductInfo(String productKey, Properties productProps)
    {
        String property = productProps.getProperty( productKey );
        // An empty value is treated the same as an absent key, so a line like "product.code="
        // fails the load.
        if (StringUtils.isEmpty( property ))
        {
            throw new MissingResourceException("Unable to load property from rsa product properties file",  //$NON-NLS-1$
                                                RSA_PRODUCT_PROPERTIES,
                                                productKey);
        }
        return property;
    }
}
