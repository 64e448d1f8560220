/*
 * Holds one email attachment, either as in-memory bytes with a content type and a bare file name,
 * or as a path to a readable local file. The byte form serves as a JavaBeans Activation
 * DataSource: getInputStream wraps the stored bytes, and writing is refused. Setters check every
 * value and throw InvalidArgumentException with code INVALID_ARGUMENT, and the public constructors
 * go through them. createAttachment reads a whole file into memory and builds the byte form from
 * it.
 */
package com.rsa.ims.smtp;

import com.rsa.common.InvalidArgumentException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.activation.DataSource;

public class Attachment implements DataSource, Serializable
{

    private static final long serialVersionUID = -5457175029817764601L;
    private byte[] content;
    private String contentType;
    private String name;
    private String fileName; // local file being attached


    /**
     * Leaves every field null and skips all checks; only code in this package can call it.
     */
    Attachment()
    {
    }



    /**
     * Only records the checked path; content, content type and name stay null.
     */
    public Attachment(String fileName) throws InvalidArgumentException
    {
        setFileName(fileName);
    }


    /**
     * Each setter checks its own argument, so the first invalid one throws and no object is
     * returned.
     */
    public Attachment(byte[] content, String contentType, String name) throws InvalidArgumentException
    {
        setContent(content);
        setContentType(contentType);
        setName(name);
    }



    public byte[] getContent()
    {
        return this.content;
    }


    public void setContent(byte[] content) throws InvalidArgumentException
    {
        // Rejects null and zero-length arrays; the array itself is stored, so later changes made
        // by the caller to it show through.
        if ((content == null) || (content.length < 1))
        {
            throw new InvalidArgumentException("Invalid attachment content", "INVALID_ARGUMENT");
        }
        this.content = content;
    }


    @Override
    public String getName()
    {
        return this.name;
    }


    public void setName(String name) throws InvalidArgumentException
    {
        // The name must be non-empty and contain no forward or back slash, so "report.pdf" passes
        // while "dir/report.pdf" or "dir\report.pdf" throws.
        if ((name == null) || ("".equals(name)) || (name.indexOf('/') > -1) || (name.indexOf('\\') > -1))
        {
            throw new InvalidArgumentException("Invalid attachment file name: " + name, "INVALID_ARGUMENT");
        }
        this.name = name;
    }


    @Override
    public String getContentType()
    {
        return this.contentType;
    }


    public void setContentType(String contentType) throws InvalidArgumentException
    {
        if ((contentType == null) || ("".equals(contentType)))
        {
            throw new InvalidArgumentException("Invalid content type: " + contentType, "INVALID_ARGUMENT");
        }
        this.contentType = contentType;
    }



    @Override
    public InputStream getInputStream() throws IOException
    {
        // Each call builds a fresh stream over the same bytes, so the content can be read any
        // number of times.
        return new ByteArrayInputStream(this.content);
    }


    @Override
    public OutputStream getOutputStream() throws IOException
    {
        // Writing through the DataSource is not supported; every call throws IOException.
        throw new IOException("Method not implemented");
    }


    public String getFileName()
    {
        return this.fileName;
    }


    public void setFileName(String fileName) throws InvalidArgumentException
    {
        if (fileName == null)
            throw new InvalidArgumentException("Invalid attachment file", "INVALID_ARGUMENT");

        File file = new File(fileName);
        // The file must exist, be readable and not be a directory at the moment the path is set.
        if ((!file.exists()) || (!file.canRead()) || (file.isDirectory()))
        {
            throw new InvalidArgumentException("Invalid attachment file: " + fileName
                    + ". Either the file does not exist, is a directory or is not readable",
                    "INVALID_ARGUMENT");
        }


        this.fileName = fileName;
    }


    /**
     * The type goes to setContentType and the file's own name becomes the attachment name; a null
     * or empty type is only rejected after the whole file has been read.
     */
    public static Attachment createAttachment(File file, String type) throws IOException,
            InvalidArgumentException
    {
        if (file == null)
        {
            throw new InvalidArgumentException("Invalid file or type", "INVALID_ARGUMENT");
        }
        // Opened before the try block, so if opening fails there is no stream for the finally
        // block to close.
        InputStream is = new FileInputStream(file);
        try
        {
            long size = file.length();

            byte[] b = new byte[(int) size];

            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked for, so the loop keeps reading until size
            // bytes are in or read returns -1 at end of stream; for size 10, a read of 6 then a
            // read of 4 brings offset to 10 and ends the loop.
            while ((offset < size) && ((numRead = is.read(b, offset, (int) size - offset)) >= 0))
            {
                offset += numRead;
            }

            // The stream ended before size bytes arrived, for example because the file shrank
            // after its length was taken.
            if (offset < size)
            {
                throw new IOException("Unable to read file: " + file);
            }

            // An empty file gives a zero-length array, which setContent rejects with
            // InvalidArgumentException.
            Attachment attachment = new Attachment(b, type, file.getName());

            return attachment;
        }
        finally
        {
            // Runs both on return and on any exception, so the file stream is closed either way.
            is.close();
        }
    }
}
