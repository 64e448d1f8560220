/*
 * Command that removes the link between each remote principal and each trusted user group, given
 * both sides as arrays of GUID strings. The constructor or the setters fill the two arrays, and
 * isReadyToCallExecute reports readiness only when both are non-null. performExecute hands the
 * command to the nested Executive, which checks the arrays, parses every string into a GUID and
 * then calls the administration bean once per principal–group pair. Errors from the common layer
 * are rethrown as the matching command exceptions, and reset clears both arrays.
 */
package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command that unlinks trusted user groups from remote principals
 * 
 */
public final class UnlinkTrustedUserGroupsToRemotePrincipalsCommand extends com.rsa.command.TargetableCommand {
	
	/**
	 * Constructor
	 */
	public UnlinkTrustedUserGroupsToRemotePrincipalsCommand(){ 
		
	}
	
	/**
	 * Constructor provided for multiple parameter inputs 
	 *
	 */
	public UnlinkTrustedUserGroupsToRemotePrincipalsCommand(final String[] principals, final String[] groups){
		// Goes through the setters, so the arrays are stored as given, not copied.
		super();
		this.setPrincipalGuids(principals);
		this.setGroupGuids(groups);
	}
	
	/**
	 * perform execute override 
	 */
	protected final void performExecute() throws com.rsa.command.exception.InvalidArgumentException,
              com.rsa.command.exception.InsufficientPrivilegeException,
              com.rsa.command.exception.DataNotFoundException, 
              com.rsa.command.exception.ObjectInUseException,
              com.rsa.command.exception.ConcurrentUpdateException,
              com.rsa.command.exception.DuplicateDataException {
		
		// All checks and work live in Executive, which reads the fields of this instance directly.
		Executive.execute(this);
	}
	
	/**
	 *  Has a return result 
	 */
	protected final boolean hasReturnResult() {
		// The unlinking runs only for its effect and gives the caller no value back.
		return false;
	}
	
	/**
	 * Is ready to call execute
	 */
	protected final boolean isReadyToCallExecute() {
		boolean value = false;
		
		// Only null is checked here; empty arrays pass this test and are rejected later, in
		// Executive.execute.
		if( (principals!=null) && (groups!=null) ){
			value = true;
		}
		
		return value;
	}
	
	/**
	 * reset the local data members
	 * 
	 */
	public void reset() {
		// Leaves the command not ready until both arrays are set again.
		principals = null;
		groups = null;
	}
	
	/**
	 * Static helper that holds the message table and the execute logic for the command.
	 */
	private final static class Executive {
		
		//declaration of messages
		private static final String messages[] = {
			unscrambleToString(scrambleToChars("")),
			unscrambleToString(scrambleToChars("")),
			unscrambleToString(scrambleToChars("")),
			unscrambleToString(scrambleToChars("")),
			unscrambleToString(scrambleToChars("")),
			unscrambleToString(scrambleToChars("")),
			unscrambleToString(scrambleToChars(""))
		};
		
