/*
 * Wraps a directory context handed out by the LDAP connection pool so that every directory
 * operation first passes a state check and is then forwarded unchanged to the wrapped context.
 * Three flags hold the state: a closed or invalid wrapper rejects every call, and an inactive one
 * asks its managed connection to check it before each call. close only marks the wrapper closed
 * and reports to the managed connection, while actualClose clears all flags and destroys that
 * managed connection. The managed connection passed to the constructor or to associateConnection
 * must be a ManagedConnectionImpl, because close, actualClose and the check cast it to that type.
 */
package com.rsa.ims.connectionpool.jca.ldap;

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
import javax.resource.spi.ManagedConnection;

/**
 * A directory context implementation.
 */

public final class DirContextImpl implements DirContext {

    /**
     * The DirContext to which we delegate all calls.
     */
    private DirContext context;

    /**
     * The ManagedConnection associated with this DirContext.
     */
    private ManagedConnection mc;

    /**
     * A flag to tell whether this DirContext is closed.
     */
    private boolean isClosed = false;

    /**
     * A flag to tell whether this DirContext is valid.
     */
    private boolean valid = true;

    /**
     * A flag to tell whether this DirContext is active.
     */
    private boolean active = false;

    
    /**
     * Construct DirContext.
     * 
     * @param ctx
     *            DirContext to delegate calls.
     * @param mc
     *            associated ManagedConnection
     */
    public DirContextImpl(DirContext ctx, ManagedConnection mc) {
        // Neither argument is checked for null. A null context fails on the first delegated call.
        // Because the wrapper starts inactive, a null managed connection fails on that same first
        // call, inside the check.
        this.context = ctx;
        this.mc = mc;
    }

    /**
     * Set the active flag, to tell whether this is being used currently.
     * 
     * @param active
     *            boolean value.
     */
    public void setActive(boolean active) {
        // Only this method sets the flag to true. While it is false, every delegated call goes
        // through the managed connection's checkIfActive. actualClose sets it back to false.
        this.active = active;
    }

    /**
     * Get the connection (DirContext) associated with this DirContextImpl.
     * 
     * @return DirContext.
     */
    public DirContext getConnection() {
        // Returns the wrapped context itself, so calls made on it skip the closed, valid and
        // active checks that this class applies.
        return context;
    }

    /**
     * Get the ManagedConnection associated with this DirContext.
     * 
     * @return ManagedConnection.
     */
    public ManagedConnection getManagedConnection() {
        return this.mc;
    }

    /**
     * Associate new DirContext and ManagedConnection
     * to this DirContext Wrapper.
     * 
     * @param ctx -- new DirContext to delegate calls.
     * @param mc -- new associated ManagedConnection
     */
    public void associateConnection(DirContext ctx, ManagedConnection mc) {
        // Swaps both references but leaves the closed, valid and active flags as they were. A
        // wrapper that is already closed or invalid therefore keeps rejecting every call after it
        // is reassociated.
        this.mc = mc;
        this.context = ctx;
    }

    /**
     * Mark this context closed and notify the ManagedConnection.
     */
    public void close() {
        // Set before notifying the managed connection, so this wrapper rejects further calls even
        // if connectionClosed throws. close never calls close on the wrapped context itself.
        isClosed = true;
        ((ManagedConnectionImpl) mc).connectionClosed(this);
    }

    /**
     * Invalidate this DirContextImpl.
     */
    public void invalidate() {
        // Nothing shown sets the flag back to true, so an invalidated wrapper fails every later
        // delegated call with a NamingException, although close still works.
        valid = false;
    }

    /**
     * The real close of the internal context happen here:
     * the context is marked closed and invalid and the
     * ManagedConnection is destroyed.
     */
    void actualClose() {
        // All three flags are set before destroy is called, so the wrapper is unusable even if
        // destroy throws.
        isClosed = true;
        valid = false;
        active = false;
        ((ManagedConnectionImpl) mc).destroy();
    }

    /**
     * {@inheritDoc}
     */
    public Object lookup(Name name) throws NamingException {
        checkValidity();
        // Runs only after checkValidity passes. The object comes straight from the wrapped
        // context, and any NamingException it throws reaches the caller unchanged.
        return context.lookup(name);
    }

    /**
     * {@inheritDoc}
     */
    public Object lookup(String name) throws NamingException {
        checkValidity();
        // The String and Name forms of each operation run the same check before forwarding, so the
        // type of name never changes which rules apply.
        return context.lookup(name);
    }

    /**
     * {@inheritDoc}
     */
    public void bind(Name name, Object obj) throws NamingException {
        checkValidity();
        context.bind(name, obj);
    }

    /**
     * {@inheritDoc}
     */
    public void bind(String name, Object obj) throws NamingException {
        checkValidity();
        context.bind(name, obj);
    }

    /**
     * {@inheritDoc}
     */
    public void rebind(Name name, Object obj) throws NamingException {
        checkValidity();
        context.rebind(name, obj);
    }

