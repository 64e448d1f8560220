/*
 * Turns server-side session objects into SessionDTO values. A single session is copied field by
 * field, with server-only attributes dropped. A collection is converted one session at a time into
 * an array. The get and search commands in this package use it to build their results.
 */
package com.rsa.session;

import com.rsa.security.RSAPrincipal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class Converter
{
	private Converter () {}
	
	/**
	 * Any session whose conversion throws anything is left out, so the array can be shorter than
	 * the input. An empty input gives an empty array.
	 */
	public static SessionDTO[] convert (Collection<com.rsa.ims.session.Session> sessions)
	{
		Collection<SessionDTO> result = new ArrayList<SessionDTO> (sessions.size());
		
		for (com.rsa.ims.session.Session s : sessions)
		{
			try
			{
				result.add (convert (s));
			}
			catch (Throwable e)
			{
				// sessions that cannot be converted are skipped
			}
		}
		
		return result.toArray (new SessionDTO[result.size()]);
	}
	
	public static SessionDTO convert (com.rsa.ims.session.Session session)
	throws com.rsa.ims.session.InvalidSessionException
	{
		return convert (session, false);
	}

	public static SessionDTO convert (
		com.rsa.ims.session.Session session,
		boolean includeFullId
	)
	throws com.rsa.ims.session.InvalidSessionException
	{
		SessionDTO result = new SessionDTO ();
		
		RSAPrincipal p = session.getPrincipal ();
		
		if (p != null)
			result.setPrincipal (new RSAPrincipal (p.getName(), p.getGuid (), p.getSessionID(), p.getNetAddress()));
		
		// With includeFullId false the id is cut at its first '-', so "a1b2-c3-d4" becomes "a1b2";
		// an id with no '-' is kept whole.
		if (includeFullId)
			result.setId (session.getId ());
		/*
		 * Keep only the part of the id before the first '-'
		 */
		else
			result.setId (session.getId ().split ("-")[0]);
		
		result.setCreationTime (session.getCreationTime ());
		result.setLastAccessedTime (session.getLastAccessedTime ());
		result.setMaxInactivity (session.getMaxInactivity ());
		result.setMaxTimeToLive (session.getMaxTimeToLive ());
		
		// Always a fresh map, so a session with null attributes still yields an empty map rather
		// than null.
		Map<String, Object> attributes = new HashMap<String, Object> ();
		
		/* 
		 * Remove any server-only attributes 
		 */
		if (session.getAttributes () != null)
		{
			for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) session.getAttributes ().entrySet ())
			{
				String key = entry.getKey ();
				
				if (! session.getManager().isServerOnlyAttribute(key))
					attributes.put (key, entry.getValue ());
			}
		}
		
		result.setAttributes (attributes);
		
		return result;
	}
}
