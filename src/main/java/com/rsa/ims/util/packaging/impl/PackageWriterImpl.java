/*
 * Adapts a PackageExporter to the PackageWriter interface used by plugins during export; file and
 * stream inserts go straight to the exporter, while metadata writes are checked first.
 */
package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.util.packaging.PackageExportException;
import com.rsa.ims.util.packaging.PackageExporter;
import com.rsa.ims.util.packaging.PackageMetadata;
import com.rsa.ims.util.packaging.PackageWriter;

import java.io.InputStream;

public class PackageWriterImpl
  implements PackageWriter
{
  private PackageExporter thePackage = null;

  public PackageWriterImpl(PackageExporter p) throws PackageExportException {
    if (p == null) {
      throw new IllegalArgumentException("Cannot write to a null PackageExporter");
    }
    this.thePackage = p;
  }

  public PackageMetadata getMetadata()
  {
    // Returns a new PackageMetadata built from the exporter's metadata as it stands now, so it
    // reflects every value set so far.
    return new PackageMetadata(this.thePackage.getMetadata());
  }

  public Object setMetadataValue(String key, String value) throws PackageExportException
  {
    // Keys must be non-empty and values non-null; both failures become PackageExportException
    // instead of reaching the metadata store.
    if ((key == null) || (key.length() == 0)) {
      throw new PackageExportException("Bad Metadata Key");
    }
    if (value == null) {
      throw new PackageExportException("Cannot set null value in metadata.");
    }
    try {
      // Writes into the exporter's own metadata object and returns whatever its setProperty
      // returns; a NullPointerException raised here is rethrown as a checked export error.
      return this.thePackage.getMetadata().setProperty(key, value);
    } catch (NullPointerException npe) {
      throw new PackageExportException("Unexpected NPE.", npe); }
  }

  public void insertFile(String filename, String storageFilename) throws PackageExportException
  {
    this.thePackage.insertFile(filename, storageFilename);
  }

  public void insertStreamData(InputStream in, String storageFilename) throws PackageExportException
  {
    this.thePackage.insertStreamData(in, storageFilename);
  }
}
