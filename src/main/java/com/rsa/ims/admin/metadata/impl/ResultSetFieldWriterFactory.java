/*
 * Picks, from a getter's declared return type, a writer that calls the getter reflectively on a
 * domain object and binds the converted result to one PreparedStatement parameter. buildWriter
 * first checks the type against the getter, then chooses a writer by exact class identity. Each
 * inner writer keeps its getter in the abstract base and converts per type: dates are normalized
 * into timestamps, bit sets and question maps are formatted as strings, and GUIDs are written as
 * their id. Any type not matched falls back to setObject.
 */
package com.rsa.ims.admin.metadata.impl;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.dal.AuthenticatorBitSetHelper;
import com.rsa.ims.components.ComponentUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

/**
 * Creates a ResultSetFieldWriter for writing to a PreparedStatement
 */
public class ResultSetFieldWriterFactory 
{
	/**
	 * Builds a ResultSetFieldWriter that can write the specified field to a PreparedStatement
	 * 
	 * @param type
	 * 			The return type of the getter method
	 * @param getter
	 * 			The getter method
	 * @return
	 * 			The new ResultSetFieldWriter 
	 * @throws IllegalArgumentException
	 * 			If the specified type and getter return type do not match
	 */
	public ResultSetFieldWriter buildWriter(Class<?> type, Method getter) throws IllegalArgumentException
	{
		// Exact class equality is required, so a getter whose return type is only a subclass of,
		// or assignable to, the requested type is rejected.
		if (!type.equals(getter.getReturnType())) {
			throw new IllegalArgumentException("Requested type does not match getter return type.");
		}
		if (String.class == type) {
			return new ResultSetStringWriter(getter);
		} else if (AuthenticatorBitSet.class == type) {
			return new ResultSetAuthenticatorBitSetWriter(getter);
		} else if (Map.class == type) {
			return new ResultSetMapWriter(getter);
		} else if (Date.class == type) {
			return new ResultSetDateWriter(getter);
		} else if (GUID.class == type) {
			return new ResultSetGuidWriter(getter);
		} else if (long.class == type) {
			return new ResultSetLongWriter(getter);
		} else if (int.class == type) {
			return new ResultSetIntegerWriter(getter);
		} else if (boolean.class == type) {
			return new ResultSetBooleanWriter(getter);
		} else { // TODO is the 'default' behavior of just using stmt.setObject() with no conversion valid?
			return new ResultSetObjectWriter(getter);
		} 
	}
	
	private class ResultSetStringWriter extends AbstractResultSetFieldWriter
	{

		public ResultSetStringWriter(Method getter) 
		{
			super(getter);
		}

		public void write(Object o, PreparedStatement stmt,	int index) 
		throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
				InvalidArgumentException 
		{
			stmt.setString(index, (String)getGetter().invoke(o));
		}
		
	}
	
	private class ResultSetDateWriter extends AbstractResultSetFieldWriter
	{

		public ResultSetDateWriter(Method getter) 
		{
			super(getter);
		}

		public void write(Object o, PreparedStatement stmt,	int index) 
		throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
				InvalidArgumentException 
		{
			// The getter's Date is passed through TimestampHelper.normalize before binding, the
			// counterpart of the denormalize step the reader factory applies when reading the
			// column back.
			stmt.setTimestamp(index, TimestampHelper.normalize((Date)getGetter().invoke(o)));
		}
		
	}
	
	private class ResultSetIntegerWriter extends AbstractResultSetFieldWriter
	{

		public ResultSetIntegerWriter(Method getter) 
		{
			super(getter);
		}

		public void write(Object o, PreparedStatement stmt,	int index) 
		throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
				InvalidArgumentException 
		{
			// Reflection boxes the primitive int that the getter returns, and the cast unboxes it
			// for setInt; since only int getters reach this writer, the boxed value is never null.
			stmt.setInt(index, (Integer)getGetter().invoke(o));
		}
		
	}
	
	private class ResultSetLongWriter extends AbstractResultSetFieldWriter
	{

		public ResultSetLongWriter(Method getter) 
		{
			super(getter);
		}

		public void write(Object o, PreparedStatement stmt,	int index) 
		throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
				InvalidArgumentException 
		{
			stmt.setLong(index, (Long)getGetter().invoke(o));
		}
		
	}
	
	private class ResultSetBooleanWriter extends AbstractResultSetFieldWriter
	{

		public ResultSetBooleanWriter(Method getter) 
		{
			super(getter);
		}

		public void write(Object o, PreparedStatement stmt,	int index) 
		throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
				InvalidArgumentException 
		{
			stmt.setBoolean(index, (Boolean)getGetter().invoke(o));
		}
		
	}
	
	private class ResultSetAuthenticatorBitSetWriter extends AbstractResultSetFieldWriter
	{

		public ResultSetAuthenticatorBitSetWriter(Method getter) 
		{
			super(getter);
		}

		public void write(Object o, PreparedStatement stmt,	int index) 
		throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
				InvalidArgumentException 
		{
		    AuthenticatorBitSet abs = (AuthenticatorBitSet)getGetter().invoke(o);
		    // A null bit set is bound as null instead of being formatted; otherwise formatBitSet
		    // yields the string that the reader's parseBitSet turns back into a bit set.
		    stmt.setString(index, abs == null ? null : AuthenticatorBitSetHelper.formatBitSet(abs));
		}
		
	}
	
	private class ResultSetMapWriter extends AbstractResultSetFieldWriter
	{

		public ResultSetMapWriter(Method getter) 
		{
			super(getter);
		}

		@SuppressWarnings("unchecked")
		public void write(Object o, PreparedStatement stmt,	int index) 
		throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
				InvalidArgumentException 
		{
			// The helper bean is fetched from ComponentUtils on every write, before the getter
			// runs, so the lookup happens even when the map turns out to be null.
			SecurityQuestionsHelper securityQuestionsHelper = (SecurityQuestionsHelper)ComponentUtils.getBean("SecurityQuestionsHelper");
			// The cast to a String-to-String map is unchecked; buildWriter only matched the raw
			// Map class, so the entry types are not verified here.
			Map<String,String> map = (Map<String,String>)getGetter().invoke(o); 
		    stmt.setString(index, map == null ? null : securityQuestionsHelper.securityQuestionsMapToString(map));
		}
	
	}
	
	private class ResultSetGuidWriter extends AbstractResultSetFieldWriter
	{

		public ResultSetGuidWriter(Method getter) 
		{
			super(getter);
		}

		public void write(Object o, PreparedStatement stmt,	int index) 
		throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
				InvalidArgumentException 
		{
			GUID guid =  (GUID)getGetter().invoke(o); 
		    // Only the GUID's id string is stored, and a null GUID is bound as null; the reader
		    // rebuilds an IMSGUID from that same string.
		    stmt.setString(index, guid == null ? null : guid.getId());
		}
		
	}
	
	private class ResultSetObjectWriter extends AbstractResultSetFieldWriter
	{

		public ResultSetObjectWriter(Method getter) 
		{
			super(getter);
		}

		public void write(Object o, PreparedStatement stmt,	int index) 
		throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException,
				InvalidArgumentException 
		{
		    // Every type not chosen above, including the boxed Long, Integer and Boolean, is bound
		    // unconverted and left to the driver's own setObject mapping.
		    stmt.setObject(index, getGetter().invoke(o));
		}
		
	}

}
