package com.rsa.ims.filesvc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;

/**
 * A basic utility class for verifying and manipulating UTF-8-encoded byte arrays.
 */
public class Utf8Utility {
  
  /** A byte array containing the byte order mark for UTF-8 encoded data. */
  private static final byte[] UTF8_BYTE_ORDER_MARK = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

  /**
   * <p>
   * Determines if the given file's contents contain a valid UTF-8 Byte Order Mark (BOM).
   * 
   * @param f - The file to check. 
   * @return True if the file contents contain a UTF-8 BOM. Otherwise false.
   * @throws IOException - Thrown if the file is not found or cannot be read.
   */
  public static boolean isValidUTF8(File f) throws IOException {
    FileInputStream inStream = new FileInputStream(f);
    try {
      byte[] leadingBytes = new byte[UTF8_BYTE_ORDER_MARK.length];
      // A single read may return fewer bytes than requested, so any short read is treated as
      // having no BOM.
      if (inStream.read(leadingBytes) != UTF8_BYTE_ORDER_MARK.length) {
        // File did not have enough data in it to contain a valid UTF-8 BOM. Thus it is not valid.
        return false;
      }
      return hasUtf8Bom(leadingBytes);
    } finally {
      // Closes the stream on every path, including the early false return.
      inStream.close();
    }
  }

  /**
   * Checks the content provided for a UTF8 Byte Order Mark (BOM) and removes it, if present.
   * 
   * @param contents
   *          - The contents also containing a valid UTF8 BOM.
   * @return A new byte[] containing all content except the BOM. 
   */
  public static byte[] removeBOM(byte[] contents) {
    // Content of exactly three bytes is returned unchanged even if it is just the BOM, because the
    // length must exceed the BOM length; shorter input also never reaches hasUtf8Bom.
    if (((contents.length - UTF8_BYTE_ORDER_MARK.length) > 0) && hasUtf8Bom(contents)) {
      // For example, five bytes that start with the BOM give a new two-byte array.
      byte[] contentsWithoutBom = ArrayUtils.subarray(contents, UTF8_BYTE_ORDER_MARK.length, contents.length);
      return contentsWithoutBom;
    } else {
      return contents;
    }
  }

  /**
   * Return true if provided byte[] begins with a valid UTF8 byte order mark.
   * 
   * @param contents The starting bytes to be checked for the BOM.
   * @return True if provided byte[] begins with a valid UTF8 byte order mark. Otherwise false. 
   */
  public static boolean hasUtf8Bom(byte[] contents) {
    // Indexes the first three bytes directly, so callers must pass at least three bytes or an
    // index exception is thrown.
    for (int i = 0; i < UTF8_BYTE_ORDER_MARK.length; i++) {
      if (UTF8_BYTE_ORDER_MARK[i] != contents[i]) {
        return false;
      }
    }
    return true;
  }
  
}
