package com.rsa.common.search;

/** 
 * Equal type.
 * 
 */
public class Equal implements Type
{
	private static final long serialVersionUID = -7559355463802598457L;

	/**
	 * Creates a new Equal instance.
	 */
	public Equal()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.rsa.common.search.Visitor#accept(com.rsa.common.search.FilterVisitor)
	 */
	public Object accept(FilterVisitor that)
	{
		return that.visitEqual(this);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Padded with spaces so the rendered filter reads as "attr == value".
		return " == ";
	}
}
