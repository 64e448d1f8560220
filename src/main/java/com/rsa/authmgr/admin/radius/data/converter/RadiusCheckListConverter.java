/*
 * Turns a parsed check-list document into client-side attribute DTOs.
 * convertToCheckListRadiusAttrDTOs walks each Attribute, convertToRadiusAttrDTO copies its fields
 * and turns its string flags into booleans, and convertToNamedAttributeDTOs copies the name/value
 * pairs nested in each attribute. All methods are static and build new objects, so no state is
 * shared between calls.
 */
package com.rsa.authmgr.admin.radius.data.converter;

import com.rsa.authmgr.admin.radius.data.NamedAttributeDTO;
import com.rsa.authmgr.admin.radius.data.RadiusAttributeDTO;
import com.rsa.authmgr.internal.radius.jaxb.checklists.Attribute;
import com.rsa.authmgr.internal.radius.jaxb.checklists.CheckList;
import com.rsa.authmgr.internal.radius.jaxb.checklists.NamedAttributeE;

import java.util.ArrayList;
import java.util.List;

public final class RadiusCheckListConverter
{
    private RadiusCheckListConverter()
    {
        // NO-OP
    }
    /**
     * Returns null, not an empty list, when the attribute list is null or empty, so callers must
     * test for null. Otherwise the result holds one DTO per attribute, in the same order.
     */
    public static List<RadiusAttributeDTO> convertToCheckListRadiusAttrDTOs(CheckList p_bizDtos)
    {
        List<RadiusAttributeDTO> dtos = null;
        List<Attribute> p_dtos = p_bizDtos.getAttribute();
        if (p_dtos != null && !p_dtos.isEmpty())
        {
            dtos = new ArrayList<RadiusAttributeDTO>(p_dtos.size());

            for (Attribute dto : p_dtos)
            {
                dtos.add(convertToRadiusAttrDTO(dto));
            }
            return dtos;
        }
        else
        {
            return dtos;
        }

    }

    public static RadiusAttributeDTO convertToRadiusAttrDTO(Attribute p_dto)
    {
        RadiusAttributeDTO dto = new RadiusAttributeDTO();

        dto.setId(p_dto.getId());
        // Boolean.valueOf(String) gives true only for "true" in any letter case, so a null or
        // unexpected flag becomes false.
        dto.setMultivalued(Boolean.valueOf(p_dto.getMultivalued()));
        dto.setNamedAttribute(Boolean.valueOf(p_dto.getNamedAttribute()));
        dto.setOrderable(Boolean.valueOf(p_dto.getOrderable()));
        dto.setType(p_dto.getType());
        dto.setNamedAttributes(convertToNamedAttributeDTOs(p_dto.getNamedAttributeE()));

        return dto;
    }

    /**
     * A null list throws NullPointerException here, while an empty list gives an empty result.
     */
    public static List<NamedAttributeDTO> convertToNamedAttributeDTOs(List<NamedAttributeE> p_bizDtos)
    {
        List<NamedAttributeDTO> dtos = new ArrayList<NamedAttributeDTO>(p_bizDtos.size());

        for (NamedAttributeE dto : p_bizDtos)
        {
            NamedAttributeDTO clientDto = new NamedAttributeDTO();

            clientDto.setName(dto.getName());
            clientDto.setValue(dto.getValue());

            dtos.add(clientDto);
        }

        return dtos;
    }

}