    /**
     * {@inheritDoc}
     */
    public void rebind(String name, Object obj) throws NamingException {
        checkValidity();
        context.rebind(name, obj);
    }

    /**
     * {@inheritDoc}
     */
    public void unbind(Name name) throws NamingException {
        checkValidity();
        context.unbind(name);
    }

    /**
     * {@inheritDoc}
     */
    public void unbind(String name) throws NamingException {
        checkValidity();
        context.unbind(name);
    }

    /**
     * {@inheritDoc}
     */
    public void rename(Name oldName, Name newName) throws NamingException {
        checkValidity();
        context.rename(oldName, newName);
    }

    /**
     * {@inheritDoc}
     */
    public void rename(String oldName, String newName) throws NamingException {
        checkValidity();
        context.rename(oldName, newName);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        checkValidity();
        // The enumeration is returned as the wrapped context gives it, not wrapped. Closing or
        // invalidating this wrapper later does not stop its methods, since they never run
        // checkValidity.
        return context.list(name);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        checkValidity();
        return context.list(name);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        checkValidity();
        return context.listBindings(name);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        checkValidity();
        return context.listBindings(name);
    }

    /**
     * {@inheritDoc}
     */
    public void destroySubcontext(Name name) throws NamingException {
        checkValidity();
        context.destroySubcontext(name);
    }

    /**
     * {@inheritDoc}
     */
    public void destroySubcontext(String name) throws NamingException {
        checkValidity();
        context.destroySubcontext(name);
    }

    /**
     * {@inheritDoc}
     */
    public Context createSubcontext(Name name) throws NamingException {
        checkValidity();
        // The new subcontext is the wrapped context's own object, not a DirContextImpl, so calls
        // made on it bypass the checks here.
        return context.createSubcontext(name);
    }

    /**
     * {@inheritDoc}
     */
    public Context createSubcontext(String name) throws NamingException {
        checkValidity();
        return context.createSubcontext(name);
    }

    /**
     * {@inheritDoc}
     */
    public Object lookupLink(Name name) throws NamingException {
        checkValidity();
        return context.lookupLink(name);
    }

    /**
     * {@inheritDoc}
     */
    public Object lookupLink(String name) throws NamingException {
        checkValidity();
        return context.lookupLink(name);
    }

    /**
     * {@inheritDoc}
     */
    public NameParser getNameParser(Name name) throws NamingException {
        checkValidity();
        return context.getNameParser(name);
    }

    /**
     * {@inheritDoc}
     */
    public NameParser getNameParser(String name) throws NamingException {
        checkValidity();
        return context.getNameParser(name);
    }

    /**
     * {@inheritDoc}
     */
    public Name composeName(Name name, Name prefix) throws NamingException {
        checkValidity();
        return context.composeName(name, prefix);
    }

    /**
     * {@inheritDoc}
     */
    public String composeName(String name, String prefix) throws NamingException {
        checkValidity();
        return context.composeName(name, prefix);
    }

    /**
     * {@inheritDoc}
     */
    public Object addToEnvironment(String propName, Object propVal)
            throws NamingException {
        checkValidity();
        // Changes the environment of the wrapped context, not of this wrapper. Once
        // associateConnection swaps in another context, the change no longer applies to calls made
        // through this wrapper.
        return context.addToEnvironment(propName, propVal);
    }

    /**
     * {@inheritDoc}
     */
    public Object removeFromEnvironment(String propName) throws NamingException {
        checkValidity();
        return context.removeFromEnvironment(propName);
    }

    /**
     * {@inheritDoc}
     */
    public Hashtable<?, ?> getEnvironment() throws NamingException {
        checkValidity();
        // Whatever table the wrapped context returns is passed on as is.
        return context.getEnvironment();
    }

    /**
     * {@inheritDoc}
     */
    public String getNameInNamespace() throws NamingException {
        checkValidity();
        return context.getNameInNamespace();
    }

    /**
     * {@inheritDoc}
     */
    public Attributes getAttributes(Name name) throws NamingException {
        checkValidity();
        return context.getAttributes(name);
    }

    /**
     * {@inheritDoc}
     */
    public Attributes getAttributes(String name) throws NamingException {
        checkValidity();
        return context.getAttributes(name);
    }

    /**
     * {@inheritDoc}
     */
    public Attributes getAttributes(Name name, String[] ids)
            throws NamingException {
        checkValidity();
        return context.getAttributes(name, ids);
    }

    /**
     * {@inheritDoc}
     */
    public Attributes getAttributes(String name, String[] ids)
            throws NamingException {
        checkValidity();
        return context.getAttributes(name, ids);
    }

