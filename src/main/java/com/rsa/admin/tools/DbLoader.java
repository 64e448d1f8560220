/*
 * Runs one or more SQL scripts through the inherited IMSDBRefresh.refresh, but only when execution
 * is enabled and the database is new. init splits the comma-separated script property. For each
 * entry it sets the script property to that entry, opens it from the classpath or the file system,
 * and hands refresh a reader over it.
 */
package com.rsa.admin.tools;

import com.rsa.sm.IMSDBRefresh;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class DbLoader extends IMSDBRefresh {
	private static final String CLASSPATH = "classpath:";
	private boolean execute = true;
	private boolean load = true;

	public void init() throws IOException {
		final String scripts = getScript();
		// Each entry is trimmed, so "classpath:a.sql, b.sql" runs a.sql from the classpath and
		// then b.sql from the file system.
		for (String script : scripts.split(",")) {
			setScript(script.trim());
			loadOneScript();
		}
	}
	
	private void loadOneScript() throws IOException {
		// A skipped script is still printed, so each entry is reported as either ignored or
		// loaded.
		if (!execute || !load) {
			System.out.println("Ignoring script: " + getScript());
			return;
		}
		final long start = System.currentTimeMillis();

		Resource resource;
		final String script = getScript();
		System.out.println("Loading script: " + script);
		if (script.startsWith(CLASSPATH)) {
			// The prefix is cut off, and the path is resolved relative to DbLoader's package
			// unless it starts with "/".
			resource = new ClassPathResource(script.substring(CLASSPATH.length()), DbLoader.class);
		}
		else {
			resource = new FileSystemResource(script);
		}

		final InputStream inputStream = resource.getInputStream();
		try {
			// InputStreamReader without a charset decodes with the platform default encoding.
			setScriptReader(new BufferedReader(new InputStreamReader(inputStream)));
			super.refresh();
		} finally {
			// Close failures are swallowed, so they neither replace an exception from refresh nor
			// stop the remaining scripts.
			try {
				inputStream.close();
			} catch (IOException e) {
				// No worries
			}
		}
	
		System.out.println("Script loaded in: " + (System.currentTimeMillis() - start) + " ms");
	}

	public void setExecute(boolean execute) {
		this.execute = execute;
	}

	public void setDbInit(DbInit dbInit) {
		// This load is DbLoader's own field, because the class extends IMSDBRefresh and not
		// AbstractInstaller.
		load = !dbInit.getKeepDb();
	}
}
