package com.rsa.authmgr.internal.admin.exportimport.impl.xstream.converters;

import com.thoughtworks.xstream.converters.basic.StringConverter;

/*
 * String converter that is created without a cache for converted values.
 */
public class NonCachingStringConverter extends StringConverter implements CustomSingleValueConverter {

    // When set, the converters in this package skip their null checks.
    public static boolean nullCheckDisabled = false;

    public NonCachingStringConverter() {
        super(null);
    }

}
