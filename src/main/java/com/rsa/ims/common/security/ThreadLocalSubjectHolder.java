package com.rsa.ims.common.security;

import javax.security.auth.Subject;

/**
 * This is the holder of the per-thread Subject used to identify the
 * current logged in user.
 */
public class ThreadLocalSubjectHolder {

	/**
	 * Each thread sees only the Subject it set itself; a thread that never called set gets null
	 * from get.
	 */
	private static final ThreadLocal<Subject> SUBJECTS = new ThreadLocal<Subject>();

	/**
	 * Get the current Subject.
	 * 
	 * @return the current Subject
	 */
	public static Subject get() {
		return SUBJECTS.get();
	}

	/**
	 * Set the current Subject.
	 * 
	 * @param subject
	 *            The subject to set
	 */
	public static void set(Subject subject) {
		SUBJECTS.set(subject);
	}

	/**
	 * Clear the currently set Subject.
	 */
	public static void clear() {
		// remove() drops this thread's entry entirely, so a reused pooled thread does not carry
		// the previous user's Subject.
		SUBJECTS.remove();
	}
}
