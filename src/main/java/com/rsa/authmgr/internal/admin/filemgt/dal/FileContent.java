/*
 * Holds a file's raw bytes, which are stored in the database as Base64 text. The String
 * constructor decodes Base64 into the byte array, and base64Encode turns the array back into text.
 * FileContentType uses both directions to move the value through a CLOB column.
 */
package com.rsa.authmgr.internal.admin.filemgt.dal;

import com.rsa.ims.common.Base64;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * File content, stored in the database as Base64 text.
 *
 */
public class FileContent implements Serializable {

	private static final long serialVersionUID = -522173046062800213L;
	
	public FileContent(String base64EncodedContent) throws IOException {
		// Decoding failures surface as IOException from the constructor, so no half-built instance
		// is returned.
		this.content = Base64.decode(base64EncodedContent);
	}
	public FileContent(){}
	public FileContent(FileContent other){
		// A null source leaves content null. Otherwise the new instance refers to the same byte
		// array as the source.
		if(other!=null) this.content = other.getContent();
	}
	public String base64Encode(){
		return Base64.encode(this.content);
	}
	public byte[] base64Decode(String content) throws IOException{
		// Pure helper that does not read or change this instance's content.
		return Base64.decode(content);
	}
	@Override
	public boolean equals(Object rhs) {
		if (!(rhs instanceof FileContent))
			return false;
		FileContent castOther = (FileContent) rhs;
		return new EqualsBuilder().appendSuper(super.equals(rhs)).append(
				content, castOther.content).isEquals();
	}
	
	@Override
	public int hashCode() {
		return new HashCodeBuilder(-1710019349, -1071022871).appendSuper(
				super.hashCode()).append(content).toHashCode();
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this).toString();
	}
	/**
	 * @return the content
	 */
	public byte[] getContent() {
		return content;
	}
	
	/**
	 * @param content the content to set
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}
	
	/**
	 * The file content
	 */
	private byte[] content=null;

}
