/*
 * Holds the data for one attribute-category operation as plain mutable fields with getters and
 * setters: a category name with its attribute names, a GUID string, the owning security domain,
 * GUID strings marked for deletion, name/value category pairs and a display order.
 * getDomainObjectDetails lazily builds one log-details object whose methods read these fields each
 * time they are called, so later setter calls still show up in it.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

final public class AttributeCategory
{
    private String[] attributes = null;
    private String category = null;
    private String guid;
    private GUID securityDomainGUID;
    /**
     * Built on the first getDomainObjectDetails call and returned unchanged afterwards; no setter
     * clears it.
     */
    private DomainObjectDetails logDetails;
    /**
     * Kept apart from guid and only reached through getDeleteGuids and setDeleteGuids.
     */
    private String[] guids = null;
    private NameValuePair[] categories = null;
    private int displayOrder;

    /**
     * @return the attributes
     */
    public String[] getAttributes()
    {
        return attributes;
    }

    /**
     * @param attributes the attributes to set
     */
    public void setAttributes( String[] attributes )
    {
        this.attributes = attributes;
    }

    /**
     * @return the category
     */
    public String getCategory()
    {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory( String category )
    {
        this.category = category;
    }

    /**
     * @return the guid
     */
    public String getGuid()
    {
        return guid;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid( String guid )
    {
        this.guid = guid;
    }
    
    public GUID getSecurityDomain()
    {
        return securityDomainGUID;
    }

    public DomainObjectDetails getDomainObjectDetails()
    {
        // Caching works because the anonymous class reads the enclosing fields live instead of
        // copying them at creation.
        if( logDetails == null )
            logDetails = new DomainObjectDetails(){

                @Override
                public String getName()
                {
                    // comma-prefixed list of the category names
                    String bs = "";
                    // Puts a comma before every name, so names "A" and "B" give ",A,B". A null or
                    // empty categories array gives "", and String.valueOf turns a null name into
                    // "null".
                    if(null != getCategories())
                    {
                        for(int i = 0;i<getCategories().length;i++)
                        {
                            String cat = String.valueOf(getCategories()[i].getName());
                            bs = bs + "," + cat;
                        }
                        return bs;
                    }
                    return bs;
                }

                public DomainObjectType getType()
                {
                    return DomainObjectType.ATTRIBUTE_CATEGORY;
                }

                public String getId()
                {
                    // Returns the raw guid string, so null stays null, whereas getSecurityDomainId
                    // unwraps the GUID object.
                    return guid != null ? guid : null;
                }

                public String getIdentitySourceId()
                {
                    return null;
                }

                public String getSecurityDomainId()
                {
                    return securityDomainGUID != null ? securityDomainGUID.getId() : null;
                }
            };
        return logDetails;
    }

    public void setSecurityDomain( final GUID securityDomainGUID )
    {
        this.securityDomainGUID = securityDomainGUID;
    }

    /**
     * @return the guids
     */
    public String[] getDeleteGuids()
    {
        return guids;
    }

    /**
     * @param guids the guids to set
     */
    public void setDeleteGuids( String[] guids )
    {
        this.guids = guids;
    }

       /**
     * @return the categories
     */
    public NameValuePair[] getCategories()
    {
        return categories;
    }

    /**
     * @param categories the categories to set
     */
    public void setCategories( NameValuePair[] categories )
    {
        this.categories = categories;
    }

    /**
     * Stays 0 until setDisplayOrder is called.
     */
    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    
}
