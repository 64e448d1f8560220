package com.rsa.ims.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.NamingException;

/**
 * <p>
 *
 * Various utility methods for working with exceptions. 
 *
 */
public class ExceptionUtils {

    private ExceptionUtils() {
        // prevent instantiation
    }

    /**
     *
     * Provide a consolidated message including the initial exception message plus
     * any nested exception messages
     *
     * @param cause
     * The root cause of the exception
     *
     * @return
     * The nested exception message
     */
    public static String generateCombinedCausesMessage(Throwable cause) {
        if (cause != null) {
            return appendCause(new StringBuilder(1024), cause).toString();
        } else {
            return null;
        }
    }

    /**
     *
     * Provide a consolidated stack trace including the initial exception stack trace plus
     * any nested exception stack traces
     *
     * @param currentStack
     * The current stack trace
     * @param cause
     * The root cause of the exception
     *
     * @return
     * The nested exception stack trace
     */
    public static StackTraceElement[] generateCombinedStackTrace(StackTraceElement[] currentStack, Throwable cause) {
        if (cause != null) {
            List<StackTraceElement> newStack = new ArrayList<StackTraceElement>();
            newStack.addAll(Arrays.asList(currentStack));
            return appendCause(newStack, cause, currentStack).toArray(new StackTraceElement[0]);
        } else {
            return currentStack;
        }
    }

    /**
     *
     * Appends the cause and checks for a nested SQLException cause
     *
     * Checks for a next exception in a SQLException, starting from
     * the initial cause and then for the root cause of a NamingException
     *
     * @param sb
     * The string builder for exception message to display the root
     * cause for each exception in the chain.
     * @param cause
     * The exception to process.
     *
     * @return
     * The StringBuilder with appended nested messages
     */
    private static StringBuilder appendCause(StringBuilder sb, Throwable cause) {

        sb.append("\n\tCaused by: ").append(cause.toString());

        // check for next or root cause nested exceptions
        Throwable nestedException = getNestedException(cause);
        if (nestedException != null) {
            return appendCause(sb, nestedException);
        } else if (cause.getCause() != null) { // check for nested cause
            return appendCause(sb, cause.getCause());
        } else {
            return sb;
        }
    }

    private static List<StackTraceElement> appendCause(List<StackTraceElement> stackList, Throwable cause, StackTraceElement[] currentTrace) {
        StackTraceElement[] trace = cause.getStackTrace();
        // Frames shared at the bottom with the enclosing trace are trimmed, e.g. traces of 10 and
        // 8 frames sharing the last 6 add only 4 frames from the cause.
        int m = trace.length - 1;
        int n = currentTrace.length - 1;
        while (m >= 0 && n >=0 && trace[m].equals(currentTrace[n])) {
            m--; n--;
        }

        // add the nested stack trace to the stack list
        while (m >= 0) {
            // Inserting at index 0 places each nested cause's frames ahead of the outer frames,
            // with the deepest cause first.
            stackList.add(0, trace[m--]);
        }  

        // check for next or root cause nested exceptions
        Throwable nestedException = getNestedException(cause);
        if (nestedException != null) {
            return appendCause(stackList, nestedException, trace);
        } else if (cause.getCause() != null && cause.getCause() != cause) { // check for nested cause
            return appendCause(stackList, cause.getCause(), trace);
        } else {
            return stackList;
        }
    }

    private static Throwable getNestedException(Throwable cause) {
        // next or root exceptions for SQL and naming exceptions
        if (cause instanceof SQLException) {
            SQLException rootCause = ((SQLException)cause).getNextException();
            // A SQLException's chained next exception is preferred over getCause.
            if (rootCause != null && rootCause != cause) {
                return rootCause;
            }
        }
        if (cause instanceof NamingException) {
            Throwable rootCause = ((NamingException)cause).getRootCause();
            if (rootCause != null && rootCause != cause) {
                return rootCause;
            }
        }
        return null;
    }
}
