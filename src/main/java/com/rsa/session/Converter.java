package com.rsa.session;

import com.rsa.ims.session.Session;
import com.rsa.security.RSAPrincipal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides helper methods for converting from internal IMS objects to their
 * client facing DTO equivalents.
 */
public final class Converter {

	/** private constructor since class is all static methods */
	private Converter() {
	}

	/**
	 * Converts a java.util.Collection of Sessions into an array of SessionDTO
	 * objects. If problems were encountered by an attempt to convert a
	 * particular Session into a SessionDTO, no exception is thrown and the
	 * specified Session will be ignored.
	 */
	public static SessionDTO[] convert(Collection<Session> sessions) {

		// Sized to the input, but the result may be shorter because sessions that fail to convert
		// are skipped.
		Collection<SessionDTO> list = new ArrayList<SessionDTO>(sessions.size());
		
		for (Session session : sessions) {
			try {
				// Any Throwable, including runtime errors, drops just that session; an empty or
				// all-failing input yields an empty array, never null.
				list.add(convert(session));
			} catch(Throwable e) {
				// ignore it
			}
		}
		
		return list.toArray(new SessionDTO[list.size()]);
	}

	/**
	 * Converts an IMS session into a DTO, stripping everything from the first
	 * "-" of the session id. Use {@link #convert(Session, boolean)} if the full
	 * session id is needed.
	 */
	public static SessionDTO convert(Session session) throws com.rsa.ims.session.InvalidSessionException {
		return convert(session, false);
	}

	/**
	 * Converts an IMS session into a session DTO.
	 * 
	 * @param useRealID
	 *            if true, the real session will be used, if false, the truncated
	 *            "public" session id will be serialized into the DTO.
	 */
	public static SessionDTO convert(Session session, boolean useRealID)
			throws com.rsa.ims.session.InvalidSessionException {
		SessionDTO dto = new SessionDTO();

		// A session with no principal produces a DTO whose principal is left unset.
		com.rsa.security.RSAPrincipal imsPrincipal = session.getPrincipal();
		if (imsPrincipal != null) {
			// A new principal is built from the session's name, guid, session id and net address
			// rather than reusing the session's object.
			dto.setPrincipal(new RSAPrincipal(imsPrincipal.getName(), imsPrincipal.getGuid(),
				imsPrincipal.getSessionID(), imsPrincipal.getNetAddress()));
		}

		if (useRealID)
			dto.setId(session.getId());
		else {
			// clients only see the part of the session id before the first "-"
			dto.setId(session.getId().split("-")[0]);
		}
		dto.setCreationTime(session.getCreationTime());
		dto.setLastAccessedTime(session.getLastAccessedTime());
		dto.setMaxInactivity(session.getMaxInactivity());
		dto.setMaxTimeToLive(session.getMaxTimeToLive());
		
		Map<String, Object> attr = new HashMap<String, Object>();
		if (session.getAttributes() != null) {
			Map<String, Object> myAttr = session.getAttributes();
			for (Map.Entry<String, Object> entry : myAttr.entrySet()) {
				String key = entry.getKey();
				// Server-only attributes are filtered out so they never reach the client DTO.
				if (!session.getManager().isServerOnlyAttribute(key))
					attr.put(key, entry.getValue());
			}
		}

		// Attributes are always set, as an empty map when the session has none.
		dto.setAttributes(attr);

		return dto;
	}

}
