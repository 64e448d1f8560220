package com.rsa.authmgr.internal.admin.common.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.authmgr.internal.admin.common.dal.SecurityDomainOwned;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.search.FilterGeneralSQL;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.Type;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/******************************************************************************
 * Base of the authentication manager's data access objects: stores, reads and
 * searches one persistent type through Hibernate. Searches take the product's
 * {@link Filter}, turned into an HQL condition over the type's property names,
 * and an optional scope: a further HQL condition (such as the security domains
 * an administrator may see) that is joined to it.
 */
public abstract class DataObjectAccessSql<T extends DataObject> extends HibernateDaoSupport implements DataObjectAccess<T>
{
    /** Hibernate type of the GUID columns, for the typed query parameters. */
    protected static final Type imsGuidType = Hibernate.custom(IMSGUIDType.class);

    /** A GUID id as it may stand in an HQL condition. */
    /** The named parameters of the scope conditions built here: ":scope<condition>_<index>". */
    private static final Pattern SCOPE_PARAMETER = Pattern.compile(":(scope(\\d+)_\\d+)");

    /**
     * Static, so condition numbers never repeat across instances. Each number names one entry of
     * scopeValues.
     */
    private static final AtomicLong SCOPE_COUNT = new AtomicLong();

    /** The parameter values of the latest scope conditions, by condition number. */
    private final Map<Long, Map<String, Object>> scopeValues = Collections.synchronizedMap(
            new LinkedHashMap<Long, Map<String, Object>>() {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, Map<String, Object>> eldest)
                {
                    // Insertion order, not access order: once this instance has built 1000 newer
                    // conditions, an older scope string is dropped and binding it throws
                    // IllegalArgumentException. Entries are not removed on use, so until then a
                    // scope string can be run again. The synchronized wrapper lets several threads
                    // share this instance's map.
                    return size() > 1000;
                }
            });

    /** Trace logger of the concrete access class. */
    protected final TraceLog logger = TraceLog.getTraceLogger(getClass());

    private final Class<T> dataObjectClass;

    private JdbcTemplate jdbcTemplate;

    protected DataObjectAccessSql(Class<T> dataObjectClass)
    {
        this.dataObjectClass = dataObjectClass;
    }

    protected Class<T> getDataObjectClass()
    {
        return dataObjectClass;
    }

    /** The message key of the DataNotFoundException raised when a lookup finds nothing. */
    protected String getDataNotFoundMessageKey()
    {
        return "DATA_NOT_FOUND";
    }

    /** The message key of the DuplicateDataException raised when a stored object repeats another. */
    protected String getDuplicateObjectMessageKey()
    {
        return "DUPLICATE_DATA";
    }

    /** The message key of the ConcurrentUpdateException raised when another change came first. */
    protected String getConcurrentUpdateMessageKey()
    {
        return "CONCURRENT_UPDATE";
    }

    /** The message key of the ObjectInUseException raised when others still refer to the object. */
    protected String getObjectInUseMessageKey()
    {
        return "OBJECT_IN_USE";
    }

    /** Plain JDBC over the session factory's data source, for the statements HQL can't express. */
    protected JdbcTemplate getJdbcTemplate()
    {
        if (jdbcTemplate == null)
        {
            // Created on first use and reused after that; the session factory must already be set.
            jdbcTemplate = new JdbcTemplate(org.springframework.orm.hibernate3.SessionFactoryUtils.getDataSource(getSessionFactory()));
        }
        return jdbcTemplate;
    }

    public GUID add(T obj) throws DuplicateDataException, InvalidArgumentException {
        try
        {
            // Flushing inside the try makes constraint violations surface here, where they become
            // DuplicateDataException, rather than at a later flush or commit.
            getHibernateTemplate().save(obj);
            getHibernateTemplate().flush();
        }
        catch (DataIntegrityViolationException e)
        {
            throw new DuplicateDataException(e.getMessage(), getDuplicateObjectMessageKey());
        }
        return obj.getId();
    }

    public GUID save(T obj) throws DuplicateDataException, InvalidArgumentException {
        try
        {
            // No flush here: only violations raised by saveOrUpdate itself are translated, and
            // those found at a later flush reach the caller untranslated.
            getHibernateTemplate().saveOrUpdate(obj);
        }
        catch (DataIntegrityViolationException e)
        {
            throw new DuplicateDataException(e.getMessage(), getDuplicateObjectMessageKey());
        }
        return obj.getId();
    }

    public void delete(T obj) throws ObjectInUseException {
        try
        {
            // Merging first lets a detached instance be deleted; the session's own copy is what
            // gets removed.
            getHibernateTemplate().delete(getHibernateTemplate().merge(obj));
            // Flushing here turns a foreign key violation into ObjectInUseException before
            // returning.
            getHibernateTemplate().flush();
        }
        catch (DataIntegrityViolationException e)
        {
            throw new ObjectInUseException(e.getMessage(), getObjectInUseMessageKey());
        }
    }

    public void deleteWithOptimisticLocking(T obj) throws ObjectInUseException, ConcurrentUpdateException
    {
        try
        {
            // delete translates only integrity violations, so a version conflict passes through it
            // and is translated here.
            delete(obj);
        }
        catch (OptimisticLockingFailureException e)
        {
            throw new ConcurrentUpdateException(e.getMessage(), getConcurrentUpdateMessageKey());
        }
    }

    public void update(T obj) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException,
            InvalidArgumentException {
        try
        {
            // The merged, session-bound copy is dropped: obj itself stays detached, and later
            // changes to it are not tracked.
            getHibernateTemplate().merge(obj);
            // The flush makes version conflicts and constraint violations surface inside this try.
            getHibernateTemplate().flush();
        }
        catch (OptimisticLockingFailureException e)
        {
            throw new ConcurrentUpdateException(e.getMessage(), getConcurrentUpdateMessageKey());
        }
        catch (DataIntegrityViolationException e)
        {
            throw new DuplicateDataException(e.getMessage(), getDuplicateObjectMessageKey());
        }
    }

    @SuppressWarnings("unchecked")
    public T lookup(GUID id) throws DataNotFoundException {
        // A null id counts as not found instead of being passed to Hibernate.
        T result = id == null ? null : getHibernateTemplate().get(dataObjectClass, id);
        if (result == null)
        {
            throw new DataNotFoundException("No " + dataObjectClass.getSimpleName() + " with id " + id,
                    getDataNotFoundMessageKey());
        }
        return result;
    }

    /** The one object that matches the filter (the first, where several do). */
    protected T lookupResultsHelper(Filter filter) throws DataNotFoundException
    {
        // No order is given, so which of several matches comes back is up to the database.
        Collection<T> results = search(filter, 1);
        if (results.isEmpty())
        {
            throw new DataNotFoundException("No " + dataObjectClass.getSimpleName() + " matches " + filter,
                    getDataNotFoundMessageKey());
        }
        return results.iterator().next();
    }

    @SuppressWarnings("unchecked")
    public T lookupInFreshSession(final GUID id) throws DataNotFoundException
    {
        // A separate session reads what the database holds, not the pending changes of the current
        // session. The result is detached once this session closes, so associations not loaded by
        // then can't be read.
        Session session = getSessionFactory().openSession();
        try
        {
            T result = id == null ? null : (T) session.get(dataObjectClass, id);
            if (result == null)
            {
                throw new DataNotFoundException("No " + dataObjectClass.getSimpleName() + " with id " + id,
                        getDataNotFoundMessageKey());
            }
            return result;
        }
        finally
        {
            session.close();
        }
    }

    /** The object with the given id, or null. */
    @SuppressWarnings("unchecked")
    protected T searchById(GUID id)
    {
        return id == null ? null : getHibernateTemplate().get(dataObjectClass, id);
    }

    public Collection<T> search(Filter filter, int maxFetch) {
        return search(filter, maxFetch, null);
    }

    public Collection<T> search(Filter filter) {
        return search(filter, ALL_OBJECTS, null);
    }

    /** The objects that match the filter and the scope condition (may be null). */
    public Collection<T> search(Filter filter, int maxFetch, String scope) {
        return query(filter, scope, null, false, 0, maxFetch);
    }

    /** One page of the objects that match the filter and the scope condition. */
    public Collection<T> search(Filter filter, String scope, int startIndex, int maxResults) {
        return query(filter, scope, null, false, startIndex, maxResults);
    }

    /** The objects that match the filter and the scope condition, ordered by orderBy (both may be null). */
    public Collection<T> search(Filter filter, int maxFetch, String scope, String orderBy) {
        return query(filter, scope, orderBy, false, 0, maxFetch);
    }

    public Iterator<T> search(Filter filter, String orderBy, int maxResultCount) {
        return query(filter, null, orderBy, false, 0, maxResultCount).iterator();
    }

    /**
     * As search, ordered by orderBy (may be null); string comparisons follow the
     * database's collation.
     */
    public Collection<T> searchCaseIns(Filter filter, int maxFetch, String scope, String orderBy)
    {
        return query(filter, scope, orderBy, true, 0, maxFetch);
    }

    public Collection<T> searchCaseIns(Filter filter, int maxFetch, String scope, String orderBy, int startIndex)
    {
        return query(filter, scope, orderBy, true, startIndex, maxFetch);
    }

    public Collection<T> findAll()
    {
        return search(Filter.empty(), ALL_OBJECTS);
    }

    public void evict(T obj)
    {
        getHibernateTemplate().evict(obj);
    }

    public int count(Filter filter)
    {
        return count(filter, null, null);
    }

    /** The number of objects that match the filter and the scope condition. */
    public int count(Filter filter, String scope, String orderBy)
    {
        final Condition c = new Condition(filter, scope, false);
        final String hql = "select count(*) from " + dataObjectClass.getName() + c.where();
        List<?> r = (List<?>) getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException
            {
                Query q = session.createQuery(hql);
                // Filter arguments are positional, bound from index 0 in the order of the filter's
                // placeholders. Scope ids are named and are bound next, from the query text.
                for (int i = 0; i < c.args.length; i++)
                {
                    q.setParameter(i, c.args[i]);
                }
                bindScopeValues(q, hql);
                return q.list();
            }
        });
        // An empty result counts as 0. The count is read as a Number, since its Java type is
        // Hibernate's choice.
        return r.isEmpty() ? 0 : ((Number) r.get(0)).intValue();
    }

    /** Runs the named query (or HQL) with one named parameter. */
    public Collection<T> search(String query, String paramName, Object value, Type type, int maxFetch) {
        return search(query, new String[] { paramName }, new Object[] { value }, new Type[] { type }, maxFetch);
    }

    /** Runs the named query (or HQL) with named parameters. */
    @SuppressWarnings("unchecked")
    public Collection<T> search(final String query, final String[] paramNames, final Object[] values, final Type[] types,
            final int maxFetch) {
        return (Collection<T>) getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException
            {
                Query q = createQuery(session, query);
                for (int i = 0; i < paramNames.length; i++)
                {
                    // types may be null or hold nulls, and Hibernate then infers the type from the
                    // value. values must be at least as long as paramNames.
                    if (types != null && types[i] != null)
                    {
                        q.setParameter(paramNames[i], values[i], types[i]);
                    }
                    else
                    {
                        q.setParameter(paramNames[i], values[i]);
                    }
                }
                // A maxFetch of zero or less fetches every match.
                if (maxFetch > 0)
                {
                    q.setMaxResults(maxFetch);
                }
                return q.list();
            }
        });
    }

    /**
     * Runs the named query (or HQL) followed by the given condition text (may be
     * null), with named parameters, and returns one page of resultClass objects
     * (the entity a native SQL query maps its rows to).
     */
    @SuppressWarnings("unchecked")
    public <R> Collection<R> search(final String query, final String[] paramNames, final Object[] values,
            final Type[] types, final String condition, final Class<R> resultClass, final int maxResults,
            final int firstResult) {
        return (Collection<R>) getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException
            {
                Query named = createQuery(session, query);
                // Only the named query's text is used. A new query is built from that text plus
                // the condition, so the condition must fit after it.
                String text = condition == null ? named.getQueryString() : named.getQueryString() + " " + condition;
                // Native SQL maps its rows to resultClass; for HQL, resultClass plays no part.
                Query q = named instanceof SQLQuery ? session.createSQLQuery(text).addEntity(resultClass)
                        : session.createQuery(text);
                // Scope parameters in the condition are bound from the text first. Caller
                // parameters follow, and one with the same name replaces the value.
                bindScopeValues(q, text);
                for (int i = 0; i < paramNames.length; i++)
                {
                    if (types != null && types[i] != null)
                    {
                        q.setParameter(paramNames[i], values[i], types[i]);
                    }
                    else
                    {
                        q.setParameter(paramNames[i], values[i]);
                    }
                }
                // A firstResult of zero or less starts at the first row.
                if (firstResult > 0)
                {
                    q.setFirstResult(firstResult);
                }
                if (maxResults > 0)
                {
                    q.setMaxResults(maxResults);
                }
                return q.list();
            }
        });
    }

    /** Runs the named query (or HQL) with one positional parameter. */
    @SuppressWarnings("unchecked")
    public Collection<T> search(final String query, final Object value, final int maxFetch) {
        return (Collection<T>) getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException
            {
                Query q = createQuery(session, query);
                // The value fills the first positional parameter, index 0.
                q.setParameter(0, value);
                if (maxFetch > 0)
                {
                    q.setMaxResults(maxFetch);
                }
                return q.list();
            }
        });
    }

    /** Deletes the objects whose given properties hold the given values; returns how many. */
    public int delete(String[] properties, Object[] values, Type[] types) throws ObjectInUseException {
        try
        {
            return bulkDelete(properties, values, types);
        }
        catch (DataIntegrityViolationException e)
        {
            throw new ObjectInUseException(e.getMessage(), getObjectInUseMessageKey());
        }
    }

    /** Removes the link objects between the objects named by the given properties and values. */
    public int unlink(String[] properties, Object[] values, Type[] types)
    {
        return bulkDelete(properties, values, types);
    }

    private int bulkDelete(final String[] properties, final Object[] values, final Type[] types)
    {
        final StringBuilder hql = new StringBuilder("delete from ").append(dataObjectClass.getName());
        for (int i = 0; i < properties.length; i++)
        {
            // Example: properties {"a", "b"} give "delete from <class> where a = :p0 and b = :p1".
            // With no properties there is no where clause, and every object of the type is
            // deleted.
            hql.append(i == 0 ? " where " : " and ").append(properties[i]).append(" = :p").append(i);
        }
        return ((Number) getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException
            {
                // A bulk HQL delete bypasses the session: objects already loaded stay in it
                // unchanged, and no cascades run.
                Query q = session.createQuery(hql.toString());
                for (int i = 0; i < properties.length; i++)
                {
                    // Unlike search, every property needs a type. types and values must be as long
                    // as properties.
                    q.setParameter("p" + i, values[i], types[i]);
                }
                return Integer.valueOf(q.executeUpdate());
            }
        })).intValue();
    }

    /**
     * The scope condition that limits a search to the given security domain
     * (null: no limit); the filter and the scope name are those of the caller's
     * administrative scope.
     */
    protected String buildSearchScope(GUID securityDomainId, Filter filter, String scope)
    {
        if (securityDomainId == null)
        {
            // No domain means no scope, and Condition then adds no limit.
            return null;
        }
        List<GUID> ids = new ArrayList<GUID>();
        ids.add(securityDomainId);
        return buildInCriteriaGUIDs(ids);
    }

    /** The scope condition that limits a search to the given security domains. */
    protected String buildSearchScopesByBaseGuids(Collection<GUID> securityDomainIds, Filter filter, String scope)
    {
        return buildInCriteriaGUIDs(securityDomainIds);
    }

    /** The security domains that the scope reaches from the given one. */
    protected GUID[] getVisibleSecurityDomains(String property, GUID securityDomainId, Filter filter, String scope)
    {
        // Only the given domain itself, or none when no domain is given.
        return securityDomainId == null ? new GUID[0] : new GUID[] { securityDomainId };
    }

    /**
     * An HQL condition that the object's security domain is one of the given
     * ones. The ids are named parameters of the condition; the searches of this
     * class bind them.
     */
    protected String buildInCriteriaGUIDs(Collection<GUID> guids)
    {
        // Example: if this is the third condition built and guids holds two ids, the text is
        // "<domain attribute> in (:scope3_0,:scope3_1)", and scopeValues maps 3 to both names.
        long condition = SCOPE_COUNT.incrementAndGet();
        Map<String, Object> values = new HashMap<String, Object>();
        StringBuilder sb = new StringBuilder(SecurityDomainOwned.FILTER_ATTR_SECURITY_DOMAIN_ID).append(" in (");
        for (GUID g : guids)
        {
            // guids and its elements must not be null. Each name stores the GUID's getId() value,
            // not the GUID.
            String name = "scope" + condition + "_" + values.size();
            sb.append(values.isEmpty() ? ":" : ",:").append(name);
            values.put(name, g.getId());
        }
        if (values.isEmpty())
        {
            // With no ids, a literal stands in the list so the HQL stays well formed.
            sb.append("''");
        }
        // The text can only be bound through this instance, whose map holds the values.
        scopeValues.put(Long.valueOf(condition), values);
        return sb.append(')').toString();
    }

    /** Binds the named parameters of the scope conditions in the query text. */
    private void bindScopeValues(Query q, String text)
    {
        // Every named parameter of the form :scopeN_M anywhere in the text is taken as a scope
        // parameter. Group 1 is the name without the colon, and group 2 is the condition number N.
        Matcher m = SCOPE_PARAMETER.matcher(text);
        while (m.find())
        {
            Map<String, Object> values = scopeValues.get(Long.valueOf(m.group(2)));
            if (values == null)
            {
                // Raised when N was built by another instance or has already dropped out of the
                // latest 1000.
                throw new IllegalArgumentException("Unknown scope condition: " + m.group(1));
            }
            q.setParameter(m.group(1), values.get(m.group(1)));
        }
    }

    /** Looks the query up by name, and takes it as HQL when no query has that name. */
    protected Query createQuery(Session session, String query)
    {
        try
        {
            // Hibernate raises MappingException when no query has this name, and the text is then
            // parsed as HQL.
            return session.getNamedQuery(query);
        }
        catch (MappingException e)
        {
            return session.createQuery(query);
        }
    }

    @SuppressWarnings("unchecked")
    private Collection<T> query(Filter filter, String scope, String orderBy, boolean caseInsensitive,
            final int first, final int max)
    {
        final Condition c = new Condition(filter, scope, caseInsensitive);
        // orderBy is appended as written; null or blank adds no ordering.
        final String hql = "from " + dataObjectClass.getName() + c.where()
                + (orderBy == null || orderBy.trim().length() == 0 ? "" : " order by " + orderBy);
        return (Collection<T>) getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException
            {
                Query q = session.createQuery(hql);
                for (int i = 0; i < c.args.length; i++)
                {
                    q.setParameter(i, c.args[i]);
                }
                bindScopeValues(q, hql);
                // first and max of zero or less mean starting at the first row and no limit.
                if (first > 0)
                {
                    q.setFirstResult(first);
                }
                if (max > 0)
                {
                    q.setMaxResults(max);
                }
                return q.list();
            }
        });
    }

    /** The where clause of a search and its positional arguments. */
    private static final class Condition
    {
        final String text;
        final Object[] args;

        Condition(Filter filter, String scope, boolean caseInsensitive)
        {
            String f = null;
            Object[] a = new Object[0];
            // A null filter adds no condition and no arguments.
            if (filter != null)
            {
                FilterGeneralSQL sql = new FilterGeneralSQL(filter);
                f = sql.getSQLCondition();
                a = sql.getSQLArguments().toArray();
            }
            StringBuilder sb = new StringBuilder();
            if (f != null && f.trim().length() > 0)
            {
                // Each part is parenthesized so an "or" inside one can't bind across the "and".
                // Example: filter "a = ? or b = ?" and scope "d in (:scope1_0)" give " where (a =
                // ? or b = ?) and (d in (:scope1_0))".
                sb.append('(').append(f).append(')');
            }
            if (scope != null && scope.trim().length() > 0)
            {
                sb.append(sb.length() > 0 ? " and " : "").append('(').append(scope).append(')');
            }
            text = sb.toString();
            args = a;
        }

        String where()
        {
            // With neither part, the query has no where clause and matches every object.
            return text.length() == 0 ? "" : " where " + text;
        }
    }
}
