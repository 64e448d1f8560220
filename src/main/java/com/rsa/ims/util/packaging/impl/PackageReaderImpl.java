/*
 * Adapts a PackageImporter to the PackageReader interface used by plugins during import, passing
 * each call straight to the importer.
 */
package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.util.packaging.PackageImportException;
import com.rsa.ims.util.packaging.PackageImporter;
import com.rsa.ims.util.packaging.PackageMetadata;
import com.rsa.ims.util.packaging.PackageReader;

import java.io.OutputStream;

public class PackageReaderImpl
  implements PackageReader
{
  private PackageImporter thePackage = null;

  public PackageReaderImpl(PackageImporter p) throws PackageImportException {
    if (p == null)
      throw new IllegalArgumentException("Cannot read from null PackageImporter.");
    this.thePackage = p;
  }

  public PackageMetadata getMetadata()
  {
    // Each call returns a new PackageMetadata built from the importer's metadata.
    return new PackageMetadata(this.thePackage.getMetadata());
  }

  public void extractFile(String filename, String outputFilename) throws PackageImportException
  {
    // Argument checks and error reporting are left to the importer.
    this.thePackage.extractFile(filename, outputFilename);
  }

  public void extractStreamData(String filename, OutputStream out) throws PackageImportException
  {
    this.thePackage.extractStreamData(filename, out);
  }
}
