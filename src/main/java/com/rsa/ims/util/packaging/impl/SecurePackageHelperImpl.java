/*
 * Packs a directory tree into an encrypted package and unpacks all or part of it, using readers
 * and writers from the SecurePackageFactory given through setPackageFactory. Each operation builds
 * its own reader or writer, does one job and finishes it; read operations finish in a finally
 * block so the package stream is closed even when they fail. Deprecated overloads turn a text
 * password into bytes with SecurePasswordUtils and delegate to the byte-array versions. Optional
 * regular expressions select entries by their stored names and must match a whole name.
 */
package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.util.packaging.SecurePackageException;
import com.rsa.ims.util.packaging.SecurePackageHelper;
import com.rsa.ims.util.packaging.encryption.impl.SecurePasswordUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class SecurePackageHelperImpl
  implements SecurePackageHelper
{
  /**
   * Must be set before any package operation, since each one calls it; the factory sets it when it
   * builds the helper.
   */
  SecurePackageFactory pkgFactory = null;
  FilenameHelper fnHelper = new FilenameHelper();

  public SecurePackageHelperImpl()
  {
  }

  public void setPackageFactory(SecurePackageFactory pkgFactory)
  {
    this.pkgFactory = pkgFactory;
  }

  @Deprecated
  public void createPackage(String sourceDir, String filePattern, String packageFilename, String password)
    throws SecurePackageException
  {
    createPackage(sourceDir, filePattern, packageFilename, SecurePasswordUtils.getInstance().stringToByteArray(password));
  }

  public void createPackage(String sourceDir, String filePattern, String packageFilename, byte[] password)
    throws SecurePackageException
  {
    // Blank or whitespace-only names are rejected before the file system is consulted.
    if ((sourceDir == null) || (sourceDir.trim().length() == 0)) {
      throw new SecurePackageException("No source directory provided.");
    }
    File d = new File(sourceDir);
    if ((!d.exists()) || (!d.isDirectory())) {
      throw new SecurePackageException(new StringBuilder().append(sourceDir).append(" does not exist or is not a valid directory.").toString());
    }
    Pattern fileFilter = null;
    // A null pattern selects every file; an empty pattern is rejected, and an invalid regex
    // becomes a SecurePackageException with the syntax error as cause.
    if (filePattern != null) {
      if (filePattern.isEmpty()) {
        throw new SecurePackageException("Empty file pattern provided.");
      }
      try
      {
        fileFilter = Pattern.compile(filePattern);
      } catch (PatternSyntaxException pse) {
        throw new SecurePackageException("Bad file pattern provided.", pse);
      }
    }
    SecurePackageWriter packageData = this.pkgFactory.buildWriter(packageFilename, password);
    Collection<File> files = this.fnHelper.findFiles(d);
    for (File f : files) {
      // The storage name comes from trimDir applied to the file's and the source directory's
      // absolute paths, and the filter is tested against that name, not the full path.
      String storageName = this.fnHelper.trimDir(f.getAbsolutePath(), d.getAbsolutePath());
      // matches() requires the whole name to fit: pattern .*\.xml selects any name ending in .xml,
      // while pattern xml selects only a name that is exactly xml.
      if ((fileFilter == null) || (fileFilter.matcher(storageName).matches()))
        packageData.insertFile(f.getAbsolutePath(), storageName);
    }
    packageData.finish();
  }

  @Deprecated
  public void explodePackage(String packageFilename, String password, String targetDir, String filePattern)
    throws SecurePackageException
  {
    explodePackage(packageFilename, SecurePasswordUtils.getInstance().stringToByteArray(password), targetDir, filePattern);
  }

  public void explodePackage(String packageFilename, byte[] password, String targetDir, String filePattern)
    throws SecurePackageException
  {
    // Only the target is checked here; the package path is checked by the reader's init.
    if ((targetDir == null) || (targetDir.trim().length() == 0)) {
      throw new SecurePackageException("No target directory provided.");
    }
    File d = new File(targetDir);
    if ((!d.exists()) || (!d.isDirectory())) {
      throw new SecurePackageException(new StringBuilder().append(targetDir).append(" does not exist or is not a valid directory.").toString());
    }
    Pattern fileFilter = null;
    // Unlike createPackage, an empty pattern is accepted here and matches only an empty entry
    // name.
    if (filePattern != null) {
      try
      {
        fileFilter = Pattern.compile(filePattern);
      } catch (PatternSyntaxException pse) {
        throw new SecurePackageException("Bad file pattern provided.", pse);
      }
    }
    SecurePackageReader packageData = null;
    try {
      packageData = this.pkgFactory.buildReader(packageFilename, password);
      Collection<String> toc = packageData.getTableOfContents();
      // An empty table of contents stops the call before any file is touched.
      validateToc(toc);
      for (String filename : toc) {
        if ((fileFilter == null) || (fileFilter.matcher(filename).matches())) {
          // Entry names are resolved against the target's absolute path, so an entry sub/a.txt
          // lands in the target's sub directory.
          File f = new File(d.getAbsolutePath(), filename);
          // Checked on canonical paths before any delete or write, so an entry such as ../x that
          // resolves outside the target ends the whole extraction with an error; entries extracted
          // earlier remain.
          if (!isWithinDirectory(d, f)) {
            throw new SecurePackageException(new StringBuilder().append("Package entry resolves outside target directory - ").append(filename).toString());
          }
          // An existing file is removed first, and if it cannot be deleted extraction stops
          // instead of writing over it.
          if ((f.exists()) && (!f.delete()))
          {
            throw new SecurePackageException(new StringBuilder().append("Failed to delete ").append(f.getAbsolutePath()).toString());
          }

          packageData.extractFile(filename, f.getAbsolutePath());
        }
      }
    } catch (SecurityException se) {
      // Permission denials from the existence checks, deletes or writes arrive as
      // SecurityException and are rewrapped.
      throw new SecurePackageException("Insufficient privilege.", se);
    } finally {
      // Closes the reader whether extraction completed or failed.
      if (packageData != null)
        packageData.finish();
    }
  }

  private static boolean isWithinDirectory(File dir, File f)
    throws SecurePackageException
  {
    try {
      String base = dir.getCanonicalPath();
      // The trailing separator keeps sibling directories out: with base /data/out, the path
      // /data/out2/a does not start with /data/out/. A path equal to the base itself also fails.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return f.getCanonicalPath().startsWith(prefix);
    } catch (IOException ioe) {
      throw new SecurePackageException("Unexpected IO Exception.", ioe);
    }
  }

  protected void validateToc(Collection<String> toc)
    throws SecurePackageException
  {
    // An empty table of contents is treated as an error, which the message links to a possibly
    // wrong password.
    if (toc.isEmpty())
      throw new SecurePackageException("No files found in package; provided password may be incorrect");
  }

  @Deprecated
  public void extractSingleFile(String packageFilename, String password, String filename, String targetFilename)
    throws SecurePackageException
  {
    extractSingleFile(packageFilename, SecurePasswordUtils.getInstance().stringToByteArray(password), filename, targetFilename);
  }

  public void extractSingleFile(String packageFilename, byte[] password, String filename, String targetFilename)
    throws SecurePackageException
  {
    SecurePackageReader packageData = null;
    try {
      packageData = this.pkgFactory.buildReader(packageFilename, password);
      // No table-of-contents check here; a missing entry surfaces from extractFile as a
      // cannot-find error.
      packageData.extractFile(filename, targetFilename);
    } finally {
      if (packageData != null)
        packageData.finish();
    }
  }

  @Deprecated
  public void extractSingleFile(String packageFilename, String password, String filename, OutputStream target)
    throws SecurePackageException
  {
    extractSingleFile(packageFilename, SecurePasswordUtils.getInstance().stringToByteArray(password), filename, target);
  }

  public void extractSingleFile(String packageFilename, byte[] password, String filename, OutputStream target)
    throws SecurePackageException
  {
    SecurePackageReader packageData = null;
    try {
      packageData = this.pkgFactory.buildReader(packageFilename, password);
      // The caller owns target; it is written to but never closed here.
      packageData.extractStreamData(filename, target);
    } finally {
      if (packageData != null)
        packageData.finish();
    }
  }

  @Deprecated
  public Collection<String> getPackageTableOfContents(String packageFilename, String password)
    throws SecurePackageException
  {
    return getPackageTableOfContents(packageFilename, SecurePasswordUtils.getInstance().stringToByteArray(password));
  }

  public Collection<String> getPackageTableOfContents(String packageFilename, byte[] password)
    throws SecurePackageException
  {
    SecurePackageReader packageData = null;
    Collection<String> result = null;
    try {
      packageData = this.pkgFactory.buildReader(packageFilename, password);
      result = packageData.getTableOfContents();
      // Validation runs before finish and the reader is still finished if it throws, so a list is
      // returned only when it is non-empty.
      validateToc(result);
    } finally {
      if (packageData != null)
        packageData.finish();
    }
    return result;
  }
}
