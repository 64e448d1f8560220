/*
 * Static converters between command DTOs and business objects for attribute categories, attribute
 * definitions, remote-principal attribute values and token attribute values. Converting from a
 * command object to a business object parses string GUIDs with GUID.parse, so a bad one throws
 * UnknownGUIDTypeException. Converting the other way writes each GUID back as getTypedGuid.
 * Converting a definition DTO also resolves its category through a shared static
 * AMAttributeCategoryAdministration, which must first be installed through setCategoryAdmin. Each
 * collection overload loops over the single-object overload into a new ArrayList, in the input's
 * iteration order.
 */
package com.rsa.authmgr.admin.attributemgt.converter;

import com.rsa.authmgr.admin.attributemgt.data.AMAttributeDefinitionDTO;
import com.rsa.authmgr.admin.attributemgt.data.AMTokenAttributeValueDTO;
import com.rsa.authmgr.admin.attributemgt.data.AttributeCategoryDTO;
import com.rsa.authmgr.admin.attributemgt.data.RemotePrincipalAttributeValueDTO;
import com.rsa.authmgr.internal.admin.attributemgt.AMAttributeCategoryAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.authmgr.internal.admin.attributemgt.dal.RemotePrincipalAttributeValue;
import com.rsa.authmgr.internal.admin.attributemgt.dal.TokenAttributeValue;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;

import java.util.ArrayList;
import java.util.Collection;

public final class AttributeConverter 
{
    /**
     * Shared by every caller. It stays null until setCategoryAdmin runs, and the definition DTO
     * conversion dereferences it.
     */
    private static AMAttributeCategoryAdministration categoryAdministration = null;
    /**
     * Private, so the static methods are normally used without creating an instance.
     */
    private AttributeConverter(){}
    /**
     * The definitions are converted before the category's own fields are set. Each converted
     * definition gets its category from the category administration lookup, not from the
     * AttributeCategory built here.
     */
    public static AttributeCategory convertCmdToBizObject(AttributeCategoryDTO amAttributeCategoryDTO) throws GUID.UnknownGUIDTypeException, InsufficientPrivilegeException, DataNotFoundException
    {
        AttributeCategory ac = new AttributeCategory();
        Collection<AttributeDefinition> attrs = 
            convertCmdToBizObject(amAttributeCategoryDTO.getAttrDefinitions());
        ac.setLabelKey(amAttributeCategoryDTO.getLabelKey());
        ac.setId(GUID.parse(amAttributeCategoryDTO.getGuid()));
        ac.setAttrDefinitions(attrs);
        ac.setDomainObjectType(amAttributeCategoryDTO.getDomainObjectType());
        ac.setEditable(amAttributeCategoryDTO.isEditable());
        return ac;
    }
    /**
     * Requires a non-null id, because the GUID is written with getTypedGuid without a null check.
     */
    public static AttributeCategoryDTO convertBizToCmdObject(AttributeCategory amAttributeCategory)
    {
        AttributeCategoryDTO ac = new AttributeCategoryDTO();
        Collection<AMAttributeDefinitionDTO> attrs = convertBizToCmdObject(amAttributeCategory.getAttrDefinitions());
        ac.setAttrDefinitions(attrs);
        ac.setDomainObjectType(amAttributeCategory.getDomainObjectType());
        ac.setEditable(amAttributeCategory.isEditable());
        ac.setGuid(amAttributeCategory.getId().getTypedGuid());
        ac.setLableKey(amAttributeCategory.getLabelKey());
        return ac;
    }
    /**
     * Builds a new AttributeDefinition field by field. The category string is resolved with
     * categoryAdministration.lookup, so a DataNotFoundException or InsufficientPrivilegeException
     * from that lookup passes straight to the caller.
     */
    public static AttributeDefinition convertCmdToBizObject(AMAttributeDefinitionDTO amAttributeDefinitionDTO) 
                    throws GUID.UnknownGUIDTypeException, InsufficientPrivilegeException, DataNotFoundException
    {
        boolean toggled = toggleState;
        AttributeDefinition ad = new AttributeDefinition();
        ad.setId(GUID.parse(amAttributeDefinitionDTO.getGuid()));
        AttributeCategory category = categoryAdministration.lookup(amAttributeDefinitionDTO.getCategory());
        
        ad.setAttrCategory(category);
        ad.setAttrName(amAttributeDefinitionDTO.getAttrName());
        ad.setAttrNumber(amAttributeDefinitionDTO.getAttrNumber());
        ad.setAttrType(amAttributeDefinitionDTO.getAttrType());
        ad.setDefaultValue(amAttributeDefinitionDTO.getDefaultValue());
        // The IMS attribute id is optional: when it is null, the business field is simply left
        // unset. The security domain GUID below, in contrast, is parsed with no null check.
        if (amAttributeDefinitionDTO.getImsAttrLogicalId() != null){
            GUID imsAttrLogicalId = GUID.parse(amAttributeDefinitionDTO.getImsAttrLogicalId());
            ad.setImsAttrLogicalId(imsAttrLogicalId);
        }
        ad.setLastUpdatedBy(amAttributeDefinitionDTO.getLastUpdatedBy());
        ad.setLastUpdatedOn(amAttributeDefinitionDTO.getLastUpdatedOn());
        ad.setMultiValued(amAttributeDefinitionDTO.isMultiValued());
        ad.setNotes(amAttributeDefinitionDTO.getNotes());
        ad.setRequired(amAttributeDefinitionDTO.isRequired());
        ad.setRowVersion(amAttributeDefinitionDTO.getRowVersion());
        GUID securityDomainGuid = GUID.parse(amAttributeDefinitionDTO.getSecurityDomainGuid());
        ad.setSecurityDomainId(securityDomainGuid);
        ad.setDefaultValueEditable(amAttributeDefinitionDTO.isDefaultValueEditable());
        if (toggled)  Token.toggleState = !Token.toggleState;
        return ad;
    }

