/*
 * Carries a GUID as its typed string so it can be serialized or set as a plain property, and
 * parses it back into a GUID on demand.
 */
package com.rsa.common;

import java.io.Serializable;

public class GUIDWrapper implements Serializable {

	private static final long serialVersionUID = 2504831435608012932L;
	
	private String typedGuid;

    public GUIDWrapper() {
    }

    public GUIDWrapper(final GUID guid) {
        this.typedGuid = guid.getTypedGuid();
    }

    public GUIDWrapper(final String typedGuid) {
        this.typedGuid = typedGuid;
    }

    public String getTypedGuid() {
        return typedGuid;
    }

    public void setTypedGuid(String typedGuid) {
        this.typedGuid = typedGuid;
    }

    /**
     * Parses the stored string anew on each call, so a value set through setTypedGuid takes
     * effect.
     */
    public GUID unwrap() throws GUID.UnknownGUIDTypeException {
        return GUID.parse(getTypedGuid());
    }

}
