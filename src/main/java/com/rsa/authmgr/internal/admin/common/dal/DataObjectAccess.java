package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;

import java.util.Collection;
import java.util.Iterator;

/******************************************************************************
 * Define the general DAO operations on the ObjectDAO.
 */

public interface DataObjectAccess<T extends DataObject> {

    /**
     * Signal to return all object in the collection. Due to the magnitude of
     * data, DAO clients are using FETCH_SIZE as a good collection size of
     * returned collection.
     */
    public static final int ALL_OBJECTS = 0;

    /**
     * Default fetch size.
     */
    public static final int FETCH_SIZE = 100;

    /**
     * Add the object to RDBMS.
     * 
     * @param obj The DataObject that is persisted in a RDBMS.
     * @return The unique identification of a persisted DataObject.
     * @throws DuplicateDataException If an object with same key exists.
     * @throws InvalidArgumentException If the object is null.
     * 
     */
    public GUID add(T obj) throws DuplicateDataException, InvalidArgumentException;

    /**
     * Persist the DataObject to RDBMS.
     * 
     * @param obj The DataObject that is persisted in a RDBMS.
     * @return The unique identification of a persisted DataObject.
     * @throws DuplicateDataException If an object with some natural key exists.
     * @throws InvalidArgumentException If the object is null.
     */
    public GUID save(T obj) throws DuplicateDataException, InvalidArgumentException;

    /**
     * Delete the object from the persistence store.
     * 
     * @param obj The object to be deleted
     * @throws ObjectInUseException if object cannot be deleted when is in use
     */
    public void delete(T obj) throws ObjectInUseException;

    /**
     * Delete the object from the persistence store, only if the object has not
     * been changed since <code>obj</code> was loaded.
     * 
     * @param obj The object to delete. Must be loaded from DataAccess before
     *            it's deleted.
     * @throws ObjectInUseException if an object cannot be deleted because it is
     *             in use
     * @throws ConcurrentUpdateException if {@code obj} differs from the
     *             persisted object version. If thrown, no changes were persisted
     *             and {@code obj} should be reloaded.
     */
    public void deleteWithOptimisticLocking(T obj) throws ObjectInUseException, ConcurrentUpdateException;

    /**
     * Updates the object in RDBMS.
     * 
     * @throws ConcurrentUpdateException if {@code obj} differs from the
     *             persisted object version. If thrown, no changes were persisted
     *             and {@code obj} should be reloaded.
     * @throws DataNotFoundException If the object is not in the DB.
     * @throws DuplicateDataException If an object with same natural key exists.
     * @throws InvalidArgumentException If the object is null.
     */
    public void update(T obj) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException;

    /**
     * Fetch the object from RDBMS.
     * 
     * @param id PrimaryKey of the object to be returned.
     * @return The retrieved Object.
     * @throws DataNotFoundException if no object is found with the given id
     */
    public T lookup(GUID id) throws DataNotFoundException;

    /**
     * Fetch the object of id <code>id</code> from a new session, and refresh
     * the object's internal state. If an object of that id is already in the
     * cache, it is evicted first. If the object is not found in the database,
     * the object is also evicted from the cache.
     * 
     * @param id id of object to load
     * @return persistent object
     * @throws DataNotFoundException if no object is found with the given id
     */
    public T lookupInFreshSession(GUID id) throws DataNotFoundException;

    /**
     * Fetch the paginated collection of objects.
     * 
     * @param filter If it is not null then filter the collection.
     * @param maxFetch Specifies the maximum number of objects to return. To
     *            include all objects specify ALL_OBJECTS
     * @return Collection of persisted objects if any objects were found
     *         or empty collection.
     */
    public Collection<T> search(Filter filter, int maxFetch);

    /**
     * Perform a search using the filter. Limit the search by the maxResult.
     * 
     * @param filter Restrictions on the DataObject to find
     * @param orderBy Comma separated list of column names, followed by ASC/DESC
     *            modifiers. e.g., column1, column2 DESC, column3 ASC
     * @param maxResultCount Maximum number of object to find. Use ALL_OBJECTS
     *            to disable set value.
     * @return Iterator over the persisted objects that were found.
     */
    public Iterator<T> search(Filter filter, String orderBy, int maxResultCount);

    /**
     * Fetch the unpaginated collection of objects. It is suitable for master-
     * detail data that have limited number of records.
     * 
     * @return Collection of persisted objects if any objects were found
     *         or empty collection.
     */
    public Collection<T> findAll();

    /**
     * Evict the object from the Session.
     * 
     * @param obj object to evict
     */
    public void evict(T obj);

    /**
     * Count the number of instances of the object that would be returned by the
     * given filter.
     * 
     * @param filter restrictions on the objects to count
     * @return number of matching objects
     */
    public int count(Filter filter);
    
}