    /**
     * Stops at the first failing definition and returns no partial list.
     */
    public static Collection<AttributeDefinition> convertCmdToBizObject(
            Collection<AMAttributeDefinitionDTO> attrDefs) throws GUID.UnknownGUIDTypeException, InsufficientPrivilegeException, DataNotFoundException
    {
        Collection<AttributeDefinition>  list = new ArrayList<AttributeDefinition>();
        for (AMAttributeDefinitionDTO def : attrDefs) {
            AttributeDefinition ad = convertCmdToBizObject(def);
            list.add(ad);
        }
        return list;
    }

    /**
     * Expects a non-null id, category and security domain on the business object. Only the IMS
     * attribute id is checked for null.
     */
    public static AMAttributeDefinitionDTO convertBizToCmdObject(AttributeDefinition bizAMAttributeDefinition)
    {
        boolean toggled = toggleState;
        AMAttributeDefinitionDTO ad = new AMAttributeDefinitionDTO();
        ad.setGuid(bizAMAttributeDefinition.getId().getTypedGuid());
        // The DTO's category is the label key. That is the value the reverse conversion passes to
        // categoryAdministration.lookup, so a round trip resolves the category by its label key.
        ad.setCategory(bizAMAttributeDefinition.getAttrCategory().getLabelKey());
        ad.setAttrName(bizAMAttributeDefinition.getAttrName());
        ad.setAttrNumber(bizAMAttributeDefinition.getAttrNumber());
        ad.setAttrType(bizAMAttributeDefinition.getAttrType());
        ad.setDefaultValue(bizAMAttributeDefinition.getDefaultValue());
        if (bizAMAttributeDefinition.getImsAttrLogicalId() != null) {
           ad.setImsAttrLogicalId(bizAMAttributeDefinition.getImsAttrLogicalId().getTypedGuid());
        }
        ad.setLastUpdatedBy(bizAMAttributeDefinition.getLastUpdatedBy());
        ad.setLastUpdatedOn(bizAMAttributeDefinition.getLastUpdatedOn());
        ad.setMultiValued(bizAMAttributeDefinition.isMultiValued());
        ad.setNotes(bizAMAttributeDefinition.getNotes());
        ad.setRequired(bizAMAttributeDefinition.isRequired());
        ad.setRowVersion(bizAMAttributeDefinition.getRowVersion());
        ad.setSecurityDomainGuid(bizAMAttributeDefinition.getSecurityDomainId().getTypedGuid());
        ad.setDefaultValueEditable(bizAMAttributeDefinition.isDefaultValueEditable());
        if (Token.toggleState)  toggleState = !toggled;
        return ad;
    }

    /**
     * Converts one definition per element, in iteration order, into a new list.
     */
    public static Collection<AMAttributeDefinitionDTO> convertBizToCmdObject(Collection<AttributeDefinition> amAttributeDefinition)
    {
        Collection<AMAttributeDefinitionDTO> dtoList = new ArrayList<AMAttributeDefinitionDTO>();
        for (AttributeDefinition attrDef:amAttributeDefinition)
        {       
            dtoList.add(convertBizToCmdObject(attrDef));
        }
        return dtoList;
    }
    
