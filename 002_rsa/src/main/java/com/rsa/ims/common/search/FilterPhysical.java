/*
 * Produces a renamed copy of a search filter. The constructor deep-copies the input by
 * serialization, then walks the copy so each simple term is flagged core or not and its logical
 * attribute name is replaced by its mapped physical name. getFilter returns the copy, and
 * containsAttribute reports whether any term was renamed.
 */
package com.rsa.ims.common.search;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Simple;

import java.util.Map;
import java.util.Set;

/**
 * Converts a copy of the filter from logical to physical attribute names
 * and marks the core attributes.
 *
 */
public class FilterPhysical extends AbstractFilterVisitor 
{

	private Set coreLogicalNames;
	private Map logicalToPhysical;
	private Filter filter;
	
	private boolean containsAttribute;
	
	public FilterPhysical(Filter filter, Set coreLogicalNames, Map logicalToPhysical) throws InvalidArgumentException
	{
		this.coreLogicalNames = coreLogicalNames;
		this.logicalToPhysical = logicalToPhysical;
		this.containsAttribute = false;
		
		try
		{
			// Working on a copy leaves the caller's filter unchanged; any failure while copying or
			// walking is rethrown as InvalidArgumentException.
			this.filter = (Filter)FilterCloner.deepCopy(filter);
			this.filter = (Filter)this.filter.accept(this);
		}
		catch (Exception e)
		{
			// Re-wrap the exception
			throw new InvalidArgumentException(e.getMessage(), "SEARCH_FILTER_NON_SERIALIZABLE", null);
		}
	}
	
	public Object visitSimple(Simple simple)
	{
		// The core flag is tested against the logical name, so it must be set before the rename
		// below.
		simple.core = coreLogicalNames.contains(simple.attr);
		
		//Get the physical name of this custome attribute
		Object physicalName = logicalToPhysical.get(simple.attr);
		
		if (null != physicalName && (physicalName instanceof String))
		{
			simple.attr = (String)physicalName;
			this.containsAttribute = true;
		}
		
		return simple;
	}
	
	public Filter getFilter(){
		return this.filter;
	}
	
	public String toString() {
		return com.rsa.ims.common.search.FilterPrinter.toString(filter);		
	}
	
	public boolean containsAttribute() {
		return this.containsAttribute;
	}
}
