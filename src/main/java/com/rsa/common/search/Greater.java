package com.rsa.common.search;

/** 
 * Greater type.
 * 
 */
public class Greater implements Type
{
	private static final long serialVersionUID = -7532933071527913909L;

	/**
	 * Creates a new Greater instance.
	 */
	public Greater()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.rsa.common.search.Visitor#accept(com.rsa.common.search.FilterVisitor)
	 */
	public Object accept(FilterVisitor that)
	{
		return that.visitGreater(this);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Padded with spaces so the rendered filter reads as "attr > value".
		return " > ";
	}
}
