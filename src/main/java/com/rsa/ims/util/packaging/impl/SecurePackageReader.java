/*
 * Reads entries from an encrypted zip package: the file is opened as a FileInputStream, wrapped in
 * a decrypting CipherInputStream from SecureStreamFactoryHelper, and read through a
 * ZipArchiveInputStream. That chain only moves forward, so currentEntry records where the stream
 * stands, and initPackageStream rebuilds the whole chain whenever an earlier entry or a fresh pass
 * is needed. Callers set the stream helper, call init with the package path and secret, then mix
 * getTableOfContents and extraction calls in any order, and end with finish to close the stream.
 */
package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.util.packaging.SecurePackageException;
import com.rsa.ims.util.packaging.encryption.SecureStreamFactoryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipException;

import javax.crypto.CipherInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.lang.ArrayUtils;

class SecurePackageReader
{
  /**
   * Number of bytes copied per read when extracting an entry.
   */
  private static final int BUFFER_SIZE = 4096;
  protected FileInputStream packageInputStream = null;
  /**
   * Outermost stream of the chain; every entry read goes through it, and closing it also closes
   * the streams beneath.
   */
  protected ZipArchiveInputStream packageData = null;
  protected String packageFilename = null;
  protected CipherInputStream cipherInputStream = null;
  /**
   * Last entry returned by the zip stream; null after init and after a table-of-contents pass,
   * meaning the stream is at the start.
   */
  protected ZipArchiveEntry currentEntry = null;
  private SecureStreamFactoryHelper secureStreamFactoryHelper = null;

  public SecureStreamFactoryHelper getSecureStreamFactoryHelper()
  {
    return this.secureStreamFactoryHelper;
  }

  public void setSecureStreamFactoryHelper(SecureStreamFactoryHelper secureStreamFactoryHelper) {
    this.secureStreamFactoryHelper = secureStreamFactoryHelper;
  }

  public void init(String filename, byte[] secret)
    throws SecurePackageException
  {
    if ((filename == null) || (filename.length() == 0)) {
      throw new SecurePackageException("Bad package filename given.");
    }
    if ((secret == null) || (ArrayUtils.isEmpty(secret))) {
      throw new SecurePackageException("Bad package password given.");
    }
    // Stored before opening because initPackageStream reads the path from this field.
    this.packageFilename = filename;
    try {
      // The secret is passed only here; every later reopen passes null.
      initPackageStream(secret);
    } catch (CryptoException ce) {
      throw new SecurePackageException("Failed to initialize crypto.", ce);
    } catch (InvalidKeyException ike) {
      throw new SecurePackageException("Failed to generate acceptable key from provided secret", ike);
    } catch (IOException ioe) {
      throw new SecurePackageException("Unexpected IO Exception.", ioe);
    }
  }

  public void finish() throws SecurePackageException
  {
    try
    {
      // Closing the zip stream also closes the cipher and file streams beneath it; close errors
      // are swallowed, so finish does not fail on them.
      if (this.packageData != null)
        this.packageData.close();
    }
    catch (IOException ignored)
    {
    }
  }

  public void extractFile(String filename, String outputFilename) throws SecurePackageException {
    if ((filename == null) || (filename.trim().length() == 0)) {
      throw new SecurePackageException("No filename provided.");
    }
    if ((outputFilename == null) || (outputFilename.trim().length() == 0)) {
      throw new SecurePackageException("No output filename provided.");
    }
    FileOutputStream out = null;
    try {
      File f = new File(outputFilename);
      File p = f.getParentFile();
      // Missing parent directories are created so outputFilename may point into a new
      // subdirectory.
      if ((p != null) && (!p.exists())) {
        p.mkdirs();
      }
      out = new FileOutputStream(f);
      extractStreamData(filename, out);
    } catch (IOException ioe) {
      throw new SecurePackageException("Unexpected IO Exception.", ioe);
    } finally {
      try {
        if (out != null)
          out.close();
      } catch (IOException ignored) {
      }
    }
  }

