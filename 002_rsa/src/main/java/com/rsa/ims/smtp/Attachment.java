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

/**
 * Used with {@link SMTPService} to send an attachment. 
 */
public class Attachment implements DataSource, Serializable {

	private static final long serialVersionUID = -5457175029817764601L;
	private byte[] content;
	private String contentType;
	private String name;
	
	/**
	 * Default constructor. An Attachment instance MUST be constructed via the
	 * {@link #Attachment(byte[], String, String)} method below, and therefore the scope is package private.<br>
	 * Exists here for frameworks that do not support non-bean constructors.
	 */
	Attachment() {
		super();
	}

	/**
	 * Constructor for use with {@link SMTPService}. Instances are created using the constructor below then passed into
	 * {@link SMTPService#sendMail(String, String[], String[], com.rsa.common.NameValuePair[], String, Object, String, Attachment[], boolean, boolean, boolean)}.
	 * @param content The actual data of the attachment file as a byte array.
	 * @param contentType The MIME type of the attachment.
	 * @param path The file name of the attachment; must not contain '/' or '\'.
	 * @throws InvalidArgumentException
	 */
	public Attachment(byte[] content, String contentType, String path) throws InvalidArgumentException {
		super();
		this.setContent(content);
		this.setContentType(contentType);
		this.setName(path);
	}
	
	/**
	 * Gets the bytes of the actual attached file.
	 * @return byte array bytes of the attached file.
	 */
	public byte[] getContent() {
		return this.content;
	}

	/**
	 * Sets byte array corresponding to the actual file bytes to include as the attachment.
	 * @param content of the file to attach.
	 * @throws InvalidArgumentException if 'content' is <code>null</code> or empty.
	 */
	public void setContent(byte[] content) throws InvalidArgumentException {
		if(content == null || content.length < 1)
			throw new InvalidArgumentException("Invalid attachment content", "INVALID_ARGUMENT");
		// The caller's array is stored as given, so later changes to it change the attachment.
		this.content = content;
	}

	/**
	 * Gets the 'name' of the attachment. This can be thought of as the 'file name'.
	 * @return String The name of the attached file.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Sets the 'name' of the attachment. This can be thought of as a sort of name for the 'file'.
	 * @param name String to be attached to this object.
	 * @throws InvalidArgumentException if 'name' is <code>null</code>, empty, or contains '/' or '\'.
	 */
	public void setName(String name) throws InvalidArgumentException {
		// Rejecting both separators keeps the name a bare file name with no directory part.
		if(name == null || "".equals(name) || name.indexOf('/') > -1 || name.indexOf('\\') > -1)
			throw new InvalidArgumentException("Invalid attachment file name: " + name, "INVALID_ARGUMENT");
		this.name = name;
	}

	/**
	 * Gets String MIME type of the attachment.
	 * @return the MIME type of the attachment.
	 */
	public String getContentType() {
		return this.contentType;
	}
	
	/**
	 * Set the string representing the MIME type of the attachment. Must not be <code>null</code> or empty.
	 * @param contentType
	 * @throws InvalidArgumentException if 'contentType' is <code>null</code> or empty.
	 */
	public void setContentType(String contentType) throws InvalidArgumentException {
		if(contentType == null || "".equals(contentType))
			throw new InvalidArgumentException("Invalid content type: " + contentType, "INVALID_ARGUMENT");
		this.contentType = contentType;
	}
	
	/**
	 * Returns an <code>InputStream</code> that reads from the attachment content.
	 * Each invocation of this method returns a new stream that begins at the beginning of the contents.
	 * 
	 * @return InputStream over the attachment bytes.
	 */
	public InputStream getInputStream() throws IOException {
		// Each call gives a new reader starting at offset 0, so the content can be streamed any
		// number of times.
		return new ByteArrayInputStream(this.content);
	}
	
	/**
	 * This will always throw an IOException
	 */
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("Method not implemented");
	}
	
	/**
	 * Creates an attachment from a java.io.File object. Useful in cases where the byte array normally needed is not easily created otherwise.
	 * 
	 * @param file The java.io.File object whose content is attached
	 * @param contentType The MIME type of the attachment
	 * @throws java.io.IOException - if the file cannot be read
	 * @throws InvalidArgumentException - If file is <code>null</code>.
	 * @return {@link Attachment} created from File instance.
	 */
	public static Attachment createAttachment(File file, String contentType) throws IOException, InvalidArgumentException{
		if(file == null)
			throw new InvalidArgumentException("Invalid file or type", "INVALID_ARGUMENT");

		InputStream in = new FileInputStream(file);
		try {
			long length = file.length();
			
			// The buffer is sized once from the length reported before reading, so bytes added to
			// the file after this point are not read.
			byte [] attachmentBytes = new byte[(int) length];
			int offset = 0;
			int numRead = 0;
			// A single read may return fewer bytes than asked, so reads accumulate until the
			// buffer is full or read returns -1 at end of stream; a 10-byte file read as 6 then 4
			// moves offset from 0 to 6 to 10.
			while (offset < length && (numRead=in.read(attachmentBytes, offset, (int) length-offset)) >= 0) {
				offset += numRead;
			}
			// A file that shrank before reading ends early and is rejected here instead of being
			// attached with trailing zero bytes.
			if (offset < length)
				throw new IOException("Unable to read file: " + file);
			// An empty file yields a zero-length array, which setContent rejects; a null or empty
			// contentType is rejected by setContentType.
			return new Attachment(attachmentBytes, contentType, file.getName());
		}
		finally {
			// Closes the stream on every path, including the exceptions thrown above.
			in.close();
		}
	}
}
