/*
 * Wraps an LdapContext so that directory operations are counted and timed against the
 * InstrumentedContextFactory that owns the proxy. Building a proxy reports its delegate to the
 * factory as an active connection, and the first successful close reports it gone. Contexts made
 * through newInstance, and createSubcontext results that are LdapContexts, are wrapped with the
 * same factory, so they are tracked the same way. Each bind, rebind, unbind, rename, modify, read,
 * list, lookup, search and extended operation notes the wall-clock start, calls the delegate,
 * counts a failure if a NamingException escapes and always registers the event. Destroying
 * subcontexts and the environment, naming and control calls pass straight through without timing.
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
 * Package-private and final; proxies are built by code in this package, including this class's own
 * methods that wrap derived contexts.
 */
final class InstrumentedLdapContextProxy implements LdapContext {

	/**
	 * Shared with every proxy this one creates, so derived contexts report into the same counters.
	 */
	private final InstrumentedContextFactory contextFactory;
	private final LdapContext delegate;
	/**
	 * Makes close idempotent, so each proxy lowers the active count at most once.
	 */
	private boolean closed;

	InstrumentedLdapContextProxy(InstrumentedContextFactory factory, LdapContext connection) {
		this.contextFactory = factory;
		this.delegate = connection;
		this.closed = false;
		// The count is raised at construction, so each proxy needs exactly one completed close to
		// bring the factory's active count back down.
		factory.increaseActiveConnections(delegate);
	}

	@Override
	public LdapContext newInstance(Control[] requestControls) 
			throws NamingException {
		
		// The new context comes from the delegate and gets its own proxy, so it counts as one more
		// active connection until it is closed itself.
		LdapContext newInstance = delegate.newInstance(requestControls);
		return new InstrumentedLdapContextProxy(contextFactory, newInstance);
	}

	@Override
	public DirContext createSubcontext(Name name, Attributes attrs)
			throws NamingException {
		
		// Only LdapContext results are wrapped and counted; a plain DirContext is returned as is,
		// and a null result fails instanceof and is returned as null.
		DirContext s = delegate.createSubcontext(name, attrs);
		if (s instanceof LdapContext) {
			s = new InstrumentedLdapContextProxy(contextFactory, (LdapContext) s);
		}
		return s;
	}

	@Override
	public Context createSubcontext(Name name) throws NamingException {
		// Same rule for Context results: a proxy only when the delegate hands back an LdapContext.
		Context sub = delegate.createSubcontext(name);
		if (sub instanceof LdapContext) {
			sub = new InstrumentedLdapContextProxy(contextFactory, (LdapContext) sub);
		}
		return sub;
	}

	@Override
	public DirContext createSubcontext(String name, Attributes attrs)
			throws NamingException {
		
		// String-name form of the Name overload above, with the same wrapping rule.
		DirContext s = delegate.createSubcontext(name, attrs);
		if (s instanceof LdapContext) {
			s = new InstrumentedLdapContextProxy(contextFactory, (LdapContext) s);
		}
		return s;
	}

	@Override
	public Context createSubcontext(String name) throws NamingException {
		// String-name form; a non-LdapContext result is returned untracked.
		Context sub = delegate.createSubcontext(name);
		if (sub instanceof LdapContext) {
			sub = new InstrumentedLdapContextProxy(contextFactory, (LdapContext) sub);
		}
		return sub;
	}

	@Override
	public void close() throws NamingException {
		// delegate.close runs before the decrement; if it throws, closed stays false and the count
		// is not lowered, so a later close repeats both steps.
		if (!closed) {
			delegate.close();
			contextFactory.decreaseActiveConnections(delegate);
			closed = true;
		}
	}

