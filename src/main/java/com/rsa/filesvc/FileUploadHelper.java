package com.rsa.filesvc;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.lang.StringUtils;

/**
 * FileUploadHelper has static utility methods which use the FileUpload command to upload a file to the server.
 * 
 */
public abstract class FileUploadHelper {

    /**
     * Read once when the class loads; the system property overrides the default of 10000 bytes.
     */
    private static int chunkSize = Integer.getInteger("ims.file.upload.chunk.size", 10000);


    private FileUploadHelper() {
    }

    /**
     * Changes the size of each file upload chunk from the default of 10000 bytes. This method must be called before any call to a uploadXXXX method.
     * 
     * @param chunkSize
     *            The size of each file upload chunk.
     */
    public static void setChunkSize(int chunkSize) {
        // Takes effect on the next upload call, which reads the size once at its start. No range
        // check is made, so zero or a negative size fails there.
        FileUploadHelper.chunkSize = chunkSize;
    }


    /**
     * Uploads the specified file using UTF-8 encoding and returns the GUID that references the file.
     * 
     * @param file
     *            The file to upload, must not be null and must be read accessible.
     * @param target
     *            The command target to upload to, may be null to upload to the active command target.
     * 
     * @return The GUID which refers to the file uploaded and is used when calling commands which require a file to be specified.
     * 
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws FileServiceCreateException
     * @throws FileServiceIOException
     * @throws CommandException
     * @throws SystemException
     * @throws IOException
     */
    public static String uploadBinaryFile(File file, CommandTarget target) throws InsufficientPrivilegeException, InvalidArgumentException,
            FileServiceCreateException, FileServiceIOException, CommandException, SystemException, IOException {

        // Always passes UTF-8, whatever the file's actual content.
        return uploadBinaryFile(file, "UTF-8", target);
    }


    /**
     * Uploads the specified file and returns the GUID that references it.
     * 
     * @param file
     *            The file to upload, must not be null and must be read accessible.
     * @param fileEncoding
     *            The character set encoding for the file, may be null in which case UTF-8 will be used.
     * @param target
     *            The command target to upload to, may be null to upload to the active command target.
     * 
     * @return The GUID which refers to the file uploaded and is used when calling commands which require a file to be specified.
     * 
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws FileServiceCreateException
     * @throws FileServiceIOException
     * @throws CommandException
     * @throws SystemException
     * @throws IOException
     */
    public static String uploadBinaryFile(File file, String fileEncoding, CommandTarget target) throws InsufficientPrivilegeException, InvalidArgumentException,
            FileServiceCreateException, FileServiceIOException, CommandException, SystemException, IOException {

        // Gives a clear error for a null or missing file before any stream is opened.
        validateFile(file);

        try {
            FileInputStream fis = new FileInputStream(file);

            try {
                // A null handle starts a new upload rather than continuing one.
                return uploadBinaryFile((String) null, fileEncoding, fis, target);
            } finally {
                try {
                    fis.close();
                } catch (IOException ex) {
                    // close failures are ignored
                }
            }
        } catch (InvalidArgumentException e) {
            // Rethrown as is, so the clause below does not handle it.
            throw e;

        } catch (FileNotFoundException e) {
            // Covers a file that exists but cannot be opened, such as one without read access.
            throw new InvalidArgumentException("File " + file.getAbsolutePath() + " does not exist", "INVALID_ARGUMENT", file.getAbsolutePath());
        }
    }


    /**
     * Uploads the file content from the supplied InputStream to the supplied target and returns the GUID that references it. This is the supported public interface
     * for uploading a file
     * to the server.
     * 
     * @param fileHandle
     *            An intermediate file handle to continue the upload of a file from to the server.
     *            Do not supply this unless you have retried a failed upload and have a file handle
     *            to continue uploading to.
     * @param fileEncoding
     *            The character set encoding for the file, may be null in which case UTF-8 will be used.
     * @param target
     *            The command target to upload to, may be null to upload to the active command target.
     * 
     * @return The GUID which refers to the file uploaded and is used when calling commands which require a file to be specified.
     * 
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws FileServiceCreateException
     * @throws FileServiceIOException
     * @throws CommandException
     * @throws SystemException
     * @throws IOException
     */
    public static String uploadBinaryFile(String fileHandle, String fileEncoding, InputStream fis, CommandTarget target) throws InsufficientPrivilegeException,
            InvalidArgumentException, FileServiceCreateException, FileServiceIOException, CommandException, SystemException, IOException {

        String myFileEncoding;
        try {
            // Error if unsupported or invalid charset.
            if (StringUtils.isBlank(fileEncoding)) {
                // A null, empty or whitespace-only encoding falls back to UTF-8.
                myFileEncoding = "UTF-8";
            } else {
                // Called only to check the name; it throws for an illegal or unsupported charset,
                // which the catch turns into InvalidArgumentException.
                Charset.forName(fileEncoding);
                myFileEncoding = fileEncoding;
            }
        } catch (Exception e) {
            throw new InvalidArgumentException("File encoding " + fileEncoding + " not supported", "INVALID_ARGUMENT");
        }

        // Start reading the contents of the file and upload to the server.
        int howManyRead = 0;
        // Copied once so a concurrent setChunkSize cannot change the size in the middle of an
        // upload.
        int chunk = chunkSize;
        byte[] data = new byte[chunk];
        // One command instance is reused for every chunk, so the handle returned after each chunk
        // is sent with the next one.
        FileUploadCommand fileUpload = new FileUploadCommand(data, myFileEncoding);

        // With a handle from a failed earlier attempt, the upload continues that server file.
        fileUpload.setFileHandle(fileHandle);

        // An empty stream sends nothing and returns the handle passed in, which may be null.
        howManyRead = fis.read(data);
        while (howManyRead > 0) {
            // A short read can happen anywhere, not only at the end. For example, with a chunk of
            // 10000 and a read of 2500, only those 2500 bytes are sent.
            if (howManyRead < chunk) {
                byte[] newData = new byte[howManyRead];

                // The whole array has not been read, so copy back data to
                // preserve array size.
                System.arraycopy(data, 0, newData, 0, howManyRead);
                fileUpload.setBinaryData(newData);

            } else {
                // A full buffer is sent without copying; it is safe to refill because execute has
                // returned before the next read.
                fileUpload.setBinaryData(data);
            }

            fileUpload.execute(target);
            howManyRead = fis.read(data);
        }

        // This handle is the GUID that commands needing the file refer to.
        return fileUpload.getFileHandle();
    }


    private static void validateFile(File file) throws InvalidArgumentException {
        if (file == null) {
            throw new InvalidArgumentException("File argument must be specified", "INVALID_ARGUMENT");
        } else if (!file.exists()) {
            throw new InvalidArgumentException("File " + file.getAbsolutePath() + " does not exist", "INVALID_ARGUMENT", file.getAbsolutePath());
        }
    }

}
