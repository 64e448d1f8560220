package com.rsa.common.dto;

/**
 * This interface provides the minimum functionality required for DTO's common to
 * all IdentifiableDTO hierarchies
 * 
 */
public interface IdentifiableDTO
{
    /**
     * The setter and getter use the same GUID string.
     */
    void setGuid(String string);
    
    String getGuid();
}
