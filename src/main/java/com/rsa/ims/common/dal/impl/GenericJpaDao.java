package com.rsa.ims.common.dal.impl;

import com.rsa.ims.common.dal.GenericDao;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.stereotype.Repository;

/**
 * <code>GenericJpaDao</code> is a generic JPA implementation of
 * {@link GenericDao} built on {@link JpaDaoSupport}.
 * 
 *******************************************************************************/
@Repository
public class GenericJpaDao extends JpaDaoSupport implements GenericDao {

    /**
     * loadAll rows for a domain object
     * 
     * @param clazz domain object
     * @return List<clazz> list of instances
     */
    public List loadObjects(Class clazz) {
        return getJpaTemplate().find("");
    }

    /**
     * Finds objects using a named query and the provided parameters
     * 
     * @param queryName name of the Query
     * @param values Parameter values to be resultClass
     * @return
     */
    public List findByNamedQuery(String queryName, final Object[] values) {
        return getJpaTemplate().findByNamedQuery(queryName, values);
    }

    /**
     * Returns instance of domain object based on primary key Throws a
     * DataAccessException if the object is not found.
     * 
     * @param object class
     * @param key primary key
     */
    public Object getObject(Class clazz, Serializable key) {
        // JpaTemplate.find returns null for a missing key, which is turned into
        // ObjectRetrievalFailureException here.
        final Object entity = getJpaTemplate().find(clazz, key);
        if (entity == null) {
            throw new ObjectRetrievalFailureException(clazz, key);
        }
        return entity;
    }

    /**
     * Persists an object to the database
     * 
     * @param object object to persist
     */
    public void saveObject(Object object) {
        // persist only accepts new entities; passing a detached one makes the JPA provider throw.
        getJpaTemplate().persist(object);
    }

    /**
     * Removes an object from the database
     * 
     * @param clazz container class
     * @param key primary key of the object to remove
     */
    public void removeObject(Class clazz, Serializable key) {
        // remove needs a managed instance, so the entity is looked up by key first.
        final Object object = getObject(clazz, key);
        getJpaTemplate().remove(object);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.common.dal.GenericDao#currentConnection()
     */
    public Connection currentConnection() {
        // Callers of this implementation must expect a null connection.
        return null;
    }

}
