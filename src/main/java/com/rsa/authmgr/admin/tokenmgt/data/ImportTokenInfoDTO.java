/*
 * Holds the four result counts of a token import: tokens imported, duplicates imported, duplicates
 * ignored and token extensions ignored. Each count is kept as a string with a getter and setter.
 */
package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

public class ImportTokenInfoDTO implements Serializable{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	static final long serialVersionUID = 5295677663193612424L;
	
	/**
	 * Counts are strings, not ints, so callers must parse them before doing arithmetic. A count
	 * never set reads as "0".
	 */
	private String numberOfTokensImported="0";
	private String numDuplicateTokensImported="0";
	private String numDuplicateTokensIgnored="0";
	private String numTokenExtensionIgnored="0";
	
	public String getNumberOfTokensImported()
	{
		return numberOfTokensImported;
	}
	public void setNumberOfTokensImported(String numberOfTokensImported)
	{
		this.numberOfTokensImported = numberOfTokensImported;
	}
	public String getNumDuplicateTokensIgnored()
	{
		return numDuplicateTokensIgnored;
	}
	public void setNumDuplicateTokensIgnored(String numDuplicateTokensIgnored)
	{
		this.numDuplicateTokensIgnored = numDuplicateTokensIgnored;
	}
	public String getNumDuplicateTokensImported() {
		return numDuplicateTokensImported;
	}
	public void setNumDuplicateTokensImported(String numDuplicateTokensImported) {
		this.numDuplicateTokensImported = numDuplicateTokensImported;
	}
	public String getNumTokenExtensionIgnored() 
	{
		return numTokenExtensionIgnored;
	}
	public void setNumTokenExtensionIgnored(String numTokenExtensionIgnored) {
		this.numTokenExtensionIgnored = numTokenExtensionIgnored;
	}
}
