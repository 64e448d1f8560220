/*
 * Stores uploaded text in a temporary file under a downloads directory, then reads it back or
 * deletes it. processUpload cuts the string into chunks of at most MAX_SIZE characters and passes
 * each to writeDataToFile, which creates the file and opens the shared stream on the first chunk;
 * processUpload closes that stream afterwards. readDataFile and deleteTempFile act only on paths
 * that isInDownloadsDir places under the base directory, which is taken from RSA_IMS_HOME plus
 * server/downloads or else from the test.tmpdir property.
 */
package com.rsa.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileService {
    
    private static final int MAX_SIZE = 10000;
    static String rsaHome = System.getenv("RSA_IMS_HOME");
    static String testDir = System.getProperty("test.tmpdir");
    private static final String DOWNLOADS_DIR = File.separator + "server" + File.separator + "downloads";
    /**
     * Chunk bounds for processUpload; they advance by MAX_SIZE and live in the instance rather
     * than being reset per call.
     */
    private int firstIndex = 0, lastIndex = MAX_SIZE;
    /**
     * Opened by the first writeDataToFile call and shared by every later chunk of the upload.
     */
    private OutputStream fos = null;
    private File file = null;
    
    /**
     * Writes the uploaded data to a temp file in chunks and returns its path.
     *
     */
   public String processUpload(String data) throws FileNotFoundException, IOException
    {
        String filePath = null;
        // The length and the substrings both come from the untrimmed data.
        int fileLength = data.length();
   
        if( fileLength > MAX_SIZE) {
            String subString = data.substring(firstIndex,lastIndex);
            filePath = writeDataToFile(subString, filePath);
            // With a length of 25000, the chunks are [0,10000), [10000,20000) and then
            // [20000,25000) with a newline added.
            while (lastIndex != fileLength) {
                firstIndex += MAX_SIZE;
                if ( (lastIndex + MAX_SIZE) <= data.length() ) {
                    lastIndex += MAX_SIZE;
                    subString = data.substring(firstIndex, lastIndex);
                    filePath = writeDataToFile(subString, filePath);
                }
                else {
                    lastIndex = fileLength;
                    subString = data.substring(firstIndex, lastIndex);
                    subString = subString + '\n';
                    filePath = writeDataToFile(subString, filePath);
                }
            }
        }
        else {
            data = data + '\n';
            filePath = writeDataToFile(data, filePath);
        }
        // Closes the stream opened during the writes; the trailing newline is added only in the
        // branches for short data and for a partial last chunk.
        fos.close();
        return filePath;
    }
    
    
   /**
    * Creates the temp file when filePath is null and returns its canonical path, so each caller
    * passes the returned path back in for the next chunk.
    */
   private String writeDataToFile(String data, String filePath) throws FileNotFoundException, IOException {
       
       if (data.length() > MAX_SIZE) {
           throw new IOException("Maximum upload size exceeded");
       }
       if (filePath == null)
       {          
           String dirPath = null;
           
           // RSA_IMS_HOME takes precedence; test.tmpdir is checked only when that variable is
           // unset, and with neither set FileNotFoundException is thrown.
           if (rsaHome != null) {
               if (rsaHome.compareTo("") != 0) {
                   dirPath = rsaHome+DOWNLOADS_DIR;
               }
           }                      
           else if (testDir != null) {
               if (testDir.compareTo("") != 0) {
                   dirPath = testDir;
               }
           }
           else {
               throw new FileNotFoundException();
           }
           
           File dir = new File(dirPath);
           // With a null suffix the file name gets the default .tmp suffix.
           file = File.createTempFile("tok", null, dir);
           filePath = file.getCanonicalPath();
       }
       
       if (fos == null)
           fos = new FileOutputStream(file);
       
       // Bytes use the platform default charset, so a chunk of 10000 characters may write more
       // than 10000 bytes.
       fos.write(data.getBytes());
       fos.flush();
       
       return filePath;
   }
   
   public String readDataFile(String filePath) throws IOException {
       
        File readFile = new File(filePath);
        if (!isInDownloadsDir(readFile)) {
            throw new IOException("File is not in the downloads directory");
        }
        int fileLength = (int) readFile.length();
        byte[] dataBuffer = new byte[fileLength];
   
        InputStream ios = new FileInputStream(readFile);
        int bytesRead = ios.read(dataBuffer);
        
       // A single read must fill the whole buffer; a short read or an empty file is rejected, and
       // the file is kept.
       if  (bytesRead != fileLength || dataBuffer.length == 0) {
           throw new IOException("The length of data read does not match the length of data written");
       }     
       ios.close();
       // The file is removed only after a complete read.
       readFile.delete();
   
       return new String(dataBuffer);
   }   
   
   public boolean deleteTempFile(String filePath) {
       if (filePath != null)
       {
           File deleteFile = new File(filePath);
           try {
               if (!isInDownloadsDir(deleteFile)) {
                   return false;
               }
           }
           catch (IOException e) {
               return false;
           }
           return deleteFile.delete();
       }
       // A null path counts as nothing to delete.
       return true;
   }

   private static boolean isInDownloadsDir(File f) throws IOException {
       String dirPath = null;
       if (rsaHome != null) {
           if (rsaHome.compareTo("") != 0) {
               dirPath = rsaHome+DOWNLOADS_DIR;
           }
       }
       else if (testDir != null) {
           if (testDir.compareTo("") != 0) {
               dirPath = testDir;
           }
       }
       if (dirPath == null) {
           return false;
       }
       File base = new File(dirPath).getCanonicalFile();
       // Starting from the parent means the base directory itself never matches; a file at
       // base/tok1.tmp matches on the first step, and any ../ segments are resolved by
       // canonicalization before the walk.
       for (File p = f.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile()) {
           if (p.equals(base)) {
               return true;
           }
       }
       return false;
   }
}
