/*
 * Builds, verifies and unpacks packages by handing one package file to every plugin registered
 * under the package type. Each operation picks a plain jar exporter or importer when the key is
 * null and an encrypted one otherwise, wraps it in a writer or reader, and lets each Packager from
 * getPackagePlugins write, check or read its content before finish is called. The plugin manager
 * is created by setPluginDirectory, which the constructor calls, so plugins can be looked up as
 * soon as the object exists.
 */
package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.extensions.impl.DefaultPluginManager;
import com.rsa.ims.util.packaging.PackageExportException;
import com.rsa.ims.util.packaging.PackageExporter;
import com.rsa.ims.util.packaging.PackageImportException;
import com.rsa.ims.util.packaging.PackageImporter;
import com.rsa.ims.util.packaging.PackageManager;
import com.rsa.ims.util.packaging.PackageMetadata;
import com.rsa.ims.util.packaging.PackageReader;
import com.rsa.ims.util.packaging.PackageWriter;
import com.rsa.ims.util.packaging.Packager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class PackageManagerImpl
  implements PackageManager
{
  private String pluginDir = null;
  private DefaultPluginManager pluginMgr = null;

  public PackageManagerImpl(String pluginDir) throws Exception {
    setPluginDirectory(pluginDir);
  }

  public PackageMetadata exportPackage(String packageType, String targetFilename, String key, Properties userInput)
    throws PackageExportException
  {
    // Any non-null key selects the encrypted exporter.
    PackageExporter exporter = key == null ? new JarPackageExporter() : new EncryptedPackageExporter();
    exporter.init(packageType, targetFilename, key, userInput);
    PackageWriter writer = new PackageWriterImpl(exporter);
    try
    {
      // Plugins run in the order the extension point lists them, all writing into the same
      // package.
      for (Packager p : getPackagePlugins(packageType)) {
        p.exportContent(writer);
      }
      exporter.finish();
    } catch (PackageExportException pee) {
      // On failure the partly written target file is removed so no incomplete package is left
      // behind, then the original exception is rethrown.
      File f = new File(targetFilename);
      if (f.exists()) {
        f.delete();
      }
      throw pee;
    }

    return writer.getMetadata();
  }

  public boolean verifyPackage(String expectedType, String filename, String key)
    throws PackageImportException
  {
    PackageImporter importer = key == null ? new JarPackageImporter() : new EncryptedPackageImporter();
    importer.init(filename, key, null);
    PackageReader reader = new PackageReaderImpl(importer);
    PackageMetadata metadata = reader.getMetadata();
    // A package whose PACKAGE_TYPE differs or is absent fails verification by returning false
    // rather than throwing.
    if (!expectedType.equals(metadata.getProperty("PACKAGE_TYPE"))) {
      return false;
    }
    boolean result = true;
    for (Packager p : getPackagePlugins(expectedType)) {
      // The non-short-circuit &= keeps calling verifyContent on every plugin even after one has
      // returned false.
      result &= p.verifyContent(metadata);
    }
    importer.finish();

    return result;
  }

  public PackageMetadata importPackage(String expectedType, String filename, String key, Properties userInput)
    throws PackageImportException
  {
    PackageImporter importer = key == null ? new JarPackageImporter() : new EncryptedPackageImporter();
    importer.init(filename, key, userInput);
    PackageReader reader = new PackageReaderImpl(importer);
    PackageMetadata metadata = reader.getMetadata();
    // Unlike verifyPackage, a type mismatch is an error here.
    if (!expectedType.equals(metadata.getProperty("PACKAGE_TYPE"))) {
      throw new PackageImportException("Package does not match expected package type.");
    }

    for (Packager p : getPackagePlugins(expectedType)) {
      p.importContent(reader);
    }
    importer.finish();
    return reader.getMetadata();
  }

  public void setPluginDirectory(String dir) throws Exception
  {
    if ((dir == null) || (dir.trim().length() == 0)) {
      throw new IllegalArgumentException(
        "Null or empty plugin directory encountered.");
    }
    this.pluginDir = dir;
    initPluginManager(this.pluginDir);
  }

  protected Collection<Packager> getPackagePlugins(String packageType) {
    Collection<Packager> packagers = new ArrayList<>();
    // The extension point named after the package type supplies the plugins; null entries are
    // skipped, and any other element must be a Packager or the cast throws ClassCastException.
    List<?> plugins = this.pluginMgr.getExtensionPoint(packageType);
    for (Object p : plugins) {
      if (p != null) {
        packagers.add((Packager)p);
      }
    }
    return packagers;
  }

  private void initPluginManager(String pluginDir) throws Exception {
    // A new plugin manager replaces the previous one on every call, so later lookups see only
    // plugins from the latest directory.
    this.pluginMgr = new DefaultPluginManager();
    this.pluginMgr.setPluginDirectory(new File(this.pluginDir));
    this.pluginMgr.initialize(false);
  }
}
