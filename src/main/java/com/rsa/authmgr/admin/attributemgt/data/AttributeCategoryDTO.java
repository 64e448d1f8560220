package com.rsa.authmgr.admin.attributemgt.data;

import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Wraps all data related to an attribute category
 * 
 */
@XMLSerializerHiddenProperties(hiddenProperties = { "lableKey" })
public class AttributeCategoryDTO implements Serializable {

    private static final long serialVersionUID = -9015152727875200223L;

    public static final String TOKEN_TYPE = "TOKEN";

    public static final String PRINCIPLE_TYPE = "PRINCIPLE";

    public static final String TOKEN_CUSTOM_LABEL = "TOKEN_CUSTOM";

    private String guid;

    private String labelKey;

    private boolean isEditable;

    private String domainObjectType;

    private Collection<AMAttributeDefinitionDTO> attrDefinitions = new ArrayList<AMAttributeDefinitionDTO>();

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @param labelKey the labelKey to set
     */
    public void setLabelKey(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * @param labelKey the labelKey to set
     */
    @Deprecated
    public void setLableKey(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * @return the labelKey
     */
    public String getLabelKey() {
        return labelKey;
    }

    /**
     * @return the isEditable
     */
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * @param isEditable the isEditable to set
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * @return the domainObjectType
     */
    public String getDomainObjectType() {
        return domainObjectType;
    }

    /**
     * @param domainObjectType the domainObjectType to set
     */
    public void setDomainObjectType(String domainObjectType) {
        this.domainObjectType = domainObjectType;
    }

    /**
     * @return the attrDefinitions
     */
    public Collection<AMAttributeDefinitionDTO> getAttrDefinitions() {
        return attrDefinitions;
    }

    /**
     * @param attrDefinitions the attrDefinitions to set
     */
    public void setAttrDefinitions(Collection<AMAttributeDefinitionDTO> attrDefinitions) {
        this.attrDefinitions = attrDefinitions;
    }
}