    /**
     * {@inheritDoc}
     */
    public void modifyAttributes(Name name, int mod_op, Attributes attrs)
            throws NamingException {
        checkValidity();
        // mod_op is passed through unchecked. Its meaning, and any rejection of an unknown value,
        // come from the DirContext constants and the wrapped context.
        context.modifyAttributes(name, mod_op, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public void modifyAttributes(String name, int mod_op, Attributes attrs)
            throws NamingException {
        checkValidity();
        context.modifyAttributes(name, mod_op, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public void modifyAttributes(Name name, ModificationItem[] mods)
            throws NamingException {
        checkValidity();
        context.modifyAttributes(name, mods);
    }

    /**
     * {@inheritDoc}
     */
    public void modifyAttributes(String name, ModificationItem[] mods)
            throws NamingException {
        checkValidity();
        context.modifyAttributes(name, mods);
    }

    /**
     * {@inheritDoc}
     */
    public void bind(Name name, Object obj, Attributes attrs)
            throws NamingException {
        checkValidity();
        // Same check as the other bind forms; the attributes go to the wrapped context unchanged.
        context.bind(name, obj, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public void bind(String name, Object obj, Attributes attrs)
            throws NamingException {
        checkValidity();
        context.bind(name, obj, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public void rebind(Name name, Object obj, Attributes attrs)
            throws NamingException {
        checkValidity();
        context.rebind(name, obj, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public void rebind(String name, Object obj, Attributes attrs)
            throws NamingException {
        checkValidity();
        context.rebind(name, obj, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public DirContext createSubcontext(Name name, Attributes attrs)
            throws NamingException {
        checkValidity();
        return context.createSubcontext(name, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public DirContext createSubcontext(String name, Attributes attrs)
            throws NamingException {
        checkValidity();
        return context.createSubcontext(name, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public DirContext getSchema(Name name) throws NamingException {
        checkValidity();
        // Returns the wrapped context's schema object, which is not wrapped, so this class does
        // not check calls made on it.
        return context.getSchema(name);
    }

    /**
     * {@inheritDoc}
     */
    public DirContext getSchema(String name) throws NamingException {
        checkValidity();
        return context.getSchema(name);
    }

    /**
     * {@inheritDoc}
     */
    public DirContext getSchemaClassDefinition(Name name) throws NamingException {
        checkValidity();
        return context.getSchemaClassDefinition(name);
    }

    /**
     * {@inheritDoc}
     */
    public DirContext getSchemaClassDefinition(String name)
            throws NamingException {
        checkValidity();
        return context.getSchemaClassDefinition(name);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<SearchResult> search(Name name, Attributes matchingAttributes,
            String[] attributesToReturn) throws NamingException {
        checkValidity();
        return context.search(name, matchingAttributes, attributesToReturn);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<SearchResult> search(String name, Attributes matchingAttributes,
            String[] attributesToReturn) throws NamingException {
        checkValidity();
        return context.search(name, matchingAttributes, attributesToReturn);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<SearchResult> search(Name name, Attributes matchingAttributes)
            throws NamingException {
        checkValidity();
        return context.search(name, matchingAttributes);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<SearchResult> search(String name, Attributes matchingAttributes)
            throws NamingException {
        checkValidity();
        return context.search(name, matchingAttributes);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<SearchResult> search(Name name, String filter,
            SearchControls cons) throws NamingException {
        checkValidity();
        // checkValidity runs once, when the search is issued, and not again while results are read
        // from the returned enumeration.
        return context.search(name, filter, cons);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<SearchResult> search(String name, String filter,
            SearchControls cons) throws NamingException {
        checkValidity();
        return context.search(name, filter, cons);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<SearchResult> search(Name name, String filterExpr,
            Object[] filterArgs, SearchControls cons) throws NamingException {
        checkValidity();
        return context.search(name, filterExpr, filterArgs, cons);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration<SearchResult> search(String name, String filterExpr,
            Object[] filterArgs, SearchControls cons) throws NamingException {
        checkValidity();
        // filterArgs and filterExpr go to the wrapped context unchanged, and this class does no
        // substitution of its own.
        return context.search(name, filterExpr, filterArgs, cons);
    }

    /**
     * Verify that this DirContext is open and valid; when it is not yet
     * active, let the ManagedConnection check it.
     * 
     * @throws NamingException
     *             if the context is closed or invalid.
     */
    private void checkValidity() throws NamingException {
        // Checked first, so a wrapper that is both closed and invalid, as after actualClose,
        // reports the closed message rather than the invalid one.
        if (this.isClosed) {
            throw new NamingException("The underlying DirContext is closed.");
        }
        // For an open wrapper this is reached only after invalidate, since actualClose also marks
        // the wrapper closed.
        if (!valid) {
            throw new NamingException("Invalid Connection to a directory.");
        }
        // For an inactive wrapper the outcome is left to the managed connection's checkIfActive,
        // which receives this wrapper. An active wrapper skips that call entirely.
        if (!active) {
            ((ManagedConnectionImpl) mc).checkIfActive(this);
        }
    }

}