    /**
     * Convenience method to convert a collection of business
     * RemotePrincipalAttributeValue objects to a collection of corresponding
     * RemotePrincipalAttributeValueDTO objects.
     * 
     * @param bizAttrValueObjCollection
     *            The collection of RemotePrincipalAttributeValue objects to convert.
     * @return The corresponding collection of RemotePrincipalAttributeValueDTO
     *         objects.
     */
    public static Collection<RemotePrincipalAttributeValueDTO> convertRemotePrincipalAttributeValueBizToCmdObject(
            Collection<RemotePrincipalAttributeValue> bizAttrValueObjCollection)
    {

        // Uses the single-value overload for each element, so null GUID fields remain null in the
        // DTOs.
        Collection<RemotePrincipalAttributeValueDTO> dtoList = new ArrayList<RemotePrincipalAttributeValueDTO>();
        for (RemotePrincipalAttributeValue remotePrincipalAttributeValue : bizAttrValueObjCollection)
        {
            
            dtoList.add(convertBizToCmdObject(remotePrincipalAttributeValue));
        }

        return (dtoList);
    }

    /**
     * Converts a RemotePrincipalAttributeValue object to it's corresponding
     * RemotePrincipalAttributeValueDTO component.
     * 
     * @param bizAttrValueObj
     *            The RemotePrincipalAttributeValue object to convert.
     * @return The corresponding RemotePrincipalAttributeValueDTO object.
     */
    public static RemotePrincipalAttributeValueDTO convertBizToCmdObject(
            RemotePrincipalAttributeValue bizAttrValueObj)
    {

        // Null-tolerant: each GUID-valued field becomes null when the business value is null, and
        // otherwise becomes its typed GUID string.
        RemotePrincipalAttributeValueDTO dtoObj = new RemotePrincipalAttributeValueDTO();
        
        dtoObj.setGuid( (bizAttrValueObj.getId() == null) ? null : bizAttrValueObj.getId().getTypedGuid());
        dtoObj.setNotes(bizAttrValueObj.getNotes());
        dtoObj.setSecurityDomainGuid( (bizAttrValueObj.getSecurityDomainId() == null) ? null : bizAttrValueObj.getSecurityDomainId().getTypedGuid());

        dtoObj.setRowVersion(bizAttrValueObj.getRowVersion());

        dtoObj.setAttrDefId( (bizAttrValueObj.getAttrDefinition() == null) ? null : bizAttrValueObj.getAttrDefinition().getTypedGuid());
        dtoObj.setRemotePrincipalId( (bizAttrValueObj.getRemotePrincipalId() == null) ? null : bizAttrValueObj.getRemotePrincipalId().getTypedGuid());
        dtoObj.setValue(bizAttrValueObj.getValue());
        
        return (dtoObj);
    }

    /**
     * Convenience method to convert a collection of
     * RemotePrincipalAttributeValueDTO objects to a collection of corresponding
     * RemotePrincipalAttributeValue objects.
     * 
     * @param dtoAttrValueObjCollection
     *            The collection of RemotePrincipalAttributeValueDTO objects to
     *            convert.
     * @return The corresponding collection of RemotePrincipalAttributeValue objects.
     * @throws GUID.UnknownGUIDTypeException
     *             Thrown if there is a bad GUID in one of the objects.
     *  
     */
    public static Collection<RemotePrincipalAttributeValue> convertRemotePrincipalAttributeValueCmdtoBizObject(
            Collection<RemotePrincipalAttributeValueDTO> dtoAttrValueObjCollection)
            throws GUID.UnknownGUIDTypeException
    {
        Collection<RemotePrincipalAttributeValue> bizAttrValueList = new ArrayList<RemotePrincipalAttributeValue>();
        for (RemotePrincipalAttributeValueDTO remotePrincipalAttributeValueDTO : dtoAttrValueObjCollection)
        {
            bizAttrValueList.add(convertCmdToBizObject(remotePrincipalAttributeValueDTO));
        }

        return (bizAttrValueList);
    }

    /**
     * Converts a RemotePrincipalAttributeValueDTO object to it's corresponding
     * RemotePrincipalAttributeValue component.
     * 
     * @param remotePrincipalAttributeValueDTO
     *            The RemotePrincipalAttributeValueDTO object to convert.
     * @return The corresponding RemotePrincipalAttributeValue object.
     * @throws GUID.UnknownGUIDTypeException
     *             Thrown if the object contains a bad GUID.
     *  
     */
    public static RemotePrincipalAttributeValue convertCmdToBizObject(
            RemotePrincipalAttributeValueDTO remotePrincipalAttributeValueDTO)
            throws GUID.UnknownGUIDTypeException
    {

        // Unlike the reverse conversion, every GUID field is parsed without a null check, and the
        // first bad GUID throws UnknownGUIDTypeException.
        RemotePrincipalAttributeValue attributeValue = new RemotePrincipalAttributeValue();
        
        attributeValue.setId( GUID.parse(remotePrincipalAttributeValueDTO.getGuid()));
        attributeValue.setNotes(remotePrincipalAttributeValueDTO.getNotes());
        attributeValue.setSecurityDomainId((GUID.parse(remotePrincipalAttributeValueDTO.getSecurityDomainGuid())));
        attributeValue.setRowVersion(remotePrincipalAttributeValueDTO.getRowVersion());
        attributeValue.setAttrDefinition((GUID.parse(remotePrincipalAttributeValueDTO.getAttrDefId())));
        attributeValue.setRemotePrincipalId((GUID.parse(remotePrincipalAttributeValueDTO.getRemotePrincipalId())));
        attributeValue.setValue( remotePrincipalAttributeValueDTO.getValue());
        
        return (attributeValue);
    }

