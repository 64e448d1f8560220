package com.rsa.ims.instrumentation.monitor;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Wraps a DirContext that is not an LdapContext, so the factory can track open connections and
 * time directory operations, the same way InstrumentedLdapContextProxy does for LDAP contexts.
 */
final class InstrumentedDirContextProxy implements DirContext {

	/**
	 * Shared with every proxy built from this one, so subcontext wrappers add to the same
	 * connection and request counts.
	 */
	private final InstrumentedContextFactory	cFactory;
	private final DirContext				dirContext;
	/**
	 * Set only by close(). No method other than close() reads it, so calls after close still go to
	 * the wrapped context and are still recorded.
	 */
	private boolean						 closed;

	/**
	 * Each proxy counts as one open connection from construction until its first close(). A proxy
	 * that is never closed stays counted.
	 */
	InstrumentedDirContextProxy(final InstrumentedContextFactory anInstrumentedContextFactory, final DirContext dirContext) {
		this.cFactory = anInstrumentedContextFactory;
		this.dirContext = dirContext;
		// Nothing resets this flag, so a proxy releases its connection count at most once.
		this.closed = false;
		// The count goes up before any call can fail, and close() is the only place it goes back
		// down. The same wrapped instance is passed here and on close.
		anInstrumentedContextFactory.increaseActiveConnections(this.dirContext);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.directory.DirContext#createSubcontext(javax.naming.Name,
	 * javax.naming.directory.Attributes)
	 */
	public DirContext createSubcontext(final Name name, final Attributes attrs) throws NamingException {
		DirContext result = this.dirContext.createSubcontext(name, attrs);
		// For this overload the result is already a DirContext, so the check only filters out
		// null. A null result is returned as is and not counted.
		if (result instanceof DirContext) {
			// The subcontext gets its own proxy and its own connection count. The caller must
			// close it to release that count, and closing this proxy does not close it.
			result = new InstrumentedDirContextProxy(this.cFactory, result);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#createSubcontext(javax.naming.Name)
	 */
	public Context createSubcontext(final Name name) throws NamingException {
		Context result = this.dirContext.createSubcontext(name);
		// A result that is a plain Context is returned unwrapped and never counted. Creating a
		// subcontext is not timed or counted as a request, unlike bind and lookup.
		if (result instanceof DirContext) {
			result = new InstrumentedDirContextProxy(this.cFactory, (DirContext) result);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.directory.DirContext#createSubcontext(java.lang.String,
	 * javax.naming.directory.Attributes)
	 */
	public DirContext createSubcontext(final String name, final Attributes attrs) throws NamingException {
		DirContext result = this.dirContext.createSubcontext(name, attrs);
		if (result instanceof DirContext) {
			result = new InstrumentedDirContextProxy(this.cFactory, result);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#createSubcontext(java.lang.String)
	 */
	public Context createSubcontext(final String name) throws NamingException {
		Context result = this.dirContext.createSubcontext(name);
		if (result instanceof DirContext) {
			result = new InstrumentedDirContextProxy(this.cFactory, (DirContext) result);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#close()
	 */
	public void close() throws NamingException {
		// Only the first close reaches the wrapped context and lowers the count, so repeated
		// closes decrement once.
		if (!this.closed) {
			try {
				// If this throws, the finally block still lowers the count and marks the proxy
				// closed, and the exception still reaches the caller. A later close then does
				// nothing.
				this.dirContext.close();
			} finally {
				this.cFactory.decreaseActiveConnections(this.dirContext);
				// This is set after the count is lowered, inside finally, so the proxy is marked
				// closed whether or not the wrapped close succeeded.
				this.closed = true;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.directory.DirContext#bind(javax.naming.Name,
	 * java.lang.Object, javax.naming.directory.Attributes)
	 */
	public void bind(final Name name, final Object obj, final Attributes attrs) throws NamingException {
		// The clock is read before the call, so failed calls are timed too. The factory sees every
		// call in finally, successful or not. Only a NamingException also counts as a failed
		// request; a runtime exception is recorded as an event but not as a failure.
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.bind(name, obj, attrs);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			// The exception is rethrown unchanged, so callers see the same exception the wrapped
			// context threw.
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#bind(javax.naming.Name, java.lang.Object)
	 */
	public void bind(final Name name, final Object obj) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.bind(name, obj);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.directory.DirContext#bind(java.lang.String,
	 * java.lang.Object, javax.naming.directory.Attributes)
	 */
	public void bind(final String name, final Object obj, final Attributes attrs) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.bind(name, obj, attrs);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#bind(java.lang.String, java.lang.Object)
	 */
	public void bind(final String name, final Object obj) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			// The String overloads follow the same pattern as the Name ones: one event per call,
			// and one failure per NamingException.
			this.dirContext.bind(name, obj);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#getAttributes(javax.naming.Name,
	 * java.lang.String[])
	 */
	public Attributes getAttributes(final Name name, final String[] attrIds) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.getAttributes(name, attrIds);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.directory.DirContext#getAttributes(javax.naming.Name)
	 */
	public Attributes getAttributes(final Name name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.getAttributes(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#getAttributes(java.lang.String,
	 * java.lang.String[])
	 */
	public Attributes getAttributes(final String name, final String[] attrIds) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.getAttributes(name, attrIds);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#getAttributes(java.lang.String)
	 */
	public Attributes getAttributes(final String name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.getAttributes(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.directory.DirContext#getSchema(javax.naming.Name)
	 */
	public DirContext getSchema(final Name name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			// The schema context is returned without a proxy, so it is not counted as a connection
			// and calls on it are not timed.
			return this.dirContext.getSchema(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.directory.DirContext#getSchema(java.lang.String)
	 */
	public DirContext getSchema(final String name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.getSchema(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#getSchemaClassDefinition(javax.naming.Name)
	 */
	public DirContext getSchemaClassDefinition(final Name name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.getSchemaClassDefinition(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#getSchemaClassDefinition(java.lang.String)
	 */
	public DirContext getSchemaClassDefinition(final String name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.getSchemaClassDefinition(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#list(javax.naming.Name)
	 */
	public NamingEnumeration<NameClassPair> list(final Name name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			// Only the call that produces the enumeration is timed. Reading results through next()
			// happens after the finally block has run, so the time it takes and any
			// NamingException it throws are not recorded.
			return this.dirContext.list(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#list(java.lang.String)
	 */
	public NamingEnumeration<NameClassPair> list(final String name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.list(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#listBindings(javax.naming.Name)
	 */
	public NamingEnumeration<Binding> listBindings(final Name name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.listBindings(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#listBindings(java.lang.String)
	 */
	public NamingEnumeration<Binding> listBindings(final String name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.listBindings(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#lookup(javax.naming.Name)
	 */
	public Object lookup(final Name name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			// The looked-up object is returned as is, even when it is a DirContext, so contexts
			// reached by lookup are neither counted as connections nor timed.
			return this.dirContext.lookup(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#lookup(java.lang.String)
	 */
	public Object lookup(final String name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.lookup(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#lookupLink(javax.naming.Name)
	 */
	public Object lookupLink(final Name name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.lookupLink(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#lookupLink(java.lang.String)
	 */
	public Object lookupLink(final String name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.lookupLink(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#modifyAttributes(javax.naming.Name,
	 * int, javax.naming.directory.Attributes)
	 */
	public void modifyAttributes(final Name name, final int modOp, final Attributes attrs) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.modifyAttributes(name, modOp, attrs);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#modifyAttributes(javax.naming.Name,
	 * javax.naming.directory.ModificationItem[])
	 */
	public void modifyAttributes(final Name name, final ModificationItem[] mods) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.modifyAttributes(name, mods);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.directory.DirContext#modifyAttributes(java.lang.String,
	 * int, javax.naming.directory.Attributes)
	 */
	public void modifyAttributes(final String name, final int modOp, final Attributes attrs) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.modifyAttributes(name, modOp, attrs);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#modifyAttributes(java.lang.String,
	 * javax.naming.directory.ModificationItem[])
	 */
	public void modifyAttributes(final String name, final ModificationItem[] mods) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.modifyAttributes(name, mods);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#rebind(javax.naming.Name,
	 * java.lang.Object, javax.naming.directory.Attributes)
	 */
	public void rebind(final Name name, final Object obj, final Attributes attrs) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.rebind(name, obj, attrs);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#rebind(javax.naming.Name, java.lang.Object)
	 */
	public void rebind(final Name name, final Object obj) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			// Rebind replaces an existing binding, but it is recorded the same way as bind.
			this.dirContext.rebind(name, obj);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#rebind(java.lang.String,
	 * java.lang.Object, javax.naming.directory.Attributes)
	 */
	public void rebind(final String name, final Object obj, final Attributes attrs) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.rebind(name, obj, attrs);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#rebind(java.lang.String, java.lang.Object)
	 */
	public void rebind(final String name, final Object obj) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.rebind(name, obj);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#rename(javax.naming.Name, javax.naming.Name)
	 */
	public void rename(final Name oldName, final Name newName) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.rename(oldName, newName);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#rename(java.lang.String, java.lang.String)
	 */
	public void rename(final String oldName, final String newName) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.rename(oldName, newName);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#search(javax.naming.Name,
	 * javax.naming.directory.Attributes, java.lang.String[])
	 */
	public NamingEnumeration<SearchResult> search(final Name name, final Attributes matchingAttributes, final String[] attributesToReturn)
		throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.search(name, matchingAttributes, attributesToReturn);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#search(javax.naming.Name,
	 * javax.naming.directory.Attributes)
	 */
	public NamingEnumeration<SearchResult> search(final Name name, final Attributes matchingAttributes) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.search(name, matchingAttributes);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#search(javax.naming.Name,
	 * java.lang.String, java.lang.Object[],
	 * javax.naming.directory.SearchControls)
	 */
	public NamingEnumeration<SearchResult> search(final Name name, final String filterExpr, final Object[] filterArgs, final SearchControls cons)
		throws NamingException {

		final long startTime = System.currentTimeMillis();
		try {
			// filterArgs and cons are passed through untouched. As with list, reading the returned
			// results is not timed.
			return this.dirContext.search(name, filterExpr, filterArgs, cons);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#search(javax.naming.Name,
	 * java.lang.String, javax.naming.directory.SearchControls)
	 */
	public NamingEnumeration<SearchResult> search(final Name name, final String filter, final SearchControls cons) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.search(name, filter, cons);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#search(java.lang.String,
	 * javax.naming.directory.Attributes, java.lang.String[])
	 */
	public NamingEnumeration<SearchResult> search(final String name, final Attributes matchingAttributes, final String[] attributesToReturn)
		throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.search(name, matchingAttributes, attributesToReturn);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#search(java.lang.String,
	 * javax.naming.directory.Attributes)
	 */
	public NamingEnumeration<SearchResult> search(final String name, final Attributes matchingAttributes) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.search(name, matchingAttributes);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#search(java.lang.String,
	 * java.lang.String, java.lang.Object[],
	 * javax.naming.directory.SearchControls)
	 */
	public NamingEnumeration<SearchResult> search(final String name, final String filterExpr, final Object[] filterArgs, final SearchControls cons)
		throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.search(name, filterExpr, filterArgs, cons);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.directory.DirContext#search(java.lang.String,
	 * java.lang.String, javax.naming.directory.SearchControls)
	 */
	public NamingEnumeration<SearchResult> search(final String name, final String filter, final SearchControls cons) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			return this.dirContext.search(name, filter, cons);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#unbind(javax.naming.Name)
	 */
	public void unbind(final Name name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.unbind(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#unbind(java.lang.String)
	 */
	public void unbind(final String name) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.unbind(name);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			throw e;
		} finally {
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#addToEnvironment(java.lang.String,
	 * java.lang.Object)
	 */
	public Object addToEnvironment(final String propName, final Object propVal) throws NamingException {
		// Environment and name handling from here on is passed straight through. These calls are
		// neither timed nor counted as requests or failures.
		return this.dirContext.addToEnvironment(propName, propVal);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#composeName(javax.naming.Name,
	 * javax.naming.Name)
	 */
	public Name composeName(final Name name, final Name prefix) throws NamingException {
		return this.dirContext.composeName(name, prefix);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#composeName(java.lang.String, java.lang.String)
	 */
	public String composeName(final String name, final String prefix) throws NamingException {
		return this.dirContext.composeName(name, prefix);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#destroySubcontext(javax.naming.Name)
	 */
	public void destroySubcontext(final Name name) throws NamingException {
		// Unlike unbind, destroying a subcontext is not timed or counted. It also leaves the
		// connection count of any proxy built for that subcontext unchanged.
		this.dirContext.destroySubcontext(name);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#destroySubcontext(java.lang.String)
	 */
	public void destroySubcontext(final String name) throws NamingException {
		this.dirContext.destroySubcontext(name);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#getEnvironment()
	 */
	public Hashtable<?, ?> getEnvironment() throws NamingException {
		return this.dirContext.getEnvironment();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#getNameInNamespace()
	 */
	public String getNameInNamespace() throws NamingException {
		return this.dirContext.getNameInNamespace();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#getNameParser(javax.naming.Name)
	 */
	public NameParser getNameParser(final Name name) throws NamingException {
		return this.dirContext.getNameParser(name);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#getNameParser(java.lang.String)
	 */
	public NameParser getNameParser(final String name) throws NamingException {
		return this.dirContext.getNameParser(name);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#removeFromEnvironment(java.lang.String)
	 */
	public Object removeFromEnvironment(final String propName) throws NamingException {
		return this.dirContext.removeFromEnvironment(propName);
	}

}
