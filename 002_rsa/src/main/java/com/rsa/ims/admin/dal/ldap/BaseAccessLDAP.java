/*
 * Base class for LDAP data-access classes that takes pooled LDAP connections from a
 * ConnectionManager, which must be supplied through setConnectionManager before any connection is
 * requested. Each connection request resolves a pool name from the IdentitySource and asks the
 * manager for a connection. A manager failure is turned into a ConnectionException whose
 * localization key is chosen by matching the text of the cause. A read-only connection can be
 * refused, which audits the refusal and closes its context first. Static and instance helpers
 * convert attribute values and collections and build LDAP filter fragments.
 */
package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.connectionpool.manager.LdapConnection;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Date;
import java.util.StringTokenizer;

import javax.naming.AuthenticationException;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for any class requiring LDAP access.
 *
 */
public class BaseAccessLDAP
{
	/**
	 * The audit log is per instance, while the trace log is shared by the class.
	 */
	protected AuditLog auditLog = AuditLogFactory.getLog(BaseAccessLDAP.class);
	protected static TraceLog traceLog = TraceLog.getTraceLogger(BaseAccessLDAP.class);
	/**
	 * Package-private and null until setConnectionManager is called.
	 */
	ConnectionManager mgr = null;
	
	public void setConnectionManager(ConnectionManager manager)
	{
		this.mgr = manager;
	}

	protected LdapConnection getUserConnection(IdentitySource is, boolean failIfReadOnly) throws LocalizableSystemException
	{
		return getConnection(is.getUserPoolName(), is, failIfReadOnly);
	}
	
	protected LdapConnection getGroupConnection(IdentitySource is, boolean failIfReadOnly) throws LocalizableSystemException
	{
		return getConnection(is.getGroupPoolName(), is, failIfReadOnly);
	}
	
	
	/**
	 * Uses the group pool name, so it returns the same kind of connection as getGroupConnection.
	 */
	protected LdapConnection getConnection(IdentitySource is, boolean failIfReadOnly) throws LocalizableSystemException
	{
		return getConnection(is.getGroupPoolName(), is, failIfReadOnly);
	}
	
	protected LdapConnection getConnection(IdentitySource is, boolean failIfReadOnly, boolean isHelperConnection) throws LocalizableSystemException
	{
		return getConnection(is.getGroupPoolName(), is, failIfReadOnly, isHelperConnection);
	}
	
	private LdapConnection getConnection(String poolName, IdentitySource is, boolean failIfReadOnly) throws LocalizableSystemException
	{
		return getConnection(poolName, is, failIfReadOnly, false);
	}
	
	/**
	 * throwConnectionException throws on every branch, so checkReadOnly is reached only with the
	 * connection the manager returned.
	 */
	private LdapConnection getConnection(String poolName, IdentitySource is, boolean failIfReadOnly, boolean isHelperConnection) throws LocalizableSystemException
	{
		LdapConnection connection = null;
		try
		{
			connection = mgr.getLDAPConnection(poolName, isHelperConnection);
		}
		catch (ConnectionManagerException e)
		{
			throwConnectionException(is, e);
		}

		checkReadOnly(connection, failIfReadOnly, is);
		return connection;
	}

	/**
	 * Picks a localization key by finding exception class names in the cause text. The first match
	 * wins in this order: authentication or invalid name, unknown host, SSL handshake, then a
	 * generic connect failure.
	 */
	public static void throwConnectionException(IdentitySource is, ConnectionManagerException e) throws ConnectionException
	{
	    // With a null IdentitySource, the name stays empty and the guid stays null.
	    String name = "";
        String guid = null;
        
	    if (is != null)
	    {
	        name = is.getName();
	        
	        if (is.getGuid() != null)
	            guid = is.getGuid().getTypedGuid();
	    }
	    
		String stackTrace = null;
		if(e != null)
		{
		    // A NamingException cause is rendered with toString, so its class name appears in the
		    // text. Otherwise only the outer message is used.
		    Throwable t = e.getCause();
		    if (t != null && t instanceof NamingException)
		        stackTrace = t.toString();
		    else
		        stackTrace = e.getMessage();
		}
		
		if (stackTrace == null)
		{
		    stackTrace = "";
		}
		
		if (stackTrace.contains(AuthenticationException.class.getName()) || stackTrace.contains(InvalidNameException.class.getName()))
		{
			throw new ConnectionException("IDENTITY_SOURCE_AUTHENTICATION_FAILED", e, name, guid);
		}
		else
		{
			if (stackTrace.contains(UnknownHostException.class.getName()))
			{
				throw new ConnectionException("IDENTITY_SOURCE_UNKNOWN_HOST", e, name, guid);
			}
			else if (stackTrace.contains(SSLHandshakeException.class.getName()))
			{
				throw new ConnectionException("IDENTITY_SOURCE_SSL_FAILED", e, name, guid);
			}
			else
			{
				// Takes the text after the last "ClassName:" of the first matching class so it can
				// be passed on as detail.
				String SSPS = "";
				if (stackTrace.contains(ServiceUnavailableException.class.getName()))
				{
					SSPS = StringUtils.substringAfterLast(stackTrace, ServiceUnavailableException.class.getName()+":");
				}
				else if(stackTrace.contains(IOException.class.getName()))
				{
					SSPS = StringUtils.substringAfterLast(stackTrace, IOException.class.getName()+":");
				}
				else if (stackTrace.contains(ConnectException.class.getName()))
				{
					SSPS = StringUtils.substringAfterLast(stackTrace, ConnectException.class.getName()+":");
				}
				
				// Strips whitespace, then any of "[];:()" from both ends. For example, "
				// [timeout]" becomes "timeout", while " socket closed" becomes "socket closed".
				String DL = StringUtils.strip(StringUtils.strip(SSPS),"[];:()");
				
				// When no class matched, or the extracted detail is blank, the generic key without
				// detail is thrown instead.
				if(!StringUtils.isBlank(DL))
				{
				    throw new ConnectionException("IDENTITY_SOURCE_UNABLE_TO_CONNECT_DETAIL", e, name, guid, DL);
				}
				
				throw new ConnectionException("IDENTITY_SOURCE_UNABLE_TO_CONNECT", e, name, guid);
			}
		}

	}

