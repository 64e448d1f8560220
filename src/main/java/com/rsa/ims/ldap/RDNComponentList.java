package com.rsa.ims.ldap;

import java.util.AbstractList;

/**
    This class represents an unmodifiable sequence of the components
    (attribute type and value pairs) of a Relative Distinguished Name
*/
public final class RDNComponentList extends AbstractList<RDNComponent> {

    private final RDNComponent[] components;

    /**
     * The array is kept, not copied, so later writes to it show through this list.
     */
    RDNComponentList(RDNComponent[] components) {
        this.components = components;
    }

    @Override
    public RDNComponent get(int index) {
        return components[index];
    }

    @Override
    public int size() {
        return components.length;
    }
}
