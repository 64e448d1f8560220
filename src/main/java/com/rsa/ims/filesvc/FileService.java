/*
 * Declares a store of files keyed by GUID. createFile builds a new file from the given string data
 * and returns its identifier, which the other methods take to append bytes, fetch the File, open a
 * byte or character stream, or delete it.
 */
package com.rsa.ims.filesvc;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

public interface FileService {
  public GUID createFile(String data) throws FileServiceCreateException, InsufficientPrivilegeException,
      InvalidArgumentException;

  public void appendBinaryData(GUID fileId, byte[] data) throws FileServiceIOException, InvalidArgumentException,
      InsufficientPrivilegeException;

  public File getFile(GUID fileId) throws InvalidArgumentException, InsufficientPrivilegeException,
      FileServiceIOException;

  public InputStream openBinaryFile(GUID fileId) throws FileServiceIOException, InvalidArgumentException,
      InsufficientPrivilegeException;

  public Reader openCharacterFile(GUID generateGUID) throws FileServiceIOException, InvalidArgumentException,
      InsufficientPrivilegeException;
  
  /**
   * Unlike the one-argument overload, this one takes the name of the character encoding to read
   * the file with.
   */
  public Reader openCharacterFile(GUID generateGUID, String encoding) throws FileServiceIOException, InvalidArgumentException,
  InsufficientPrivilegeException;

  public void deleteFile(GUID fileId)
      throws InvalidArgumentException, InsufficientPrivilegeException;
}
