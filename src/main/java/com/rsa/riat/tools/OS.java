/*
 * Detects the host operating system once from the os.name property. getOs returns LINUX, WINDOWS
 * or SOLARIS, and returns null for any other name.
 */
package com.rsa.riat.tools;

public enum OS {
	WINDOWS, LINUX, SOLARIS;

	private static final OS os;

	static {
		OS detected = null;

		// Detect the OS
		String temp = System.getProperty("os.name");
		// Linux is checked first, so a name containing both "Linux" and "Windows" maps to LINUX.
		if (temp.contains("Linux")) {
			detected = LINUX;
		} else if (temp.contains("Windows")) {
			detected = WINDOWS;
		} else if (temp.contains("SunOS") || temp.contains("Solaris")) {
			detected = SOLARIS;
		}

		os = detected;
	}

	public static OS getOs() {
		return os;
	}

}
