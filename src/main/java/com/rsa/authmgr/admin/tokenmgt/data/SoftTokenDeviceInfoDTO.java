/*
 * Carries one soft token device's settings: its name and display text, whether device binding and
 * nicknames are supported, the file format, algorithm and per-file token limit. Callers fill it
 * through setters and read it back through getters, and nothing checks a value against the int
 * constants declared here. equals and hashCode cover the same seven fields, so two instances with
 * equal field values act as one key in hash-based collections.
 */
package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

public final class SoftTokenDeviceInfoDTO implements Serializable {

	/**
	 * These are plain int codes: setFileFormat and setAlgorithm store any int without checking it
	 * against them.
	 */
	public static final int ST_FILE_FORMAT_SDTID2 = 1;
	public static final int ST_FILE_FORMAT_SDTID3 = 2;

	public static final int ST_ALGO_AES = 1;
	public static final int ST_ALGO_PRNG = 0;

	public static final int ST_MAX_PER_FILE_UNLIMITED = 0;

	/**
	 * Java serialization reads this field whatever its access; changing the value makes earlier
	 * serialized forms fail to deserialize.
	 */
	static final long serialVersionUID = 1L;

	private String name;

	private boolean bindToDeviceSupported;

	private boolean nicknameSupported;

	private int fileFormat;

	private int algorithm;

	private int maxTokensPerFile;

	/*
	 * Display text for the device name, kept separately from "name".
	 */
	private String nameDisplayText = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the bindToDeviceSupported
	 */
	public boolean isBindToDeviceSupported() {
		return bindToDeviceSupported;
	}
	/**
	 * @param bindToDeviceSupported the bindToDeviceSupported to set
	 */
	public void setBindToDeviceSupported(boolean bindToDeviceSupported) {
		this.bindToDeviceSupported = bindToDeviceSupported;
	}
	/**
	 * @return the nicknameSupported
	 */
	public boolean isNicknameSupported() {
		return nicknameSupported;
	}
	/**
	 * @param nicknameSupported the nicknameSupported to set
	 */
	public void setNicknameSupported(boolean nicknameSupported) {
		this.nicknameSupported = nicknameSupported;
	}
	/**
	 * @return the fileFormat
	 */
	public int getFileFormat() {
		return fileFormat;
	}
	/**
	 * @param fileFormat the fileFormat to set
	 */
	public void setFileFormat(int fileFormat) {
		this.fileFormat = fileFormat;
	}
	/**
	 * @return the algorithm
	 */
	public int getAlgorithm() {
		return algorithm;
	}
	/**
	 * @param algorithm the algorithm to set
	 */
	public void setAlgorithm(int algorithm) {
		this.algorithm = algorithm;
	}
	/**
	 * @return the maxTokensPerFile
	 */
	public int getMaxTokensPerFile() {
		return maxTokensPerFile;
	}
	/**
	 * @param maxTokensPerFile the maxTokensPerFile to set
	 */
	public void setMaxTokensPerFile(int maxTokensPerFile) {
		this.maxTokensPerFile = maxTokensPerFile;
	}

	public String getNameDisplayText(){
		return nameDisplayText;
	}

	public void setNameDisplayText(String nameDisplayText){
		this.nameDisplayText = nameDisplayText;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		// The class is final, so this class comparison admits exactly the objects an instanceof
		// test would.
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}

		SoftTokenDeviceInfoDTO that = (SoftTokenDeviceInfoDTO) obj;

		if (bindToDeviceSupported != that.bindToDeviceSupported) {
			return false;
		}

		if (maxTokensPerFile != that.maxTokensPerFile) {
			return false;
		}

		if (nicknameSupported != that.nicknameSupported) {
			return false;
		}

		if (algorithm != that.algorithm) {
			return false;
		}

		if (fileFormat != that.fileFormat) {
			return false;
		}

		// The comparison is null-safe: two nulls are equal, but null and "" are not.
		if (name == null ? that.name != null : !name.equals(that.name)) {
			return false;
		}

		// A fresh instance holds "" here, not null, so it is unequal to one whose display text was
		// set to null.
		if (nameDisplayText == null ? that.nameDisplayText != null : !nameDisplayText.equals(that.nameDisplayText)) {
			return false;
		}

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Appends the same fields that equals compares. The builder starts at 17 and multiplies
		// the running total by 37 before adding each field, so the append order changes the hash
		// value but not its consistency with equals.
		return new HashCodeBuilder(17, 37)
			.append(bindToDeviceSupported)
			.append(maxTokensPerFile)
			.append(nicknameSupported)
			.append(algorithm)
			.append(fileFormat)
			.append(name)
			.append(nameDisplayText)
			.toHashCode();
	}
}
