/*
 * Holds the counters and flags a migration run accumulates, and prints either a batch job ID or
 * the full statistics. Counters start at zero and are raised one by one through the incr methods
 * during a run, or set outright. The two flags record a reached license limit and discarded
 * changes, and submittedBatch switches printSummary between its two outputs.
 */
package com.rsa.authmgr.admin.acemigrate.data;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * Main purpose is to provide the stats after migration 
 */
@Deprecated
public class AceMigrationInfoDTO implements Serializable {

	private static final long serialVersionUID = -6255433720926970173L;
	private int usersMigrated = 0;
	private int existingUsersMatched = 0; // user in dump found existing user
	                                         // already exists in AM
	private int tokensMigrated = 0; // tokens migrated
	private int duplicateTokensSkipped = 0; 
	private int replacementTokens = 0; // token replacements

	/**
	 * Kept and counted, but printSummary prints neither this value nor duplicateTokensSkipped.
	 */
	private int tokensUnassigned = 0;

	private int agentsImported = 0; // agents imported
	private int duplicateAgentsSkipped = 0; 
	private int altAddresses = 0; // alternate addresses migrated
	private int altAddressesDiscarded = 0; // alternate addresses discarded
	private int passwordsConverted = 0; // passwords added as SecurID
	                                       // passwords
	private int passwordsDiscarded = 0; // passwords discarded that were
	                                       // not SecurID passwords

	private boolean licenseLimitReached = false;
	private boolean rollbackRequired = false;
	/**
	 * Set by the command's batch branch along with batchJobID.
	 */
	private boolean submittedBatch = false;
	private String batchJobID = null;

	/**
	 * Has a getter and an incrementer but no setter, and printSummary shows it under the
	 * "Principals skipped" label.
	 */
	private int tokensNotMigrated = 0;
	

	public int getTokensNotMigrated() {
		return tokensNotMigrated;
	}

	public void incrTokensNotMigrated() {
		tokensNotMigrated++;
	}

	public int getAgentsImported() {
		return agentsImported;
	}

	public void setAgentsImported(int agentsImported) {
		this.agentsImported = agentsImported;
	}

	public void incrAgentsImported() {
		agentsImported++;
	}

	public int getDuplicateAgentsSkipped() {
		return duplicateAgentsSkipped;
	}

	public void setDuplicateAgentsSkipped(int duplicateAgentsSkipped) {
		this.duplicateAgentsSkipped = duplicateAgentsSkipped;
	}

	public void incrDuplicateAgentsSkipped() {
		duplicateAgentsSkipped++;
	}

	public int getDuplicateTokensSkipped() {
		return duplicateTokensSkipped;
	}

	public void setDuplicateTokensSkipped(int tokensSkipped) {
		this.duplicateTokensSkipped = tokensSkipped;
	}

	public void incrDuplicateTokensSkipped() {
		duplicateTokensSkipped++;
	}

	public int getExistingUsersMatched() {
		return existingUsersMatched;
	}

	public void setExistingUsersMatched(int existingUsersMatched) {
		this.existingUsersMatched = existingUsersMatched;
	}

	public void incrExistingUsersMatched() {
		existingUsersMatched++;
	}

	public int getReplacementTokens() {
		return replacementTokens;
	}

	public void setReplacementTokens(int replacementTokens) {
		this.replacementTokens = replacementTokens;
	}

	public void incrReplacementTokens() {
		replacementTokens++;
	}

	public int getTokensMigrated() {
		return tokensMigrated;
	}

	public void setTokensMigrated(int tokensMigrated) {
		this.tokensMigrated = tokensMigrated;
	}

	public void incrTokensMigrated() {
		tokensMigrated++;
	}

	public int getTokensUnassigned() {
		return tokensUnassigned;
	}

	public void setTokensUnassigned(int tokensUnassigned) {
		this.tokensUnassigned = tokensUnassigned;
	}

