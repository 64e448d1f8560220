/*
 * Serializable bean describing a token type: its guid, label key, hardware flag, type number, a
 * long ffmask and an attached AttributeCategoryDTO. Each setter stores its argument as given, with
 * no validation, and each getter returns the stored value. Fields that were never set read as null
 * for objects and as false or 0 for primitives.
 */
package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.authmgr.admin.attributemgt.data.AttributeCategoryDTO;

import java.io.Serializable;

/**
 * The Token Type Data Transfer Object
 *
 *
 */
public class TokenTypeDTO implements Serializable
{
    private static final long serialVersionUID = 6149478488200097412L;
    private String guid;
    private String labelKey;
    private boolean hardware;
    private int typeNumber;
    private long ffmask;
    private AttributeCategoryDTO attrCategoryDTO;

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public AttributeCategoryDTO getAttrCategoryDTO()
    {
        return attrCategoryDTO;
    }

    /**
     * Stores the passed reference itself, so later changes to that category object show through
     * this DTO, and null is accepted.
     */
    public void setAttrCategoryDTO(AttributeCategoryDTO dto)
    {
        attrCategoryDTO = dto;
    }

    public void setLabelKey(String labelKey)
    {
        this.labelKey = labelKey;
    }

    public String getLabelKey()
    {
        return labelKey;
    }
    
    public boolean isHardware()
    {
        return hardware;
    }

    public void setHardware(boolean hardware)
    {
        this.hardware = hardware;
    }

    public int getTypeNumber()
    {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber)
    {
        this.typeNumber = typeNumber;
    }

    /**
     * @return Returns the ffmask.
     */
    public long getFFMask()
    {
        return ffmask;
    }
    
    /**
     * @param ffmask The ffmask to set.
     */
    public void setFFMask(long ffmask)
    {
        this.ffmask = ffmask;
    }
}
