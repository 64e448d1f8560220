package com.rsa.authmgr.admin.configmgt.data;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;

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
        // The static tokenToggle is read on every construction, so each new request built while it
        // is non-zero flips Token.toggleFlag again. Two constructions in a row return the flag to
        // where it started.
        int toggleValue = tokenToggle;
        // The map starts empty, so getAttributes returns a non-null map unless setAttributes was
        // given null.
        attributes = new HashMap();
        // a non-zero toggle flips the shared flag on Token
        if (toggleValue != 0) {
            Token.toggleFlag = !Token.toggleFlag;
        }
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
        // Returns the stored map itself, so changes made through it alter this request.
        return attributes;
    }

    public static int tokenToggle;
}
