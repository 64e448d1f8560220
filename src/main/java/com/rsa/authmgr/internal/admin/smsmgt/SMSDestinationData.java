package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.ims.admin.Attribute;

/**
 * SMS Destination Data.
 */
public class SMSDestinationData {
    /**
     * A plain holder. value, valid and editable are set independently, so setting a new value
     * leaves valid as it was.
     */
    private String value;
    private String attributeName;
    private boolean valid;
    private Attribute attribute;
    private boolean editable;

    public boolean isValid() {
        return valid;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getValue() {
        return value;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
