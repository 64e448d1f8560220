package com.rsa.ims.admin.impl;

import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SearchFilterHandler;
import com.rsa.ims.common.search.FilterPrune;

/**
 * SearchFilter utility class.
 */
public class SearchFilterHandlerImpl implements SearchFilterHandler {

	private Filter coreFilter;
	
	private Filter systemFilter;
	
	/** 
	 * @param coreFilter the core filter
	 * @param systemFilter the system filter
	 */
	public SearchFilterHandlerImpl(Filter coreFilter, Filter systemFilter) {
		this.coreFilter = coreFilter;
		this.systemFilter = systemFilter;
	}
	
	/**
	 * This method adds the ENABLE_FLAG and LOCKOUT_FLAG terms to the coreFilter where they
	 * are natively supported and to the systemFilter otherwise, combining them by the
	 * comparison type (AND/OR) found.
	 * 
	 * @param nativeEnable boolean indicating whether all security domain types support ENABLE_FLAG filter
	 * @param nativeLockout boolean indicating whether all security domain types support LOCKOUT_FLAG filter
	 */
	public void reassembleSearchFilters(boolean nativeEnable, boolean nativeLockout) {
		// Moves the ENABLE_FLAG and LOCKOUT_FLAG terms so that natively supported ones end up in
		// coreFilter and the rest in systemFilter. Each call appends to both filters, so calling
		// it twice adds the terms again.
		FilterPrune prune;
		Filter enable = Filter.empty();
		Filter lockout = Filter.empty();
		FilterPrune.ComparisonType type = FilterPrune.ComparisonType.NONE;
		
		if (nativeEnable) {
			// When the flag is native, its term is pruned out of systemFilter so it can be added
			// to coreFilter instead; otherwise the reverse.
			prune = new FilterPrune("ENABLE_FLAG", systemFilter);
			enable = prune.getFoundFilter();
			type = prune.getFoundType();
		} else {
			prune = new FilterPrune("ENABLE_FLAG", coreFilter);
			enable = prune.getFoundFilter();
			type = prune.getFoundType();		
		}
		
		if (nativeLockout) {
			prune = new FilterPrune("LOCKOUT_FLAG", systemFilter);
			lockout = prune.getFoundFilter();
			// The ENABLE_FLAG comparison type wins; the LOCKOUT_FLAG type is used only when no
			// enable term set one.
			if (type == FilterPrune.ComparisonType.NONE) {
				type = prune.getFoundType();
			}
		} else {
			prune = new FilterPrune("LOCKOUT_FLAG", coreFilter);
			lockout = prune.getFoundFilter();
			if (type == FilterPrune.ComparisonType.NONE) {
				type = prune.getFoundType();
			}
		}
		
		// The two terms are joined with OR only when they land in the same filter and the type
		// found was OR. Any other type, including NONE, joins them with AND.
		if (nativeEnable && nativeLockout) {
			if (type == FilterPrune.ComparisonType.OR) {
				coreFilter = Filter.and(coreFilter, Filter.or(enable, lockout));
			} else {
				coreFilter = Filter.and(coreFilter, Filter.and(enable, lockout));
			}			
		} else {
			// When they land in different filters, each is ANDed separately, so any OR between
			// them is not kept.
			if (nativeEnable) {
				coreFilter = Filter.and(coreFilter, enable);
				systemFilter = Filter.and(systemFilter, lockout);
			} else if (nativeLockout) {
				coreFilter = Filter.and(coreFilter, lockout);
				systemFilter = Filter.and(systemFilter, enable);
			} else {
				if (type == FilterPrune.ComparisonType.OR) {
					systemFilter = Filter.and(systemFilter, Filter.or(enable, lockout));
				} else {
					systemFilter = Filter.and(systemFilter, Filter.and(enable, lockout));
				}
			}
		}
	}

	/**
	 * Returns the coreFilter associated with this SearchFilterHandlerImpl
	 * 
	 * @return the coreFilter object
	 */
	public Filter getCoreFilter() {
		return coreFilter;
	}

	/**
	 * Returns the systemFilter associated with this SearchFilterHandlerImpl
	 * 
	 * @return the systemFilter object
	 */
	public Filter getSystemFilter() {
		return systemFilter;
	}
}
