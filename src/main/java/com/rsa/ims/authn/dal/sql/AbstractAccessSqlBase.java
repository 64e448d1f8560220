/*
 * Gives SQL access classes shared plumbing: the constructor has the subclass build its column map,
 * init() then wraps that map and the connection manager in one JDBC helper per operation (find,
 * join search, filtered search, insert, update, delete), and the protected methods hand each call
 * to the matching helper. The order of calls is construct, setConnectionManager, then init; any
 * lookup made before init reaches a null helper.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.DomainObject;
import com.rsa.ims.connectionpool.manager.ConnectionManager;

import java.sql.Connection;
import java.util.Collection;

public abstract class AbstractAccessSqlBase {
	
	private ConnectionManager connectionManager;
	/**
	 * Set by the subclass through setMapData while loadMapData runs in the constructor; every
	 * helper built in init shares this one map.
	 */
	private DataMap dataMap;
	private JdbcTemplate finder;
	private JdbcTemplate joinSearcher;
	private JdbcTemplate searcher;
	private JdbcTemplate adder;
	private JdbcTemplate updater;
	private JdbcTemplate deleter;
	
	/**
	 * loadMapData runs before the subclass constructor body, so code a subclass runs after super()
	 * can already read getMapData().
	 */
	public AbstractAccessSqlBase() {
		loadMapData();		
	}
	
	/**
	 * Each helper keeps the connection manager and map current at this call, so a later
	 * setConnectionManager or setMapData reaches them only if init runs again.
	 */
	public final void init() {
		finder = new JdbcFinder(connectionManager, dataMap);
		joinSearcher = new JdbcJoinSearcher(connectionManager, dataMap);
		searcher = new JdbcSearcher(connectionManager, dataMap);
		adder = new JdbcAdder(connectionManager, dataMap);
		updater = new JdbcUpdater(connectionManager, dataMap);
		deleter = new JdbcDeleter(connectionManager, dataMap);
	}
	
	public final void setConnectionManager(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}
	
	final ConnectionManager getConnectionManager() {
		return this.connectionManager;
	}
	
	protected abstract void loadMapData();
	
	protected DataMap getMapData() {
		return dataMap;
	}
	
	protected void setMapData(DataMap m) {
		dataMap = m;
	}
	
	final Object searchJoin(
			final String tableName,
			final String keyValue)
			throws DataNotFoundException {
		// The join result is cast to Collection here, which lets callers cast the returned Object
		// back to a Collection.
		return (((Collection)(joinSearcher.genericJoinSearch(tableName, keyValue))));
	}

	protected final Object find(
			final String tableName,
			final String keyName,
			final String keyValue)
			throws DataNotFoundException {
		return finder.genericFind(tableName, keyName, keyValue);
	}
	
	/**
	 * Queries a generic table for a realm id.
	 * @param id the guid of the item (table) for which we retrieving a realm id
	 * @return a GUID representing the realm id of the specified item
	 * @throws DataNotFoundException if an realm id could not be found for the specified item
	 */
	final GUID getRealmId(GUID id)
		throws DataNotFoundException {
		return finder.getRealmId(id);
	}

	/**
	 * Uses the same searcher call as findMultiple, so the two methods return the same rows for the
	 * same table and filter.
	 */
	protected final Collection find(
			final String tableName,
			final Filter filter) {
		return searcher.genericSearch(tableName, filter);
	}
	
    protected final Collection findAll(
    		final String tableName) {
    	// An empty filter adds no condition, so every row of the table is returned.
    	return searcher.genericSearch(tableName, Filter.empty());
	}
	
    protected final Collection findMultiple(
    		final String tableName,
    		final Filter filter) {
    	return searcher.genericSearch(tableName, filter);
	}

	protected GUID addGeneric(
			final String tableName,
			final DomainObject domainObject)
			throws DuplicateDataException, InvalidArgumentException, ForeignKeyConstraintViolationException {
		return (GUID) adder.genericInsert(tableName, domainObject);
	}

	protected Object updateGeneric(
			final String tableName,
			final DomainObject domainObject)
			throws DataNotFoundException, ConcurrentUpdateException,
			DuplicateDataException, InvalidArgumentException, ForeignKeyConstraintViolationException {
		return updater.genericUpdate(tableName, domainObject);
	}

	protected void deleteGeneric(
			final String tableName,
			final GUID key)
			throws ObjectInUseException, ForeignKeyConstraintViolationException {
		deleter.genericDelete(tableName, key);
	}
	
	/**
	 * Takes a fresh JDBC connection from the manager's IMS SQL connection; the caller owns closing
	 * it.
	 */
	Connection getConnection() {
		return connectionManager.getIMSSQLConnection().getConnection();
	}
	
}
