package com.rsa.license;

import com.rsa.common.NameValuePair;

import java.io.Serializable;
import java.util.Date;

/**
 * Data transfer object for a license, with its strategies and features.
 */
public class LicenseDTO implements Serializable
{
    /**
     * The fixed serialVersionUID keeps serialized licenses readable across builds; changing it
     * makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 3163466307009926113L;

    /** The id of the license */
    private String id;

    /** The date the license was created */
    private Date creationDate;

    /** The deployment the license is for */
    private String deployment;

    /** The node the license is for */
    private String node;

    /** The category of the license */
    private String category;

    /** The version of the license */
    private String version;

    /** The customer */
    private String customer;

    /** The customer's account id */
    private String customerAccountId;

    /** The product */
    private String product;

    /** The product id */
    private String productId;

    /** The product version */
    private String productVersion;

    /** The product data */
    private NameValuePair[] productData;

    /** The date the license was installed */
    private Date installDate;

    /** The strategies of the license */
    private StrategyDTO[] strategies;

    /** The features of the license */
    private FeatureDTO[] features;

    /**
     * @return the id of the license
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * @param aId the id of the license
     */
    public void setId(String aId)
    {
        this.id = aId;
    }

    /**
     * @return the date the license was created
     */
    public Date getCreationDate()
    {
        // The stored Date is returned as held, so a caller that changes it also changes this DTO.
        return this.creationDate;
    }

    /**
     * @param aCreationDate the date the license was created
     */
    public void setCreationDate(Date aCreationDate)
    {
        // The Date is kept as given and not copied; later changes by the caller show here.
        this.creationDate = aCreationDate;
    }

    /**
     * @return the deployment the license is for
     */
    public String getDeployment()
    {
        return this.deployment;
    }

    /**
     * @param aDeployment the deployment the license is for
     */
    public void setDeployment(String aDeployment)
    {
        this.deployment = aDeployment;
    }

    /**
     * @return the node the license is for
     */
    public String getNode()
    {
        return this.node;
    }

    /**
     * @param aNode the node the license is for
     */
    public void setNode(String aNode)
    {
        this.node = aNode;
    }

    /**
     * @return the category of the license
     */
    public String getCategory()
    {
        return this.category;
    }

    /**
     * @param aCategory the category of the license
     */
    public void setCategory(String aCategory)
    {
        this.category = aCategory;
    }

    /**
     * @return the version of the license
     */
    public String getVersion()
    {
        return this.version;
    }

    /**
     * @param aVersion the version of the license
     */
    public void setVersion(String aVersion)
    {
        this.version = aVersion;
    }

    /**
     * @return the customer
     */
    public String getCustomer()
    {
        return this.customer;
    }

    /**
     * @param aCustomer the customer
     */
    public void setCustomer(String aCustomer)
    {
        this.customer = aCustomer;
    }

    /**
     * @return the customer's account id
     */
    public String getCustomerAccountId()
    {
        return this.customerAccountId;
    }

    /**
     * @param aCustomerAccountId the customer's account id
     */
    public void setCustomerAccountId(String aCustomerAccountId)
    {
        this.customerAccountId = aCustomerAccountId;
    }

    /**
     * @return the product
     */
    public String getProduct()
    {
        return this.product;
    }

    /**
     * @param aProduct the product
     */
    public void setProduct(String aProduct)
    {
        this.product = aProduct;
    }

    /**
     * @return the product id
     */
    public String getProductId()
    {
        return this.productId;
    }

    /**
     * @param aProductId the product id
     */
    public void setProductId(String aProductId)
    {
        this.productId = aProductId;
    }

    /**
     * @return the product version
     */
    public String getProductVersion()
    {
        return this.productVersion;
    }

    /**
     * @param aProductVersion the product version
     */
    public void setProductVersion(String aProductVersion)
    {
        this.productVersion = aProductVersion;
    }

    /**
     * @return the product data
     */
    public NameValuePair[] getProductData()
    {
        // Returns the array this DTO holds, so a caller that changes its elements changes this
        // DTO. It may be null when it was never set.
        return this.productData;
    }

    /**
     * @param aProductData the product data
     */
    public void setProductData(NameValuePair[] aProductData)
    {
        // The array is kept as given and not copied, and null is accepted.
        this.productData = aProductData;
    }

    /**
     * @return the date the license was installed
     */
    public Date getInstallDate()
    {
        return this.installDate;
    }

    /**
     * @param aInstallDate the date the license was installed
     */
    public void setInstallDate(Date aInstallDate)
    {
        this.installDate = aInstallDate;
    }

    /**
     * @return the strategies of the license
     */
    public StrategyDTO[] getStrategies()
    {
        // Returns the held array itself, which may be null when it was never set.
        return this.strategies;
    }

    /**
     * @param aStrategies the strategies of the license
     */
    public void setStrategies(StrategyDTO[] aStrategies)
    {
        // Kept as given. A null or empty array is stored unchanged.
        this.strategies = aStrategies;
    }

    /**
     * @return the features of the license
     */
    public FeatureDTO[] getFeatures()
    {
        // Returns the held array itself, which may be null when it was never set.
        return this.features;
    }

    /**
     * @param aFeatures the features of the license
     */
    public void setFeatures(FeatureDTO[] aFeatures)
    {
        // Kept as given. A null or empty array is stored unchanged.
        this.features = aFeatures;
    }
}
