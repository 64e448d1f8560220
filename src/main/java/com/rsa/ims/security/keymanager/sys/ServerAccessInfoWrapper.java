/*
 * Wraps a ServerAccessInfo so command-line callers get plain values, or a printed message and a
 * process exit, instead of checked exceptions. Each constructor first resolves the properties
 * directory (system property, else RSA_IMS_HOME plus /utils/etc) and then builds the
 * ServerAccessInfo. Any construction failure prints a localized message and calls exit(1). The
 * typed getters all go through getCharArray, which either exits or prints and returns null,
 * depending on exitOnError.
 */
package com.rsa.ims.security.keymanager.sys;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class ServerAccessInfoWrapper implements ServerAccessInfoKeys {

	private static final String BUNDLE_NAME = "resources.ServerAccessInfo"; //$NON-NLS-1$

	/**
	 * Loaded during class initialization, so a missing bundle makes the class itself fail to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private static final String RSA_IMS_HOME = "RSA_IMS_HOME";

	private static final String UTILS_ETC = "/utils/etc";

	private ServerAccessInfo accessInfo;

	public ServerAccessInfoWrapper() {
		this(null);
	}

	public ServerAccessInfoWrapper(char[] masterPassword) {
		// Resolved before construction because it can exit on its own, and its result is needed
		// for the file-not-found message.
		String dir = getPropertiesDirectory();

		try {
			accessInfo = new ServerAccessInfo(masterPassword);
		} catch (PermissionDeniedException e) {
			String msg = String.format(getString(
					"ServerAccessInfoWrapper.2"));
			exitMsg(msg, e);
		} catch (FileNotFoundException e) {
			String msg = String.format(getString(
					"ServerAccessInfoWrapper.3"), dir);
			exitMsg(msg, e);
		} catch (SystemFingerprintException e) {
			String msg = String.format(getString(
					"ServerAccessInfoWrapper.4"));
			exitMsg(msg, e);
		} catch (Exception e) {
			// The catch-all message takes no format arguments, so the exception detail only
			// appears through exitMsg's cause printing.
			exitMsg(
					getString("ServerAccessInfoWrapper.5"),
					e);
		}
	}

	public ServerAccessInfoWrapper(char[] user, char[] password) {
		String dir = getPropertiesDirectory();

		try {
			accessInfo = new ServerAccessInfo(user, password);
		} catch (PermissionDeniedException e) {
			String msg = String.format(getString(
					"ServerAccessInfoWrapper.2"));
			exitMsg(msg, e);
		} catch (FileNotFoundException e) {
			String msg = String.format(getString(
					"ServerAccessInfoWrapper.3"), dir);
			exitMsg(msg, e);
		} catch (SystemFingerprintException e) {
			String msg = String.format(getString(
					"ServerAccessInfoWrapper.4"));
			exitMsg(msg, e);
		} catch (Exception e) {
			exitMsg(
					getString("ServerAccessInfoWrapper.5"),
					e);
		}
	}

	private String getPropertiesDirectory() {
		String dir = System.getProperty(
				"properties.directory", "");
		// The system property is used only when it names an existing directory; an empty or stale
		// value falls back to the environment variable.
		if (dir.length() == 0 || !(new File(dir).isDirectory())) {
			dir = System.getenv(RSA_IMS_HOME);
			if (dir == null || dir.length() == 0) {
				exitMsg(
						getString("ServerAccessInfoWrapper.0"),
						null);
			}
			dir = dir + UTILS_ETC;
			if (!(new File(dir).isDirectory())) {
				exitMsg(
						String.format(
								getString("ServerAccessInfoWrapper.1"),
								dir), null);
			}
			// Stores the resolved path so later calls take the first branch directly.
			System.setProperty("properties.directory", dir);
		}
		return dir;
	}

	public char[] getCharArray(final String key) {
		return getCharArray(key, true);
	}

	/**
	 * With exitOnError false, both failure kinds print their message and fall through to return
	 * null.
	 */
	public char[] getCharArray(final String key, final boolean exitOnError) {
		try {
			return accessInfo.getCharArray(key);
		} catch (final ValueNotFoundException e) {
			final String msg = e.getLocalizedMessage();
			if (exitOnError) {
				exitMsg(msg, null);
			}
			System.out.println(msg);
		} catch (final FieldException e) {
			String msg = String.format(
					getString("ServerAccessInfoWrapper.6"), key);
			if (exitOnError) {
				exitMsg(msg, e);
			}
			System.out.println(msg);
		}
		return null;
	}

	public int getIntegerValue(String key) {
		return getIntegerValue(key, true);
	}

	public int getIntegerValue(String key, boolean exitOnError) {
		String value = "";
		try {
			// A null here can only come from non-exiting mode, so -1 means the value was missing
			// or unparsable. For example, a stored "abc" throws NumberFormatException and reports
			// both the key and "abc".
			value = getStringValue(key, exitOnError);
			if (value == null)
				return -1;
			else
				return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			String msg = String.format(
					getString("ServerAccessInfoWrapper.8"),
					key, value);
			if (exitOnError) {
				exitMsg(msg, null);
			}
			System.out.println(msg);
		}
		return -1;
	}

	public Properties getJNDIProperties() {
		return accessInfo.getJNDIProperties();
	}

	public ServerAccessInfo getServerAccessInfo() {
		return accessInfo;
	}

	public String getStringValue(final String key) {
		// Always runs in exiting mode, so a failed lookup ends the process rather than returning.
		return String.valueOf(getCharArray(key, true));
	}

	public String getStringValue(final String key, final boolean exitOnError) {
		final char[] charValue = getCharArray(key, exitOnError);
		if (charValue != null) {
			return String.valueOf(charValue);
		} else {
			return null;
		}
	}

	/**
	 * Protected so a subclass can replace System.exit, for example in tests.
	 */
	protected void exit(int code) {
		System.exit(code);
	}

	/**
	 * Prints the message, then the cause's localized text (or its toString when that is null),
	 * then the class name and any message of each nested cause, outermost first.
	 */
	protected void exitMsg(final String msg, Throwable cause) {
		System.out.println(msg);
		if (cause != null) {
			String reason = cause.getLocalizedMessage();
			if (reason == null) {
				reason = cause.toString();
			}
			System.out.format(
					getString("ServerAccessInfoWrapper.9"), reason);
			cause = cause.getCause();
			while (cause != null) {
				if (cause.getMessage() != null) {
					System.out.format(
							getString("ServerAccessInfoWrapper.10"), cause
							.getClass().getName(), cause.getMessage());
				} else {
					System.out.format(
							getString("ServerAccessInfoWrapper.11"), cause
							.getClass().getName());
				}
				cause = cause.getCause();
			}
		}
		exit(1);
	}

	private static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!" so the message still prints instead of throwing.
			return '!' + key + '!';
		}
	}

}
