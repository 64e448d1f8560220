/*
 * Holds one method-trace event (a type code, a parameter array and the caller's code location) and
 * renders it as a one-line message in toString. The constructor records the location at creation
 * time. log4j's LocationInfo uses it to find the class and method names of the code that called
 * into callerFQCN. toString picks the text by event type. ENTER and CONSTRUCT list the parameters
 * comma-separated in parentheses, and EXIT prints element 0 as the return value.
 */
package com.rsa.ims.logging.trace;

import org.apache.log4j.spi.LocationInfo;

/**
 * Main Motivation: A class to hold the details of a method trace logging
 * event. There are four types of trace events: entry, exit, construction,
 * finalization.
 *  
 */
public class MethodTraceEventDetails
{
    /**
     * Only the starting capacity of the buffer in toString; longer messages still grow it.
     */
    static final int TRACEBUFSIZE = 1024;
    
    //  Event types:
    public static final int ENTER = 0;
    public static final int EXIT = 1;
    public static final int CONSTRUCT = 2;
    public static final int FINALIZE = 3;

    private int eventType;
    private Object[] parameters;
    private LocationInfo location;

    public MethodTraceEventDetails(int type, Object[] methodParameters, String callerFQCN)
    {
        this.eventType = type;
        this.parameters = methodParameters;
        // The new Throwable captures the stack here, so the location is the frame that called into
        // the class named by callerFQCN, not this constructor.
        this.location = new LocationInfo(new Throwable(), callerFQCN);
    }

    public int getEventType()
    {
        return eventType;
    }

    public Object[] getParameters()
    {
        return parameters;
    }

    public LocationInfo getLocationInfo()
    {
        return location;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(TRACEBUFSIZE);

        switch (getEventType())
        {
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

            // traceExit(Object) wraps its value in a one-element array, so element 0 is the return
            // value; a null array marks a void exit.
            if (getParameters() != null)
            {
                buffer.append(new StringBuilder(" : returning ").append(getParameters()[0]).toString());
            }
            else
            {
                buffer.append(" : returning void");
            }

            break;

        case CONSTRUCT:
            buffer.append(new StringBuilder("Constructing : ").append(getLocationInfo().getClassName()).toString());
            buffer.append('(');
            appendMethodParameters(buffer);
            buffer.append(')');

            break;
        case FINALIZE:
            buffer.append(new StringBuilder("Finalizing : ").append(getLocationInfo().getClassName()).toString());
            break;
        // An unrecognised type code yields an empty string.
        default:
            break;
        }

        return buffer.toString();
    }

    private void appendMethodName(StringBuffer buffer)
    {
        String className = getLocationInfo().getClassName();
        // For "com.example.Foo" with method bar this appends "Foo.bar"; a name with no dot is used
        // whole.
        int classNameEnd = className.lastIndexOf('.');
        buffer.append(className.substring(classNameEnd != -1 ? classNameEnd + 1 : 0)); 
        buffer.append('.');
        buffer.append(getLocationInfo().getMethodName());
    }

    private void appendMethodParameters(StringBuffer buffer)
    {
        Object[] methodParameters = getParameters();
        // A null or empty array leaves nothing between the parentheses; {1, "a", null} gives
        // "1,a,null".
        if (methodParameters != null && methodParameters.length > 0)
        {
            buffer.append(methodParameters[0]);
            for (int i = 1; i < methodParameters.length; i++)
            {
                buffer.append(',');
                buffer.append(methodParameters[i]);
            }
        }
    }
}
