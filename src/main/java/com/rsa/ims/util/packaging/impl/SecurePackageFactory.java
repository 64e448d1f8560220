/*
 * Creates the secure package helper and the encrypted package writers and readers it relies on.
 * The helper is handed this factory so it can build its own readers and writers, and each writer
 * or reader gets a new SecureStreamFactoryHelper before init, since the reader's init opens its
 * decrypting stream through that helper.
 */
package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.util.packaging.SecurePackageException;
import com.rsa.ims.util.packaging.SecurePackageHelper;
import com.rsa.ims.util.packaging.encryption.SecureStreamFactoryHelper;
import com.rsa.ims.util.packaging.encryption.impl.SecurePasswordUtils;

public class SecurePackageFactory
{
  public SecurePackageHelper buildSecurePackageHelper()
    throws SecurePackageException
  {
    SecurePackageHelperImpl helper = new SecurePackageHelperImpl();
    helper.setPackageFactory(this);
    return helper;
  }

  @Deprecated
  SecurePackageWriter buildWriter(String packageFilename, String password)
    throws SecurePackageException {
    // Converts the text password with SecurePasswordUtils and delegates to the byte-array
    // overload.
    return buildWriter(packageFilename, SecurePasswordUtils.getInstance().stringToByteArray(password));
  }

  SecurePackageWriter buildWriter(String packageFilename, byte[] password) throws SecurePackageException {
    SecurePackageWriter writer = new SecurePackageWriter();
    // The stream helper must be in place before init is called.
    writer.setSecureStreamFactoryHelper(new SecureStreamFactoryHelper());
    writer.init(packageFilename, password);
    return writer;
  }

  SecurePackageReader buildReader(String packageFilename, byte[] password) throws SecurePackageException {
    SecurePackageReader reader = new SecurePackageReader();
    reader.setSecureStreamFactoryHelper(new SecureStreamFactoryHelper());
    reader.init(packageFilename, password);
    return reader;
  }

  @Deprecated
  SecurePackageReader buildReader(String packageFilename, String password) throws SecurePackageException {
    // Same conversion and delegation as the deprecated buildWriter.
    return buildReader(packageFilename, SecurePasswordUtils.getInstance().stringToByteArray(password));
  }
}
