package com.rsa.ims.logging.auditsys.events;

import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ims.logging.LogEventDetails;
import com.rsa.ims.logging.auditsys.ActionKey;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.UserDetails;

import java.util.Arrays;
import java.util.Date;

/**
 * <code>LogEvent</code> is the abstract superclass for all log event objects that are delivered
 * to the various audit/trace loggers.
 */
public abstract class LogEvent implements LogEventDetails {

	/** Unique event id. */
	public String id;

	/** Client address associated with the action. */
	public String clientIpAddress;

	/** User details associated with the action. */
	public UserDetails userDetails;

	/** Actual time, represented as milliseconds in GMT. */
	public long actualTime;

	/** Timestamp indicating when the event occurred, represented as milliseconds in GMT. */
	public long time;

	/** Action which caused the event. */
	public ActionKey action;

	/** Result of the event. */
	public Result result;

	/** Reason for the result (optional). */
	public String reason;

	/** Arguments describing the event. */
	public String[] arguments;

    /** String representation of the throwable, if present. */
    public String throwableStrRep;

    /** String representation of the root cause of the throwable, if present. */
    public String rootCauseStrRep;

	/** Specifies whether this event should be signed. */
	public boolean sign = true;

	/**
	 * Leaves every field at its default: no id, no timestamp and no audit context, and sign stays
	 * true.
	 */
	public LogEvent() { }

	/**
	 * Defaults are read first, so the id, time, client address and user come from the AuditContext
	 * of the calling thread when the event is built, not when it is logged.
	 */
	public LogEvent(ActionKey action, String... args) {
		// Subclasses that override initializeDefaults run their override here, before their own
		// field initializers have run.
		initializeDefaults();
		this.action = action;
		this.result = Result.SUCCESS;
		this.reason = null;
		this.arguments = args;
	}

	/**
	 * The result set here replaces the SUCCESS default from the delegated constructor; a null
	 * reason key leaves reason null.
	 */
	public LogEvent(ActionKey action, Result result, ReasonKey reason, String... args) {
		this(action, args);
		this.result = result;
        this.reason = reason != null ? reason.getName() : null;
	}

	/**
	 * Initializes default values for the base classes. Derived classes which override this
	 * method should call super.initializeDefaults() first -- otherwise the default values will
	 * not be properly initialized.
	 */
	public void initializeDefaults() {
		// actualTime is reset to 0 here; only time receives the current clock value.
		this.actualTime = 0;
		this.time = System.currentTimeMillis();
		this.id = UniqueIDGenerator.generate();
		// Both values are null unless the calling thread has put them into the AuditContext.
		this.clientIpAddress = (String)AuditContext.getValue(AuditContext.Key.CLIENT_ADDRESS);
		this.userDetails = (UserDetails)AuditContext.getValue(AuditContext.Key.USER_DETAILS);
	}

	/** {@inheritDoc} */
	public String toString() {
		// Throws NullPointerException when action is null, as it is after the no-argument
		// constructor; a null arguments array prints as an empty string.
		return new StringBuilder()
				.append("LogEvent [")
				.append("ID: ").append(this.id).append(", ")
				.append("time: ").append(new Date(this.time)).append(", ")
				.append("client: ").append(this.clientIpAddress).append(", ")
				.append("user: ").append(this.userDetails).append(", ")
				.append("action: ").append(this.action.getName()).append(", ")
                .append("action id: ").append(this.action.getId()).append(", ")
				.append("result: ").append(this.result).append(", ")
				.append("reason: ").append(this.reason).append(", ")
				.append("arguments: ").append((this.arguments == null ? "" : Arrays.asList(this.arguments)))
				.append(']')
				.toString();
	}
}
