package com.rsa.ims.common.dal.impl;

import com.rsa.ims.common.dal.GenericDao;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

import org.hibernate.Session;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Generic DAO backed by Spring's HibernateTemplate; every call goes through the template's session
 * handling except openSession, whose session the caller owns.
 */
public class GenericHibernateDao extends HibernateDaoSupport implements GenericDao {

    /**
     * Create a new Session for the current SessionFactory
     * 
     * @return
     */
    public Session openSession() {
        // The returned session is not bound to the current transaction; the caller must close it.
        return getHibernateTemplate().getSessionFactory().openSession();
    }

    /**
     * Get the currently active Session for this DAO
     * 
     * @return
     */
    public Session currentSession() {
        return getSession();
    }

    /**
     * Get the currently active connection
     * 
     * @return
     */
    public Connection currentConnection() {
        // The connection belongs to the current session, so it is only usable while that session
        // stays open.
        return currentSession().connection();
    }

    /**
     * loadAll rows for a domain object
     * 
     * @param clazz domain object
     * @return List<clazz> list of instances
     */
    public List loadObjects(Class clazz) {
        return getHibernateTemplate().loadAll(clazz);
    }

    /**
     * Finds objects using a named query and the provided parameters
     * 
     * @param queryName name of the Query
     * @param values Parameter values to be resultClass
     * @return
     */
    public List findByNamedQuery(String queryName, final Object[] values) {
        return getHibernateTemplate().findByNamedQuery(queryName, values);
    }

    /**
     * Returns instance of domain object based on primary key Throws a
     * DataAccessException if the object is not found.
     * 
     * @param object class
     * @param key primary key
     */
    public Object getObject(Class clazz, Serializable key) {
        // HibernateTemplate.load may return an uninitialised proxy instead of null, so a missing
        // row can surface later on first access rather than here.
        final Object entity = getHibernateTemplate().load(clazz, key);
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
        // saveOrUpdate inserts transient objects and updates detached ones, so the same call
        // serves both new and existing entities.
        getHibernateTemplate().saveOrUpdate(object);
    }

    /**
     * Removes an object from the database
     * 
     * @param clazz container class
     * @param key primary key of the object to remove
     */
    public void removeObject(Class clazz, Serializable key) {
        // The entity is loaded first because delete needs an instance, not just a key; an unknown
        // key fails in getObject.
        final Object object = getObject(clazz, key);
        getHibernateTemplate().delete(object);
    }

}
