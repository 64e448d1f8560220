package com.rsa.instrumentation.mibarchive;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.Resource;
import org.springframework.util.Assert;

/**
 * Pairs a Spring Resource with the name it will have inside the zip archive.
 */
public class ZipArchiveEntryDataSource {

	String entryName = null;
	Resource resource = null;
	
	/**
	 * @param resource The resource to add as a zip entry, named after its file name
	 */
	public ZipArchiveEntryDataSource(Resource resource) {
		// The entry name is the resource's file name, which may be null for resources without a
		// file name.
		this(resource.getFilename(), resource);
	}

	/**
	 * @param name The name of the entry in the archive
	 * @param resource The resource to add as a zip entry
	 */
	public ZipArchiveEntryDataSource(String name, Resource resource)
	{
		// Only the resource is checked; a null name is accepted here but fails later when the
		// ZipEntry is created.
		Assert.notNull(resource);
		
		this.entryName = name;
		this.resource = resource;
	}

	/**
	 * Returns the associated resource.
	 */
	public Resource getResource() {
		return resource;
	}

	/**
	 * Returns the input stream associated with the resource.
	 */
	public InputStream getInputStream() throws IOException {
		// Each call opens a new stream from the resource, and the caller must close it.
		return resource.getInputStream();
	}

	/**
	 * Returns the name of the entry in the zip archive
	 */
	public String getName() {
		return entryName;
	}
	
}
