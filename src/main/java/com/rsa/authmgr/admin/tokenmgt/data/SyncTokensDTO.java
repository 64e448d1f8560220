/*
 * Serializable holder for the settings of a token synchronization run: login credentials, input
 * and output file names, a realm filter, a clock offset with its type, and a set of on/off
 * options. Each field is read and written through its own accessor, except the clock offset type,
 * which can only be set together with the offset through setClockOffset. A fresh instance reads
 * tokens from the database and lists token info, has every other flag off, holds 0 in each int and
 * null in each string.
 */
package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.common.GUID;

import java.io.Serializable;

public class SyncTokensDTO implements Serializable {
	/**
	 * Fixed so serialized instances stay compatible across builds; changing it makes previously
	 * serialized objects fail to deserialize.
	 */
	static final long serialVersionUID = -6141520339594677257L;

	private String username = null;
	private String password = null;

	private String outputFilename = null;
	private String tokensFilename = null;

	private String baseSecurityDomain = null; // filter by realm

	/**
	 * Has no public setter, so the type cannot drift from the offset it describes; both change
	 * only through setClockOffset.
	 */
	private int clockOffsetType = 0;
	private int tokenFilterType = 0;
	private int clockOffset = 0;

	/**
	 * Both of these start true, unlike the other flags, so a caller must clear them explicitly to
	 * turn them off.
	 */
	private boolean tokenFromDatabase = true;
	private boolean listTokenInfo = true;
	private boolean resetNextTokencodeMode = false;
	private boolean resetLastLoginDateTime = false;
	private boolean clearUserLockoutStatus = false;
	private boolean printDebugInformation = false;
	private GUID principal;

	public SyncTokensDTO() {
	}

	public void setBaseSecurityDomain(String baseSecurityDomain) {
		this.baseSecurityDomain = baseSecurityDomain;
	}

	public String getBaseSecurityDomain() {
		return baseSecurityDomain;
	}

	public void setTokenFilterType(int filterType) {
		this.tokenFilterType = filterType;
	}

	public int getTokenFilterType() {
		return tokenFilterType;
	}

	private void setClockOffsetType(int offsetType) {
		this.clockOffsetType = offsetType;
	}

	public int getClockOffsetType() {
		return clockOffsetType;
	}

	public void setTokenFromDatabase(boolean tokenFromDatabase) {
		this.tokenFromDatabase = tokenFromDatabase;
	}

	public boolean isTokenFromDatabase() {
		return tokenFromDatabase;
	}

	public void setOutputFilename(String outputFilename) {
		this.outputFilename = outputFilename;
	}

	public String getOutputFilename() {
		return outputFilename;
	}

	public void setTokensFilename(String tokensFilename) {
		this.tokensFilename = tokensFilename;
	}

	public String getTokensFilename() {
		return tokensFilename;
	}

	/**
	 * Stores the offset and its type in one call with no range check, so negative or zero values
	 * are kept exactly as passed.
	 */
	public void setClockOffset(int clockOffset, int offsetType) {
		this.clockOffset = clockOffset;
		this.setClockOffsetType(offsetType);
	}

	public int getClockOffset() {
		return clockOffset;
	}

	public void setListTokenInfo(boolean listTokenInfo) {
		this.listTokenInfo = listTokenInfo;
	}

	public boolean isListTokenInfo() {
		return listTokenInfo;
	}

	public void setResetNextTokencodeMode(boolean resetNextTokencodeMode) {
		this.resetNextTokencodeMode = resetNextTokencodeMode;
	}

	public boolean isResetNextTokenCodeMode() {
		return resetNextTokencodeMode;
	}

	public void setResetLastLoginDateTime(boolean resetLastLoginDateTime) {
		this.resetLastLoginDateTime = resetLastLoginDateTime;
	}

	public boolean isResetLastLoginDateTime() {
		return resetLastLoginDateTime;
	}

	public void setClearUserLockoutStatus(boolean clearUserLockoutStatus) {
		this.clearUserLockoutStatus = clearUserLockoutStatus;
	}

	public boolean isClearUserLockoutStatus() {
		return clearUserLockoutStatus;
	}

	public void setPrintDebugInformation(boolean printDebugInformation) {
		this.printDebugInformation = printDebugInformation;
	}

	public boolean isPrintDebugInformation() {
		return printDebugInformation;
	}

	/**
	 * Values are stored as given; null is accepted and simply replaces the current value.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPrincipal(GUID principal) {
		this.principal = principal;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
