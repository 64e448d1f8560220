package com.rsa.license;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable summary of an installed license, holding identity, product and dates but no license
 * body.
 */
public class LightweightLicenseDTO implements Serializable {

    /**
     * Generated Version ID
     */
    private static final long serialVersionUID = -6140013421915892157L;

    private String guid = null;

    private String licenseId = null;

    private String category = null;

    /**
     * The Date fields hold the caller's objects as given, so changes to them made later show
     * through the getters.
     */
    private Date creationDate = null;

    private String product = null;

    private String productVersion = null;

    private String type = null;

    /**
     * Stored as a plain string; nothing here parses or checks it as a GUID.
     */
    private String instance = null;

    private Date installDate = null;

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @return the licenseId
     */
    public String getLicenseId() {
        return licenseId;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the creationDate
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * @return the installDate
     */
    public Date getInstallDate() {
        return installDate;
    }

    /**
     * @return the product
     */
    public String getProduct() {
        return product;
    }

    /**
     * @return the productVersion
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * @return the instance
     */
    public String getInstance() {
        return instance;
    }

    /**
     * @param id
     *            the guid to set
     */
    public void setGuid(String id) {
        this.guid = id;
    }

    /**
     * @param id
     *            the licenseId to set
     */
    public void setLicenseId(String id) {
        this.licenseId = id;
    }

    /**
     * @param category
     *            the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param dt
     *            the creationDate to set
     */
    public void setCreationDate(Date dt) {
        // Stores the given reference as is; callers sharing the Date can change it afterwards.
        this.creationDate = dt;
    }

    /**
     * @param dt
     *            the installDate to set
     */
    public void setInstallDate(Date dt) {
        // Stores the given reference as is, like the creation date.
        this.installDate = dt;
    }

    /**
     * @param product
     *            the product to set
     */
    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * @param productVersion
     *            the productVersion to set
     */
    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    /**
     * @param instance
     *            the instance to set
     */
    public void setInstance(String instance) {
        this.instance = instance;
    }

}
