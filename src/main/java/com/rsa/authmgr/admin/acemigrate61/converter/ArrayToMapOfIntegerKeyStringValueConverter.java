package com.rsa.authmgr.admin.acemigrate61.converter;

import org.apache.commons.beanutils.Converter;

/**
 * Converter registered with Commons-Beanutils for {@code NameValuePair[]} and
 * {@code HashMap} property types. It performs no conversion and always returns null.
 *
 */
public final class ArrayToMapOfIntegerKeyStringValueConverter implements Converter {

    /**
     * Returning null means Beanutils yields null for these property types instead of attempting a
     * conversion of its own.
     */
    @Override
    public Object convert(Class type, Object value) {
        return null;
    }

}