	public void incrTokensUnassigned() {
		tokensUnassigned++;
	}

	public int getUsersMigrated() {
		return usersMigrated;
	}

	public void setUsersMigrated(int usersMigrated) {
		this.usersMigrated = usersMigrated;
	}

	public void incrUsersMigrated() {
		usersMigrated++;
	}

	public int getPasswordsConverted() {
		return passwordsConverted;
	}

	public void setPasswordsConverted(int passwordsConverted) {
		this.passwordsConverted = passwordsConverted;
	}

	public void incrPasswordsConverted() {
		passwordsConverted++;
	}

	public int getPasswordsDiscarded() {
		return passwordsDiscarded;
	}

	public void setPasswordsDiscarded(int passwordsDiscarded) {
		this.passwordsDiscarded = passwordsDiscarded;
	}

	public void incrPasswordsDiscarded() {
		passwordsDiscarded++;
	}

	public int getAltAddresses() {
		return altAddresses;
	}

	public void setAltAddresses(int altAddresses) {
		this.altAddresses = altAddresses;
	}

	public void incrAltAddresses() {
		altAddresses++;
	}

	public int getAltAddressesDiscarded() {
		return altAddressesDiscarded;
	}

	public void setAltAddressesDiscarded(int altAddressesDiscarded) {
		this.altAddressesDiscarded = altAddressesDiscarded;
	}

	public void incrAltAddressesDiscarded() {
		altAddressesDiscarded++;
	}

	public boolean isLicenseLimitReached() {
		return licenseLimitReached;
	}

	public void setLicenseLimitReached(boolean licenseLimitReached) {
		this.licenseLimitReached = licenseLimitReached;
	}

	public boolean isRollbackRequired() {
		return rollbackRequired;
	}

	public void setRollbackRequired(boolean rollbackRequired) {
		this.rollbackRequired = rollbackRequired;
	}

	public String getBatchJobID() {
		return batchJobID;
	}

	public void setBatchJobID(String batchJobID) {
		this.batchJobID = batchJobID;
	}

	public boolean isSubmittedBatch() {
		return submittedBatch;
	}

	public void setSubmittedBatch(boolean submittedBatch) {
		this.submittedBatch = submittedBatch;
	}

	public void printSummary(PrintStream out) {
		// When set, only the job ID line is printed, and every counter is ignored even if it is
		// non-zero.
		if(submittedBatch){
			out.println("Batch Job ID: " + batchJobID);
		}else{ // print all stats
		// Labels are padded to one width so the values line up in a column, for example "
		// Principals migrated: 12".
		out.println("    Principals migrated: "
				+ String.valueOf(usersMigrated));
		out.println("     Principals matched: "
				+ String.valueOf(existingUsersMatched));
		out.println("     Principals skipped: "
				+ String.valueOf(tokensNotMigrated));
		out.println("        Tokens migrated: "
				+ String.valueOf(tokensMigrated));
		out.println("     Replacement Tokens: "
				+ String.valueOf(replacementTokens));
		out.println("    Passwords Converted: "
				+ String.valueOf(passwordsConverted));
		out.println("    Passwords Discarded: "
				+ String.valueOf(passwordsDiscarded));
		
		out.println("        Agents migrated: "
				+ String.valueOf(agentsImported));
		out.println("       Duplicate Agents: "
				+ String.valueOf(duplicateAgentsSkipped));
		out.println(" Alt. Addreses migrated: "
				+ String.valueOf(altAddresses));
		out.println("Alt. Addreses Discarded: "
				+ String.valueOf(altAddressesDiscarded));

		// A flag prints "Yes" when set and nothing after its label when not.
		out.println("  License Limit Reached: "
				+ (licenseLimitReached ? "Yes" : ""));
		out.println("      Changes discarded: "
				+ (rollbackRequired ? "Yes" : ""));
		// A trailing blank line ends the block of statistics.
		out.println();
		}
	}

}
