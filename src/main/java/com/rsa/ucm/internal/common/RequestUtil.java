package com.rsa.ucm.internal.common;

/**
 * Helpers for the handling of users' requests.
 */
public final class RequestUtil {

    /**
     * Only static helpers; the private constructor keeps instances from being made.
     */
    private RequestUtil() {
    }

    /**
     * The workitem status that a completion option stands for: 1 APPROVED,
     * 2 REJECTED, 3 DISTRIBUTED, anything else UNDECIDED.
     */
    public static String getStatusFromCompletionOption(int completionOption) {
        switch (completionOption) {
        case 1:
            return "APPROVED";
        case 2:
            return "REJECTED";
        case 3:
            return "DISTRIBUTED";
        // Any other value, 0 and negatives included, maps to UNDECIDED instead of failing.
        default:
            return "UNDECIDED";
        }
    }
}
