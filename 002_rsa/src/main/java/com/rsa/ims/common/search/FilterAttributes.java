/*
 * Walks a filter once at construction and records each attribute name used by its simple terms, in
 * first-seen order with duplicates dropped; getFilterAttributes returns that live list.
 */
package com.rsa.ims.common.search;

import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Simple;

import java.util.LinkedList;
import java.util.List;

/**
 * Collect the distinct attribute names used in a filter
 * 
 */
public class FilterAttributes extends AbstractFilterVisitor 
{
	List<String> filterAttributes;
	
	public FilterAttributes(Filter filter)
	{
		filterAttributes = new LinkedList<String>();
		filter.accept(this);
		
	}
	
	public Object visitSimple(Simple simple)
	{
		if(!filterAttributes.contains(simple.attr)){
			filterAttributes.add(simple.attr);
		}
		return simple;
	}
	
	public List getFilterAttributes(){
		return this.filterAttributes;
	}
}
