/*
 * Holds a permission's optional condition and attribute set. setCondition stores null for null,
 * empty or whitespace-only text, so getCondition is either null or non-blank. NO_RESTRICTION has
 * both fields null.
 */
package com.rsa.ims.da.dal;

import java.util.Set;

public final class RTPermission
{
    public static final RTPermission NO_RESTRICTION = new RTPermission();

    private String condition;
    private Set<String> attrs;
    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        if (condition == null || condition.trim().length() == 0) {
            this.condition = null;
        }
        else {
            this.condition = condition;
        }
    }

    public Set<String> getAttrs() {
        return attrs;
    }

    public void setAttrs(Set<String> attrs) {
        this.attrs = attrs;
    }
}
