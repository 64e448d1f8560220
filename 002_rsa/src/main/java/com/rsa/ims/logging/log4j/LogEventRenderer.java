/*
 * Renders an audit LogEvent as one CSV line. The line starts with nine shared fields: event id,
 * instance id, client IP, server address, action name and id, result, reason, and session id. A
 * tail then follows whose layout depends on the event subtype. The server address and instance id
 * are resolved once, in the static block, and reused for every event. Every value passes through
 * safeAppend, and the helpers write a fixed number of fields even for null input, so a given
 * column keeps its meaning for each subtype.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.StringUtils;
import com.rsa.ims.logging.auditsys.AgentDetails;
import com.rsa.ims.logging.auditsys.AuthnPolicyDetails;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.UserDetails;
import com.rsa.ims.logging.auditsys.events.AdminLogEvent;
import com.rsa.ims.logging.auditsys.events.AuthnLogEvent;
import com.rsa.ims.logging.auditsys.events.LogEvent;
import com.rsa.ims.logging.auditsys.events.SystemLogEvent;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.or.ObjectRenderer;

public class LogEventRenderer implements ObjectRenderer {
	/**
	 * Starts from Global.NODE_IP; the static block falls back to the local host's IP address only
	 * when that is null.
	 */
	private static String SERVER_ADDRESS = Global.NODE_IP;
	private static final String INSTANCE_ID;	
	static {
		try {
			if (SERVER_ADDRESS == null) {
				SERVER_ADDRESS = InetAddress.getLocalHost().getHostAddress();
			}
		} catch (Exception e) {
			// Any failure here aborts class initialization, so the renderer cannot be used without
			// both a server address and an instance id.
			throw new RuntimeException(
					"Unable to establish server identity for auditing", e);
		}
		try {
			GUID instanceId = HomeInstanceID.get();
			// When HomeInstanceID.get() yields null, the registry implementation is asked for the
			// id instead.
			if (instanceId == null)
				instanceId = com.rsa.ims.registry.impl.HomeInstanceID.getHomeInstanceID(
					true, null);
			INSTANCE_ID = instanceId.getId();
		} catch (Exception e) {
			throw new RuntimeException(
					"Unable to establish server identity for auditing", e);

		}
	}

	
	public String doRender(Object object) {
		// how big should we start?
		Collection<String> data = new ArrayList<String>(20);
		
		// An object that is not a LogEvent fails here with a ClassCastException.
		LogEvent le = (LogEvent) object;
		safeAppend(data, le.id);
		safeAppend(data, INSTANCE_ID);
		safeAppend(data, le.clientIpAddress);
		safeAppend(data, SERVER_ADDRESS);
		safeAppend(data, le.action.getName());
		safeAppend(data, le.action.getId());
		safeAppend(data, le.result);
		safeAppend(data, le.reason);

		// handle the session id
		if(le.userDetails != null) {
			safeAppend(data, le.userDetails.getSessionId());
		}
		else {
			safeAppend(data, "SYSTEM");
		}

		// Admin events add 18 fields (27 in all), authentication events add 26 (35 in all) and
		// system events add 13 (22 in all). Any other LogEvent stops at the nine shared fields.
		if (le instanceof AdminLogEvent)
			doRender(data, (AdminLogEvent) le);
		else if (le instanceof SystemLogEvent)
			doRender(data, (SystemLogEvent) le);
		else if (le instanceof AuthnLogEvent)
			doRender(data, (AuthnLogEvent) le);

		return StringUtils.arrayToCSV(data
				.toArray(new String[data.size()]));
	}

	private void doRender(Collection<String> data, AdminLogEvent le) {
		safeAppend(data, le.batchId);
		appendUserDetails(data, le.userDetails);
		appendDomainObject(data, le.object1);
		appendDomainObject(data, le.object2);
		// Every argument, from index 0, is joined into one trailing field.
		appendAdditionalArgs(data, le.arguments, 0);
	}

	private void doRender(Collection<String> data, AuthnLogEvent le) {
		appendUserDetails(data, le.userDetails);
		appendAgentDetails(data, le.agent);
		appendPolicyDetails(data, le.policy);
		// The first ten arguments fill ten columns, padded with empty fields, and any later ones
		// are joined into one final field. For example, 12 arguments give ten columns plus a field
		// holding arguments 10 and 11.
		appendArgs(data, le.arguments, 10);
		appendAdditionalArgs(data, le.arguments, 10);
	}

	private void doRender(Collection<String> data, SystemLogEvent le) {
		appendUserDetails(data, le.userDetails);
		// System events get six argument columns and no overflow field, so arguments past the
		// sixth are not written.
		appendArgs(data, le.arguments, 6);
		safeAppend(data, le.throwableStrRep);
	}
	
	/**
	 * Null becomes an empty field, and CR and LF become the two-character texts \r and \n, so one
	 * event always renders as one line.
	 */
	private void safeAppend(Collection<String> data, Object datum) {
		if (datum == null)
			data.add("");
		else
			data.add(datum.toString()
					.replace("\r", "\\r")
					.replace("\n", "\\n"));
	}

	/**
	 * A null object still writes five empty fields, which keeps the later columns aligned.
	 */
	private void appendDomainObject(Collection<String> data, DomainObjectDetails o) {
		safeAppend(data, (o != null) ? o.getType().getName() : null);
		safeAppend(data, (o != null) ? o.getId() : null);
		safeAppend(data, (o != null) ? o.getIdentitySourceId() : null);
		safeAppend(data, (o != null) ? o.getSecurityDomainId() : null);
		safeAppend(data, (o != null) ? o.getName() : null);
	}

	private void appendUserDetails(Collection<String> data, UserDetails u) {
		// A missing user, or any missing attribute of one, is written as "SYSTEM" rather than as
		// an empty field.
		safeAppend(data, (u != null && u.getId() != null) ? u
				.getId() : "SYSTEM");
		safeAppend(data, (u != null && u.getIdentitySourceId() != null) ? u
				.getIdentitySourceId() : "SYSTEM");
		safeAppend(data, (u != null && u.getSecurityDomainId() != null) ? u
				.getSecurityDomainId() : "SYSTEM");
		safeAppend(data, (u != null && u.getLoginName()!= null) ? u
				.getLoginName() : "SYSTEM");
		safeAppend(data, (u != null && u.getFirstName() != null) ? u
				.getFirstName() : "SYSTEM");
		safeAppend(data, (u != null && u.getLastName() != null) ? u
				.getLastName() : "SYSTEM");
	}
	
	private void appendPolicyDetails(Collection<String> data, AuthnPolicyDetails up) {
		safeAppend(data, (up != null)?up.getMethodId():null);
		safeAppend(data, (up != null)?up.getMethodName():null);		
		safeAppend(data, (up != null)?up.getPolicyId():null);
		safeAppend(data, (up != null)?up.getPolicyExpression():null);
	}
	
	private void appendAgentDetails(Collection<String> data, AgentDetails a) {
		safeAppend(data, (a != null) ? a.getId() : null);
		safeAppend(data, (a != null) ? a.getSecurityDomainId() : null);
		safeAppend(data, (a != null) ? a.getAddress() : null);
		safeAppend(data, (a != null) ? a.getName() : null);
		// The type is boxed so that a null agent can yield an empty field through the same path.
		safeAppend(data, (a != null) ? Integer.valueOf(a.getType()) : null);
	}

	private void appendArgs(Collection<String> data, String[] arguments,
			int slots) {
		// For three arguments and six slots, three values are written followed by three empty
		// fields; arguments beyond the slot count are dropped.
		int args = arguments != null ? arguments.length : 0;
		for (int i = 0; i < slots; i++) {
			safeAppend(data, (i < args) ? arguments[i] : null);
		}
	}

	private void appendAdditionalArgs(Collection<String> data,
			String[] arguments, int offset) {
		// Writes exactly one field: the arguments from offset onward as CSV, or an empty field
		// when none lie past offset.
		if (arguments != null && arguments.length > offset)
			safeAppend(data, StringUtils.arrayToCSV(arguments, offset, arguments.length - offset));
		else
			safeAppend(data, null);
	}
}
