package com.rsa.ims.common.service.impl;

import com.rsa.ims.common.dal.GenericDao;
import com.rsa.ims.common.service.GenericManager;

import java.io.Serializable;
import java.util.List;

/**
 * Base class for Managers, for CRUD operations on the Object
 * 
 */
public class GenericManagerImpl implements GenericManager {
	
    /**
     * Data Access Object (DAO) for this Manager
     */
    protected GenericDao dao = null;
    
    /**
     * Return the data access object used by this manager.
     */
    public GenericDao getDao() {
        return this.dao;
    }

    /**
     * Sets the data access object used by this manager.
     */
    public void setDao(GenericDao dao) {
        this.dao = dao;
    }
    
    
	/**
	 * Every operation forwards to the DAO unchanged; setDao must be called first, since dao starts
	 * null and any call before that throws NullPointerException.
	 */
	public List findByNamedQuery(String queryName, Object[] values) {
		return this.dao.findByNamedQuery(queryName, values);
	}


	public List loadObjects(Class clazz) {
		return this.dao.loadObjects(clazz);
	}


	/**
	 * The entity class is passed along with the id so the DAO knows which type the id belongs to.
	 */
	public void removeObject(Class clazz, Serializable id) {
		this.dao.removeObject(clazz, id);
	}


	public void saveObject(Object object) {
		this.dao.saveObject(object);
	}


}
