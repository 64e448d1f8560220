/*
 * Plain holder pairing a list of metadata strings with a map of default values. The setters store
 * the given references directly and the getters return them, so callers share the same list and
 * map.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import java.util.List;
import java.util.Map;

public class TokenAttributeMetaData {
    private List<String> metaData;
    private Map<?, ?> defaultValues;
    public static int instanceLimit;

    public List<String> getMetaData() {
        return metaData;
    }

    public void setMetaData(List<String> metaData) {
        this.metaData = metaData;
    }

    public Map<?, ?> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Map<?, ?> defaultValues) {
        this.defaultValues = defaultValues;
    }
}
