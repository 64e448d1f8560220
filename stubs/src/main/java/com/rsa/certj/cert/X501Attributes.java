/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.X501Attributes,
 * which Maven Central does not serve.
 */
package com.rsa.certj.cert;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of a certificate request, by type number: the extension
 * request is type {@link com.rsa.certj.cert.attributes.V3ExtensionAttribute#TYPE}.
 */
public class X501Attributes {

    private final Map<Integer, Object> attributes = new LinkedHashMap<Integer, Object>();

    void put(int type, Object attribute) {
        attributes.put(Integer.valueOf(type), attribute);
    }

    /**
     * @return the attribute of the given type, or null
     */
    public Object getAttributeByType(int type) {
        return attributes.get(Integer.valueOf(type));
    }

    public int getAttributeCount() {
        return attributes.size();
    }
}
