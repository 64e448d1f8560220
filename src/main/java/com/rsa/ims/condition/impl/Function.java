/*
 * Evaluates zero-argument built-in functions chosen by name. These give the current date, the time
 * of day in milliseconds with or without the local zone offset, or the local server address from a
 * TopologyHelper bean. validate returns a fixed type code for each known name and rejects any
 * other name. evaluate returns an ErrorValue for an unknown name or a failed address lookup.
 */
package com.rsa.ims.condition.impl;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.condition.AttributeDataTypes;
import com.rsa.ims.condition.InvalidConditionException;
import com.rsa.ims.condition.RuntimeValueProvider;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.topology.TopologyHelper;

import java.util.Calendar;
import java.util.Date;

public class Function extends Node {
    private static TraceLog trace = TraceLog.getTraceLogger( Function.class );

    private final static long MS_IN_DAY = 86400000;
    
    public static final String DATE = "DATE";
    public static final String TIME = "TIME";
    public static final String GMT = "GMT";
    public static final String IP = "";
    /**
     * Zone offset in milliseconds, read once at class load; Calendar.ZONE_OFFSET excludes any
     * daylight-saving shift.
     */
    private static long offsetGMT = 0;
    /**
     * Looked up lazily on the first address call, then shared by all instances.
     */
    private static TopologyHelper topologyHelper = null; 

    static {
        offsetGMT = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
    }    

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Object evaluate(RuntimeValueProvider pr) {
        Object result = null;
        if(DATE.equals(name)){
            result = new Date(); 
        }
        else if(TIME.equals(name)) {
            // Adding the offset before the remainder gives milliseconds since local midnight; e.g.
            // at 23:00 UTC with a +2h offset the sum wraps to 3600000 (01:00).
            result = new Long((System.currentTimeMillis() + offsetGMT) % MS_IN_DAY); 
        }
        else if(GMT.equals(name)) {
            // The remainder of epoch milliseconds by a day gives milliseconds since midnight UTC.
            result = new Long(System.currentTimeMillis() % MS_IN_DAY); 
        }
        else if(IP.equals(name)) {
            if(topologyHelper == null)
                topologyHelper = (TopologyHelper)ComponentUtils.getBean("TopologyHelper");
            
            try{
                result = topologyHelper.getLocalServerAddress();
            }
            catch(Exception e){
                trace.log( Level.ERROR, "Failed to get local IP address. " + e.getMessage());
                // Code 16 is the bit ConditionImpl reports as a failed local IP lookup.
                result = new ErrorValue(16);
            }
        }
        else
        {
            trace.log( Level.ERROR, "Invalid function name found: " + name);
            result = new ErrorValue(64);
        }
        
        return result;
    }

    @Override
    char validate(AttributeDataTypes entity)
            throws InvalidConditionException {
        if(name.equals(DATE))
            return '\u01f8';
        else if(name.equals(TIME))
            return '\u01f9';
        else if(name.equals(GMT))
            return '\u01f9';
        else if(name.equals(IP))
            return '\u01fa';
        else
            throw new InvalidConditionException("Invalid function name: " + toString(), "INVALID_CONDITION_INVALID_FUNCTION", new String[]{toString()});
    }

    @Override
    public String getDisplayString() {
        return getName() + "()";
    }
}
