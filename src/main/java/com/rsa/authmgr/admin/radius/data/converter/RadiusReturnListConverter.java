/*
 * Turns a parsed return-list document into client-side attribute DTOs, as RadiusCheckListConverter
 * does for check lists but over the returnlists JAXB types. Each Attribute becomes a
 * RadiusAttributeDTO with its string flags turned into booleans. Its nested name/value pairs
 * become NamedAttributeDTOs.
 */
package com.rsa.authmgr.admin.radius.data.converter;

import com.rsa.authmgr.admin.radius.data.NamedAttributeDTO;
import com.rsa.authmgr.admin.radius.data.RadiusAttributeDTO;
import com.rsa.authmgr.internal.radius.jaxb.returnlists.Attribute;
import com.rsa.authmgr.internal.radius.jaxb.returnlists.NamedAttributeE;
import com.rsa.authmgr.internal.radius.jaxb.returnlists.ReturnList;

import java.util.ArrayList;
import java.util.List;

public final class RadiusReturnListConverter
{
    private RadiusReturnListConverter()
    {
        // NO-OP
    }

    /**
     * Returns null rather than an empty list when the attribute list is null or empty, so callers
     * must test for null. Otherwise the result holds one DTO per attribute, in order.
     */
    public static List<RadiusAttributeDTO> convertToReturnListRadiusAttrDTOs(ReturnList p_bizDtos)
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
        // Boolean.valueOf(String) is true only for "true" in any letter case; null or any other
        // text gives false.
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
