/*
 * Audit event for system-level actions that adds only the always flag to what LogEvent holds. The
 * four argument-taking constructors pair an optional always flag with an optional explicit result
 * and reason. Each of them passes the action and arguments on to LogEvent.
 */
package com.rsa.ims.logging.auditsys.events;

import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.Arrays;

@SuppressWarnings({"UnusedDeclaration"})
public class SystemLogEvent extends LogEvent {
    public boolean always = false;

    public final static int MAX_ARGS = 6;

    public SystemLogEvent() { }

    public SystemLogEvent(SystemActionKey action, boolean always, String...args) {
        super(action, args);
        this.always = always;
    }
    // Leaves always at its false default.
    public SystemLogEvent(SystemActionKey action, String...args) {
        super(action, args);
    }

    public SystemLogEvent(SystemActionKey action, Result result, ReasonKey reason, String...args) {
        super(action, result, reason, args);
    }

    public SystemLogEvent(SystemActionKey action, boolean always, Result result, ReasonKey reason, String...args) {
        super(action, result, reason, args);
        this.always = always;
    }

    // The always flag is not included in the rendered string. action must be set before this is
    // called, as its name and ID are read.
    public String toString() {
        return "SystemLogEvent{" +
                "id=" + id +
                ", time=" + time +
                ", userDetails=" + userDetails +
                ", clientIpAddress='" + clientIpAddress + '\'' +
                ", action=" + action.getName() +
                ", actionId=" + action.getId() +
                ", result=" + result +
                ", reason=" + reason +
                ", arguments=" + (arguments == null ? null : Arrays.asList(arguments)) +
                '}';
    }
}
