/*
 * Adapts a bound StatusType to the Status interface, copying code and reason from a parsed
 * instance.
 */
package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.elements.Status;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.StatusType;

public class StatusImpl extends StatusType implements Status {
    public StatusImpl() {
    }

    public StatusImpl(StatusType sType) {
        setCode(sType.getCode());
        setReason(sType.getReason());
    }
}
