/*
 * Audit event for administrative actions, holding up to two domain objects the action touched and
 * a batch ID alongside the action, result, reason and arguments kept by LogEvent. The constructors
 * pass the action and its outcome to LogEvent and keep the objects. initializeDefaults then adds
 * the batch ID from the AuditContext, and toString renders the event for logging.
 */
package com.rsa.ims.logging.auditsys.events;

import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;

import java.util.Arrays;

@SuppressWarnings({"UnusedDeclaration"})
public class AdminLogEvent extends LogEvent {
	public String batchId;
    public DomainObjectDetails object1;
    public DomainObjectDetails object2;

    public final static int MAX_ARGS = 0;

    public AdminLogEvent() { }

    // Only object1 is set here; object2 stays null, and result and reason are left to LogEvent's
    // two-argument constructor.
    public AdminLogEvent(AdminActionKey action, DomainObjectDetails object1, String...args) {
        super(action, args);        
        this.object1 = object1;
    }

    public AdminLogEvent(AdminActionKey action, Result result, ReasonKey reason, DomainObjectDetails object1, DomainObjectDetails object2, String...args) {
        super(action, result, reason, args);
        this.object1 = object1;
        this.object2 = object2;
    }
	// super runs first so LogEvent's own defaults are in place before the batch ID is read; the
	// context value must be a String or null, or the cast throws ClassCastException.
	public void initializeDefaults() {
		super.initializeDefaults();
		batchId = (String) AuditContext.getValue(AuditContext.Key.BATCH_ID);
	}
    // Reads action.getName() and action.getId(), so action must be set before this is called;
    // batchId is not part of the output.
    public String toString() {
        return "AdminLogEvent{" +
                "id=" + id +
                ", time=" + time +
                ", userDetails=" + userDetails +
                ", clientIpAddress='" + clientIpAddress + '\'' +
                ", action=" + action.getName() +
                ", actionId=" + action.getId() +
                ", result=" + result +
                ", reason=" + reason +
                ", object1=" + object1 +
                ", object2=" + object2 +
                ", arguments=" + (arguments == null ? null : Arrays.asList(arguments)) +
                '}';
    }

}
