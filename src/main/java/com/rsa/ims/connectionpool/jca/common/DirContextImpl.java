/*
 * Wraps a directory context so that each JNDI and directory call passes a state check, may be
 * traced at VERBOSE level, and is then forwarded to the wrapped context. Every forwarding method
 * runs in the same order: it traces the call where it does so, calls checkValidity, delegates, and
 * on a NamingException calls handleConnectionError before rethrowing that same exception. The
 * closed, valid and active flags are shared state. checkValidity reads them, and close,
 * invalidate, destroy and associateConnection change them. The managed connection is reached
 * through ConnectionValidator casts on close, on destroy, on communication failures and while the
 * wrapper is still inactive.
 */
package com.rsa.ims.connectionpool.jca.common;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.nisoverload.ThreadAndRunnable;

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
import javax.resource.spi.ManagedConnection;

/**
 * A {@code DirContext} that delegates to an underlying {@code DirContext},
 * traces the calls made against it and reports connection errors to the
 * owning {@link ManagedConnection}.
 */
public class DirContextImpl
        implements DirContext {

    /**
     * Shared by all instances. Every trace message and error log in this class is written here at
     * VERBOSE level only.
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(DirContextImpl.class);
    /**
     * The delegate that receives every forwarded call. associateConnection can replace it with
     * another context.
     */
    protected DirContext context;
    /**
     * Owner that is told about closes, errors and activity checks. Each use casts it to
     * ConnectionValidator, so an owner that does not implement that interface makes those paths
     * throw ClassCastException.
     */
    protected ManagedConnection mc;
    /**
     * Set by close and destroy and never cleared in this class, so once it is set every forwarded
     * call fails in checkValidity.
     */
    private boolean isClosed = false;
    /**
     * Cleared by invalidate or destroy. While it is false and the wrapper is not closed, calls
     * fail with the invalid-connection message.
     */
    private boolean valid = true;
    /**
     * Starts false. Until associateConnection runs, each checkValidity asks the managed connection
     * to confirm this wrapper through checkIfActive.
     */
    private boolean active = false;

    /**
     * The new wrapper stays inactive. Only associateConnection sets active.
     */
    public DirContextImpl(final DirContext ctx, final ManagedConnection mconn) {
        this.context = ctx;
        this.mc = mconn;
    }

    ManagedConnection getManagedConnection() {
        return mc;
    }

    /**
     * Points the wrapper at a new delegate and owner and marks it active, so later calls skip the
     * checkIfActive step. It does not reset isClosed or valid, so a closed or invalidated wrapper
     * stays unusable.
     */
    void associateConnection(DirContext ctx, ManagedConnection mconn) {
        this.mc = mconn;
        this.context = ctx;
        this.active = true;
    }

    /**
     * The wrapper is marked closed before the owner is told, so any call made back into it during
     * connectionClosed already fails the validity check. The wrapped context itself is not closed
     * here.
     */
    public void close() {
        this.isClosed = true;
        ((ConnectionValidator) this.mc).connectionClosed(this);
        ThreadAndRunnable.cleanup();
    }

    /**
     * Only flips the flag. The owner is not told, and the delegate stays open.
     */
    public void invalidate() {
        this.valid = false;
    }

    /**
     * Final, so subclasses cannot change teardown. It clears all three flags before asking the
     * owner to destroy itself, and checkValidity then reports the closed message, because it tests
     * that flag first.
     */
    protected final void destroy() {
        this.isClosed = true;
        this.valid = false;
        this.active = false;
        ((ConnectionValidator) this.mc).destroy();
    }

    /*
     * JNDI Context Interface Methods
     */
    public Object lookup(Name name)
            throws NamingException {
        // Tracing runs before checkValidity, so a call on a closed wrapper is still logged before
        // it fails.
        this.trace("lookup",name);
        this.checkValidity();
        try {
            // The looked-up object comes back from the delegate unwrapped, so calls made on it
            // bypass this wrapper's checks and error reporting.
            return this.context.lookup(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            // The original exception is rethrown unchanged after the owner has had a chance to
            // react, so callers see the same type and message the delegate produced.
            throw e;
        }
    }

    public Object lookup(String name)
            throws NamingException {
        this.trace("lookup",name);
        this.checkValidity();
        try {
            return this.context.lookup(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void bind(Name name, Object obj)
            throws NamingException {
        // The trace renders obj with its toString, so the bound object's text appears in the
        // VERBOSE log.
        this.trace("bind",name,obj);
        System.out.println();
        this.checkValidity();
        try {
            this.context.bind(name, obj);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void bind(String name, Object obj)
            throws NamingException {
        this.trace("bind",name,obj);
        this.checkValidity();
        try {
            this.context.bind(name, obj);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void rebind(Name name, Object obj)
            throws NamingException {
        // rebind replaces any existing binding. The trace lists the name first and then the
        // object.
        this.trace("rebind",name,obj);
        this.checkValidity();
        try {
            this.context.rebind(name, obj);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void rebind(String name, Object obj)
            throws NamingException {
        this.trace("rebind",name,obj);
        this.checkValidity();
        try {
            this.context.rebind(name, obj);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void unbind(Name name)
            throws NamingException {
        this.trace("unbind",name);
        this.checkValidity();
        try {
            this.context.unbind(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void unbind(String name)
            throws NamingException {
        this.trace("unbind",name);
        this.checkValidity();
        try {
            this.context.unbind(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void rename(Name oldName, Name newName)
            throws NamingException {
        // Both names are traced with the old one first. For example, rename(a, b) logs "rename(
        // {a}, {b} )".
        this.trace("rename",oldName,newName);
        this.checkValidity();
        try {
            this.context.rename(oldName, newName);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void rename(String oldName, String newName)
            throws NamingException {
        this.trace("rename",oldName,newName);
        this.checkValidity();
        try {
            this.context.rename(oldName, newName);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * Only the call that starts the listing is guarded. A NamingException raised later, while the
     * returned enumeration is iterated, does not pass through handleConnectionError.
     */
    public NamingEnumeration<NameClassPair> list(Name name)
            throws NamingException {
        this.trace("list",name);
        this.checkValidity();
        try {
            return this.context.list(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public NamingEnumeration<NameClassPair> list(String name)
            throws NamingException {
        this.trace("list",name);
        this.checkValidity();
        try {
            return this.context.list(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * As with list, failures during iteration of the returned bindings escape the error handling
     * here.
     */
    public NamingEnumeration<Binding> listBindings(Name name)
            throws NamingException {
        this.trace("listBindings",name);
        this.checkValidity();
        try {
            return this.context.listBindings(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public NamingEnumeration<Binding> listBindings(String name)
            throws NamingException {
        this.trace("listBindings",name);
        this.checkValidity();
        try {
            return this.context.listBindings(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * Not traced, but the validity check and error reporting still apply.
     */
    public void destroySubcontext(Name name)
            throws NamingException {
        this.checkValidity();
        try {
            this.context.destroySubcontext(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void destroySubcontext(String name)
            throws NamingException {
        this.checkValidity();
        try {
            this.context.destroySubcontext(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * The returned subcontext is the delegate's own object and is not wrapped in this class.
     */
    public Context createSubcontext(Name name)
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.createSubcontext(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public Context createSubcontext(String name)
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.createSubcontext(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public Object lookupLink(Name name)
            throws NamingException {
        this.trace("lookupLink",name);
        this.checkValidity();
        try {
            return this.context.lookupLink(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public Object lookupLink(String name)
            throws NamingException {
        this.trace("lookupLink",name);
        this.checkValidity();
        try {
            return this.context.lookupLink(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * No trace entry. The check still rejects closed or invalid wrappers before the parser is
     * fetched.
     */
    public NameParser getNameParser(Name name)
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.getNameParser(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public NameParser getNameParser(String name)
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.getNameParser(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * Even pure name composition goes through checkValidity, so it fails on a closed or invalid
     * wrapper.
     */
    public Name composeName(Name name, Name prefix)
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.composeName(name, prefix);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public String composeName(String name, String prefix)
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.composeName(name, prefix);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * Changes the delegate's environment directly, which affects every later call forwarded to it.
     * The previous value, as returned by the delegate, is passed back.
     */
    public Object addToEnvironment(String propName, Object propVal)
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.addToEnvironment(propName, propVal);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public Object removeFromEnvironment(String propName)
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.removeFromEnvironment(propName);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * The table comes straight from the delegate.
     */
    public Hashtable<?,?> getEnvironment()
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.getEnvironment();
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public String getNameInNamespace()
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.getNameInNamespace();
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /*
     * DirContext methods
     */
    public Attributes getAttributes(Name name)
            throws NamingException {
        // The getAttributes overloads trace the name and, where given, the attribute id array. For
        // example, ids {"cn","mail"} log as "getAttributes( {name}, {[cn, mail]} )".
        this.trace("getAttributes",name);
        this.checkValidity();
        try {
            return this.context.getAttributes(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public Attributes getAttributes(String name)
            throws NamingException {
        this.trace("getAttributes",name);
        this.checkValidity();
        try {
            return this.context.getAttributes(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public Attributes getAttributes(Name name, String[] attrIds)
            throws NamingException {
        this.trace("getAttributes",name,attrIds);
        this.checkValidity();
        try {
            return this.context.getAttributes(name, attrIds);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public Attributes getAttributes(String name, String[] attrIds)
            throws NamingException {
        this.trace("getAttributes",name,attrIds);
        this.checkValidity();
        try {
            return this.context.getAttributes(name, attrIds);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * modifyAttributes is not traced, so neither the modop nor the new values reach the log.
     */
    public void modifyAttributes(Name name, int modop, Attributes attributes)
            throws NamingException {
        this.checkValidity();
        try {
            this.context.modifyAttributes(name, modop, attributes);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void modifyAttributes(String name, int modop, Attributes attributes)
            throws NamingException {
        this.checkValidity();
        try {
            this.context.modifyAttributes(name, modop, attributes);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void modifyAttributes(Name name, ModificationItem[] modificationItems)
            throws NamingException {
        this.checkValidity();
        try {
            this.context.modifyAttributes(name, modificationItems);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void modifyAttributes(String name, ModificationItem[] modificationItems)
            throws NamingException {
        this.checkValidity();
        try {
            this.context.modifyAttributes(name, modificationItems);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void bind(Name name, Object obj, Attributes attributes)
            throws NamingException {
        // The three-argument bind traces the name, the object and the attributes, in that order.
        this.trace("bind",name,obj,attributes);
        this.checkValidity();
        try {
            this.context.bind(name, obj, attributes);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void bind(String name, Object obj, Attributes attributes)
            throws NamingException {
        this.trace("bind",name,obj,attributes);
        this.checkValidity();
        try {
            this.context.bind(name, obj, attributes);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void rebind(Name name, Object obj, Attributes attributes)
            throws NamingException {
        this.trace("rebind",name,obj,attributes);
        this.checkValidity();
        try {
            this.context.rebind(name, obj, attributes);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public void rebind(String name, Object obj, Attributes attributes)
            throws NamingException {
        this.trace("rebind",name,obj,attributes);
        this.checkValidity();
        try {
            this.context.rebind(name, obj, attributes);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * Returns the delegate's DirContext unwrapped, as the plain createSubcontext does.
     */
    public DirContext createSubcontext(Name name, Attributes attributes)
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.createSubcontext(name, attributes);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public DirContext createSubcontext(String name, Attributes attributes)
            throws NamingException {
        this.checkValidity();
        try {
            return this.context.createSubcontext(name, attributes);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * Schema contexts also come back unwrapped.
     */
    public DirContext getSchema(Name name)
            throws NamingException {
        this.trace("getSchema",name);
        this.checkValidity();
        try {
            return this.context.getSchema(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public DirContext getSchema(String name)
            throws NamingException {
        this.trace("getSchema",name);
        this.checkValidity();
        try {
            return this.context.getSchema(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public DirContext getSchemaClassDefinition(Name name)
            throws NamingException {
        this.trace("getSchemaClassDefinition",name);
        this.checkValidity();
        try {
            return this.context.getSchemaClassDefinition(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public DirContext getSchemaClassDefinition(String name)
            throws NamingException {
        this.trace("getSchemaClassDefinition",name);
        this.checkValidity();
        try {
            return this.context.getSchemaClassDefinition(name);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * Searches trace every argument. An Attributes argument is rendered with its own toString.
     */
    public NamingEnumeration<SearchResult> search(Name name, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException {
        this.trace("search",name,matchingAttributes,attributesToReturn);
        this.checkValidity();
        try {
            return this.context.search(name, matchingAttributes, attributesToReturn);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public NamingEnumeration<SearchResult> search(String name, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException {
        this.trace("search",name,matchingAttributes,attributesToReturn);
        this.checkValidity();
        try {
            return this.context.search(name, matchingAttributes, attributesToReturn);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public NamingEnumeration<SearchResult> search(Name name, Attributes matchingAttributes)
            throws NamingException {
        this.trace("search",name,matchingAttributes);
        this.checkValidity();
        try {
            return this.context.search(name, matchingAttributes);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public NamingEnumeration<SearchResult> search(String name, Attributes matchingAttributes)
            throws NamingException {
        this.trace("search",name,matchingAttributes);
        this.checkValidity();
        try {
            return this.context.search(name, matchingAttributes);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * A SearchControls argument is expanded by appendSearchControls instead of its toString. For
     * example, subtree scope, limits 10 and 500, returning {"cn"}, and flags false and true log as
     * "SearchControls( SUBTREE_SCOPE, 10, 500, [cn], false, true )".
     */
    public NamingEnumeration<SearchResult> search(Name name, String filter, SearchControls searchControls)
            throws NamingException {
        this.trace("search",name,filter,searchControls);
        this.checkValidity();
        try {
            return this.context.search(name, filter, searchControls);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public NamingEnumeration<SearchResult> search(String name, String filter, SearchControls searchControls)
            throws NamingException {
        this.trace("search",name,filter,searchControls);
        this.checkValidity();
        try {
            return this.context.search(name, filter, searchControls);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * filterArgs is an Object[] and is rendered through appendArray, so {"smith"} logs as [smith].
     */
    public NamingEnumeration<SearchResult> search(Name name, String filterExpr, Object[] filterArgs, SearchControls searchControls)
            throws NamingException {
        this.trace("search",name,filterExpr,filterArgs,searchControls);
        this.checkValidity();
        try {
            // As with the other searches, errors raised while the results are iterated bypass
            // handleConnectionError.
            return this.context.search(name, filterExpr, filterArgs, searchControls);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    public NamingEnumeration<SearchResult> search(String name, String filterExpr, Object[] filterArgs, SearchControls searchControls)
            throws NamingException {
        this.trace("search",name,filterExpr,filterArgs,searchControls);
        this.checkValidity();
        try {
            return this.context.search(name, filterExpr, filterArgs, searchControls);
        } catch (NamingException e) {
            this.handleConnectionError(e);
            throw e;
        }
    }

    /**
     * Classifies a failure. Only ServiceUnavailableException and CommunicationException, including
     * their subclasses, are reported to the owner as connection errors. Any other NamingException,
     * such as a missing name, is only traced. It declares no checked exception, and every caller
     * rethrows the original afterwards.
     */
    protected void handleConnectionError(NamingException e) {
        if (e instanceof ServiceUnavailableException || e instanceof CommunicationException) {
            ((ConnectionValidator) this.mc).connectionErrorOccurred(this);
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Connection error", e);
            }
        } else if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Unexpected communication error", e);
        }
    }

    /**
     * Final, so every forwarding method shares one gate. The checks run in the order closed,
     * invalid, inactive, so a destroyed wrapper reports the closed message even though valid is
     * also false.
     */
    protected final void checkValidity()
            throws NamingException {
        try {
            if (this.isClosed) {
                throw new NamingException("The underlying DirContext is closed.");
            } else if (!this.valid) {
                throw new NamingException("Invalid Connection to a directory.");
            } else if (!this.active) {
                // not yet associated with a connection, so ask the managed connection to check it
                ((ConnectionValidator) this.mc).checkIfActive(this);
            }
        } catch (NamingException e) {
            // Any rejection, including one raised by checkIfActive, is traced and then propagates
            // unchanged.
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Connection is no longer valid", e);
            }
            throw e;
        }
    }

    /**
     * The message is built only when VERBOSE is enabled, so disabled tracing costs a single level
     * check. Arguments are wrapped in braces and separated by "}, {". For example, trace("lookup",
     * "cn=a") yields "lookup( {cn=a} )", and a call with no arguments yields just the method name
     * followed by "()".
     */
    private void trace(String method, Object... args) {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            final StringBuilder msg = new StringBuilder(256);
            msg.append(method).append('(');
            if (args.length > 0) {
                boolean first = true;
                msg.append(" {");
                // Null arguments print as null. Arrays and SearchControls get expanded renderings,
                // and everything else uses toString.
                for (Object arg : args) {
                    if (first) {
                        first = false;
                    } else {
                        msg.append("}, {");
                    }
                    if (arg == null) {
                        msg.append("null");
                    } else if (arg.getClass().isArray()) {
                        // The cast to Object[] covers the String[] and Object[] arguments this
                        // class passes.
                        this.appendArray(msg, (Object[]) arg);
                    } else if (arg instanceof SearchControls) {
                        final SearchControls sc = (SearchControls) arg;
                        this.appendSearchControls(msg, sc);
                    } else {
                        msg.append(arg);
                    }
                }
                // Closes the last argument's brace and adds the space that comes before the
                // closing parenthesis.
                msg.append("} ");
            }
            msg.append(')');
            TRACE_LOG.log(Level.VERBOSE, msg.toString());
        }
    }

    /**
     * Writes the scope, count limit, time limit, returning attributes, returning-object flag and
     * dereference flag in that fixed order, separated by commas.
     */
    private void appendSearchControls(StringBuilder msg, SearchControls sc) {
        msg.append("SearchControls( ");
        this.appendSearchScope(msg,sc).append(", ");
        msg.append(sc.getCountLimit()).append(", ");
        msg.append(sc.getTimeLimit()).append(", ");
        // The returning attributes may be null, which appendArray prints as null.
        this.appendArray(msg,sc.getReturningAttributes()).append(", ");
        msg.append(sc.getReturningObjFlag()).append(", ");
        msg.append(sc.getDerefLinkFlag()).append(" )");
    }

    /**
     * Maps the scope constant to its name, and any other value prints INVALID_SCOPE. The builder
     * is returned so the caller can chain the separator.
     */
    private StringBuilder appendSearchScope(StringBuilder msg, SearchControls sc) {
        switch(sc.getSearchScope()) {
        case SearchControls.OBJECT_SCOPE:
            msg.append("OBJECT_SCOPE");
            break;
        case SearchControls.ONELEVEL_SCOPE:
            msg.append("ONELEVEL_SCOPE");
            break;
        case SearchControls.SUBTREE_SCOPE:
            msg.append("SUBTREE_SCOPE");
            break;
        default:
            msg.append("INVALID_SCOPE");
            break;
        }
        return msg;
    }

    /**
     * Null prints null and an empty array prints []. Elements use their toString, so {"cn", null}
     * gives [cn, null].
     */
    private StringBuilder appendArray(StringBuilder msg, Object[] array) {
        if (array == null) {
            msg.append("null");
        } else {
            msg.append('[');
            boolean first = true;
            for (Object elem : array) {
                if (first) {
                    first = false;
                } else {
                    msg.append(", ");
                }
                msg.append(elem);
            }
            msg.append(']');
        }
        return msg;
    }
}
