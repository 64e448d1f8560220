/*
 * Describes how a domain table is joined to another table. It turns the column names into a SQL
 * WHERE fragment and makes a new, empty collection of a configured type for the joined objects.
 * whereClause links the domain table's join id column to a column of the joined table, and
 * addAdditionalConstraints adds fixed column-equals-literal tests on the joined table. Fields are
 * set only by the constructors and never changed afterwards.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.SystemException;
import com.rsa.ims.authn.dal.DomainObject;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JoinMap<T extends DomainObject> {

	private static final TraceLog DEBUG_LOG = TraceLog.getTraceLogger(JoinMap.class);
	private String searchColumnName;
	private Class collectionType;
	private String joinIdColumnName;
	/**
	 * Maps column names to String values; each entry becomes a quoted equality test on the joined
	 * table.
	 */
	private Map additionalConstraints = null;
	private String tableColumnName = null;
	/**
	 * When true, the search column is compared with a "?" placeholder; otherwise it is compared
	 * with the domain table's join id column.
	 */
	private boolean requiresQMarkSubstitution;
	
	public JoinMap(String searchColumnName, String joinIdColumnName, String tableColumnName, String tableName, 
			Class collectionType, DataMap dataMap, Map additionalConstraints, boolean requiresQMarkSubstitution){
		
		this.searchColumnName = searchColumnName;
		this.joinIdColumnName = joinIdColumnName;
		this.tableColumnName = tableColumnName;
		this.collectionType = collectionType;
		this.additionalConstraints = additionalConstraints;
		this.requiresQMarkSubstitution = requiresQMarkSubstitution;
	}
	
	/**
	 * A join whose table and data map are given by the {@link JoinedDataMap} that holds it.
	 */
	public JoinMap(String searchColumnName, String joinIdColumnName, String tableColumnName,
			Class collectionType, Map additionalConstraints, boolean requiresQMarkSubstitution){
		// Passes null for both the table name and the data map.
		this(searchColumnName, joinIdColumnName, tableColumnName, null, collectionType, null,
				additionalConstraints, requiresQMarkSubstitution);
	}

	public Collection<DomainObject> getJoinCollection() {
		
		Collection<DomainObject> returnCol = null;

		try {
			// A new instance is created on each call, so the collection type needs an accessible
			// no-argument constructor. Each failure is logged at INFO and rethrown as
			// SystemException.
			returnCol = (Collection) collectionType.newInstance();

		} catch (IllegalArgumentException e) {
			if (DEBUG_LOG.isEnabled(Level.INFO)) {
				DEBUG_LOG.log(Level.INFO, "problem instantiating collection object", e);
			}
			throw new SystemException(e);
		} catch (IllegalAccessException e) {
			if (DEBUG_LOG.isEnabled(Level.INFO)) {
				DEBUG_LOG.log(Level.INFO, "problem instantiating collection object", e);
			}
			throw new SystemException(e);
		} catch (InstantiationException e) {
			if (DEBUG_LOG.isEnabled(Level.INFO)) {
				DEBUG_LOG.log(Level.INFO, "problem instantiating collection object", e);
			}
			throw new SystemException(e);
		}
		return returnCol;
	}

	public String whereClause(String domainObjectTable, String joinObjectTable){
		
		StringBuffer clause = new StringBuffer();
		clause.append(domainObjectTable).append(".").append(searchColumnName);
		
		//only use a parameter placeholder when substitution is requested,
		//otherwise compare against the join id column itself
		String joinColumnProxy = "?"; 
		if(!requiresQMarkSubstitution){
			joinColumnProxy = domainObjectTable + "." + joinIdColumnName;
		}
		// For example, domain table D, join table X, search column S, join id J and table column C
		// give "D.S = ? AND X.C = D.J" with substitution, or "D.S = D.J AND X.C = D.J" without it.
		clause.append(" = ").append(joinColumnProxy).append(" AND ").append(joinObjectTable)
			  .append(".").append(tableColumnName).append(" = ").append(domainObjectTable).append(".").append(joinIdColumnName);
		String additionalPredicate = addAdditionalConstraints(joinObjectTable);
		// A null map adds nothing, and an empty map adds an empty string.
		if(additionalPredicate != null){
			clause.append(additionalPredicate);
		}
		return clause.toString();
	}
	
	private String addAdditionalConstraints(String joinTable){
		
		if(additionalConstraints == null){
				return null;
		}
			
		StringBuffer predicate = new StringBuffer();
		Set keys = additionalConstraints.keySet();
		String key;
		
		// Predicates appear in the map's key iteration order.
		for(Iterator it = keys.iterator(); it.hasNext();){
			key = (String)it.next();
			predicate.append(" AND ");
			predicate.append(joinTable).append(".").append(key).append(" = ");
			// For example, the entry TYPE to A on join table X gives " AND X.TYPE = 'A'".
			predicate.append("'").append((String)additionalConstraints.get(key)).append("'");
		}
		return predicate.toString();
	}

}
