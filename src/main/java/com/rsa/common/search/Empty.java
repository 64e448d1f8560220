package com.rsa.common.search;

/**
 * Empty filter.
 * 
 */
public class Empty implements Item
{
	private static final long serialVersionUID = -1191709549278303401L;

	/**
	 * Creates a new Empty instance.
	 */
	public Empty()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.rsa.common.search.Visitor#accept(com.rsa.common.search.FilterVisitor)
	 */
	public Object accept(FilterVisitor that)
	{
		return that.visitEmpty(this);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Prints as nothing, so Filter.empty() renders as "()".
		return "";
	}

    public boolean equalIgnoreValue(Object other, boolean compareOrder)
    {
        // Never equivalent to anything, including another Empty. Filters made with Filter.empty()
        // therefore never match under equivalentIgnoreValue.
        return false;
    }
}
