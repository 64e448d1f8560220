package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.common.dto.IdentifiableDTO;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;

import java.util.Arrays;

/**
 * Static helpers for reading values out of IMS DTOs and checking them.
 */
public final class DtoUtil {

    /**
     * Returns the single element of an array returned by IMS.
     * 
     * @param <T>
     *            The object class
     * @param imsReturnedArray
     *            The array to get the value from
     * @return null if the array is empty
     * @throws IllegalArgumentException
     *             if the array has more than one element
     */
    public static <T> T getTheValue(T[] imsReturnedArray) {

        T returnValue = null;
        if (ValidateUtil.isEmpty(imsReturnedArray)) {
            returnValue = null;

        } else if (imsReturnedArray.length == 1) {
            // A single null element is rejected here, so a null return always means an empty
            // array.
            ValidateUtil.validateNotNull(imsReturnedArray[0], "The only array element");
            returnValue = imsReturnedArray[0];
        } else {
            throw new IllegalArgumentException("The array has more than one element " + Arrays.toString(imsReturnedArray));
        }

        return returnValue;
    }

    /**
     * Rejects a null or empty GUID through ValidateUtil, naming the DTO class in the message.
     */
    public static String getGuid(IdentifiableDTO dto) {
        assert dto != null;

        String guid = dto.getGuid();

        ValidateUtil.validateNotEmpty(guid, dto.getClass().getName() + " guid");

        return guid;
    }

    /**
     * A null DTO gives null; a non-null DTO must carry a non-empty domain name.
     */
    public static String getDomainName(IdentitySourceDTO dto) {
        String domain;
        if (dto == null) {
            domain = null;
        } else {
            domain = dto.getDomainName();
            ValidateUtil.validateNotEmpty(domain, "domian of identity source " + dto.getGuid());
        }

        return domain;
    }

    private DtoUtil() {
    }
}
