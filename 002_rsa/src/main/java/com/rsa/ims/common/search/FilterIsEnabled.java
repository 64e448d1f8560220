/*
 * Walks a filter at construction to find whether any simple term names ENABLE_FLAG, matched
 * case-insensitively, and records that term's value; toString prints the filter kept from the
 * walk.
 */
package com.rsa.ims.common.search;

import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Simple;

public class FilterIsEnabled extends AbstractFilterVisitor
{
    boolean enabled = false;
    boolean enabledValue = false;
    private Filter filter;
	
	public FilterIsEnabled(Filter filter)
	{
        this.filter = (Filter)filter.accept(this);
	}

    public Object visitSimple(Simple simple)
    {
		if(simple.attr.equalsIgnoreCase("ENABLE_FLAG"))
        {
            this.enabled = true;
            // The value must be a Boolean or the cast throws; if several terms use the flag, the
            // last one visited sets the value.
            enabledValue = ((Boolean)simple.value).booleanValue();
        }
        return simple;
    }
    public String toString()
    {
        return com.rsa.ims.common.search.FilterPrinter.toString(filter);
    }
    public boolean isEnabledFlagUsed()
    {
        return this.enabled;
    }
    
    public boolean enabledFlagValue()
    {
        return this.enabledValue;
    }
	
}
