package com.rsa.common.search;

/** 
 * GreaterThanEqual type.
 * 
 */
public class GreaterThanEqual implements Type
{
	private static final long serialVersionUID = 8280411352278354919L;

	/**
	 * Creates a new GreaterThanEqual instance.
	 */
	public GreaterThanEqual()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.rsa.common.search.Visitor#accept(com.rsa.common.search.FilterVisitor)
	 */
	public Object accept(FilterVisitor that)
	{
		// Dispatches to its own visit method, so visitors can tell it apart from Greater.
		return that.visitGreaterThanEqual(this);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Renders as " >== ", not " >= ".
		return " >== ";
	}
}
