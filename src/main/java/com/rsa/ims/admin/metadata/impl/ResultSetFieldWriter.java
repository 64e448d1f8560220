package com.rsa.ims.admin.metadata.impl;

import com.rsa.common.InvalidArgumentException;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes a field to a PreparedStatement parameter
 */
interface ResultSetFieldWriter
{
	/**
	 * Uses the getter method to get the value from the specified DomainObject and write it to the specified
	 * parameter in the specified PreparedStatement
	 * 
	 * @param o
	 * 			The DomainObject from which the value to be written to the PreparedStatement will be obtained 
	 * 			via the getter method
	 * @param stmt
	 * 			The PreparedStatement to which the value will be written
	 * @param index
	 * 			The index of the PreparedStatement parameter to which the value will be written
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws InvalidArgumentException
	 */
	public void write(Object o, PreparedStatement stmt, int index) 
	throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InvalidArgumentException;

}