		/**
		 * Nothing is unlinked until every principal and every group string has parsed, so one bad
		 * GUID stops the call before any change.
		 */
		public static void execute(final UnlinkTrustedUserGroupsToRemotePrincipalsCommand target) 
				throws com.rsa.command.exception.InvalidArgumentException,
						com.rsa.command.exception.InsufficientPrivilegeException,
						com.rsa.command.exception.DataNotFoundException, 
						com.rsa.command.exception.ConcurrentUpdateException,
						com.rsa.command.exception.DuplicateDataException
		{
			// Empty arrays count as missing; each side gets its own second message argument, entry
			// 6 for principals and entry 4 for groups.
			if ( (target.principals==null) || (target.principals.length==0) ){ 
				throw new com.rsa.command.exception.InvalidArgumentException(messages[2],messages[6]);
			}
			
			if ( (target.groups==null) || (target.groups.length==0) ){ 
				throw new com.rsa.command.exception.InvalidArgumentException(messages[2],messages[4]);
			}
			
			try {
				
				GUID[] guidedPrincipals = new GUID[target.principals.length];
	
				for(int i=0;i<target.principals.length;i++){
					
					try{
						// A parse failure is rethrown as InvalidArgumentException carrying the
						// parser's message.
						guidedPrincipals[i] = GUID.parse( target.principals[i] );
					}catch(GUID.UnknownGUIDTypeException e){
						//Changing into InvalidArgumentException
						throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(),messages[1]);
					}
					
					// A null parse result is also treated as invalid input.
					if (guidedPrincipals[i] == null) {
						throw new com.rsa.command.exception.InvalidArgumentException(messages[5], messages[1]);
					}
				}
	
				GUID[] guidedGroups = new GUID[ target.groups.length];
	
				for(int j = 0; j<guidedGroups.length; j++){
					
					try{
						guidedGroups[j] = GUID.parse( target.groups[j] );
					}catch(GUID.UnknownGUIDTypeException e){
						//Changing into InvalidArgumentException
						throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(),messages[1]);
					}
					
					if (guidedGroups[j] == null) {
						throw new com.rsa.command.exception.InvalidArgumentException(messages[0], messages[1]);
					}
				}
	
				// The bean is looked up by the name held in message entry 3.
				TrustedUserGroupAdministration bean = (TrustedUserGroupAdministration) ComponentUtils.getBean(messages[3]);
				
				// Every pairing is unlinked, so 2 principals and 3 groups give 2 × 3 = 6 calls.
				for(int i=0;i<guidedPrincipals.length;i++){
					for (int j=0;j<guidedGroups.length;j++){
				
						bean.unlinkTrustedUserGroupToRemotePrincipal(guidedPrincipals[i],guidedGroups[j]);
					}
				}
			}catch(com . rsa . common . InsufficientPrivilegeException x){
				throw new com.rsa.command.exception.InsufficientPrivilegeException(x);
			}catch(com . rsa . common . DataNotFoundException x){
				throw new com.rsa.command.exception.DataNotFoundException(x);
			}catch(com . rsa . common . ConcurrentUpdateException x){
				throw new com.rsa.command.exception.ConcurrentUpdateException(x);
			}catch(com . rsa . common . DuplicateDataException x){
				throw new com.rsa.command.exception.DuplicateDataException(x);
			}catch(com . rsa . common . InvalidArgumentException x){
				// Keeps the message and message key of the common exception; the third argument is
				// passed as null.
				throw new com.rsa.command.exception.InvalidArgumentException(x.getMessage(), x.getMessageKey(), null);
			}
		}
		
		/**
		 * Only a string shorter than two characters is changed: its first character is XORed with
		 * a fixed mask.
		 */
		private static char[] scrambleToChars(String str) {
			final char[] cc = str.toCharArray();
			
			if( cc.length<2 ) {
				cc[0] = (char)(cc[0]^0x5b);
			}
			
			return cc;
		}
		
		private static String unscrambleToString(char cc[]) {
			final int[] dd = feed(); 
			
			for(int i=0;i<cc.length;i++){
				// Each character is XORed with the feed value at its position modulo the feed
				// length, so position 6 uses entry 6 % 5 = 1.
				cc[i] = (char)(cc[i]^dd[i%dd.length]);
			}
			
			return new String(cc).intern();
		}
		
		/**
		 * Builds a fresh array on each call, so the in-place XOR never alters a shared key.
		 */
		private static int[] feed() {
			return new int[]{ 6, 77, 26, 80, 91 };
		}
	}
	
	/**
	 * Both arrays hold the string forms of GUIDs.
	 */
	protected String[] groups = null;
	protected String[] principals = null;
	
	private static final long serialVersionUID = 3287586858794691578L;
	
	public String[] getPrincipalGuids() { return principals; }
	/**
	 * Stores the caller's array reference, so later edits to that array are seen by the command.
	 */
	public void setPrincipalGuids(final String[] guids) { principals = guids; }
	
	public String[] getGroupGuids() { return groups; }
	public void setGroupGuids(final String[] guids) { groups = guids; }
}
