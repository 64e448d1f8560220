package com.rsa.common.dto;

/**
 * This interface provides the minimum functionality required for DTO common to
 * all object hierarchies
 * 
 */
public interface CommonDTO
    extends IdentifiableDTO, LastModifiedDTO
{

}
