package com.rsa.ims.license;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public interface License 
{
    /**
     * @return the ID of this license
     */
    public String getId();
    
    /**
     * @return the version of this license
     */
    public String getVersion();
    
    /**
     * @return the category of this license
     */
    public String getCategory();
    
    /**
     * @return the product covered by this license
     */
    public String getProduct();
    
    /**
     * @return the product ID of this license
     */
    public String getProductId();
    
    /**
     * @return the product version
     */
    public String getProductVersion();
    
    /**
     * @return the customer ID 
     */
    public String getCustomer();
    
    /**
     * @return the customer account ID 
     */
    public String getCustomerAccountId();
    
    /**
     * @return the deployment ID
     */
    public String getDeployment();
    
    /**
     * @return the instance ID
     */
    public String getInstance();
    
    /**
     * @return the node ID
     */
    public String getNode();
    
    /**
     * @return the date this license was created
     */
    public Calendar getCreationDate();
    
    /**
     * @return the digest of the license
     */
    public String getDigest();
    
    /**
     * @return the date this license was installed
     */
    public Date getInstallDate();
    
    /**
     * @return the strategies featured in this license
     */
    public Collection<Strategy> getStrategies();
    
    /**
     * @return the features included in this license
     */
    public Collection<Feature> getFeatures();
    
    /**
     * @return specific info for the product
     */
    public Map<String, String> getProductData();
}
