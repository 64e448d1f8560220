package com.vmware.vim.sso.admin.server.ims.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip archive builder helper.
 */
final class ConfigArchiveBuilder {

   /**
    * Copy buffer size for entry content; 8 * 1024 = 8192 bytes.
    */
   private static final int BUFFER_SIZE = 8 * 1024; // 8 KB

   private final ByteArrayOutputStream _zbuff;
   /**
    * The whole archive is held in memory, so size is bounded by heap.
    */
   private final ZipOutputStream _zout;

   /**
    * Default ctor.
    */
   ConfigArchiveBuilder() {
      _zbuff = new ByteArrayOutputStream();
      _zout = new ZipOutputStream(_zbuff);
   }

   /**
    * Creates new zip archive entry with the given name.
    * 
    * @param entryName
    *           zip archive entry name
    * @throws IOException
    */
   void startNewEntry(String entryName) throws IOException {
      assert entryName != null;

      ZipEntry entry = new ZipEntry(entryName);
      // Entries are compressed; DEFLATED needs no size or CRC set in advance.
      entry.setMethod(ZipEntry.DEFLATED);
      _zout.putNextEntry(entry);
   }

   /**
    * Adds data to the current zip archive entry.
    * 
    * @param entryContent
    *           entry content
    * 
    * @throws IOException
    */
   void addEntryContent(InputStream entryContent) throws IOException {
      assert entryContent != null;

      final byte[] buffer = new byte[BUFFER_SIZE];
      int bytesRead = 0;
      // Copies until end of stream. The caller still owns entryContent and must close it.
      while ((bytesRead = entryContent.read(buffer)) != -1) {
         _zout.write(buffer, 0, bytesRead);
      }
   }

   /**
    * Finish current entry creation and return the built zip archive.
    * 
    * @return zip archive
    * 
    * @throws IOException
    */
   InputStream build() throws IOException {
      // Closing finishes the last entry and writes the central directory; without it the bytes are
      // not a valid zip. The builder cannot be reused afterwards.
      _zout.close();
      return new ByteArrayInputStream(_zbuff.toByteArray());
   }
}
