package com.rsa.ims.common;

import com.rsa.common.GUID;

public class SQLGUID extends GUID 
{
	private static final long serialVersionUID = -3545957886889095837L;
	private static final String TYPE = "sql";
	
	/**
	 * Construct a new {@link GUID} instance from the given <code>id</code> value.
	 * 
	 * @param id the guid string.
	 */
	public SQLGUID(String id) 
	{
		this.id = id;
	}

	/**
	 * The boolean is ignored; this constructor stores the id exactly as the single-argument one
	 * does.
	 */
	public SQLGUID(String id, boolean dummy) 
	{
		this.id = id;
	}
	
	/**
	 * Register this GUID class with the system. 
	 */
	public static void register() 
	{
		// Binds the "sql" type name to this class so typed GUID strings with that prefix resolve
		// to SQLGUID.
		registerGuid(TYPE, SQLGUID.class);
	}
	
	/**
	 * Get the guid type.
	 * 
	 * @return returns the guid type string.
	 */
	@Override
	public String getType() 
	{
		return TYPE;
	}
	
	/**
	 * Test to see if the given object matches this one.
	 * 
	 * @param object the object to compare.
	 * @return returns <code>true</code> if the given object is a 
	 * {@link SQLGUID} and it has the same id value as this one.
	 */
	@Override
	public boolean equals(Object object) 
	{
		if (this == object) return true;
		// Rejects other GUID subclasses even when their id values match, so equality never crosses
		// GUID types.
		if (!(object instanceof SQLGUID)) return false;
		return super.equals(object);
	}
	
	/**
	 * Validate a typed GUID string. A <code>null</code> or empty string is
	 * accepted, a string not starting with the <code>sql.</code> prefix is not.
	 * @param guidString the GUID string to validate.
	 * @return returns <code>true</code> if valid.
	 */
	public static boolean validateTypedGuidString(String guidString) 
	{
		if ((guidString == null) || (guidString.length() == 0)) {
			return true;
		}
		if (guidString != null && guidString.startsWith("sql.")) {
			try {
				int len = guidString.length();
				// Each indexOf result is shifted by one, so a missing character gives 0 and the
				// string is accepted.
				int idx = guidString.indexOf("<") + 1;
				if (idx<= 0 || idx >= len)
					return true;
				idx = guidString.indexOf("<", idx) + 1;
				if (idx<= 0 || idx >= len)
					return true;
				idx = guidString.indexOf("/", idx) + 1;
				if (idx<= 0 || idx >= len)
					return true;
				// Rejects only when "<", "<", "/" and ">" appear in that order after the prefix;
				// any shorter sequence passes.
				idx = guidString.indexOf(">", idx) + 1;
				if (idx > 0) {
					return false; 
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
