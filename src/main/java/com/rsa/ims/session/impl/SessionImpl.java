package com.rsa.ims.session.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.session.ChangeFactory;
import com.rsa.ims.session.ChangeOwner;
import com.rsa.ims.session.ConcurrentSessionException;
import com.rsa.ims.session.CredentialAlreadyInUseException;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionBindingEvent;
import com.rsa.ims.session.SessionBindingListener;
import com.rsa.ims.session.SessionManager;
import com.rsa.security.RSAPrincipal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementation of a Session object.
 * 
 */
public class SessionImpl implements Session, ChangeOwner
{
    /**
     * Serialization id.
     */
    private static final long serialVersionUID = -8721865364235497754L;

    /**
     * Divisor for turning millisecond differences into whole seconds, since the manager's limits
     * are compared in seconds.
     */
    private static final long  MILLISECONDS_IN_A_SECOND = 1000;

    /**
     * Attributes are serialized with the session, so values must be Serializable. All reads and
     * writes lock on this map; expire clears it and leaves it empty but non-null.
     */
    private Map<String, Serializable> attributes = new HashMap<String, Serializable>(4);

    /**
     * Notes are transient and hold any object. They are rebuilt empty by init after
     * deserialization and set to null by expire, so any note access after expiry that skips the
     * valid check fails.
     */
    private transient Map<String, Object> notes = null;

    /**
     * The unique identifier for this session
     */
    private String id = null;

    /**
     * The principal for this session.
     */
    private RSAPrincipal principal = null;

    /**
     * The time this session was created.
     */
    private long creationTime = 0L;

    /**
     * Holds the most recent access time of any resource by resource class. Changes to this map should be synchronized on
     * the map object.
     */
    private Map<String, Long> lastResourceAccessTime = new HashMap<String, Long>(1);

    /**
     * A boolean value which indicates whether the session is new or not.
     */
    private boolean isNew = true;

    /**
     * A boolean value which indicates whether the session is valid or not. A session will be in an invalid state, when it has ended.
     */
    private boolean valid = false;

    /**
     * Flag to indicate if this is an impersonation session; i.e. boolean value for whether validAgent will be used or not.
     */
    private boolean isImpersonation = false;

    /**
     * The resource class last accessed for this session.
     */
    private transient String lastResourceClass = null;

    /**
     * A transient value which indicates whether this session is in the process of expiring.
     */
    private transient AtomicBoolean expiring;

    /**
     * Transient flag for whether this session should be replicated.
     */
    private transient boolean isTransient;

    /**
     * Transient reference to the session manager. To make sure the session can be serialized, we must remove references to all
     * non-serializable beans.
     */
    private transient SessionManagerImpl manager = null;

    /**
     * Transient lock for changes field.
     */
    private transient Object changesLock = null;

    /**
     * Transient reference to objects tracking changes.
     */
    private transient Object changes = null;
    
    /**
     * Shared by all sessions. It records forced logoffs when the concurrent session limit is
     * enforced.
     */
    private static final AuditLog AUDIT = AuditLogFactory.getLog(SessionImpl.class);

    /**
     * Constructor which sets the creation time to now and init()s the rest.
     */
    SessionImpl(SessionManager manager, boolean isTransient, boolean isImpersonation)
    {
        // init must run before the fields below are set, because it resets isTransient to false;
        // the constructor then applies the caller's value.
        init(manager);
        // Set after init, so an explicit setCreationTime is the only other way to change it.
        this.creationTime = System.currentTimeMillis();
        this.isTransient = isTransient;
        this.isImpersonation = isImpersonation;
    }

    /**
     * Gets the id which uniquely identifies this session. This id is not guaranteed to be unique across systems or over time, only in the
     * context of the session manager where this session is found.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Set the id which uniquely identifies this session. This id is not guaranteed to be unique across systems or over time, only in
     * the context of the session manager where this session is found.
     * 
     * @param id The new id of this session.
     */
    public void setId(String id, String nestedAuditId)
    {
        // A session that already has an id is taken out of the manager before the id changes, then
        // added back under the new id. The valid flag is set before the add, so the manager never
        // sees an invalid session.
        if (this.id != null)
        {
            // The session is still registered under its old id at this point. The manager sees it
            // removed before the id changes.
            manager.remove(this, nestedAuditId);
        }
        this.id = id;
        // setId is what makes a session valid. Until it is first called, every getter that checks
        // valid throws InvalidSessionException.
        valid = true;
        manager.add(this, nestedAuditId);
    }

