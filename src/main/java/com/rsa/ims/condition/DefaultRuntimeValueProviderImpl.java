package com.rsa.ims.condition;

import com.rsa.ims.common.ValueNotFoundException;
import com.rsa.ims.common.Values;

import java.util.HashMap;
import java.util.Map;

/**
 * A default implementation of runtime value provider. The runtime object should be passed in as a map, a string
 * variable is used as the key to the map, which provides a top level directory in the map. For example, a and b are two
 * variables in the runtime object, and a = 1, b = 2, then acsServer.a = 1 and acsServer.b = 2, where acsServer is a
 * higer level directory.
 */
public class DefaultRuntimeValueProviderImpl extends HashMap<Object,Object> implements RuntimeValueProvider {
    private static final long serialVersionUID = 8566918034892476050L;

    public Object getValue(String scope, String name) throws ValueNotFoundException {
        if(scope == null) {
            if(!containsKey(name)) {
                throw new ValueNotFoundException();
            }

            return get(name);
        }

        if(!containsKey(scope)) {
            throw new ValueNotFoundException();
        }

        Object map = get(scope);

        if (map instanceof Values) {
            return ((Values) map).getValue(name);
        }

        if(!(map instanceof Map)) {
            throw new ValueNotFoundException();
        }

        Map <?,?> valueMap = (Map<?,?>)map;

        if (!valueMap.containsKey(name)) {
            throw new ValueNotFoundException();
        }

        return valueMap.get(name);
    }
}
