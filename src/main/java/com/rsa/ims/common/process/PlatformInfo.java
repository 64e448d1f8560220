/*
 * Resolves once, at class load, the shell prefix that ProcessUtil puts before every command:
 * /bin/sh -c on Linux or SunOS, or cmd.exe /C on Windows, with a matching null-input redirection
 * in terminator.
 */
package com.rsa.ims.common.process;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains platform specific command sequences
 * 
 */
public final class PlatformInfo {


	public static String LINE_SEP = "\n";

	public static String FILE_SEP = System.getProperty("file.separator");

	public static String PATH_SEP = System.getProperty("path.separator");

	public static String USER_DIR = System.getProperty("user.dir");

	public static String FILE_LOCATION = USER_DIR + FILE_SEP;

	/**
	 * Stays empty, and terminator stays null, on any other OS name, so commands then run with no
	 * shell wrapper.
	 */
	public static List<String> osCommand = new ArrayList<String>();

	public static String terminator;

	public static boolean isWindows = false;

	static {
		String os = System.getProperty("os.name");
		if (os.toLowerCase().startsWith("linux") || os.toLowerCase().startsWith("sunos")) {
			osCommand.add("/bin/sh");
			osCommand.add("-c");
			terminator = "</dev/null";
		}
		if (os.toLowerCase().startsWith("windows")) {
			osCommand.add("cmd.exe");
			osCommand.add("/C");
			terminator = "<nul";
			isWindows = true;
		}
	}

	public static String addDoubleQuotes(String path) {
		return "\"" + path + "\"";
	}

}
