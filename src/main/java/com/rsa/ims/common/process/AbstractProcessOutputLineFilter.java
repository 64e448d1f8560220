package com.rsa.ims.common.process;

import com.rsa.common.SystemException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AbstractProcessOutputLineFilter {
    /**
     * Shared mutable list; any caller can add or remove patterns and the change affects every
     * filter.
     */
    static public final List<String> PROCESS_ERRORS = new LinkedList<String>();

    // Process output error strings.
    static {
        PROCESS_ERRORS.add("is not recognized as an internal or external command,");
        PROCESS_ERRORS.add("The system cannot find the path specified");        
    }

    /**
     * Determine if a line of output from a process contains a known error.
     *
     * @param line the line of output to check for an error.
     */
    public void processLine(String line) {
        for (String PROCESS_ERROR : PROCESS_ERRORS) {
            // Plain substring match, case sensitive; the first matching pattern aborts the read
            // with the whole line as the message.
            if (line.contains(PROCESS_ERROR)) {
                throw new SystemException(line);
            }
        }
    }
}