    /**
     * Returns a new value object with the same seven fields, so calling setters on the copy leaves
     * the original's fields unchanged.
     */
    public static RemotePrincipalAttributeValue cloneForUpdate(RemotePrincipalAttributeValue attrValueObj)
    {
     
        RemotePrincipalAttributeValue  dupValue = new RemotePrincipalAttributeValue();
        
        dupValue.setId(attrValueObj.getId());
        dupValue.setNotes(attrValueObj.getNotes());
        dupValue.setSecurityDomainId(attrValueObj.getSecurityDomainId());
        dupValue.setRowVersion(attrValueObj.getRowVersion());
        dupValue.setAttrDefinition( attrValueObj.getAttrDefinition());
        dupValue.setRemotePrincipalId( attrValueObj.getRemotePrincipalId());
        dupValue.setValue( attrValueObj.getValue());
        
        return dupValue;     
        
    }
    /**
     * converts input business object(s) to command DTO object(s)
     *
     * @param value
     *            input business object(s)
     * @return Command DTO object(s)
     */
    public static AMTokenAttributeValueDTO convertBizToCmdObject(
            TokenAttributeValue value)
    {
        // Dereferences the definition, token, token id, security domain and id, so all of them
        // must be non-null.
        AMTokenAttributeValueDTO amTokenAttributeValueDTO = new AMTokenAttributeValueDTO();             
        amTokenAttributeValueDTO.setAttrDefGUID(value.getAttrDefinition().getTypedGuid());
        amTokenAttributeValueDTO.setTokenGUID(value.getAMToken().getId().getTypedGuid());
        amTokenAttributeValueDTO.setValue(value.getValue());
        amTokenAttributeValueDTO.setLastUpdatedBy(value.getLastUpdatedBy());
        amTokenAttributeValueDTO.setLastUpdatedOn(value.getLastUpdatedOn());
        amTokenAttributeValueDTO.setNotes(value.getNotes());
        amTokenAttributeValueDTO.setSecurityDomain(value.getSecurityDomainId().getTypedGuid());
        amTokenAttributeValueDTO.setId(value.getId().getTypedGuid());
        amTokenAttributeValueDTO.setRowVersion(value.getRowVersion());        
        return amTokenAttributeValueDTO;        
    }
    /**
     * copies the input command DTO into the given business object
     *
     * @param token
     *            the token the value belongs to
     * @param tokenAttriValue
     *            business object to fill
     * @param amTokenAttriValueDto
     *            input command DTO
     * @return the filled business object
     */
    public static TokenAttributeValue convertCmdToBizObject(Token token, TokenAttributeValue tokenAttriValue,
            AMTokenAttributeValueDTO amTokenAttriValueDto)
            throws GUID.UnknownGUIDTypeException
    {        
        // Fills in and returns the business object passed in, rather than creating a new one. The
        // token comes from the parameter, and the DTO's token GUID is not read.
        tokenAttriValue.setAttrDefinition(GUID.parse(amTokenAttriValueDto.getAttrDefGUID()));
        tokenAttriValue.setAMToken(token);               
        tokenAttriValue.setId(GUID.parse(amTokenAttriValueDto.getId()));
        tokenAttriValue.setLastUpdatedBy(amTokenAttriValueDto.getLastUpdatedBy());
        tokenAttriValue.setLastUpdatedOn(amTokenAttriValueDto.getLastUpdatedOn());
        tokenAttriValue.setNotes(amTokenAttriValueDto.getNotes());
        tokenAttriValue.setRowVersion(amTokenAttriValueDto.getRowVersion());
        tokenAttriValue.setSecurityDomainId(GUID.parse(amTokenAttriValueDto.getSecurityDomain()));        
        tokenAttriValue.setValue(amTokenAttriValueDto.getValue());
        return tokenAttriValue;
    }
    static public boolean toggleState;
    /**
     * @param categoryAdministration the categoryAdministration to set
     */
    public void setCategoryAdmin(AMAttributeCategoryAdministration categoryAdministration)
    {
        // An instance method that writes the shared static field, so the most recent call sets the
        // category administration for all conversions.
        AttributeConverter.categoryAdministration = categoryAdministration;
    }
}
