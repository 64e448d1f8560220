/*
 * Wraps an LdapContext so that directory operations are timed and reported to an
 * InstrumentedContextFactory, and each live wrapped context counts as one active connection. The
 * constructor registers the connection and close unregisters it once. Each read, write and search
 * method follows the same path: take a start time, delegate to the wrapped context, report a
 * NamingException as a failed request and rethrow it, then hand the start time to the factory in a
 * finally block. newInstance and createSubcontext wrap the contexts they return, so derived
 * contexts are counted and timed as well. Environment, naming, control, reconnect and
 * destroySubcontext calls go straight to the wrapped context with no instrumentation.
 */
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
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.LdapContext;

/**
 * Package-private and final, so proxies can only be built by code in this package, which passes in
 * the factory that collects the statistics.
 */
final class InstrumentedLdapContextProxy implements LdapContext {

	/**
	 * Shared by this proxy and by every proxy created from it through newInstance or
	 * createSubcontext, so all of them report into the same counters.
	 */
	private final InstrumentedContextFactory	cFactory;
	/**
	 * Every call is delegated to this context. The same reference is passed to both
	 * increaseActiveConnections and decreaseActiveConnections, so the factory sees matching
	 * arguments.
	 */
	private final LdapContext				dirContext;
	/**
	 * Plain, unsynchronized flag that limits decreaseActiveConnections to at most one call per
	 * proxy.
	 */
	private boolean						 closed;

