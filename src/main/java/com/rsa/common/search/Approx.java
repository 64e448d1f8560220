package com.rsa.common.search;

/** 
 * Approximate type.
 * 
 */
public class Approx implements Type
{
	private static final long serialVersionUID = 480207123231940496L;

	/**
	 * Creates a new Approx instance.
	 */
	public Approx()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.rsa.common.search.Visitor#accept(com.rsa.common.search.FilterVisitor)
	 */
	public Object accept(FilterVisitor that)
	{
		return that.visitApprox(this);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Spaces on both sides let Simple print attribute and value around the operator.
		return " ~= ";
	}
}
