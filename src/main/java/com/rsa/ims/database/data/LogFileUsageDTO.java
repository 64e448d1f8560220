/*
 * Maps rows of ims_log_file_usages to a JPA entity with property access, because the annotations
 * sit on the getters. All six columns, the IMSGUID id included, are updatable = false, so values
 * changed through setters on a loaded instance are left out of UPDATE statements. Three named
 * queries are declared, and loadArcLogFiles keeps only the rows whose fileID is -1.
 */
package com.rsa.ims.database.data;

import com.rsa.ims.common.IMSGUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * findLogFileByName takes one positional parameter matched against displayName. The two load
 * queries take none and sort by displayName.
 */
@Entity
@Table(name = "ims_log_file_usages")
@NamedQueries(
	{@NamedQuery(name = "loadAllLogFiles", query = "Select df from LogFileUsageDTO df order by displayName"),
	 @NamedQuery(name = "loadArcLogFiles", query = "Select df from LogFileUsageDTO df where df.fileID = -1 order by displayName"),
	 @NamedQuery(name = "findLogFileByName", query = "Select df from LogFileUsageDTO df where df.displayName = ?")
	})
public class LogFileUsageDTO {
	private IMSGUID guid;
	private String displayName;
	private int fileID;
	private String fileLocation;
	private int usedSpace;
	private int maxSpace;

	// JPA needs a no-argument constructor to build instances from query results.
	public LogFileUsageDTO() {
	}

	@Column(name = "DISPLAY_NAME", updatable = false)
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Column(name = "FILE_ID", updatable = false)
	public int getFileID() {
		return fileID;
	}

	public void setFileID(int fileID) {
		this.fileID = fileID;
	}

	@Column(name = "FILE_LOCATION", updatable = false)
	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	// The ID mapping works the same as in DataFileUsageDTO; its place among the getters has no
	// effect on the mapping.
	@Id@Column(name = "ID", updatable = false)
	@Type(type = "com.rsa.ims.common.data.hibernate.type.IMSGUIDType")
	public IMSGUID getGuid() {
		return guid;
	}

	public void setGuid(IMSGUID guid) {
		this.guid = guid;
	}

	@Column(name = "MAX_SPACE", updatable = false)
	public int getMaxSpace() {
		return maxSpace;
	}

	public void setMaxSpace(int maxSpace) {
		this.maxSpace = maxSpace;
	}

	@Column(name = "USED_SPACE", updatable = false)
	public int getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(int usedSpace) {
		this.usedSpace = usedSpace;
	}
}
