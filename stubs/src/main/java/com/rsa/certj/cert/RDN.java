/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.RDN,
 * which Maven Central does not serve.
 */
package com.rsa.certj.cert;

import java.util.ArrayList;
import java.util.List;

/**
 * A relative distinguished name: one or more attribute value assertions.
 */
public class RDN {

    private final List<AttributeValueAssertion> avas = new ArrayList<AttributeValueAssertion>();

    public void addNameAVA(AttributeValueAssertion ava) {
        avas.add(ava);
    }

    public int getAttributeCount() {
        return avas.size();
    }

    public AttributeValueAssertion getAttribute(int index) {
        return avas.get(index);
    }
}