	/**
	 * Refuses the connection only when it is read-only and the caller asked to fail. The
	 * IdentitySource and its GUID must be non-null here.
	 */
	private void checkReadOnly(LdapConnection connection, boolean failIfReadOnly, IdentitySource is) throws LocalizableSystemException
	{
		if (connection.isReadOnly() && failIfReadOnly)
		{
			auditLog.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL, ReasonKey.IDENTITY_SOURCE_IS_READONLY, is.getGuid().getTypedGuid(), is.getName());
			// Closes the context before throwing, because the caller never receives the
			// connection.
			closeContext(connection.getDirContext());
			throw new ReadOnlyConnectionException(is.getGuid().getTypedGuid(), is.getName());
		}
	}
	
	/**
	 * Convert a collection object to a String array object
	 * 
	 * @param coll - A collection with String elements
	 * @return A String array, or null if conversion fail.
	 */ 
	protected String[] collectionToStrings(Collection<String> coll)
	{
		// A null collection raises an exception here, which is caught, so the method returns null.
		try
		{
			return coll.toArray(new String[coll.size()]);
		}
		catch(Exception e)
		{
			traceLog.log(Level.VERBOSE, "failed to convert collection to strings array", e);
			return null;
		}
	}
	
	
	/**
	 * Get the value of a given attribute from a set of attributes
	 * 
	 * @param attrs - Attributes set
	 * @param attrName - the name of the attribute
	 * @return The attribute value if attrName is a valid attribute, null otherwise
	 */
	protected String getAttributeValue(Attributes attrs, String attrName)
	{
		// A missing attribute makes attrs.get return null, and a non-String value fails the cast.
		// Both are caught and give null. For a multi-valued attribute, only the first value is
		// returned.
		try
		{
			Attribute attribute = attrs.get(attrName);
			return (String)attribute.get();
		}
		catch(Exception e)
		{
			//nothing to log, returning a null indicates that the attrName was not found
			return null;
		}
	}
	
	/**
	 * Convert Object to String. In case the object is a Date Object, use a predefined date format
	 * 
	 * @param obj - The Object to convert
	 * @return The String value for the given object
	 */
	protected String typedValToString(Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof Date)
			return TimestampHelper.normalizeForLDAP((Date)obj);
		else
			return obj.toString();	
	}
	
    protected void closeContext(DirContext ctx)
    {
        try 
        {
            // Clears request controls before closing.
            if (ctx instanceof LdapContext)
            {
                // Clean up LdapContext.
                ((LdapContext) ctx).setRequestControls(null);
            }
            
            ctx.close();
        }
        catch (NamingException e1)
        {
            // A failure to close is audited and not rethrown.
            auditLog.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e1);
        }
    }
	
	/**
	 * Encodes each byte as a backslash and two lowercase hex digits, the escaped form used in LDAP
	 * filters. The & 0xFF maps negative bytes into the range 0..255. For example, {0x0A,
	 * (byte)0xFF} gives "\0a\ff", and an empty array gives "".
	 */
	protected static String guid2String(byte[] inputArray)
	{
		String tmpString = "";
		for (int i = 0; i < inputArray.length; i++)
		{
			tmpString += "\\" + BaseAccessLDAP.AddLeadingZero(inputArray[i] & 0xFF);
		}
		return tmpString;
	}
	
	/**
	 * Pads values 0 to 15 to two hex digits. For example, 10 gives "0a" and 200 gives "c8".
	 */
	protected static String AddLeadingZero(int k)
	{
		return (k <= 0xF) ? "0" + Integer.toHexString(k) : Integer.toHexString(k);
	}
	
	/**
	 * Uses only the first comma-separated class. For example, "user, top" gives
	 * "(objectClass=user)". A null input, an input with no tokens or a blank first token gives
	 * null.
	 */
	protected static String buildObjectClassFilter(String entityClass)
	{
		String filter = null;

		if(entityClass == null)
			return filter;

		StringTokenizer st = new StringTokenizer(entityClass,",");
		if(!st.hasMoreElements())
			return filter;

		String objectClass = st.nextToken().trim();
		if(objectClass.length() == 0)
			return filter;

		return "(objectClass=" + objectClass + ")";
	}
}
