/*
 * Keeps a WS-Security timestamp's created and expires times both as plain strings for the
 * TimeStamp getters and as AttributedDateTime values in the inherited binding. Each setter writes
 * both copies, so the constructors only pass values through setCreatedTime and setExpiresTime and
 * skip nulls.
 */
package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.elements.TimeStamp;
import com.rsa.riat.xml.ws.security.utility.impl.bindings.AttributedDateTime;
import com.rsa.riat.xml.ws.security.utility.impl.bindings.TimestampType;
import com.sun.istack.NotNull;

public class TimeStampImpl extends TimestampType implements TimeStamp {
    String created;
    String expires;
    public TimeStampImpl() {
    }

    public TimeStampImpl(String created, String expires) {
        if (created != null) {
            setCreatedTime(created);
        }
        if (expires != null) {
            setExpiresTime(expires);
        }
    }

    /**
     * A missing Created or Expires element leaves the matching string field null.
     */
    public TimeStampImpl(@NotNull TimestampType tstampType) {
        AttributedDateTime createdTime = tstampType.getCreated();
        if (createdTime != null) {
            setCreatedTime(createdTime.getValue());
        }
        AttributedDateTime expirestime = tstampType.getExpires();
        if (expirestime != null) {
            setExpiresTime(expirestime.getValue());
        }
    }

    @Override
    public String getCreatedTime() {
        return created;
    }

    @Override
    public void setCreatedTime(String created) {
        // A new AttributedDateTime replaces any earlier one; only its value is set, so attributes
        // of a source timestamp are not carried over.
        AttributedDateTime createdTime = new AttributedDateTime();
        createdTime.setValue(created);
        setCreated(createdTime);
        this.created = created;
    }

    @Override
    public String getExpiresTime() {
        return expires;
    }

    @Override
    public void setExpiresTime(String expires) {
        AttributedDateTime expiresTime = new AttributedDateTime();
        expiresTime.setValue(expires);
        setExpires(expiresTime);
        this.expires = expires;
    }
}
