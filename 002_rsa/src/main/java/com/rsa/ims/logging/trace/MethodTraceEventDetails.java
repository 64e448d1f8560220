package com.rsa.ims.logging.trace;

import org.apache.log4j.spi.LocationInfo;

/**
 * This class is intended for capturing method tracer event data. It is used
 * within the <code>trace.*</code> category of the TraceLog.
 */
public class MethodTraceEventDetails {

	/**
	 * Max size of trace buffer
	 */
	static final int TRACEBUFSIZE = 1024;

	/** Enter event */
	public static final int ENTER = 0;

	/** Exit event */
	public static final int EXIT = 1;

	/** Instantiate event */
	public static final int CONSTRUCT = 2;
	
	/** Finalize event */
	public static final int FINALIZE = 3;

	private int eventType;
	private Object[] parameters;
	private LocationInfo location;

	/**
	 * Instantiates {@link MethodTraceEventDetails}.
	 * @param eventType Event type (entry, exit, instantiate, etc...)
	 * @param parameters Method parameters, or the return value
	 * @param fqcn Fully qualified class name
	 */
	public MethodTraceEventDetails(int eventType, Object[] parameters, String fqcn) {
		this.eventType = eventType;
		this.parameters = parameters;
		// The Throwable captures the stack here, and LocationInfo reports the frame that called
		// into fqcn. This object must therefore be built inside the wrapper named by fqcn.
		this.location = new LocationInfo(new Throwable(), fqcn);
	}

	/**
	 * Returns the type of the event: ENTER, EXIT, CONSTRUCT or FINALIZE
	 * @return the eventType
	 */
	public int getEventType() {
		return eventType;
	}

	/**
	 * For an ENTER or CONSTRUCT event, the parameters are the parameters of
	 * the method. For an EXIT event, there is only one parameter which is the
	 * return value from the method, or the array is null if the method does
	 * not return a value.
	 * @return the parameters of the method, or the return value or null if
	 *         non-existent
	 */
	public Object[] getParameters() {
		return parameters;
	}

	/**
	 * Returns the LocationInfo object for the method inside which a
	 * MethodTracer event occurred
	 * @return the location information
	 */
	public LocationInfo getLocationInfo() {
		return location;
	}

	/**
	 * Get the string representation for this method tracer event
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Prepare the content for the log message
		StringBuffer buffer = new StringBuffer(TRACEBUFSIZE);
		switch (getEventType()) {
		case ENTER:
			buffer.append("Entering : ");
			appendMethodName(buffer);
			buffer.append('(');
			appendMethodParameters(buffer);
			buffer.append(')');
			break;
		case EXIT:
			buffer.append("Exiting : ");
			appendMethodName(buffer);
			buffer.append("()");
			if (getParameters() != null) {
				// A null array means a void method. A null return value arrives as a one-element
				// array and prints as "returning null".
				buffer.append(" : returning "+ getParameters()[0]);
			}
			else {
				buffer.append(" : returning void");
			}
			break;
		case CONSTRUCT:
			buffer.append("Constructing : "+ getLocationInfo().getClassName());
			buffer.append('(');
			appendMethodParameters(buffer);
			buffer.append(')');
			break;
		case FINALIZE:
			buffer.append("Finalizing : "+ getLocationInfo().getClassName());
			break;
		// An unknown event type yields an empty string.
		default:
			break;
		}

		return buffer.toString();
	}

	/**
	 * Append the method name (in the form <code>classname.methodname</code>)
	 * @param buffer The buffer to append to
	 */
	private void appendMethodName(StringBuffer buffer) {
		// Construct the class name and method name string for the log line
		String className = getLocationInfo().getClassName();
		int lastDot = className.lastIndexOf('.');
		// Drops the package, e.g. "com.a.B" with method "m" becomes "B.m".
		buffer.append(className.substring((lastDot != -1 ? lastDot + 1 : 0)));
		buffer.append('.');
		buffer.append(getLocationInfo().getMethodName());
	}
	
	/**
	 * Append the method parameters to the buffer, for methods that require
	 * parameters.
	 * @param buffer The buffer to append to.
	 */
	private void appendMethodParameters(StringBuffer buffer) {
		// Append the parameters on to the end of the buffer
		Object[] parameters = getParameters();
		// A null or empty array leaves nothing between the parentheses.
		if (parameters != null && parameters.length > 0) {
			buffer.append(parameters[0]);
			for (int i=1; i<parameters.length; i++) {
				buffer.append(',');
				buffer.append(parameters[i]);
			}
		}
	}
}
