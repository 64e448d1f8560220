/*
 * Renders a LogEvent as one CSV line. doRender collects string fields in a fixed order: nine
 * common to all events, then a block chosen by event type, joined with StringUtils.arrayToCSV.
 * Every slot is appended even when its source is null, as an empty string, so each event type
 * keeps a fixed column count. That count is 27 for admin, 35 for authn, 22 for system and 9 for
 * any other type.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.common.Global;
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

/**
 * This is a Log4J renderer specifically for LogEvents. It writes the event 
 * as a comma separated list with fields in a fixed order.
 */
public class LogEventRenderer implements ObjectRenderer {

    /**
     * Taken from Global.NODE_IP, or from the local host address if that is null. A failure to
     * resolve the address throws during class initialization, so the renderer cannot load.
     */
    private static String serverAddress = Global.NODE_IP;
    /**
     * This text fills the second column until setHomeInstanceID is called.
     */
    private String homeInstanceID = "<Unknown>";
    
    static {

	try {
	    if(serverAddress == null) {
		serverAddress = InetAddress.getLocalHost().getHostAddress();
	    }
	} catch (Exception e) {
	    throw new RuntimeException("Unable to establish server identity " +
	    	"for auditing", e);
	}

    }

    public void setHomeInstanceID(String homeInstanceID) {
	this.homeInstanceID = homeInstanceID;
    }
    
    /*
     * (non-javadoc)
     * 
     * @see org.apache.log4j.or.ObjectRenderer#doRender(java.lang.Object)
     */
    public String doRender(Object object) {
	Collection<String> values = new ArrayList<String>(20);

	LogEvent event = (LogEvent) object;
	safeAppend(values, event.id);
	safeAppend(values, homeInstanceID);
	safeAppend(values, event.clientIpAddress);
	safeAppend(values, serverAddress);
	safeAppend(values, event.action.getName());
	safeAppend(values, Integer.toString(event.action.getId()));
	safeAppend(values, event.result);
	safeAppend(values, event.reason);
	// With no user details the session column is still written, empty, keeping the common block at
	// nine columns.
	if(event.userDetails != null) {
	    safeAppend(values, event.userDetails.getSessionId());
	} else {
	    safeAppend(values, null);
	}
	if (event instanceof AdminLogEvent) {
	    doRender(values, (AdminLogEvent) event);
	} else if (event instanceof SystemLogEvent) {
	    doRender(values, (SystemLogEvent) event);
	} else if (event instanceof AuthnLogEvent) {
	    doRender(values, (AuthnLogEvent) event);
	}

	return StringUtils.arrayToCSV(values.toArray(new String[values.size()]));
    }

    /**
     * Admin layout: batch ID, six user fields, five fields for each of two domain objects, then
     * all arguments joined in one column (offset 0).
     */
    private void doRender(Collection<String> values, AdminLogEvent event) {
	safeAppend(values, event.batchId);
	appendUserDetails(values, event.userDetails);
	appendDomainObject(values, event.object1);
	appendDomainObject(values, event.object2);
	appendAdditionalArgs(values, event.arguments, 0);		    
    }
    
    /**
     * Authn layout: six user fields, five agent fields and four policy fields, then appendAllArgs.
     * With the default appendAllArgs that is 26 columns.
     */
    private void doRender(Collection<String> values, AuthnLogEvent event) {
	appendUserDetails(values, event.userDetails);
	appendAgentDetails(values, event.agent);
	appendPolicyDetails(values, event.policy);
	appendAllArgs(values, event.arguments);
    }

    /**
     * Append all of the authentication event arguments.  This exists primarily
     * as a way for specific packages to override the behavior.
     * @param values current event values.
     * @param arguments event arguments.
     */
    protected void appendAllArgs(Collection<String> values, String[] arguments) {
	// The first ten arguments get a column each and the rest share one. For example, 12 arguments
	// fill ten columns and put arguments 11 and 12 together in the last one. Three arguments leave
	// seven empty columns and an empty last one.
	appendArgs(values, arguments, 10);		    
	appendAdditionalArgs(values, arguments, 10);
    }
    
    private void doRender(Collection<String> values, SystemLogEvent event) {
	appendUserDetails(values, event.userDetails);
	// Only the first six arguments are written, padded with empty fields when there are fewer. The
	// throwable text goes last.
	appendArgs(values, event.arguments, 6);		    
	safeAppend(values, event.throwableStrRep);
    }
    
    /**
     * Safe means that null values aren't used and that any returns are 
     * replaces with a valid, escaped sequence.
     * 
     * @param values list of vales that the provided value will be appended to
     * @param value value to be sanitized and appended
     */
    protected void safeAppend(Collection<String> values, Object value) {
	// Null becomes an empty field. CR and LF become the two-character sequences \r and \n, so a
	// rendered event stays on one line; "a", LF, "b" becomes a\nb.
	if(value == null) {
	    values.add("");
	} else {
	    values.add(value.toString()
		.replace("\r", "\\r")
		.replace("\n", "\\n"));
	}
    }
    
    protected void appendDomainObject(Collection<String> values, 
	DomainObjectDetails object) {
	// A null object still yields five empty columns, so later columns keep their positions.
	safeAppend(values, (object != null ? object.getType().getName() : null));
	safeAppend(values, (object != null ? object.getId() : null));
	safeAppend(values, 
	    (object != null ? object.getIdentitySourceId() : null));
	safeAppend(values, 
	    (object != null ? object.getSecurityDomainId() : null));
	safeAppend(values, (object != null ? object.getName() : null));	
    }
    
    private void appendUserDetails(Collection<String> values, 
	UserDetails user) {
	if(user == null) {
	    for(int i = 0; i < 6; i++) {
		safeAppend(values, null);
	    }
	    return;
	}
	safeAppend(values, user.getId());
	safeAppend(values, user.getIdentitySourceId());
	safeAppend(values, user.getSecurityDomainId());
	safeAppend(values, user.getLoginName());
	safeAppend(values, user.getFirstName());
	safeAppend(values, user.getLastName());		    
    }
    
    private void appendPolicyDetails(Collection<String> values, 
	AuthnPolicyDetails policy) {
	safeAppend(values, (policy != null ? policy.getMethodId() : null));
	safeAppend(values, (policy != null ? policy.getMethodName() : null));
	safeAppend(values, (policy != null ? policy.getPolicyId() : null));
	safeAppend(values, (policy != null ? policy.getPolicyExpression() : null));
    }

    private void appendAgentDetails(Collection<String> values, 
	AgentDetails agent) {
	safeAppend(values, (agent != null ? agent.getId() : null));
	safeAppend(values, (agent != null ? agent.getSecurityDomainId() : null));
	safeAppend(values, (agent != null ? agent.getAddress() : null));
	safeAppend(values, (agent != null ? agent.getName() : null));
	safeAppend(values, (agent != null ? agent.getType() : null));		    
    }

    private void appendArgs(Collection<String> values, String[] arguments, 
	int max) {
	// Appends exactly max values: arguments beyond max are left out and missing ones are empty.
	int n = (arguments != null ? arguments.length : 0);
	for(int i = 0; i < max; i++) {
	    safeAppend(values, (i < n ? arguments[i] : null));
	}	    
    }
    
    private void appendAdditionalArgs(Collection<String> values, 
	String[] arguments, int offset) {
	// Arguments from offset onward are joined into a single field. When none lie past offset, an
	// empty field holds the slot.
	if(arguments != null && arguments.length > offset) {
	    safeAppend(values, StringUtils.arrayToCSV(arguments, offset, 
		arguments.length - offset));
	} else {
	    safeAppend(values, null);
	}
    }

}
