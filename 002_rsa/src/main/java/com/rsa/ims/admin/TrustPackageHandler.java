/*
 * Declares conversions between a Trust and a TrustPackage, and between a TrustPackage and its
 * encoded stream form. parse reads a package from an input stream and build writes one to an
 * output stream. Every method reports bad input by throwing InvalidArgumentException.
 */
package com.rsa.ims.admin;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.impl.TrustPackage;

import java.io.InputStream;
import java.io.OutputStream;

public interface TrustPackageHandler {

	public void fromTrust(Trust trust, TrustPackage tp) throws com.rsa.common.InvalidArgumentException;

	public void toTrust(TrustPackage tp, Trust trust) throws com.rsa.common.InvalidArgumentException;

	public TrustPackage parse(InputStream encoding) throws com.rsa.common.InvalidArgumentException;

	public void build(OutputStream encoding, TrustPackage tp) throws com.rsa.common.InvalidArgumentException;
}
