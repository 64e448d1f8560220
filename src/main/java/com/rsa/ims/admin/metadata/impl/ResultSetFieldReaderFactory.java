package com.rsa.ims.admin.metadata.impl;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.dal.AuthenticatorBitSetHelper;
import com.rsa.ims.components.ComponentUtils;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

/**
 * Builds a ResultSetFieldReader for reading a field from a ResultSet
 */
public class ResultSetFieldReaderFactory 
{	
	/**
	 * Builds a ResultSetFieldReader that reads the appropriate type of value and uses the specified setter 
	 * method to write it to the bean of the specified type
	 * 
	 * @param type
	 * 			The type of field being read from the ResultSet--must match the parameter type of the setter method
	 * @param setter
	 * 			The setter method used to write this field to the bean
	 * @return
	 * 			The new ResultSetFieldReader
	 * @throws IllegalArgumentException
	 * 			If the specified type and setter method parameter type do not match
	 */
	public ResultSetFieldReader buildReader(Class<?> type, Method setter) throws IllegalArgumentException
	{
		// Only the first setter parameter is checked, so the setter must take at least one
		// argument or this throws ArrayIndexOutOfBoundsException rather than
		// IllegalArgumentException.
		if (!type.equals(setter.getParameterTypes()[0])) {
			throw new IllegalArgumentException("Requested type and setter method don't match.");
		}
		// Types are matched exactly with equals, so a subclass or another Map implementation such
		// as HashMap falls through to the plain object reader.
		if (type.equals(String.class)) {
			return new ResultSetStringReader(setter);
		} else if (type.equals(Date.class)) {
			return new ResultSetDateReader(setter);
		} else if (type.equals(long.class) || type.equals(Long.class)) {
			return new ResultSetLongReader(setter);
		} else if (type.equals(int.class) || type.equals(Integer.class)) {
			return new ResultSetIntegerReader(setter);
		} else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
			return new ResultSetBooleanReader(setter);
		} else if (type.equals(AuthenticatorBitSet.class)) {
			return new ResultSetAuthenticatorBitSetReader(setter);
		} else if (type.equals(Map.class)) { // TODO extra conditions to make sure it's the right map?
			return new ResultSetMapReader(setter);
		} else if (type.equals(GUID.class)) {
			return new ResultSetGuidReader(setter);
		} else { // TODO is the 'default' behavior of just using rs.getObject() with no conversion valid?
			return new ResultSetObjectReader(setter);
		} 
	}
	
	private class ResultSetStringReader extends AbstractResultSetFieldReader
	{

		public ResultSetStringReader(Method setter) 
		{
			super(setter);
		}

		@Override
		public Object convert(ResultSet rs, int index) throws SQLException
		{
			String value = rs.getString(index);
		    
		    // A single blank read back from the column is turned into the empty string, so a bean
		    // that wrote "" gets "" again instead of " ".
		    if(" ".equals(value)) 
		    {
		    	value = "";
		    }

		    return value;
		}
		
	}
	
	private class ResultSetDateReader extends AbstractResultSetFieldReader
	{

		public ResultSetDateReader(Method setter) 
		{
			super(setter);
		}

		@Override
		public Object convert(ResultSet rs, int index) throws SQLException
		{
			// The timestamp is passed through denormalize, pairing with normalize in the Date
			// writer so a value read back matches what was written.
			return TimestampHelper.denormalize(rs.getTimestamp(index));
		}
		
	}
	
	private class ResultSetIntegerReader extends AbstractResultSetFieldReader
	{

		public ResultSetIntegerReader(Method setter) 
		{
			super(setter);
		}

		@Override
		public Object convert(ResultSet rs, int index) throws SQLException
		{
			// getInt returns 0 for SQL NULL, so a null column reaches an Integer setter as 0, not
			// null; the Long and Boolean readers behave the same way with 0 and false.
			return rs.getInt(index);
		}
		
	}
	
	private class ResultSetLongReader extends AbstractResultSetFieldReader
	{

		public ResultSetLongReader(Method setter) 
		{
			super(setter);
		}

		@Override
		public Object convert(ResultSet rs, int index) throws SQLException
		{
			return rs.getLong(index);
		}
		
	}
	
	private class ResultSetBooleanReader extends AbstractResultSetFieldReader
	{

		public ResultSetBooleanReader(Method setter) 
		{
			super(setter);
		}

		@Override
		public Object convert(ResultSet rs, int index) throws SQLException
		{
			return rs.getBoolean(index);
		}
		
	}
	
	private class ResultSetAuthenticatorBitSetReader extends AbstractResultSetFieldReader
	{

		public ResultSetAuthenticatorBitSetReader(Method setter) 
		{
			super(setter);
		}

		@Override
		public Object convert(ResultSet rs, int index) throws SQLException
		{
			return AuthenticatorBitSetHelper.parseBitSet(rs.getString(index));
		}
		
	}
	
	private class ResultSetMapReader extends AbstractResultSetFieldReader
	{

		public ResultSetMapReader(Method setter) 
		{
			super(setter);
		}

		@Override
		public Object convert(ResultSet rs, int index) throws SQLException, InvalidArgumentException
		{
			// The helper bean is looked up by name on every call, so it must be registered as
			// "SecurityQuestionsHelper" when rows are read.
			SecurityQuestionsHelper securityQuestionsHelper = (SecurityQuestionsHelper)ComponentUtils.getBean("SecurityQuestionsHelper");
			return securityQuestionsHelper.securityQuestionsStringToMap(rs.getString(index));
		}
		
	}
	
	private class ResultSetGuidReader extends AbstractResultSetFieldReader
	{

		public ResultSetGuidReader(Method setter) 
		{
			super(setter);
		}

		@Override
		public Object convert(ResultSet rs, int index) throws SQLException
		{
			// A null column string is passed straight to the IMSGUID constructor with no null
			// check, unlike the GUID writer.
			return new IMSGUID(rs.getString(index));
		}
		
	}
	
	private class ResultSetObjectReader extends AbstractResultSetFieldReader
	{

		public ResultSetObjectReader(Method setter) 
		{
			super(setter);
		}

		@Override
		public Object convert(ResultSet rs, int index) throws SQLException
		{
			return rs.getObject(index);
		}
		
	}
}
