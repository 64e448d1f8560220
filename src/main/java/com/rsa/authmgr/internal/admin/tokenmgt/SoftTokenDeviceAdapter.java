/*
 * Device adapter: gives device info, derives output file names and wraps output streams for a
 * device.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import java.io.OutputStream;

public abstract interface SoftTokenDeviceAdapter
{
  public abstract SoftTokenDeviceInfo getDeviceInfo();

  public abstract String getOutputFileName(String baseName);

  public abstract OutputStream getDeviceOutputStream(OutputStream out, String name);
}
