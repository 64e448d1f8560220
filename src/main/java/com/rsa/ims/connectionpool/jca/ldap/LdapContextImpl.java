package com.rsa.ims.connectionpool.jca.ldap;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.LdapContext;
import javax.resource.spi.ManagedConnection;

/**
 * The connection handle that {@link ManagedConnectionImpl} hands out: an LDAP context that
 * delegates every call to the managed connection's physical context. Closing the handle returns
 * it to the managed connection; a communication failure is reported to it as a connection error.
 */
public final class LdapContextImpl implements LdapContext {

    /** The LdapContext to which all calls are delegated. */
    private LdapContext context;

    /** The ManagedConnection associated with this handle. */
    private ManagedConnection mc;

    /** Whether this handle has been closed. */
    private boolean isClosed = false;

    /** Whether this handle is still valid. */
    private boolean valid = true;

    /** Whether this handle is in use; until then the managed connection checks it on each call. */
    private boolean active = false;

    /**
     * Construct the handle.
     * 
     * @param ctx LdapContext to delegate calls to
     * @param mc associated ManagedConnection
     */
    public LdapContextImpl(final LdapContext ctx, final ManagedConnection mc) {
        // A new handle is open, valid and inactive, so its first calls go through the managed
        // connection's active check.
        this.context = ctx;
        this.mc = mc;
    }

    /**
     * Set the active flag, to tell whether this handle is being used currently.
     * 
     * @param active boolean value.
     */
    public void setActive(final boolean active) {
        // Once true, checkValidity no longer asks the managed connection on each call.
        this.active = active;
    }

    /**
     * Get the ManagedConnection associated with this handle.
     * 
     * @return ManagedConnection.
     */
    public ManagedConnection getManagedConnection() {
        return this.mc;
    }

    /**
     * Associate a new LdapContext and ManagedConnection with this handle.
     * 
     * @param ctx new LdapContext to delegate calls to
     * @param mc new associated ManagedConnection
     */
    public void associateConnection(final LdapContext ctx, final ManagedConnection mc) {
        // Only the context and the managed connection change; a closed or invalidated handle stays
        // unusable after reassociation.
        this.mc = mc;
        this.context = ctx;
    }

    /**
     * Mark this handle closed and notify the ManagedConnection; the physical context stays open.
     */
    public void close() {
        // Set before notifying, so the handle counts as closed even if connectionClosed throws. A
        // second close notifies the managed connection again. mc must be a ManagedConnectionImpl,
        // or the cast throws ClassCastException.
        isClosed = true;
        ((ManagedConnectionImpl) mc).connectionClosed(this);
    }

    /**
     * Invalidate this handle.
     */
    public void invalidate() {
        // No method sets valid back to true, so invalidation is permanent for this handle.
        valid = false;
    }

    /*
     * Context, DirContext and LdapContext methods: each checks the handle, then delegates.
     */

    public Object lookup(final Name name) throws NamingException {
        // checkValidity runs outside the try, so a closed or invalid handle throws without an
        // error event being reported.
        checkValidity();
        try {
            return context.lookup(name);
        } catch (final NamingException e) {
            // connectionError returns instead of throwing, so this throw ends the method on every
            // path and rethrows the original exception.
            throw connectionError(e);
        }
    }

