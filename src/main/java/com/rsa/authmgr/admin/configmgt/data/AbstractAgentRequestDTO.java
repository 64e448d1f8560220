package com.rsa.authmgr.admin.configmgt.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * AbstractAgentRequestDTO is the base class for agent requests that carry
 * input attributes.
 */
public class AbstractAgentRequestDTO implements Serializable {

    private Map<String, String> attributes;

    public AbstractAgentRequestDTO() {
        attributes = new HashMap();
    }

    /**
     * @param attributes
     *            request-specific field map
     */
    public void setAttributes(Map<String, String> attributes) {
        // The map is stored as given, not copied, so the caller's later changes show through
        // getAttributes. A null map is accepted.
        this.attributes = attributes;
    }

    /**
     * @return attributes also request-specific.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public static int tokenToggle;
}
