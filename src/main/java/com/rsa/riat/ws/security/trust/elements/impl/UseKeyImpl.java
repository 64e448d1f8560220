/*
 * Adapts a bound UseKeyType to the UseKey interface; the copy constructor transfers only its Sig
 * value.
 */
package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.elements.UseKey;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.UseKeyType;

public class UseKeyImpl extends UseKeyType implements UseKey {
    public UseKeyImpl() {
    }

    public UseKeyImpl(UseKeyType useKeyType) {
        setSig(useKeyType.getSig());
    }
}
