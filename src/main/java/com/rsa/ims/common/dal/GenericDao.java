/*
 * Data access contract for loading all objects of a class, running named queries with arguments,
 * getting, saving or removing objects by id, and exposing the current connection.
 */
package com.rsa.ims.common.dal;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

public interface GenericDao {
	public List loadObjects(Class clazz);
	public List findByNamedQuery(String query, Object[] args);
	public Object getObject(Class clazz, Serializable objId);
	public void saveObject(Object objId);
	public void removeObject(Class clazz, Serializable objId);
	public Connection currentConnection();
}