    public Object lookup(final String name) throws NamingException {
        checkValidity();
        try {
            return context.lookup(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void bind(final Name name, final Object obj) throws NamingException {
        checkValidity();
        try {
            context.bind(name, obj);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void bind(final String name, final Object obj) throws NamingException {
        checkValidity();
        try {
            context.bind(name, obj);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void rebind(final Name name, final Object obj) throws NamingException {
        checkValidity();
        try {
            context.rebind(name, obj);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void rebind(final String name, final Object obj) throws NamingException {
        checkValidity();
        try {
            context.rebind(name, obj);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void unbind(final Name name) throws NamingException {
        checkValidity();
        try {
            context.unbind(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void unbind(final String name) throws NamingException {
        checkValidity();
        try {
            context.unbind(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void rename(final Name oldName, final Name newName) throws NamingException {
        checkValidity();
        try {
            context.rename(oldName, newName);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void rename(final String oldName, final String newName) throws NamingException {
        checkValidity();
        try {
            context.rename(oldName, newName);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * The enumeration comes straight from the delegated context; failures while iterating it are
     * not reported through connectionError.
     */
    public NamingEnumeration<NameClassPair> list(final Name name) throws NamingException {
        checkValidity();
        try {
            return context.list(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NamingEnumeration<NameClassPair> list(final String name) throws NamingException {
        checkValidity();
        try {
            return context.list(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NamingEnumeration<Binding> listBindings(final Name name) throws NamingException {
        checkValidity();
        try {
            return context.listBindings(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NamingEnumeration<Binding> listBindings(final String name) throws NamingException {
        checkValidity();
        try {
            return context.listBindings(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void destroySubcontext(final Name name) throws NamingException {
        checkValidity();
        try {
            context.destroySubcontext(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void destroySubcontext(final String name) throws NamingException {
        checkValidity();
        try {
            context.destroySubcontext(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * The returned subcontext is not wrapped, so calls on it bypass this handle's checks and error
     * reporting.
     */
    public Context createSubcontext(final Name name) throws NamingException {
        checkValidity();
        try {
            return context.createSubcontext(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Context createSubcontext(final String name) throws NamingException {
        checkValidity();
        try {
            return context.createSubcontext(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Object lookupLink(final Name name) throws NamingException {
        checkValidity();
        try {
            return context.lookupLink(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Object lookupLink(final String name) throws NamingException {
        checkValidity();
        try {
            return context.lookupLink(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NameParser getNameParser(final Name name) throws NamingException {
        checkValidity();
        try {
            return context.getNameParser(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NameParser getNameParser(final String name) throws NamingException {
        checkValidity();
        try {
            return context.getNameParser(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * Even this name-only operation is refused on a closed or invalid handle.
     */
    public Name composeName(final Name name, final Name prefix) throws NamingException {
        checkValidity();
        try {
            return context.composeName(name, prefix);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public String composeName(final String name, final String prefix) throws NamingException {
        checkValidity();
        try {
            return context.composeName(name, prefix);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * The change is made on the delegated context, which stays open after this handle is closed,
     * so it outlives this handle.
     */
    public Object addToEnvironment(final String propName, final Object propVal) throws NamingException {
        checkValidity();
        try {
            return context.addToEnvironment(propName, propVal);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Object removeFromEnvironment(final String propName) throws NamingException {
        checkValidity();
        try {
            return context.removeFromEnvironment(propName);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * Returns whatever the delegated context gives; no copy is made here.
     */
    public Hashtable<?, ?> getEnvironment() throws NamingException {
        checkValidity();
        try {
            return context.getEnvironment();
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public String getNameInNamespace() throws NamingException {
        checkValidity();
        try {
            return context.getNameInNamespace();
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Attributes getAttributes(final Name name) throws NamingException {
        checkValidity();
        try {
            return context.getAttributes(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Attributes getAttributes(final String name) throws NamingException {
        checkValidity();
        try {
            return context.getAttributes(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Attributes getAttributes(final Name name, final String[] attrIds) throws NamingException {
        checkValidity();
        try {
            return context.getAttributes(name, attrIds);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Attributes getAttributes(final String name, final String[] attrIds) throws NamingException {
        checkValidity();
        try {
            return context.getAttributes(name, attrIds);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void modifyAttributes(final Name name, final int modOp, final Attributes attrs) throws NamingException {
        checkValidity();
        try {
            context.modifyAttributes(name, modOp, attrs);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void modifyAttributes(final String name, final int modOp, final Attributes attrs) throws NamingException {
        checkValidity();
        try {
            context.modifyAttributes(name, modOp, attrs);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void modifyAttributes(final Name name, final ModificationItem[] mods) throws NamingException {
        checkValidity();
        try {
            context.modifyAttributes(name, mods);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void modifyAttributes(final String name, final ModificationItem[] mods) throws NamingException {
        checkValidity();
        try {
            context.modifyAttributes(name, mods);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void bind(final Name name, final Object obj, final Attributes attrs) throws NamingException {
        checkValidity();
        try {
            context.bind(name, obj, attrs);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void bind(final String name, final Object obj, final Attributes attrs) throws NamingException {
        checkValidity();
        try {
            context.bind(name, obj, attrs);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void rebind(final Name name, final Object obj, final Attributes attrs) throws NamingException {
        checkValidity();
        try {
            context.rebind(name, obj, attrs);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public void rebind(final String name, final Object obj, final Attributes attrs) throws NamingException {
        checkValidity();
        try {
            context.rebind(name, obj, attrs);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public DirContext createSubcontext(final Name name, final Attributes attrs) throws NamingException {
        checkValidity();
        try {
            return context.createSubcontext(name, attrs);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public DirContext createSubcontext(final String name, final Attributes attrs) throws NamingException {
        checkValidity();
        try {
            return context.createSubcontext(name, attrs);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public DirContext getSchema(final Name name) throws NamingException {
        checkValidity();
        try {
            return context.getSchema(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public DirContext getSchema(final String name) throws NamingException {
        checkValidity();
        try {
            return context.getSchema(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public DirContext getSchemaClassDefinition(final Name name) throws NamingException {
        checkValidity();
        try {
            return context.getSchemaClassDefinition(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public DirContext getSchemaClassDefinition(final String name) throws NamingException {
        checkValidity();
        try {
            return context.getSchemaClassDefinition(name);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NamingEnumeration<SearchResult> search(final Name name, final Attributes matchingAttributes, final String[] attributesToReturn) throws NamingException {
        checkValidity();
        try {
            return context.search(name, matchingAttributes, attributesToReturn);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NamingEnumeration<SearchResult> search(final String name, final Attributes matchingAttributes, final String[] attributesToReturn) throws NamingException {
        checkValidity();
        try {
            return context.search(name, matchingAttributes, attributesToReturn);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NamingEnumeration<SearchResult> search(final Name name, final Attributes matchingAttributes) throws NamingException {
        checkValidity();
        try {
            return context.search(name, matchingAttributes);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NamingEnumeration<SearchResult> search(final String name, final Attributes matchingAttributes) throws NamingException {
        checkValidity();
        try {
            return context.search(name, matchingAttributes);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * Results stream from the delegated context; a CommunicationException thrown later by hasMore
     * or next reaches the caller without an error event.
     */
    public NamingEnumeration<SearchResult> search(final Name name, final String filter, final SearchControls cons) throws NamingException {
        checkValidity();
        try {
            return context.search(name, filter, cons);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NamingEnumeration<SearchResult> search(final String name, final String filter, final SearchControls cons) throws NamingException {
        checkValidity();
        try {
            return context.search(name, filter, cons);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NamingEnumeration<SearchResult> search(final Name name, final String filterExpr, final Object[] filterArgs, final SearchControls cons) throws NamingException {
        checkValidity();
        try {
            return context.search(name, filterExpr, filterArgs, cons);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public NamingEnumeration<SearchResult> search(final String name, final String filterExpr, final Object[] filterArgs, final SearchControls cons) throws NamingException {
        checkValidity();
        try {
            return context.search(name, filterExpr, filterArgs, cons);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * Extended operations run on the delegated context, and their communication failures are
     * reported like those of any other call.
     */
    public ExtendedResponse extendedOperation(final ExtendedRequest request) throws NamingException {
        checkValidity();
        try {
            return context.extendedOperation(request);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * The new LdapContext is returned directly, not as a handle, so closing it does not notify the
     * managed connection.
     */
    public LdapContext newInstance(final Control[] requestControls) throws NamingException {
        checkValidity();
        try {
            return context.newInstance(requestControls);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * reconnect acts on the delegated context itself, so it affects that context's connection and
     * not just this handle.
     */
    public void reconnect(final Control[] connCtls) throws NamingException {
        checkValidity();
        try {
            context.reconnect(connCtls);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Control[] getConnectControls() throws NamingException {
        checkValidity();
        try {
            return context.getConnectControls();
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * Request controls set here stay on the delegated context after this handle is closed.
     */
    public void setRequestControls(final Control[] requestControls) throws NamingException {
        checkValidity();
        try {
            context.setRequestControls(requestControls);
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Control[] getRequestControls() throws NamingException {
        checkValidity();
        try {
            return context.getRequestControls();
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    public Control[] getResponseControls() throws NamingException {
        checkValidity();
        try {
            return context.getResponseControls();
        } catch (final NamingException e) {
            throw connectionError(e);
        }
    }

    /**
     * Verify that this handle is open and valid; when it is not yet active, let the
     * ManagedConnection check it.
     * 
     * @throws NamingException if the handle is closed or invalid.
     */
    private void checkValidity() throws NamingException {
        // Closed is checked first, so a handle that is both closed and invalid reports that it is
        // closed.
        if (this.isClosed) {
            throw new NamingException("The underlying LdapContext is closed.");
        }
        if (!valid) {
            throw new NamingException("Invalid Connection to a directory.");
        }
        // While inactive, the managed connection is asked on every call. mc must be a
        // ManagedConnectionImpl, or the cast below throws ClassCastException.
        if (!active) {
            ((ManagedConnectionImpl) mc).checkIfActive(this);
        }
    }

    /**
     * Report a lost or unavailable directory connection to the ManagedConnection.
     * 
     * @param e the exception a delegated call threw
     * @return the same exception, for the caller to rethrow
     */
    private NamingException connectionError(final NamingException e) {
        // instanceof also matches subclasses. Other failures, such as a name not found, are
        // rethrown without an error event.
        if (e instanceof CommunicationException || e instanceof ServiceUnavailableException) {
            ((ManagedConnectionImpl) mc).errorEvent(this);
        }
        // The same instance is returned, so the caller rethrows it with its original stack trace.
        return e;
    }
}