	/**
	 * Construction counts as opening a connection. Each proxy stays counted as active until its
	 * close method runs, so any code path that builds a proxy should also close it.
	 */
	InstrumentedLdapContextProxy(final InstrumentedContextFactory anInstrumentedContextFactory, final LdapContext dirContext) {
		this.cFactory = anInstrumentedContextFactory;
		this.dirContext = dirContext;
		this.closed = false;
		// Registration happens last, after both fields are set.
		anInstrumentedContextFactory.increaseActiveConnections(this.dirContext);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.ldap.LdapContext#newInstance(javax.naming.ldap.Control[])
	 */
	public LdapContext newInstance(final Control[] requestControls) throws NamingException {
		// The delegate builds the new context with the given controls. This call is not timed, and
		// a NamingException thrown here is not counted as a failed request.
		LdapContext result = this.dirContext.newInstance(requestControls);
		// Wrapping makes the new context a separate active connection with its own closed flag.
		// Closing the new context does not close this one, and closing this one does not close the
		// new context.
		result = new InstrumentedLdapContextProxy(this.cFactory, result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.directory.DirContext#createSubcontext(javax.naming.Name,
	 * javax.naming.directory.Attributes)
	 */
	public DirContext createSubcontext(final Name name, final Attributes attrs) throws NamingException {
		DirContext result = this.dirContext.createSubcontext(name, attrs);
		// The proxy can only hold an LdapContext. A result of any other DirContext type is
		// returned unwrapped, so it is not counted as a connection and its operations are not
		// timed.
		if (result instanceof LdapContext) {
			result = new InstrumentedLdapContextProxy(this.cFactory, (LdapContext) result);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#createSubcontext(javax.naming.Name)
	 */
	public Context createSubcontext(final Name name) throws NamingException {
		// Same rule as the DirContext overload: only an LdapContext result is wrapped. Creating
		// the subcontext is neither timed nor counted as a failure.
		Context result = this.dirContext.createSubcontext(name);
		if (result instanceof LdapContext) {
			result = new InstrumentedLdapContextProxy(this.cFactory, (LdapContext) result);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.directory.DirContext#createSubcontext(java.lang.String,
	 * javax.naming.directory.Attributes)
	 */
	public DirContext createSubcontext(final String name, final Attributes attrs) throws NamingException {
		// String-name counterpart of the Name overload above, with the same wrap-if-LdapContext
		// rule.
		DirContext result = this.dirContext.createSubcontext(name, attrs);
		if (result instanceof LdapContext) {
			result = new InstrumentedLdapContextProxy(this.cFactory, (LdapContext) result);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#createSubcontext(java.lang.String)
	 */
	public Context createSubcontext(final String name) throws NamingException {
		// String-name counterpart. A Context that is not an LdapContext passes through unwrapped.
		Context result = this.dirContext.createSubcontext(name);
		if (result instanceof LdapContext) {
			result = new InstrumentedLdapContextProxy(this.cFactory, (LdapContext) result);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#close()
	 */
	public void close() throws NamingException {
		// Makes a repeated close a no-op. For example, calling close twice produces one delegate
		// close and one decreaseActiveConnections, so the active count drops by exactly one.
		if (!this.closed) {
			try {
				// If the delegate throws here, the exception still propagates to the caller, but
				// only after the finally block has run.
				this.dirContext.close();
			} finally {
				// Runs in finally, so the connection is uncounted and marked closed even when the
				// delegate close fails. A later retry then skips the delegate entirely.
				this.cFactory.decreaseActiveConnections(this.dirContext);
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
		// Wall-clock milliseconds taken before delegating, so the recorded interval covers the
		// whole delegated call, including any network round trip.
		final long startTime = System.currentTimeMillis();
		try {
			this.dirContext.bind(name, obj, attrs);
		} catch (NamingException e) {
			this.cFactory.increaseFailedRequests();
			// Rethrows the same exception object, so callers see the delegate's original exception
			// and stack trace.
			throw e;
		} finally {
			// Runs on success and on failure, so each call produces one registerEvent. On failure,
			// increaseFailedRequests runs first, then registerEvent.
			this.cFactory.registerEvent(startTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#bind(javax.naming.Name, java.lang.Object)
	 */
	public void bind(final Name name, final Object obj) throws NamingException {
		// Same timing pattern as the three-argument bind: start time, delegate, count a
		// NamingException, then register the event.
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
		// The String-name overloads are instrumented the same way as the Name ones, so the
		// counters do not depend on which name form the caller uses.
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
		// A bind that fails because the name is already bound surfaces here as a NamingException
		// and is therefore counted as a failed request.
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
	 * @see
	 * javax.naming.ldap.LdapContext#extendedOperation(javax.naming.ldap.ExtendedRequest)
	 */
	public ExtendedResponse extendedOperation(final ExtendedRequest request) throws NamingException {
		final long startTime = System.currentTimeMillis();
		try {
			// The return sits inside try. The finally block runs after the delegate has produced
			// its response and before the value reaches the caller, so the timing includes the
			// whole extended operation.
			return this.dirContext.extendedOperation(request);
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
			// One event is registered per call, however many attribute ids are requested. A null
			// attrIds array is passed unchanged to the delegate.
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
			// The Name overload without attribute ids follows the same single-event pattern.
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
			// The returned schema context is not wrapped, so it is not counted as a connection and
			// operations on it are not timed.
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
			// As with getSchema, the returned class-definition context bypasses instrumentation.
			// Only the call that obtains it is measured.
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
			// Timing covers only the call that returns the enumeration. The enumeration itself is
			// not wrapped, so entries fetched later through it are not timed, and failures while
			// iterating are not counted.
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
			// Same limit as list: iterating the returned bindings happens outside the measured
			// interval.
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
			// Even when the looked-up object is itself a context, it is returned unwrapped and
			// does not count as an active connection.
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
			// Same as lookup: one event per call, and the returned object is passed back as is.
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
			// modOp is passed unchanged. Whatever the delegate does with its value, the call is
			// recorded as one event.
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
			// A single event covers the whole ModificationItem array, so a call carrying 5
			// modifications counts the same as a call carrying 1.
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
			// Same pattern as bind: a NamingException is counted and rethrown, and an event is
			// registered either way.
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
			// The Name-based rebind without attributes is timed identically.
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
			// Although the rename involves two names, it is recorded as one event and, on failure,
			// as one failed request.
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
			// Only the call that starts the search is timed. Results read later through the
			// returned enumeration, and any errors they raise, are outside the measurement.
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
			// Matching-attributes search without a return list. One event per call, and the
			// enumeration is returned unwrapped.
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
			// filterArgs and cons are handed over unchanged, so any substitution of arguments into
			// the filter expression is left to the delegate.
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
			// Measured like the other searches: the returned enumeration is not wrapped, so
			// iterating it does not touch the counters.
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
			// String-name counterpart of the Name-based matching-attributes search.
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
			// String-name counterpart. Timing stops once the enumeration is returned.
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
			// String-name form of the filter-with-arguments search, instrumented like its Name
			// twin.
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
			// String-name form of the filter search. A NamingException thrown here is counted
			// before it is rethrown.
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
			// Like the other write operations, unbind registers one event whether it succeeds or
			// fails.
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
			// String-name counterpart of unbind.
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
		// Changes the wrapped context's environment directly. Like all the methods below, it is
		// not timed and a failure here is not counted.
		return this.dirContext.addToEnvironment(propName, propVal);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#composeName(javax.naming.Name,
	 * javax.naming.Name)
	 */
	public Name composeName(final Name name, final Name prefix) throws NamingException {
		// Pure name manipulation delegated as is, with no instrumentation.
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
		// Delegated without timing or failure counting. createSubcontext is not timed either, so
		// neither end of a subcontext's lifecycle adds an event.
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
	 * @see javax.naming.ldap.LdapContext#getConnectControls()
	 */
	public Control[] getConnectControls() throws NamingException {
		return this.dirContext.getConnectControls();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#getEnvironment()
	 */
	public Hashtable<?, ?> getEnvironment() throws NamingException {
		// Returns whatever the delegate returns, without timing or copying.
		return this.dirContext.getEnvironment();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#getNameInNamespace()
	 */
	public String getNameInNamespace() throws NamingException {
		// Reports the wrapped context's own name, because the proxy adds no naming of its own.
		return this.dirContext.getNameInNamespace();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#getNameParser(javax.naming.Name)
	 */
	public NameParser getNameParser(final Name name) throws NamingException {
		// Parser lookup passes straight through and records no event.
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
	 * @see javax.naming.ldap.LdapContext#getRequestControls()
	 */
	public Control[] getRequestControls() throws NamingException {
		// Reflects controls set on the wrapped context, including those set through
		// setRequestControls on this proxy.
		return this.dirContext.getRequestControls();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.ldap.LdapContext#getResponseControls()
	 */
	public Control[] getResponseControls() throws NamingException {
		// Response controls come from the wrapped context's most recent operation, which includes
		// operations made through the timed methods above.
		return this.dirContext.getResponseControls();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.ldap.LdapContext#reconnect(javax.naming.ldap.Control[])
	 */
	public void reconnect(final Control[] connCtls) throws NamingException {
		// Reconnects the same wrapped context inside the same proxy, so the active-connection
		// count is unchanged and no event is recorded.
		this.dirContext.reconnect(connCtls);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.Context#removeFromEnvironment(java.lang.String)
	 */
	public Object removeFromEnvironment(final String propName) throws NamingException {
		return this.dirContext.removeFromEnvironment(propName);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.naming.ldap.LdapContext#setRequestControls(javax.naming.ldap.Control[])
	 */
	public void setRequestControls(final Control[] requestControls) throws NamingException {
		// Changes the controls used by later calls on the wrapped context. newInstance is
		// different: it takes its own controls argument.
		this.dirContext.setRequestControls(requestControls);
	}
}
