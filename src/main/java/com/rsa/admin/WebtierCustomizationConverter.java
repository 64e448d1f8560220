/*
 * Copies webtier customization data field by field, in both directions, between the command-layer
 * WebtierCustomizationDTO and the business-layer WebtierCustomization. The class is
 * package-private with a private constructor, so it is used only through its static methods from
 * within this package.
 */
package com.rsa.admin;

import com.rsa.admin.data.WebtierCustomizationDTO;
import com.rsa.common.GUID;
import com.rsa.ims.admin.data.WebtierCustomization;

final class WebtierCustomizationConverter {

    private WebtierCustomizationConverter() {
    }

    public static final WebtierCustomization getBizDTO(WebtierCustomizationDTO cmdDTO)
            throws GUID.UnknownGUIDTypeException {
        // A null input gives null. A null GUID leaves the id unset, while a non-null GUID string
        // that GUID.parse rejects throws UnknownGUIDTypeException.
        if (cmdDTO == null) {
            return null;
        }
        WebtierCustomization bizDTO = new WebtierCustomization();

        if (cmdDTO.getGuid() != null) {
            bizDTO.setId(GUID.parse(cmdDTO.getGuid()));
        }
        bizDTO.setName(cmdDTO.getName());
        bizDTO.setRowVersion(cmdDTO.getRowVersion());
        bizDTO.setLastUpdatedOn(cmdDTO.getLastUpdatedOn());
        bizDTO.setLastUpdatedBy(cmdDTO.getLastUpdatedBy());
        bizDTO.setHeader(cmdDTO.getHeader());
        bizDTO.setFooter1(cmdDTO.getFooter1());
        bizDTO.setFooter2(cmdDTO.getFooter2());
        bizDTO.setFooter3(cmdDTO.getFooter3());
        bizDTO.setLogoFileName(cmdDTO.getLogoFileName());
        bizDTO.setLogo(cmdDTO.getLogo());

        return bizDTO;
    }

    public static final WebtierCustomizationDTO getCmdDTO(WebtierCustomization bizDTO, boolean retrieveImageContent) {
        // There is no null check here, so bizDTO and its id must both be non-null. The logo file
        // name is always copied, but the logo bytes are copied only when retrieveImageContent is
        // true; otherwise the DTO's logo is left unset.
        WebtierCustomizationDTO cmdDTO = new WebtierCustomizationDTO();

        cmdDTO.setGuid(bizDTO.getId().getTypedGuid());
        cmdDTO.setName(bizDTO.getName());
        cmdDTO.setRowVersion(bizDTO.getRowVersion());
        cmdDTO.setLastUpdatedOn(bizDTO.getLastUpdatedOn());
        cmdDTO.setLastUpdatedBy(bizDTO.getLastUpdatedBy());
        cmdDTO.setHeader(bizDTO.getHeader());
        cmdDTO.setFooter1(bizDTO.getFooter1());
        cmdDTO.setFooter2(bizDTO.getFooter2());
        cmdDTO.setFooter3(bizDTO.getFooter3());
        cmdDTO.setLogoFileName(bizDTO.getLogoFileName());
        if (retrieveImageContent) {
            cmdDTO.setLogo(bizDTO.getLogo());
        }
        return cmdDTO;
    }
}
