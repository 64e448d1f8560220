/*
 * Collects the attribute name of each Simple term in a filter, in first-seen order and without
 * duplicates. The visit runs once, in the constructor.
 */
package com.rsa.ims.common.search;

import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Simple;

import java.util.LinkedList;
import java.util.List;

public class FilterAttributes extends AbstractFilterVisitor {
    private List<String> filterAttributes = new LinkedList<String>();

    public FilterAttributes(Filter searchFilter) {
        searchFilter.accept(this);
    }

    public Object visitSimple(Simple simple) {
        // Only the first occurrence of an attribute is kept.
        if (!filterAttributes.contains(simple.attr)) {
            filterAttributes.add(simple.attr);
        }
        return simple;
    }

    public List<String> getFilterAttributes() {
        return filterAttributes;
    }
}
