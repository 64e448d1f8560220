/*
 * Converts RADIUS authentication profiles and device models between the JAXB XML types, client
 * DTOs and the RadiusProfilesHBM persistence row. Reading a profile copies its id into the DTO
 * name and fills the check and return attribute lists through convertToAttrListsDTO, always
 * leaving both lists non-null. Writing goes the other way through createCheckListsFromDTO and
 * createReturnListsFromDTO, which turn the DTO booleans into "true"/"false" strings. Row creation
 * parses GUIDs and stamps audit fields from the session principal and the current time. All
 * methods are static and keep no state.
 */
package com.rsa.authmgr.admin.radius.data.converter;

import com.rsa.authmgr.admin.radius.data.DeviceModelDTO;
import com.rsa.authmgr.admin.radius.data.RadiusProfileAttrDTO;
import com.rsa.authmgr.admin.radius.data.RadiusProfileDTO;
import com.rsa.authmgr.admin.radius.data.RadiusProfileListDTO;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusProfilesHBM;
import com.rsa.authmgr.internal.radius.jaxb.device.DeviceModel;
import com.rsa.authmgr.internal.radius.jaxb.device.DeviceModels;
import com.rsa.authmgr.internal.radius.jaxb.profiles.Attribute;
import com.rsa.authmgr.internal.radius.jaxb.profiles.AuthenticationProfile;
import com.rsa.authmgr.internal.radius.jaxb.profiles.AuthenticationProfiles;
import com.rsa.authmgr.internal.radius.jaxb.profiles.CheckListAttributes;
import com.rsa.authmgr.internal.radius.jaxb.profiles.ReturnListAttributes;
import com.rsa.authmgr.internal.radius.util.SessionUtil;
import com.rsa.common.GUID;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RadiusProfileConverter
{
    /**
     * Converts the DAL into a RadiusProfileListDTO
     * 
     * @param p_dal
     *        RadiusProfilesHBM
     * 
     * @return RadiusProfileListDTO
     */
    public static RadiusProfileListDTO convertDAL2ListDTO(final RadiusProfilesHBM p_dal)
    {
        // Only the name and the typed forms of the id and security-domain GUIDs are carried. Both
        // GUIDs must be non-null, or getTypedGuid() throws NullPointerException.
        RadiusProfileListDTO dto = new RadiusProfileListDTO(p_dal.getName(), p_dal.getId().getTypedGuid(),
                p_dal.getSecurityDomainId().getTypedGuid());
        return dto;
    }
    /**
     * Will creat {@link RadiusProfilesHBM} from {@link RadiusProfileDTO}
     * @param p_dto
     *          {@link RadiusProfileDTO}
     * @return profile
     *          {@link RadiusProfilesHBM}
     */
    public static RadiusProfilesHBM createAMRadiusProfile(RadiusProfileDTO p_dto) throws GUID.UnknownGUIDTypeException
    {
        // Unlike RadiusConverters.createAMRadiusClient, this method does not wrap GUID parse
        // failures; the checked GUID.UnknownGUIDTypeException propagates to the caller. The
        // security domain is parsed first.
        RadiusProfilesHBM profile = new RadiusProfilesHBM();
        profile.setName(p_dto.getName());
        profile.setRowVersion(p_dto.getRowVer());
        profile.setDescription(p_dto.getDescription());
        profile.setSecurityDomainId(GUID.parse2(p_dto.getSecurityDomain()));
        profile.setId(GUID.parse(p_dto.getId()));
        // Audit fields come from the current session principal and the current time, not from the
        // DTO.
        profile.setLastUpdatedBy(SessionUtil.getPrincipalInSession());
        profile.setLastUpdatedOn(new Date());
        return profile;
    }
    /**
     * Will return {@link List<RadiusProfileDTO>} from {@link AuthenticationProfiles}
     * @param p_profiles
     *          {@link AuthenticationProfiles}
     * @return {@link List<RadiusProfileDTO>}
     */
    public static List<RadiusProfileDTO> getRadiusProfilesDTO(AuthenticationProfiles p_profiles){

        List<AuthenticationProfile> l_profiles = p_profiles.getAuthenticationProfile();
        // The result has one DTO per profile, in XML order. A null p_profiles throws
        // NullPointerException.
        List<RadiusProfileDTO> l_clientDTOs = new ArrayList<RadiusProfileDTO>(l_profiles.size());

        for (AuthenticationProfile l_profile : l_profiles)
        {
            l_clientDTOs.add(convertToRadiusProfileDTO(l_profile));
        }

        return l_clientDTOs;
    }

    /**
     * Will return {@link RadiusProfileDTO} from {@link AuthenticationProfile}
     * @param p_profile
     *          {@link AuthenticationProfile}
     * @return {@link RadiusProfileDTO}
     */
    public static RadiusProfileDTO convertToRadiusProfileDTO(AuthenticationProfile p_profile)
    {
        RadiusProfileDTO dto = new RadiusProfileDTO();

        // The XML profile id becomes the DTO's name, and createRadiusProfileFromDTO writes the
        // name back into the id, so the two stay paired on a round trip.
        dto.setName(p_profile.getId());
        dto.setDescription(p_profile.getDescription());

        initCheckList(p_profile, dto);
        initReturnList(p_profile, dto);

        return dto;

    }

    private static void initReturnList(AuthenticationProfile p_profile, RadiusProfileDTO dto) {
        // The return list is converted only when it is present and non-empty; otherwise an empty
        // list is set, so readers of the DTO never see null. initCheckList below applies the same
        // rule to the check list.
        if (needToInitReturnList(p_profile))
        {
            dto.setReturnLists(convertToAttrListsDTO(p_profile.getReturnListAttributes().getAttribute()));	
        }
        else
        {
            dto.setReturnLists(new ArrayList<RadiusProfileAttrDTO>());
        }
    }




    private static void initCheckList(AuthenticationProfile p_profile, RadiusProfileDTO dto) {

        if (needToInitCheckList(p_profile))
        {
            dto.setCheckLists(convertToAttrListsDTO(p_profile.getCheckListAttributes().getAttribute()));	
        }else
        {
            dto.setCheckLists(new ArrayList<RadiusProfileAttrDTO>());
        }
    }

    private static boolean needToInitCheckList(AuthenticationProfile p_profile)
    {
        // This is true only when the check-list container exists and holds at least one attribute.
        // A null container short-circuits before getAttribute() is called. needToInitReturnList
        // applies the same test to the return list.
        if ((p_profile.getCheckListAttributes() != null)
                && (p_profile.getCheckListAttributes().getAttribute().isEmpty() == false))
        {
            return true;
        }
        return false;
    }

    private static boolean needToInitReturnList(AuthenticationProfile p_profile)
    {
        if ((p_profile.getReturnListAttributes() != null)
                && (p_profile.getReturnListAttributes().getAttribute().isEmpty() == false))
        {
            return true;
        }
        return false;
    }
    /**
     * String flags go through Boolean.valueOf, so "true" in any letter case is true and null or
     * any other text is false. Name, order, type and value are copied unchanged.
     */
    public static List<RadiusProfileAttrDTO> convertToAttrListsDTO(List<Attribute> p_profile)
    {
        List<RadiusProfileAttrDTO> attrLists = new ArrayList<RadiusProfileAttrDTO>(p_profile.size());

        for (Attribute attr : p_profile)
        {
            RadiusProfileAttrDTO attrDto = new RadiusProfileAttrDTO();
            attrDto.setDefault(Boolean.valueOf(attr.getDefault()));
            attrDto.setEcho(Boolean.valueOf(attr.getEcho()));
            attrDto.setMultivalued(Boolean.valueOf(attr.getMultivalued()));
            attrDto.setName(attr.getName());
            attrDto.setOrder(attr.getOrder());
            attrDto.setType(attr.getType());
            attrDto.setValue(attr.getValue());
            attrLists.add(attrDto);
        }
        return attrLists;
    }

    public static AuthenticationProfile createRadiusProfileFromDTO(RadiusProfileDTO p_dto)
    {
        AuthenticationProfile profile = new AuthenticationProfile();

        profile.setId(p_dto.getName());
        profile.setDescription(p_dto.getDescription());

        // Both attribute containers are always set, even when the DTO lists are null or empty, so
        // the XML profile never has a null check or return container.
        profile.setCheckListAttributes(createCheckListsFromDTO(p_dto));
        profile.setReturnListAttributes(createReturnListsFromDTO(p_dto));

        return profile;
    }



    public static CheckListAttributes createCheckListsFromDTO(RadiusProfileDTO p_dto)
    {
        CheckListAttributes checkLists = new CheckListAttributes();
        // For a null or empty DTO list, the container is returned without setAttribute ever being
        // called.
        if (p_dto.getCheckLists() != null && !p_dto.getCheckLists().isEmpty())
        {
            List<Attribute> attrs = new ArrayList<Attribute>(p_dto.getCheckLists().size());
            for (RadiusProfileAttrDTO dto : p_dto.getCheckLists())
            {
                Attribute attr = new Attribute();
                // Booleans are written as the literal strings "true" and "false", which
                // convertToAttrListsDTO reads back to the same values.
                attr.setDefault(dto.isDefault() ? "true" : "false");
                attr.setEcho(dto.isEcho() ? "true" : "false");
                attr.setMultivalued(dto.isMultivalued() ? "true" : "false");
                attr.setName(dto.getName());
                attr.setOrder(dto.getOrder());
                attr.setType(dto.getType());
                attr.setValue(dto.getValue());
                attrs.add(attr);
            }
            checkLists.setAttribute(attrs);
            return checkLists;
        }
        else
        {
            return checkLists;
        }
    }

    public static ReturnListAttributes createReturnListsFromDTO(RadiusProfileDTO p_dto)
    {
        ReturnListAttributes returnLists = new ReturnListAttributes();
        // The same rules as createCheckListsFromDTO apply here, to the return list.
        if (p_dto.getReturnLists() != null && !p_dto.getReturnLists().isEmpty())
        {
            List<Attribute> attrs = new ArrayList<Attribute>(p_dto.getReturnLists().size());
            for (RadiusProfileAttrDTO dto : p_dto.getReturnLists())
            {
                Attribute attr = new Attribute();
                attr.setDefault(dto.isDefault() ? "true" : "false");
                attr.setEcho(dto.isEcho() ? "true" : "false");
                attr.setMultivalued(dto.isMultivalued() ? "true" : "false");
                attr.setName(dto.getName());
                attr.setOrder(dto.getOrder());
                attr.setType(dto.getType());
                attr.setValue(dto.getValue());
                attrs.add(attr);
            }
            returnLists.setAttribute(attrs);
            return returnLists;
        }
        else
        {
            return returnLists;
        }
    }

    public static DeviceModelDTO convertFromJaxbDeviceModel(DeviceModel p_device)
    {
        DeviceModelDTO dto = new DeviceModelDTO();
        // Only the help id and the id are copied.
        dto.setHelpID(p_device.getHelpID());
        dto.setId(p_device.getId());
        return dto;
    }

    public static List<DeviceModelDTO> getDeviceModels(DeviceModels p_models)
    {
        // The list is sized to the model count and holds one DTO per model, in order.
        List<DeviceModelDTO> dtos = new ArrayList<DeviceModelDTO>(p_models.getDeviceModel().size());

        for (DeviceModel model : p_models.getDeviceModel())
        {
            dtos.add(convertFromJaxbDeviceModel(model));
        }

        return dtos;
    }
}
