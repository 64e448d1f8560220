package com.rsa.ims.util.packaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Data class capturing user-configured metadata for the package.
 * 
 */
public class PackageMetadata {

	/** Metadata name for the package type */
	public static final String PACKAGE_TYPE = "PACKAGE_TYPE";
	/** Value to return if the package type metadata hasn't been set */
	public static final String UNKNOWN_TYPE = "__UNKNOWN_TYPE__";
	
	/**
	 * The default file name for package metadata and table of contents.
	 */
	public static final String METADATA_STORAGE_NAME = "PACKAGE_METADATA";
	
	/**
	 * The metadata stored for the package, which can be in whatever format the
	 * package creator wants.
	 */
	private Properties manifest = new Properties();

	/**
	 * A list of all of the entries that should be in the table of contents.
	 */
	private Collection<String> fileList = new TreeSet<String>();

	public PackageMetadata() {
	}
	
	/**
	 * Copy constructor: the file list and each string property are copied into new containers, so
	 * later changes to either object leave the other unchanged.
	 */
	public PackageMetadata(final PackageMetadata meta) {
		this.fileList.addAll(meta.fileList);
		Enumeration<?> e = meta.manifest.propertyNames();
		while (e.hasMoreElements()) {
			// Cast holds because propertyNames only yields keys whose key and value are both
			// strings.
			String key = (String) e.nextElement();
			this.manifest.setProperty(key, meta.manifest.getProperty(key));
		}
	}
	
	public String getPackageType() {
		// Falls back to UNKNOWN_TYPE, so this never returns null when the type has not been set.
		return getProperty(PACKAGE_TYPE, UNKNOWN_TYPE);
	}

	public void setPackageType(String type) {
		setProperty(PACKAGE_TYPE, type);
	}

	public String getProperty(String name) {
		return this.manifest.getProperty(name);
	}
	
	public String getProperty(String name, String default_value) {
		return this.manifest.getProperty(name, default_value);
	}
	
	public String setProperty(String name, String value) {
		try {
			// Returns the previous value, or null if the name was new.
			return (String)this.manifest.setProperty(name, value);
		} catch (ClassCastException e) {
			// The properties don't have string values, so just silently kill the action request
			return null;
		}
	}

	public Enumeration<?> propertyNames() {
		return this.manifest.propertyNames();
	}
	
	public void storeProperties(OutputStream out) throws IOException {
		// Written as XML with no comment line; loadProperties reads the same format back.
		this.manifest.storeToXML(out, /* No comments */ null);
	}
	
	public void loadProperties(InputStream in) throws IOException {
		// Merges into the current manifest; keys already present but missing from the input keep
		// their old values.
		this.manifest.loadFromXML(in);
	}
	
	public boolean addFilename(String name) {
		// The TreeSet keeps names sorted and drops duplicates; false means the name was already
		// listed.
		return this.fileList.add(name);
	}
	
	public Collection<String> getFilenames() {
		// Create a duplicate collection to prevent errors
		return new TreeSet<String>(this.fileList);
	}
	
	public boolean removeFilename(String name) {
		return this.fileList.remove(name);
	}
}
