package com.rsa.authmgr.admin.tokenmgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.common.data.GUIDStringConverter;
import com.rsa.authmgr.admin.tokenmgt.data.TokenAttributeDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAttribute;

/**
 * Converter for converting a TokenAttribute to its DTO. The bean properties are copied
 * first, then the security domain id and the id are set as GUID strings.
 */
@Deprecated
public class DomainToCommandTokenAttributeConverter {

    /**
     * Fills the passed-in DTO in place and returns that same instance, so the caller's object is
     * changed rather than a copy being made.
     */
    public TokenAttributeDTO convert(TokenAttributeDTO dto, TokenAttribute dalObj) {

        BeanConverter.convert(dto, dalObj);

        GUIDStringConverter converter = new GUIDStringConverter();
        // The GUID fields are set after the bean copy so that the string forms written here are
        // what the returned DTO carries.
        dto.setSecurityDomainGuid((String)converter.convert(String.class, dalObj.getSecurityDomainId()));
        
        dto.setGuid((String)converter.convert(String.class, dalObj.getId()));

        return dto;

    }

}
