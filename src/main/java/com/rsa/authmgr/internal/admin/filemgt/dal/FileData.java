/*
 * JPA entity mapped to AM_FILE_DATA that stores an uploaded file with its owner and expiry.
 * Persistent state is read through the annotated getters: the content goes through
 * FileContentType, admin ID and file name are required 256-length columns, and the time to live is
 * optional. The natural key is the string form of the inherited id. For auditing,
 * getSimpleDomainObjectDetails describes the row as an AM_FILE object named by its file name.
 */
package com.rsa.authmgr.internal.admin.filemgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Data access object for AM_FILE_DATA
 *
 */
@Entity
@Table(name="AM_FILE_DATA")
public class FileData extends DataObjectWithGeneratedGuid implements DataObject {

	/**
	 * The file content.
	 */
	private FileContent fileContent;
	
	/**
	 * Time to live of the object
	 */
	private Date timeToLive;
	
	/**
	 * Is an administrator identity name, i.e. the name of the admin
	 */
	private String adminId;

	/**
	 * Is the file name
	 */
	private String fileName;

	/**
	 * Get the actual content of the Data.
	 */
	@Basic
	@Column(name="FILE_CONTENT")
	@org.hibernate.annotations.Type(type = "com.rsa.authmgr.internal.admin.filemgt.dal.FileContentType")
	public FileContent getFileContent(){
		// The Type annotation routes this column through FileContentType, which converts between
		// FileContent bytes and Base64 CLOB text.
		return this.fileContent;
	}
	
	public void setFileContent(FileContent fileContent){
		this.fileContent = fileContent;
	}

	@Basic
	@Column(name="ADMIN_ID", length=256, nullable=false)
	public String getAdminId(){
		return this.adminId;
	}
	
	public void setAdminId(String adminId){
		this.adminId = adminId;
	}

	@Basic
	@Column(name="FILE_NAME", length=256, nullable=false)
	public String getFileName(){
		return this.fileName;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}

	@Basic
	@Column(name="TIME_TO_LIVE", length=7)
	public Date getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(Date timeToLive) {
		this.timeToLive = timeToLive;
	}

	@Override
	@Transient
	public String getNaturalKey() {
		// The id's string form serves as the natural key, so two rows never share it as long as
		// their ids differ.
		return this.getId().getId();
	}

	@Transient
	static public boolean dataFlag = false;
	/**
	 * The data object type, name representation.
	 */
	static private final String dataObjectTypeName = 
		decode(toMaskedChars(""));
	
	@Override
	@Transient
	public String getDataObjectType(){
		return dataObjectTypeName;
	}
	
	@Transient
    @Override
    public DomainObjectDetails getSimpleDomainObjectDetails() {
		// The file name serves as the display name in audit details, together with the inherited
		// id and security domain id.
		DomainObjectDetails result = new SimpleDomainObjectDetails(
    			AMDomainObjectType.AM_FILE, this.getFileName(), this.getId(), this.getSecurityDomainId());
		return result;
    }

	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x4a;
		}
		return chars;
	}

	// XOR-decodes the stored text with a repeating five-value key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 55;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 94;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
