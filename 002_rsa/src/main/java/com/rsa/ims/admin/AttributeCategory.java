package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.ims.logging.auditsys.DomainObjectType;

/**
 * Carries a category update, including pairs to rename or reorder, and GUIDs of categories that
 * have become empty and should be deleted.
 */
public final class AttributeCategory{
    
   private String []   attributes = null;
   private String category = null;
   private NameValuePair[] categories = null;
   //Category size may be 0 if all attributes are moved to another
   //category. Then guids will be used to delete those empty categories.
   private String guids[] = null;
   //field to store display order
   private int displayOrder;
   
   private String guid;
   private GUID securityDomainGUID;
   
   private com.rsa.ims.logging.auditsys.DomainObjectDetails logDetails;
   
public String[] getAttributes() {
	return this.attributes;
}

public void setAttributes(String[] attributes) {
	this.attributes = attributes;
}

public String getCategory() {
	return this.category;
}

public void setCategory(String category) {
	this.category = category;
}

public String getGuid() {
	return this.guid;
}

public void setGuid(String guid) {
	this.guid = guid;
}

/**
 * Get the security domain guid
 */
public GUID getSecurityDomain() {
    return this.securityDomainGUID;
}

/**
 * returns the domain object details 	
 */
public com.rsa.ims.logging.auditsys.DomainObjectDetails getDomainObjectDetails() {
	// Built lazily and cached; its methods read the current fields on each call.
	if (logDetails == null) {
		logDetails = new com.rsa.ims.logging.auditsys.DomainObjectDetails() {
			public String getName() {
				// Names are joined with a leading comma, so two categories "a" and "b" give
				// ",a,b". With no categories the result is an empty string.
				String name="";
				if (getCategories() != null)
				{
					for( int i=0; i<getCategories().length; i++)
						name+=","+getCategories()[i].getName();
				}
				return name;
			}

			public com.rsa.ims.logging.auditsys.DomainObjectType getType() {
				return DomainObjectType.ATTRIBUTE_CATEGORY;
			}

			public String getId() {
				// A missing guid is reported as null, unlike AdminRoleBase, which reports
				// "UNKNOWN".
				return (guid!=null)?guid:null;
			}

			public String getIdentitySourceId() {
				return null;
			}

			public String getSecurityDomainId() {
				// A missing security domain is also reported as null rather than a placeholder.
				return (securityDomainGUID!=null)?securityDomainGUID.getId():null;
			}    		
		};
	}
	return logDetails;
}


/**
 * Set the security domain guid
 *
 * @param securityDomainGUID
 */
public void setSecurityDomain(GUID securityDomainGUID) {
	 this.securityDomainGUID = securityDomainGUID;
}

/**
 * @param guids the guids to set
 */
public void setDeleteGuids(String[] guids) {
    this.guids = guids;
}

/**
 * @return the guids
 */
public String[] getDeleteGuids() {
    return guids;
}

/**
 * @param categories the categories to set
 */
public void setCategories(NameValuePair []categories) {
    this.categories = categories;
}

/**
 * @return the categories
 */
public NameValuePair[] getCategories() {
    return this.categories;
}
/**
 * @return the displayOrder
 */
public int getDisplayOrder() {
	return displayOrder;
}

/**
 * @param displayOrder the displayOrder to set
 */
public void setDisplayOrder(int displayOrder) {
	this.displayOrder = displayOrder;
}
   
}
