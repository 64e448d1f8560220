/*
 * Translates legacy workflow keys into category strings that say which kind of approval or
 * distribution a workflow step is. Each key is "APPROVED_" or "DISTRIBUTED_" followed by a code,
 * and the map is filled once in the static initializer when the class is first initialized.
 * Callers read the result straight from the public map; a key with no entry gives null from
 * HashMap.get.
 */
package com.rsa.ucm.common;

import java.util.HashMap;
import java.util.Map;

public class LegacyConstants{
	
	
	/**
	 * Each category constant's value equals its own name, so a looked-up value can be compared to
	 * these constants with equals.
	 */
	public final static String APPROVE_ENROLLMENT = "APPROVE_ENROLLMENT";
	
	public final static String APPROVE_SECUREID_TOKEN_REPLACEMENT = "APPROVE_SECUREID_TOKEN_REPLACEMENT";
	
	public final static String APPROVE_SECUREID_TOKEN = "APPROVE_SECUREID_TOKEN";
	
	public final static String DISTRIBUTE_SECUREID_TOKEN = "DISTRIBUTE_SECUREID_TOKEN";
	
	public final static String APPROVE_GROUP_MEMBERSHIP = "APPROVE_GROUP_MEMBERSHIP";
	
	public final static String APPROVE_ENROLLMENT_SECUREID_TOKEN = "APPROVE_ENROLLMENT_SECUREID_TOKEN";
	
	public final static String APPROVE_ENROLLMENT_SMS_TOKEN = "APPROVE_ENROLLMENT_SMS_TOKEN";
	
	public final static String APPROVE_SMS_TOKEN = "APPROVE_SMS_TOKEN";
	
	/**
	 * These two match what Boolean.toString returns, so they can be compared with stringified
	 * boolean flags.
	 */
	public final static String TRUE = "true";
	
	public final static String FALSE = "false";
	
	/**
	 * Many keys share one value, for example both "APPROVED_NEWOA" and "APPROVED_NEWTA" give
	 * APPROVE_ENROLLMENT, so the map cannot be inverted without losing keys.
	 */
	public static Map<String, String> workflowType = new HashMap<String, String>();
	
	static{
		//WorkFlow type
		
		workflowType.put("APPROVED_NEWOA", APPROVE_ENROLLMENT); 
		workflowType.put("APPROVED_NEWTA", APPROVE_ENROLLMENT); 
		workflowType.put("APPROVED_RESTWOA", APPROVE_SECUREID_TOKEN_REPLACEMENT); 
		workflowType.put("APPROVED_RESTWOAAOD", APPROVE_SECUREID_TOKEN_REPLACEMENT); 
		// Every key starting with "DISTRIBUTED_" maps to DISTRIBUTE_SECUREID_TOKEN, whatever its
		// code, while the matching "APPROVED_" key keeps its own category.
		workflowType.put("DISTRIBUTED_RESTWOAAOD", DISTRIBUTE_SECUREID_TOKEN); 
		workflowType.put("APPROVED_RESTWTAAOD", APPROVE_SECUREID_TOKEN_REPLACEMENT); 
		workflowType.put("DISTRIBUTED_RESTWTAAOD", DISTRIBUTE_SECUREID_TOKEN); 
		workflowType.put("APPROVED_RESTWTA", APPROVE_SECUREID_TOKEN_REPLACEMENT); 
		workflowType.put("APPROVED_ROCUGMWOA", APPROVE_GROUP_MEMBERSHIP); 
		workflowType.put("APPROVED_ROCUGMWTA", APPROVE_GROUP_MEMBERSHIP); 
		workflowType.put("APPROVED_RLOBSTWOA", APPROVE_SECUREID_TOKEN_REPLACEMENT); 
		workflowType.put("APPROVED_RLOBSTWOAAOD", APPROVE_SECUREID_TOKEN_REPLACEMENT); 
		workflowType.put("DISTRIBUTED_RLOBSTWOAAOD", DISTRIBUTE_SECUREID_TOKEN); 
		workflowType.put("APPROVED_RLOBSTWTAAOD", APPROVE_SECUREID_TOKEN_REPLACEMENT); 
		workflowType.put("DISTRIBUTED_RLOBSTWTAAOD", DISTRIBUTE_SECUREID_TOKEN); 
		workflowType.put("APPROVED_RLOBSTWTA", APPROVE_SECUREID_TOKEN_REPLACEMENT); 
		workflowType.put("APPROVED_NEASTWOA", APPROVE_ENROLLMENT_SECUREID_TOKEN); 
		workflowType.put("APPROVED_NEASTWOAAOD", APPROVE_ENROLLMENT_SECUREID_TOKEN); 
		workflowType.put("DISTRIBUTED_NEASTWOAAOD", DISTRIBUTE_SECUREID_TOKEN); 
		workflowType.put("APPROVED_NEASTWTAAOD", APPROVE_ENROLLMENT_SECUREID_TOKEN); 
		workflowType.put("DISTRIBUTED_NEASTWTAAOD", DISTRIBUTE_SECUREID_TOKEN); 
		workflowType.put("APPROVED_NEASTWTA", APPROVE_ENROLLMENT_SECUREID_TOKEN); 
		workflowType.put("APPROVED_NOASTWTAAOD", APPROVE_SECUREID_TOKEN); 
		workflowType.put("DISTRIBUTED_NOASTWTAAOD", DISTRIBUTE_SECUREID_TOKEN); 
		workflowType.put("APPROVED_NOASTWTA", APPROVE_SECUREID_TOKEN); 
		workflowType.put("APPROVED_NOASTWOA", APPROVE_SECUREID_TOKEN); 
		workflowType.put("APPROVED_NOASTWOAAOD", APPROVE_SECUREID_TOKEN); 
		workflowType.put("DISTRIBUTED_NOASTWOAAOD", DISTRIBUTE_SECUREID_TOKEN); 
		// The SMS entries have only "APPROVED_" keys, so a "DISTRIBUTED_" lookup for an SMS code
		// returns null.
		workflowType.put("APPROVED_NEASMSWOA", APPROVE_ENROLLMENT_SMS_TOKEN);
		workflowType.put("APPROVED_NEASMSWTA", APPROVE_ENROLLMENT_SMS_TOKEN);
		workflowType.put("APPROVED_NOASMSWOA", APPROVE_SMS_TOKEN);
		workflowType.put("APPROVED_NOASMSWTA", APPROVE_SMS_TOKEN);
		
	}
	

}