  public void extractStreamData(String filename, OutputStream out) throws SecurePackageException {
    if ((filename == null) || (filename.trim().length() == 0)) {
      throw new SecurePackageException("No filename provided.");
    }
    if (out == null) {
      throw new SecurePackageException("No output stream provided.");
    }
    try
    {
      // If the current entry already has the requested name, the stream is reopened so that the
      // entry is read again from its start.
      if ((this.currentEntry != null) && (this.currentEntry.getName().equals(filename))) {
        // The stream has already passed that entry's data, which cannot be read a second time
        // without starting over.
        initPackageStream(null);
        this.currentEntry = null;
      }
      // Scanning starts from the current position, so reading entries in stored order never needs
      // a reopen.
      if ((this.currentEntry == null) || (!this.currentEntry.getName().equals(filename))) {
        // The scan stops if it comes back round to the entry it started from; with no current
        // entry there is no such stop, and the scan instead ends on reaching the end a second
        // time.
        String prevEntryName = this.currentEntry != null ? this.currentEntry.getName() : "";
        boolean fileReset = false;
        // Scan forward, rewinding the stream once when the end is reached
        do {
          // Example with entries a, b, c, current entry b: a request for a reads c, hits the end
          // and reopens, then finds a. A request for x reads c, reopens, reads a, then stops at b
          // and is rejected by the check below.
          this.currentEntry = this.packageData.getNextZipEntry();
          if (this.currentEntry == null) {
            // A second end of stream means the whole package was scanned from its start without a
            // match; the stream is reopened first so the reader stays usable after the error.
            if (fileReset) {
              initPackageStream(null);
              throw new SecurePackageException(new StringBuilder().append("Cannot find requested file in package - ").append(filename).toString());
            }

            initPackageStream(null);
            fileReset = true;
          }
        }while ((this.currentEntry == null) || ((!this.currentEntry.getName().equals(filename)) && (!this.currentEntry.getName().equals(prevEntryName))));
        // Reached when the scan wrapped round to the starting entry without finding the request.
        if (!this.currentEntry.getName().equals(filename)) {
          throw new SecurePackageException(new StringBuilder().append("Cannot find requested file in package - ").append(filename).toString());
        }
      }
      byte[] buf = new byte[BUFFER_SIZE];
      int nbytes = 0;
      // read returns -1 at the end of the current entry, so only that entry's bytes are copied;
      // out is left open.
      while (nbytes > -1) {
        nbytes = this.packageData.read(buf);
        if (nbytes > -1)
          out.write(buf, 0, nbytes);
      }
    }
    catch (CryptoException ce) {
      throw new SecurePackageException("Unexpected Crypto exception on file reset.", ce);
    } catch (InvalidKeyException ike) {
      throw new SecurePackageException("Unexpected Crypto exception on file reset", ike);
    } catch (ZipException ze) {
      throw new SecurePackageException("Unexpected Zip exception.", ze);
    } catch (IOException ioe) {
      throw new SecurePackageException("Unexpected IO exception.", ioe);
    }
  }

  public Collection<String> getTableOfContents() throws SecurePackageException {
    Collection<String> toc = new ArrayList<>();
    try
    {
      // A stream that has already moved past the start is reopened so the list covers every entry.
      if (this.currentEntry != null)
      {
        initPackageStream(null);
      }

      while ((this.currentEntry = this.packageData.getNextZipEntry()) != null) {
        toc.add(this.currentEntry.getName());
      }

      // Reopened after the pass and currentEntry cleared, so the next extraction scans from the
      // first entry.
      initPackageStream(null);
      this.currentEntry = null;
    } catch (CryptoException ce) {
      throw new SecurePackageException("Unexpected Crypto exception on file reset.", ce);
    } catch (InvalidKeyException ike) {
      throw new SecurePackageException("Unexpected Crypto exception on file reset", ike);
    } catch (ZipException ze) {
      throw new SecurePackageException("Unexpected Zip exception.", ze);
    } catch (IOException ioe) {
      throw new SecurePackageException("Unexpected IO exception.", ioe);
    }
    return toc;
  }

  private void initPackageStream(byte[] secret)
    throws CryptoException, InvalidKeyException, IOException, SecurePackageException
  {
    // The old chain is closed first so its file handle is released before the package is opened
    // again.
    if (this.packageData != null) {
      this.packageData.close();
    }
    File f = new File(this.packageFilename);
    // The path is checked on every reopen, so a package removed after init fails here.
    if (!f.exists()) {
      throw new SecurePackageException(new StringBuilder().append("Unable to open ").append(this.packageFilename).toString());
    }
    this.packageInputStream = new FileInputStream(f);
    // secret is null on every call except the first one from init.
    this.cipherInputStream = this.secureStreamFactoryHelper.buildInputStream(this.packageInputStream, secret);
    this.packageData = new ZipArchiveInputStream(this.cipherInputStream);
  }
}
