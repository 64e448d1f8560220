package com.rsa.ims.common.search;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Simple;

import java.util.Map;
import java.util.Set;

/**
 * A FilterVisitor that converts logical filters into physical filters.
 * In all respects, this visitor maintains the logical structure of
 * the input filter while modifying and/or marking the name and types
 * of all contained Simple filter elements.
 */
public class FilterPhysical extends AbstractFilterVisitor {

	/**
	 * Constructor taking <em>filter to convert</em>, <em>set of logical core field names</em> 
	 * used by the filter, and <em>map of logical to physical names</em> used by the filter. 
	 * <p>
	 * Important: the constructor visits a deep copy of <code>aFilter</code>,
	 * so the input filter is left unchanged.
	 * 
	 * @param aFilter input filter to convert
	 * @param aLogCoreMap refers to logical core authn fields, e.g., <em>principal_id, user_name</em>.
	 * @param aLogMap refers to logical (including core authn fields). Map<L->P>
	 * @throws InvalidArgumentException if the filter cannot be copied or visited
	 */
	public FilterPhysical(Filter aFilter, Set<String> aLogCoreMap, Map<String,String> aLogMap) 
	throws InvalidArgumentException
	{
		// Both collections are stored before the visit below, because visitSimple reads them
		// during accept.
		this.coreLogicalNames = aLogCoreMap;
		this.logicalToPhysical = aLogMap;		
		
		this.containsAttribute = false;
		
		try { 
		// deep copy, then visit
			this.filter = (Filter) FilterCloner.deepCopy(aFilter); 
			// The visitor's return value replaces the copy, so getFilter returns whatever accept
			// yields for the root.
			this.filter = (Filter) filter.accept(this); 
		} catch (Exception e) {
			// Any failure while copying or visiting, including a null set or map reaching
			// visitSimple, is reported under this one error code.
			throw new InvalidArgumentException(e.getMessage(), 
					"SEARCH_FILTER_NON_SERIALIZABLE", null);
		}
		
	}

	// data 'structure': fixed core names, physical names map and converted filter
	
	/**
	 * names for core annotated attributes
	 */	
	private Set<String> coreLogicalNames;
		
	/**
	 * logical to physical name map
	 */	
	private Map<String, String> logicalToPhysical;
	
	/**
	 * maintains filter representation that is expanded to match contained mappings
	 */
	private Filter filter;
	
	/**
	 * true iff any of the logical name mappings contained in filter are used
	 */
	private boolean containsAttribute;
	
	// overriden visit methods	
	
	public Object visitSimple(Simple f) {
		// Computed from the logical name, so it must run before attr is overwritten below.
		f.core = coreLogicalNames.contains(f.attr);
		String physical = logicalToPhysical.get(f.attr);

		// Names absent from the map keep their logical form; containsAttribute becomes true only
		// once at least one name is replaced.
		if (physical != null)
		{
			// got a definitive map hit, replace it
			f.attr = physical;
			containsAttribute = true;
		}
		return f;
	}
	
	// utility methods
	
	/**
	 * @return filter with logical names replaced by physical equivalents
	 */
	public Filter getFilter() {
		return filter;
	}
	
	public String toString() {
		return FilterPrinter.toString(filter);
	}
	
	/**
	 * @return true iff filter contains a attribute 
	 */
	public boolean containsAttribute() {
		return containsAttribute;
	}
	
}
