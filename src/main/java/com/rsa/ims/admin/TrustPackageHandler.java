/*
 * Converts between Trust and TrustPackage and between packages and streams. fromTrust and toTrust
 * write into a caller-supplied target, parse returns a new package read from in, and build writes
 * a package to out.
 */
package com.rsa.ims.admin;

import com.rsa.common.InvalidArgumentException;

import java.io.InputStream;
import java.io.OutputStream;

public interface TrustPackageHandler
{
  public static final String BEAN_NAME = "TrustPackageHandler";
  
  public void fromTrust(final Trust trust, final TrustPackage trustPack) throws InvalidArgumentException;
  public void toTrust(final TrustPackage trustPack, final Trust outTrust) 
  throws InvalidArgumentException;
  public TrustPackage parse(InputStream in) throws InvalidArgumentException;
  public void build(final OutputStream out, final TrustPackage trustPack)
  throws InvalidArgumentException;
}
