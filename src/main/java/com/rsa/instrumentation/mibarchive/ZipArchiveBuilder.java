package com.rsa.instrumentation.mibarchive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;

/**
 * Subclasses supply the entries through getEntries(); both createZipArchive variants write them in
 * list order, one zip entry per element.
 */
public abstract class ZipArchiveBuilder {

	/**
	 * Only subclasses construct it.
	 */
	protected ZipArchiveBuilder() {
    }
	
	/**
	 * Creates the MIBs zip archive and returns byte array data
	 */
	public byte[] createZipArchive() throws IOException {
		// getEntries runs on each call, and the whole archive is built in memory.
		List<ZipArchiveEntryDataSource> entries = getEntries();
		
		byte[] mib = getMibArchive(entries);
		
		return mib;
	}
	
	/**
	 * Creates the MIBs zip archive and writes it to the specified file
	 */
	public void createZipArchive(File archiveFile, Resource mibResource) throws IOException {
		// Declared outside the try so the finally block can close it even when opening the file or
		// building the entry list fails.
		ZipOutputStream zipos = null;
		try {
			// The file is created or truncated before getEntries runs, so a failure there leaves
			// an empty or partial file behind.
			zipos = new ZipOutputStream(new FileOutputStream(archiveFile));

			List<ZipArchiveEntryDataSource> entries = getEntries();
			
			addZipArchiveEntries(zipos, entries);
			zipos.close();
		} finally {
			// Closing the zip stream writes the central directory; a failed close in the try is
			// reported, and this quiet close only cleans up after an earlier failure.
			IOUtils.closeQuietly(zipos);
		}
	}

	/**
	 * Return List of entry name/resource objects.
	 */
	protected abstract List<ZipArchiveEntryDataSource> getEntries() throws IOException;

	/**
	 * Return byte[] of zip archive of entry data
	 */
	private byte[] getMibArchive(List<ZipArchiveEntryDataSource> data) throws IOException {
		// 50 KB initial capacity; the stream grows past it as needed, so this only reduces early
		// reallocation.
		final int INITIAL_BUFFER_SIZE = 50 * 1024;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(INITIAL_BUFFER_SIZE);
		ZipOutputStream zipos = null;
		try {
			zipos = new ZipOutputStream(baos);
			addZipArchiveEntries(zipos, data);
		} finally {
			// The zip stream must be closed before toByteArray(), or the archive bytes would lack
			// the central directory.
			IOUtils.closeQuietly(zipos);
		}

		return baos.toByteArray();
	}
	

	/**
	 * Constructs zip entry for each entry object data object in the list specified..
	 */
	private void addZipArchiveEntries(ZipOutputStream zipos, List<ZipArchiveEntryDataSource> data) throws IOException {
		
		for (ZipArchiveEntryDataSource entryData: data) {
			addZipArchiveEntry(zipos, entryData);
		}

	}

	/**
	 * Constructs zip entry for a specified entry object data.
	 */
	private void addZipArchiveEntry(ZipOutputStream zipos, ZipArchiveEntryDataSource entryData) throws IOException {

		String filename = entryData.getName();
		ZipEntry zipEntry = new ZipEntry(filename);
		// A duplicate entry name makes putNextEntry throw a ZipException, aborting the whole
		// archive.
		zipos.putNextEntry(zipEntry);

		InputStream in = null;
		try {
			in = entryData.getInputStream();
			IOUtils.copy(in, zipos);
		} finally {
			// The source stream is closed here even if the copy fails; closeEntry is then skipped
			// and the exception propagates.
			IOUtils.closeQuietly(in);
		}

		// Reached only after a successful copy, so a failed entry is never closed.
		zipos.closeEntry();
	}
	
}
