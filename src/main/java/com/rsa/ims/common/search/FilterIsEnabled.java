/*
 * Walks a filter once at construction and records whether any Simple term names ENABLE_FLAG, in
 * any letter case, and the value it carries.
 */
package com.rsa.ims.common.search;

import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Simple;

public class FilterIsEnabled extends AbstractFilterVisitor {
    private boolean enabled = false;
    private boolean enabledValue = false;

    public FilterIsEnabled(Filter searchFilter) {
        searchFilter.accept(this);
    }

    public Object visitSimple(Simple simple) {
        if (simple.attr.equalsIgnoreCase("ENABLE_FLAG")) {
            enabled = true;
            // The value must be a Boolean, or the cast throws, and null throws on unboxing. If the
            // flag appears more than once, the last term visited wins.
            enabledValue = ((Boolean) simple.value).booleanValue();
        }
        return simple;
    }

    public boolean isEnabledFlagUsed() {
        return enabled;
    }

    public boolean enabledFlagValue() {
        return enabledValue;
    }
}
