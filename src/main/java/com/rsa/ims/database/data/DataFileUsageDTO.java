/*
 * Maps rows of IMS_DATA_FILE_USAGES to a JPA entity and declares four named queries over it. The
 * mapping annotations sit on the getters, so Hibernate reads and writes state through the getter
 * and setter pairs. The identity is an IMSGUID converted by a custom Hibernate type. Every column
 * except WARNING_THRESHOLD and CRITICAL_THRESHOLD is marked updatable = false, so Hibernate leaves
 * those columns out of UPDATE statements and only the two thresholds can be changed through a
 * persisted instance. Flags are held as strings, and 'F' in isSystemFile marks a non-system file.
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
 * findDataFileByName and findDataFileByTbsName each take exactly one positional '?' parameter,
 * matched against displayName and tablespaceName. The two load queries take none.
 */
@Entity
@Table(name = "IMS_DATA_FILE_USAGES")
@NamedQueries(
	{@NamedQuery(name = "loadAllDataFiles", query = "Select df from DataFileUsageDTO df order by displayName"),
	 @NamedQuery(name = "loadAllNonSysFiles", query = "Select df from DataFileUsageDTO df where df.isSystemFile = 'F' order by displayName"),
	 @NamedQuery(name = "findDataFileByName", query = "Select df from DataFileUsageDTO df where df.displayName = ?"),
	 @NamedQuery(name = "findDataFileByTbsName", query = "Select df from DataFileUsageDTO df where df.tablespaceName = ?")
	})
public class DataFileUsageDTO {
	private IMSGUID guid;
	private String displayName;
	private int fileID;
	private String fileLocation;
	private String tablespaceName;
	private int freeSpace;
	private int usedSpace;
	private int totalSpace;
	private int maxSpace;
	private int warningThreshold;
	private int criticalThreshold;
	// String flags, not booleans; loadAllNonSysFiles compares isSystemFile with the literal 'F',
	// so any other value, null included, is left out of that query.
	private String optimizeRequired;
	private String isSystemFile;

	// JPA needs a no-argument constructor to build instances from query results.
	public DataFileUsageDTO() {
	}

	// Placing @Id on a getter selects property access for the whole entity, so a new mapped
	// property needs an annotated getter and a setter.
	@Id@Column(name = "ID", updatable = false)
	@Type(type = "com.rsa.ims.common.data.hibernate.type.IMSGUIDType")
	public IMSGUID getGuid() {
		return guid;
	}

	public void setGuid(IMSGUID guid) {
		this.guid = guid;
	}

	@Column(name = "DISPLAY_NAME", updatable = false)
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	// One of only two writable columns, so changing it on a managed instance is written back to
	// the table when Hibernate flushes.
	@Column(name = "CRITICAL_THRESHOLD")
	public int getCriticalThreshold() {
		return criticalThreshold;
	}

	public void setCriticalThreshold(int utilizationThreshold) {
		this.criticalThreshold = utilizationThreshold;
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

	@Column(name = "FREE_SPACE", updatable = false)
	public int getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(int freeSpace) {
		this.freeSpace = freeSpace;
	}

	@Column(name = "MAX_SPACE", updatable = false)
	public int getMaxSpace() {
		return maxSpace;
	}

	public void setMaxSpace(int maxSpace) {
		this.maxSpace = maxSpace;
	}

	@Column(name = "TABLESPACE_NAME", updatable = false)
	public String getTablespaceName() {
		return tablespaceName;
	}

	public void setTablespaceName(String tablespaceName) {
		this.tablespaceName = tablespaceName;
	}

	@Column(name = "TOTAL_SPACE", updatable = false)
	public int getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(int totalSpace) {
		this.totalSpace = totalSpace;
	}

	@Column(name = "USED_SPACE", updatable = false)
	public int getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(int usedSpace) {
		this.usedSpace = usedSpace;
	}

	// The other writable column, alongside CRITICAL_THRESHOLD.
	@Column(name = "WARNING_THRESHOLD")
	public int getWarningThreshold() {
		return warningThreshold;
	}

	public void setWarningThreshold(int warningThreshold) {
		this.warningThreshold = warningThreshold;
	}

	@Column(name = "IS_OPTIMIZE_REQUIRED", updatable = false)
	public String getOptimizeRequired() {
		return optimizeRequired;
	}

	public void setOptimizeRequired(String optimizeRequired) {
		this.optimizeRequired = optimizeRequired;
	}

	// Read by loadAllNonSysFiles; being non-updatable, a changed value here never reaches the
	// table.
	@Column(name = "IS_SYS_FILE_IND", updatable = false)
	public String getIsSystemFile() {
		return isSystemFile;
	}

	public void setIsSystemFile(String isSystemFile) {
		this.isSystemFile = isSystemFile;
	}
}