	@Override
	public void bind(Name name, Object obj, Attributes attrs)
			throws NamingException {
		
		// Start time is taken before the call and passed to registerEvent in finally, so
		// successful and failed binds are both recorded.
		long now = System.currentTimeMillis();
		try {
			delegate.bind(name, obj, attrs);
		}
		catch (NamingException e) {
			// Only NamingException is counted as failed; a RuntimeException from the delegate
			// skips this line but still reaches finally. The catch runs before finally, so a
			// failure is counted before its event is registered.
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void bind(Name name, Object obj) throws NamingException {
		// Same timing pattern as the three-argument bind, without attributes.
		long now = System.currentTimeMillis();
		try {
			delegate.bind(name, obj);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void bind(String name, Object obj, Attributes attrs)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// String-name bind, timed and counted the same way as the Name forms.
			delegate.bind(name, obj, attrs);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void bind(String name, Object obj) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			delegate.bind(name, obj);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public ExtendedResponse extendedOperation(ExtendedRequest request)
			throws NamingException {
		
		// The return inside try still runs finally, so the event is registered once the delegate
		// returns, with only the start time passed in.
		long now = System.currentTimeMillis();
		try {
			return delegate.extendedOperation(request);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public Attributes getAttributes(Name name, String[] attrIds)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// Read operations are timed like writes; a missing entry that raises a NamingException
			// counts as a failed request.
			return delegate.getAttributes(name, attrIds);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public Attributes getAttributes(Name name) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			// Without attribute IDs the delegate picks which attributes to return; timing is the
			// same.
			return delegate.getAttributes(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public Attributes getAttributes(String name, String[] attrIds)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// String-name form of the filtered attribute read.
			return delegate.getAttributes(name, attrIds);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public Attributes getAttributes(String name) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			return delegate.getAttributes(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public DirContext getSchema(Name name) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			// Schema reads are timed, and the returned DirContext is not wrapped, so it is never
			// counted as an active connection.
			return delegate.getSchema(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public DirContext getSchema(String name) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			return delegate.getSchema(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public DirContext getSchemaClassDefinition(Name name)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// The class-definition context is returned unwrapped, like getSchema results.
			return delegate.getSchemaClassDefinition(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public DirContext getSchemaClassDefinition(String name)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			return delegate.getSchemaClassDefinition(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<NameClassPair> list(Name name)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// The enumeration is returned as is; time spent iterating it later lies outside this
			// measurement.
			return delegate.list(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<NameClassPair> list(String name)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// String-name listing; only the call that opens the enumeration is timed.
			return delegate.list(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<Binding> listBindings(Name name)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// Bindings may hold context objects, but they are returned unwrapped and untracked.
			return delegate.listBindings(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<Binding> listBindings(String name)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			return delegate.listBindings(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public Object lookup(Name name) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			// The looked-up object is returned unwrapped even when it is a context, so it adds
			// nothing to the active connection count.
			return delegate.lookup(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public Object lookup(String name) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			return delegate.lookup(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public Object lookupLink(Name name) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			// Same untracked return as lookup; a NamingException still counts as a failure.
			return delegate.lookupLink(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public Object lookupLink(String name) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			return delegate.lookupLink(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void modifyAttributes(Name name, int modificationOp,
			Attributes attrs) throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// modificationOp is passed through unchanged; a NamingException the delegate raises
			// for it counts as a failure.
			delegate.modifyAttributes(name, modificationOp, attrs);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void modifyAttributes(Name name, ModificationItem[] mods)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// Array form of the modification; the whole array is one timed request, however many
			// items it holds.
			delegate.modifyAttributes(name, mods);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void modifyAttributes(String name, int modificationOp,
			Attributes attrs) throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			delegate.modifyAttributes(name, modificationOp, attrs);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void modifyAttributes(String name, ModificationItem[] mods)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// String-name form; still one event per call regardless of the number of items.
			delegate.modifyAttributes(name, mods);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void rebind(Name name, Object obj, Attributes attrs)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// Rebind is timed and counted exactly like bind.
			delegate.rebind(name, obj, attrs);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void rebind(Name name, Object obj) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			delegate.rebind(name, obj);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void rebind(String name, Object obj, Attributes attrs)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			delegate.rebind(name, obj, attrs);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void rebind(String name, Object obj) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			delegate.rebind(name, obj);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void rename(Name oldName, Name newName) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			// A rename counts as one request even though it names two entries.
			delegate.rename(oldName, newName);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void rename(String oldName, String newName) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			delegate.rename(oldName, newName);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<SearchResult> search(Name name,
			Attributes matchingAttributes, String[] attributesToReturn)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// Only the call that opens the search is timed; fetching the results through the
			// enumeration happens after the event is registered.
			return delegate.search(name, matchingAttributes, attributesToReturn);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<SearchResult> search(Name name,
			Attributes matchingAttributes) throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			return delegate.search(name, matchingAttributes);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<SearchResult> search(Name name, String filter,
			Object[] filterArgs, SearchControls cons) throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// The filter and its arguments go to the delegate untouched; a NamingException for a
			// bad filter counts as a failure.
			return delegate.search(name, filter, filterArgs, cons);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<SearchResult> search(Name name, String filter,
			SearchControls cons) throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			return delegate.search(name, filter, cons);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<SearchResult> search(String name,
			Attributes matchingAttributes, String[] attributesToReturn)
			throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// String-name forms of search follow the same single-event rule as the Name forms.
			return delegate.search(name, matchingAttributes, attributesToReturn);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<SearchResult> search(String name,
			Attributes matchingAttributes) throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			return delegate.search(name, matchingAttributes);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<SearchResult> search(String name, String filter,
			Object[] filterArgs, SearchControls cons) throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			// Filter arguments are passed straight through; iterating the results later is not
			// timed.
			return delegate.search(name, filter, filterArgs, cons);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public NamingEnumeration<SearchResult> search(String name, String filter,
			SearchControls cons) throws NamingException {
		
		long now = System.currentTimeMillis();
		try {
			return delegate.search(name, filter, cons);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void unbind(Name name) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			// Unbind is timed and counted like the other directory writes.
			delegate.unbind(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public void unbind(String name) throws NamingException {
		long now = System.currentTimeMillis();
		try {
			delegate.unbind(name);
		}
		catch (NamingException e) {
			contextFactory.increaseFailedRequests();
			throw e;
		}
		finally {
			contextFactory.registerEvent(now);
		}
	}

	@Override
	public Object addToEnvironment(String propName, Object propVal)
			throws NamingException {
		
		// Environment changes go straight to the delegate and are neither timed nor counted as
		// requests.
		return delegate.addToEnvironment(propName, propVal);
	}

	@Override
	public Name composeName(Name name, Name prefix) throws NamingException {
		return delegate.composeName(name, prefix);
	}

	@Override
	public String composeName(String name, String prefix) throws NamingException {
		return delegate.composeName(name, prefix);
	}

	@Override
	public void destroySubcontext(Name name) throws NamingException {
		// Not timed and never counted as failed, unlike bind, rebind, unbind and rename.
		delegate.destroySubcontext(name);
	}

	@Override
	public void destroySubcontext(String name) throws NamingException {
		delegate.destroySubcontext(name);
	}

	@Override
	public Control[] getConnectControls() throws NamingException {
		return delegate.getConnectControls();
	}

	@Override
	public Hashtable<?, ?> getEnvironment() throws NamingException {
		// The environment comes straight from the delegate; this proxy adds nothing to it.
		return delegate.getEnvironment();
	}

	@Override
	public String getNameInNamespace() throws NamingException {
		return delegate.getNameInNamespace();
	}

	@Override
	public NameParser getNameParser(Name name) throws NamingException {
		return delegate.getNameParser(name);
	}

	@Override
	public NameParser getNameParser(String name) throws NamingException {
		return delegate.getNameParser(name);
	}

	@Override
	public Control[] getRequestControls() throws NamingException {
		// Control getters and setters pass through untimed; the proxy keeps no copy of the
		// controls.
		return delegate.getRequestControls();
	}

	@Override
	public Control[] getResponseControls() throws NamingException {
		return delegate.getResponseControls();
	}

	@Override
	public void reconnect(Control[] connCtls) throws NamingException {
		// Reconnect goes through untimed and leaves the active count unchanged; the proxy keeps
		// the same delegate.
		delegate.reconnect(connCtls);
	}

	@Override
	public Object removeFromEnvironment(String propName) throws NamingException {
		return delegate.removeFromEnvironment(propName);
	}

	@Override
	public void setRequestControls(Control[] requestControls)
			throws NamingException {
		
		// Request controls are set on the delegate only, so proxies from newInstance get whatever
		// controls the delegate applies to them.
		delegate.setRequestControls(requestControls);
	}
}
