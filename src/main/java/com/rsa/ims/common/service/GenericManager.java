/*
 * Declares a manager that exposes a GenericDao and passes named queries, loads, saves and removals
 * of persistent objects through it.
 */
package com.rsa.ims.common.service;

import com.rsa.ims.common.dal.GenericDao;

import java.io.Serializable;
import java.util.List;

public interface GenericManager {
	public GenericDao getDao();
	public void setDao(GenericDao dao);
	public List findByNamedQuery(String queryName, Object[] values);
	public List loadObjects(Class clazz);
	public void saveObject(Object object);
	public void removeObject(Class clazz, Serializable id);
}