    /**
     * Gets the <code>RSAPrincipal</code> for this session.
     * 
     * @exception InvalidSessionException if the session is no longer valid.
     */
    public RSAPrincipal getPrincipal() throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        return this.principal;
    }

    /**
     * Sets the <code>RSAPrincipal</code> for this session.
     * 
     * @exception ConcurrentSessionException if the number of sessions maintained for the user is at the limit and forceLogout =
     *            <code> false </code>.
     */
    public void setPrincipal(RSAPrincipal principal, boolean forceLogout) throws ConcurrentSessionException, CredentialAlreadyInUseException
    {
        // Same as the three-argument form with no nested audit id.
        setPrincipal(principal, forceLogout, null);
    }
    
    /**
     * Sets the <code>RSAPrincipal</code> for this session.
     * 
     * @exception ConcurrentSessionException if the number of sessions maintained for the user is at the limit and forceLogout =
     *            <code> false </code>.
     */
    public void setPrincipal(RSAPrincipal principal, boolean forceLogout, String nestedAuditId) throws ConcurrentSessionException, CredentialAlreadyInUseException
    {
        if (principal == null)
        {
            // Rejected before the session limit is checked, so a null principal never logs out
            // other sessions.
            throw new IllegalArgumentException("Principal argument cannot be null.");
        }
        // The limit is enforced before the principal is replaced. If this throws, the session
        // keeps its old principal and no listeners are notified.
        manageConcurrentSessions(principal, forceLogout);
        // if new principal is different from existing principal
        if ((this.principal != null) && (!this.principal.getGuid().equals(principal.getGuid())))
        {
            // notify logout listeners
            manager.notifyLogout(this, this.principal, nestedAuditId);
        }
        this.principal = principal; // set new principal
        // Login is announced even when the same principal is set again. Logout is announced only
        // when the GUID differs.
        manager.notifyLogin(this, this.principal, nestedAuditId);
        InetAddress ia = this.principal.getNetAddress();
        if (ia != null)
        {
            byte[] ip = ia.getAddress();
            if (ip != null)
            {
                // ip holds the raw address bytes, 4 for IPv4 or 16 for IPv6.
                manager.notifyClientBinding(this, ip, nestedAuditId);
            }
        }
        // The manager is told about the session again after the principal changes, which
        // presumably lets it re-index the session by user.
        manager.add(this, nestedAuditId);
    }

    /**
     * Ends the session. Does nothing if the session is no longer valid.
     */
    public void logout()
    {
      if (valid)
      {
          // expire also guards itself with the expiring flag, so two racing logout calls still
          // expire the session only once.
          expire(null);
      }
    }

    /**
     * Gets the IP address of the client who is accessing the domain.
     */
    public byte[] getClientIP() throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        if (principal != null)
        {
            InetAddress ia = principal.getNetAddress();
            if (ia != null)
            {
                // Raw address bytes. A valid session with no principal, or a principal with no
                // address, returns null instead of throwing.
                return ia.getAddress();
            }
        }
        return null;
    }

    /**
     * Gets the time this session was created.
     * 
     * @exception InvalidSessionException - if the session is no longer valid.
     */
    public long getCreationTime() throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        return this.creationTime;
    }

    /**
     * Sets the time this session was created.
     */
    public void setCreationTime(long creationTime)
    {
        this.creationTime = creationTime;
    }

    /**
     * Gets the last time the session was accessed through the last accessed resource class.
     * 
     * @exception InvalidSessionException - if the session is no longer valid.
     */
    public long getLastAccessedTime() throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        // lastResourceClass is null until the first setLastAccessedTime. A fresh session therefore
        // reports its creation time.
        return getLastAccessedTime(lastResourceClass);
    }

    /**
     * Gets the last time the session was accessed through the given resource class.
     */
    public long getLastAccessedTime(String resourceClass)
    {
        // Not checked against valid. After expire the map is empty, so the creation time is returned.
        Long lastAccess;
        synchronized (lastResourceAccessTime)
        {
            // HashMap accepts a null key, so a null resource class is looked up like any other.
            lastAccess = lastResourceAccessTime.get(resourceClass);
        }
        if (lastAccess == null)
        {
            // No recorded access for this resource class, fall back to the creation time
            return creationTime;
        }
        else
        {
            return lastAccess.longValue();
        }
    }

    /**
     * Sets the last time this session was accessed. This value will be used to determine if the session timeout has expired.
     */
    public void setLastAccessedTime(String resourceClass, long lastAccessedTime)
    {
        // Same as the three-argument form with no nested audit id.
        setLastAccessedTime(resourceClass, lastAccessedTime, null);
    }

    /**
     * Sets the last time this session was accessed. This value will be used to determine if the session timeout has expired.
     */
    public void setLastAccessedTime(String resourceClass, long lastAccessedTime, String nestedAuditId)
    {
        // Any recorded access ends the "new" state. The resource class given here also becomes the
        // one used by getLastAccessedTime() and by the getMax* methods.
        this.isNew = false;
        // lastResourceClass is transient. After deserialization, init rebuilds it from the
        // recorded access times.
        this.lastResourceClass = resourceClass;
        synchronized (lastResourceAccessTime)
        {
            // Synchronized because isInactive iterates this map, possibly from another thread.
            lastResourceAccessTime.put(resourceClass, new Long(lastAccessedTime));
        }

        // Called outside the map lock, so a manager callback that reads access times cannot block
        // on it.
        manager.notifyAccess(this, resourceClass, lastAccessedTime, nestedAuditId);
    }

    /**
     * Gets the maximum inactivity interval for this session in seconds, using the last accessed resource class. The maximum session
     * inactivity is the maximum length of time the session is kept alive without access if you don't explicitly expire it.
     * 
     * @see SessionManagerImpl#getMaxResourceInactiveInterval
     * 
     * @exception InvalidSessionException if the session is no longer valid.
     */
    public int getMaxInactivity() throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            return manager.getMaxResourceInactiveInterval(lastResourceClass);
        }
    }

    /**
     * Gets the maximum time to live in seconds for this session, using the last accessed resource class. The maximum time to live is
     * the maximum length of time the session is kept alive.
     * 
     * @see SessionManagerImpl#getMaxResourceTimeToLive
     * 
     * @exception InvalidSessionException if the session is no longer valid.
     */
    public int getMaxTimeToLive() throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            return manager.getMaxResourceTimeToLive(lastResourceClass);
        }
    }

    /**
     * Gets a boolean value to indicate if the current session was just created or not.
     * 
     * @exception InvalidSessionException if the session is no longer valid.
     */
    public boolean isNew() throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            return this.isNew;
        }
    }

    /**
     * Checks to see if this session is valid.
     * 
     * @return A boolean value which indicates whether the session is still valid or not.
     */
    public boolean isValid()
    {
        // False both before the first setId and after expire.
        return this.valid;
    }

    /**
     * Checks to see if this session is configured as transient and should not be replicated.
     * 
     * @return A boolean value which indicates whether the session is transient or not.
     */
    public boolean isTransient()
    {
        return this.isTransient;
    }

    /**
     * Returns whether this is an impersonation session; i.e. boolean value for whether validAgent will be used or not.
     */
    public boolean isImpersonation()
    {
        // Unlike isTransient, this flag is serialized and survives replication.
        return this.isImpersonation;
    }

    /**
     * Gets the named attribute specific to this session.
     */
    public Serializable getAttribute(String name) throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            synchronized (attributes)
            {
                // Callers get the stored object itself, so changing it does not go through
                // setAttribute and fires no events.
                return attributes.get(name);
            }
        }
    }

    /**
     * Gets set of all the attributes names for this session.
     */
    public Iterator getAttributeNames() throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            synchronized (attributes)
            {
                // The iterator is live over the map's key set. Changes made after the lock is
                // released can break iteration.
                return Collections.unmodifiableSet(attributes.keySet()).iterator();
            }
        }
    }

    /**
     * Removes the named attribute from this session and otherwise does nothing. The change in the session will be available in the
     * audit log
     */
    public void removeAttribute(String name) throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            // The valid check has already run, so the overload that skips it is called with no
            // audit id.
            removeAttribute(name, null);
        }
    }

    /**
     * This overload skips the valid check, so it also works during expiry and on internal paths.
     * Removing an absent or null-valued name fires no events.
     */
    public void removeAttribute(String name, String nestedAuditId)
    {
        Object value;
        synchronized (attributes)
        {
            value = attributes.remove(name);
            // Returning here releases the lock. No event is built for a name that was absent.
            if (value == null)
            {
                return;  // nothing changed
            }
        }
        // Listeners are notified outside the lock, so callbacks that touch attributes cannot
        // deadlock on it.
        notifyAttributeRemoved(name, value, nestedAuditId);
    }

    private void notifyAttributeRemoved(String aName, Object value, String nestedAuditId)
    {
        SessionBindingEvent event = new SessionBindingEvent(this, aName, value, nestedAuditId);
        // The value is unbound before the manager hears of the removal.
        if (value instanceof SessionBindingListener)
        {
            SessionBindingListener listener = (SessionBindingListener)value;
            listener.valueUnbound(event);
        }
        manager.notifyAttributeRemoved(event);
    }

    /**
     * Sets the named session attribute.
     */
    public void setAttribute(String name, Serializable value) throws InvalidSessionException
    {
        if (name == null)
        {
            // Only this public overload rejects a null name. The three-argument overload stores it
            // under the null key.
            throw new IllegalArgumentException("attribute name must be given");
        }
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            // The name is checked before validity, so a null name on an expired session still
            // gives IllegalArgumentException.
            setAttribute(name, value, null);
        }
    }

    /**
     * Sets the named session attribute.
     */
    public void setAttribute(String name, Serializable value, String nestedAuditId)
    {
        // A null value means removal, so a name never maps to null in the map.
        if (value == null)
        {
            removeAttribute(name, nestedAuditId);
            return;
        }

        boolean replaced;
        Object old;
        synchronized (attributes)
        {
            // containsKey is checked separately from the put result, because the map's own return
            // value cannot tell a new name from a replaced one. Since null values are never
            // stored, this is the same as old != null.
            replaced = attributes.containsKey(name);
            old = attributes.put(name, value);
        }

        // The same event, carrying the new value, is passed to the old value's valueUnbound.
        SessionBindingEvent event = new SessionBindingEvent(this, name, value, nestedAuditId);
        // If we replaced an object that is a SessionBindingListener, notify it.
        if (old instanceof SessionBindingListener)
        {
            SessionBindingListener listener = (SessionBindingListener)old;
            // Setting the same listener object again under its name gives it valueUnbound followed
            // by valueBound.
            listener.valueUnbound(event);
        }
        // If the value we are setting is a listener, notify it.
        if (value instanceof SessionBindingListener)
        {
            SessionBindingListener listener = (SessionBindingListener)value;
            listener.valueBound(event);
        }

        // The manager hears "replaced" or "added" only after both listener callbacks have run.
        if (replaced)
        {
            manager.notifyAttributeReplaced(event);
        }
        else
        {
            manager.notifyAttributeAdded(event);
        }
    }

    /**
     * Gets the named note specific to this session.
     */
    public Object getNote(String name) throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            synchronized (notes)
            {
                return notes.get(name);
            }
        }
    }

    /**
     * Gets set of all the note names for this session.
     */
    public Iterator getNoteNames() throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            synchronized (notes)
            {
                return Collections.unmodifiableSet(notes.keySet()).iterator();
            }
        }
    }

    /**
     * Removes the named note from this session and otherwise does nothing.
     */
    public void removeNote(String name) throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            Object value;
            synchronized (notes)
            {
                value = notes.remove(name);
                if (value == null)
                {
                    return;  // nothing changed
                }
            }
            notifyNoteRemoved(name, value);
        }
    }

    private void notifyNoteRemoved(String aName, Object value)
    {
        if (value instanceof SessionBindingListener)
        {
            // Note events carry no audit id and are built only when the removed value is a
            // listener.
            SessionBindingEvent event = new SessionBindingEvent(this, aName, value);
            SessionBindingListener listener = (SessionBindingListener)value;
            listener.valueUnbound(event);
        }
    }

    /**
     * Sets the named session note. If a null value is given it is the same as calling removeNote.
     */
    public void setNote(String name, Object value) throws InvalidSessionException
    {
        if (name == null)
        {
            throw new IllegalArgumentException("note name must be given");
        }
        // A null value removes the note. The removal still goes through removeNote's valid check.
        if (value == null)
        {
            // removeNote checks valid, so clearing a note on an expired session throws
            // InvalidSessionException.
            removeNote(name);
            return;  // same as the remove method call
        }
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            Object old;
            synchronized (notes)
            {
                // Like attributes, notes never map a name to null, because a null value is sent to
                // removeNote.
                old = notes.put(name, value);
            }

            SessionBindingEvent event = new SessionBindingEvent(this, name, value);
            // If we replaced an object that is a SessionBindingListener, notify it.
            if (old instanceof SessionBindingListener)
            {
                SessionBindingListener listener = (SessionBindingListener)old;
                listener.valueUnbound(event);
            }
            // If the value we are setting is a listener, notify it.
            if (value instanceof SessionBindingListener)
            {
                SessionBindingListener listener = (SessionBindingListener)value;
                listener.valueBound(event);
            }
        }
    }

    /**
     * Get the session manager which created and maintains this session.
     * 
     * @exception InvalidSessionException when session has expired.
     */
    public SessionManager getManager() throws InvalidSessionException
    {
        if (!valid)
        {
            throw new InvalidSessionException();
        }
        else
        {
            // The manager reference stays set after expire, but it is only handed out while the
            // session is valid.
            return manager;
        }
    }

    public Map getAttributes()
    {
        if (attributes == null)
        {
            return null;
        }
        // A read-only view of the live map, not a copy. It reflects later changes and is not
        // protected by the attributes lock.
        return Collections.unmodifiableMap(attributes);
    }

    /**
     * Trigger replication for this session. Note that if changes on this session should be included in the replication, then using
     * ChangeFactories must be setup before calling this method.
     */
    public void triggerReplication()
    {
        manager.replicate(this);
    }

    /**
     * Processes the current Changes object and resets the internal Changes field to null (so the next getChanges call will create a new
     * one, as opposed to returning a modified copy of the processed Changes object).
     * 
     * @return Changes.
     */
    public Object processChanges()
    {
        // thread safe by synchronizing on field that all methods accessing the Changes field will synchronize on
        synchronized (changesLock)
        {
            // Swap and clear under the lock, so each batch of changes is handed out exactly once
            // and the next getChanges starts a fresh one.
            Object changes = this.changes;
            this.changes = null;
            return changes;
        }
    }

    /**
     * Gets the Changes field creating it if needed, from the given factory.
     * 
     * @return Changes.
     */
    public Object getChanges(ChangeFactory factory)
    {
        // thread safe by synchronizing on field that all methods accessing the Changes field will synchronize on
        synchronized (changesLock)
        {
            if (changes == null)
            {
                // The factory is called at most once per batch, while the lock is held.
                changes = factory.newChange();
            }
            return changes;
        }
    }

    public String toString()
    {
        // No validity check, so this also works after expire, when principal prints as null.
        StringBuffer buf = new StringBuffer(100);

        buf.append("[SessionImpl id=");
        buf.append(id);
        buf.append(" creationTime=");
        buf.append(creationTime);
        buf.append(" principal=");
        buf.append(principal);
        buf.append("]");
        return buf.toString();
    }

   /**
    * Tests whether this session has passed configured inactivity or time to live
    * limits for all resource classes.
    *
    * @param currentTimeMillis the current time in milliseconds
    *
    * @return true if the session is invalid or has passed the configured time limit
    *         for all of its resource classes; false otherwise.
    */
   boolean isInactive(long currentTimeMillis)
   {
      if (!valid)
      {
         // An already expired or not yet identified session always reports inactive.
         return true;
      }

      // Held for the whole scan, so a concurrent setLastAccessedTime cannot modify the map
      // mid-iteration.
      synchronized (lastResourceAccessTime)
      {
         // With no recorded access, the "" resource class supplies the limits, and
         // getLastAccessedTime("") falls back to creationTime, so both checks measure from
         // creation.
         if (lastResourceAccessTime.size() == 0)
         {
            // No access time value for any resource so check creation timeout
            return isInactive("", currentTimeMillis);
         }
         else
         {
            // This code assumes that if all previously accessed resource classes
            // are timed out then whatever resource was last accessed is also timed out.
            for (String resourceClass : lastResourceAccessTime.keySet())
            {
               // Any single resource class that is still within its limits keeps the session
               // alive.
               if (!isInactive(resourceClass, currentTimeMillis))
               {
                  return false;
               }
            }
         }
         // Reached only when every recorded resource class has passed one of its limits.
         return true;
      }
   }

   /**
    * Tests whether this session has passed either the inactivity or time to live
    * limits for the given resource class.
    *
    * @param resourceClass the resource class name
    * @param currentTimeMillis the current time in milliseconds
    *
    * @return true if the resource class is set to time out and the session has not used
    *         it for more than the configured time limit or the time to live value has
    *         been reached; false otherwise.
    */
   boolean isInactive(String resourceClass, long currentTimeMillis)
   {
      // Check for inactivity on the resource class
      int maxInactiveInterval = manager.getMaxResourceInactiveInterval(resourceClass);
      // -1 means no inactivity limit for this resource class.
      if (maxInactiveInterval != -1)
      {
         // Elapsed time is truncated to whole seconds. For example, 119999 ms gives 119 s, so a
         // 120 s limit is not yet reached. The int cast wraps if more than about 68 years have
         // elapsed.
         int inactiveTime = (int)((currentTimeMillis - getLastAccessedTime(resourceClass)) / MILLISECONDS_IN_A_SECOND);
         // The limit counts as reached at exactly the interval. A 120 s limit is hit at 120000 ms,
         // and a limit of 0 makes the class inactive at once.
         if (inactiveTime >= maxInactiveInterval)
         {
            return true;
         }
      }

      // Check for time to live expiry
      long maxTimeToLive = manager.getMaxResourceTimeToLive(resourceClass);
      // -1 means no time-to-live limit. The age is measured from creationTime, not from the last
      // access.
      if (maxTimeToLive != -1)
      {
         // Example: with a 3600 s time to live, the session counts as inactive once 3600000 ms
         // have passed since creation, however recent the last access was.
         int timeToLive = (int)((currentTimeMillis - creationTime) / MILLISECONDS_IN_A_SECOND);
         if (timeToLive >= maxTimeToLive)
         {
            return true;
         }
      }

      return false;
   }

   String[] getGroups()
   {
      String[] groups = null;
      if (this.principal != null)
      {
         // The result is a single group, keyed by the principal GUID; it is null when there is no
         // principal.
         groups = new String[] { this.principal.getGuid().toString() };
      }
      return groups;
   }

   DomainObjectDetails getDomainObjectDetails()
   {
      SimpleDomainObjectDetails domainObjectDetails = new SimpleDomainObjectDetails();
      // The type is PRINCIPAL even for an unauthenticated session.
      domainObjectDetails.type = DomainObjectType.PRINCIPAL;
      if (principal == null)
      {
         // no principal to get name or id from
         domainObjectDetails.name = "Unauthenticated";
         // Name and id share the same placeholder text when there is no principal.
         domainObjectDetails.id = "Unauthenticated";
      }
      else
      {
         domainObjectDetails.name = principal.getName();
         domainObjectDetails.id = principal.getGuid().getId();
      }
      // Reads the attributes map without its lock. It returns null when the attribute is absent.
      domainObjectDetails.identitySourceId = getGUIDAttribute("AUTHN_BROKER_VALIDATED_IDTY_SRC");
      domainObjectDetails.securityDomainId = getGUIDAttribute("AUTHN_BROKER_VALIDATED_PRINCIPAL_SEC_DOM");
      return domainObjectDetails;
   }

   SimpleUserDetails getUserDetails()
   {
      SimpleUserDetails userDetails = new SimpleUserDetails();
      // Null until setId has been called.
      userDetails.sessionId = this.id;
      userDetails.id = getGUIDAttribute("AUTHN_BROKER_VALIDATED_PRINCIPAL_GUID");
      // A cast failure here means an attribute with this name was stored as a non-String.
      userDetails.firstName = (String) attributes.get("AUTHN_BROKER_VALIDATED_PRINCIPAL_FNAME");
      userDetails.lastName = (String) attributes.get("AUTHN_BROKER_VALIDATED_PRINCIPAL_LNAME");
      userDetails.loginName = (String) attributes.get("AUTHN_BROKER_VALIDATED_PRINCIPAL_ID");
      userDetails.identitySourceId = getGUIDAttribute("AUTHN_BROKER_VALIDATED_IDTY_SRC");
      userDetails.securityDomainId = getGUIDAttribute("AUTHN_BROKER_VALIDATED_PRINCIPAL_SEC_DOM");
      return userDetails;
   }

   /**
    * Expires the session. This method will only have an effect the first time it is called. The valid marker is set to
    * false only after the manager callback methods have been called.
    */
   public void expire(String nestedAuditId)
   {
      // The atomic swap lets only the first caller continue. valid stays true while the teardown
      // below runs, so listeners can still read the session.
      if (expiring.getAndSet(true))
      {
         // A second caller returns at once, even if the first caller is still tearing down, so
         // valid may still be true when this call returns.
         return;
      }
      // Removed from the manager first, so no other lookup finds a session that is being torn
      // down.
      manager.remove(this, nestedAuditId);

      if (principal != null)
      {
         // The logout notice carries the fixed "NESTED" audit id. The caller's nestedAuditId is
         // used only for the removal above.
         manager.notifyLogout(this, principal, "NESTED");
         // Cleared before the attribute and note callbacks run, so a listener calling
         // getPrincipal() during teardown gets null, not an exception.
         principal = null;
      }

      synchronized (attributes)
      {
         Iterator<Map.Entry<String, Serializable>> i = attributes.entrySet().iterator();
         while (i.hasNext())
         {
            Map.Entry<String, Serializable> entry = i.next();
            // Each entry is removed through the iterator before notifying, so no listener callback
            // can see the entry still present. Callbacks run while the lock is held.
            i.remove();
            notifyAttributeRemoved(entry.getKey(), entry.getValue(), "NESTED");
         }
      }

      synchronized (notes)
      {
         Iterator<Map.Entry<String, Object>> i = notes.entrySet().iterator();
         while (i.hasNext())
         {
            Map.Entry<String, Object> entry = i.next();
            i.remove();
            // Notes produce listener callbacks only. The manager is never told about note
            // removals.
            notifyNoteRemoved(entry.getKey(), entry.getValue());
         }
      }

      // Cleared under its lock and left non-null, so a concurrent isInactive or
      // getLastAccessedTime sees an empty map.
      synchronized (lastResourceAccessTime)
      {
         lastResourceAccessTime.clear();
      }

      // The loop above already emptied the map. This also drops, without events, anything a
      // callback added while the loop ran.
      attributes.clear();
      notes.clear();
      notes = null;
      // Cleared last, as the class comment states, so callbacks above ran against a session that
      // still reports itself valid.
      valid = false;
   }

   /**
    * Initialize transient fields, should be called by constructor after the session manager variable is set. Also
    * restores the last accessed resource class from the recorded access times.
    */
   private void init(SessionManager iManager)
   {
      // The manager must be a SessionManagerImpl, or this cast throws ClassCastException, even
      // though the constructor accepts any SessionManager.
      manager = (SessionManagerImpl)iManager;
      notes = new HashMap<String, Object>(1);
      changesLock = new Object();
      // The flag is transient, so a deserialized session is always non-transient.
      isTransient = false;
      // Each deserialized copy gets its own flag, so expiring one copy does not stop another copy
      // from expiring.
      expiring = new AtomicBoolean(false);
      // Picks the resource class with the latest access time strictly after creation. If none is
      // later, lastResourceClass stays null.
      long curTime = creationTime;
      // In the constructor, init runs while creationTime is still 0 and the map is empty, so this
      // loop only has an effect after deserialization.
      for (Map.Entry<String, Long> entry : lastResourceAccessTime.entrySet())
      {
         // Values are never null because setLastAccessedTime always stores a boxed time.
         long accessTime = entry.getValue();
         // The comparison is strict, so when two resource classes share the latest time, HashMap
         // iteration order decides which one is chosen.
         if (curTime < accessTime)
         {
            this.lastResourceClass = entry.getKey();
            curTime = accessTime;
         }
      }
   }

   /**
    * Called when deserializing a SessionImpl object.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      // The manager is found by bean name, because the manager reference itself is not serialized.
      // The name must be read in the order writeObject wrote it.
      in.defaultReadObject();
      // get manager from passed in bean name after session is constructed
      init((SessionManagerImpl)ComponentUtils.getBean(in.readUTF()));
   }

   /**
    * Called when serializing a SessionImpl object.
    */
   private void writeObject(ObjectOutputStream out) throws IOException
   {
      // notes, changes, the expiring flag and lastResourceClass are transient, so a copy starts
      // with empty notes, no pending changes and a fresh expiry flag.
      out.defaultWriteObject();
      // The manager's bean name follows the default fields. readObject depends on this order.
      out.writeUTF(manager.getBeanName());
   }

   /**
    * Enforces the concurrent session limit for the given principal. If the principal already has at least
    * concurrentUserSessionLimit sessions, then depending on singleUserSessionControl either an exception is thrown or
    * the least recently used sessions are logged out to maintain the limit.
    */
   private void manageConcurrentSessions(RSAPrincipal iPrincipal, boolean bForceLogout) throws ConcurrentSessionException, CredentialAlreadyInUseException
   {
      // Read on every principal change, so a new setting takes effect at the next login.
      int singleUserSessionControl = manager.getSingleUserSessionControl();
      // A setting of 0 turns off all session-count control.
      if (singleUserSessionControl == 0)
      {
         // no session control configured
         return;
      }

      // if state of session is still the same and principal is still the same then
      // passed in session/principal pair must be legitimate so no point checking
      if (this.principal == null || !this.principal.getGuid().equals(iPrincipal.getGuid()))
         {
         Set sessions = manager.findSessionByUser(iPrincipal);
         int concurrentUserSessionLimit = manager.getConcurrentUserSessionLimit();
         // A null set from the manager is treated as no sessions.
         if (sessions == null || (sessions.size() < concurrentUserSessionLimit))
         {
            // The number of current sessions is below the limit, so we can proceed.
         }
         else
         {
            // Modes: 1 evicts the oldest sessions, 2 always rejects, 3 rejects unless the caller
            // forces logout. Any other value is a configuration error.
            if (singleUserSessionControl == 1)
            {
               // login override: the least recently used sessions are logged out below
            }
            else if (singleUserSessionControl == 2)
            {
               // Mode 2 rejects even when the caller asked to force logout.
               throw new CredentialAlreadyInUseException();
            }
            else if (singleUserSessionControl == 3)
            {
               if (!bForceLogout)
               {
                  // With forceLogout set, mode 3 falls through to the same eviction as mode 1.
                  throw new ConcurrentSessionException();
               }
            }
            else
            {
               // This is reached only when the user is at or over the limit. Below the limit, any
               // control value other than 0 lets the login through.
               throw new RuntimeException("Unexpected configuration value " + singleUserSessionControl + " for SingleUserSessionControl.");
            }

            // must do pessimistic or login override
            Session[] sessionArray = (Session[])sessions.toArray(new Session[sessions.size()]);
            // LRUSorter is assumed to put the least recently used sessions first, so those are
            // logged out.
            Arrays.sort(sessionArray, new LRUSorter());

            // logout as many sessions as needed so that after successfully logging in the current user,
            // the limit isn't exceeded.
            int noOfSessions = sessionArray.length - concurrentUserSessionLimit + 1;
            // Example: with a limit of 3 and 4 sessions already open, 4 - 3 + 1 = 2 sessions are
            // logged out, leaving 2, so the login in progress brings the user back to exactly 3.
            // With 3 open, one is logged out.
            for (int i = 0; i < noOfSessions; i++)
            {
               // logout does nothing for a session that is already invalid, but such a session
               // still counts toward noOfSessions and still gets a forced-logoff audit entry.
               sessionArray[i].logout();
               // Each forced logoff must be audited. If logging fails, the login is aborted, after
               // that session has already been logged out.
               if (!AUDIT.logSystemEvent(SystemActionKey.SESSION_USER_LIMIT_FORCED_LOGOFF, true, Result.SUCCESS, null))
               {
                  // Sessions already logged out by earlier passes of the loop stay logged out, and
                  // this session keeps its previous principal.
                  throw new AuditLogFailureException();
               }
            }
         }
      }
   }

   private String getGUIDAttribute(String name)
   {
      // Not locked. A ClassCastException follows if the attribute is not a GUID.
      GUID guid = (GUID) attributes.get(name);
      if (guid == null)
      {
         return null;
      }
      // Only the GUID's id string is returned, not the GUID itself.
      return guid.getId();
   }
}
