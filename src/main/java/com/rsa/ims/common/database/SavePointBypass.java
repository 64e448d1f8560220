package com.rsa.ims.common.database;

/**
 * A utility to mark the next request to be serviced on this thread to bypass setting a
 * SavePoint. The toggle is kept per thread and is cleared as soon as it is read.
 */
public class SavePointBypass {

    /**
     * The initial value of FALSE means get() never returns null, so bypassSavepoint can unbox
     * without a check.
     */
    private static ThreadLocal<Boolean> singleBypass = new ThreadLocal<Boolean>() {
	@Override
	protected Boolean initialValue() {
	    return Boolean.FALSE;
	}
    };

    public static void skipNextSavepoint() {
	// Stays set on this thread until bypassSavepoint reads it, so a pooled thread carries it to
	// its next request if nothing reads it.
	singleBypass.set(Boolean.TRUE);
    }

    public static boolean bypassSavepoint() {
	// Reading clears the flag, so only the first caller after skipNextSavepoint sees true.
	boolean skipNext = singleBypass.get().booleanValue();
	if (skipNext) {
	    singleBypass.set(Boolean.FALSE);
	}
	return skipNext;
    }
}
