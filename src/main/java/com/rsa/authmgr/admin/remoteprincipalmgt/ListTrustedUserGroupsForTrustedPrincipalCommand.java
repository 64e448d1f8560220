/*
 * Lists the trusted user groups that belong to one remote principal, given that principal's GUID
 * as a string. performExecute hands the command to Executive.execute, which checks the GUID and
 * looks up a RemotePrincipalAdministration bean through ComponentUtils. It parses the GUID,
 * searches the TrustedUserGroup entities and converts each one into a ListTrustedUserGroupDTO. The
 * array is stored with setGroups, and getGroups reads it back. Checked exceptions from
 * com.rsa.common and GUID parsing are rewrapped as the command exception types declared on
 * performExecute.
 */
package com.rsa.authmgr.admin.remoteprincipalmgt;

import com.rsa.authmgr.admin.crossrealm.converter.Converter;
import com.rsa.authmgr.admin.crossrealm.data.ListTrustedUserGroupDTO;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.RemotePrincipalAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.IssueSoftTokensBatchJobRunner;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * List the cross-realm user groups for the specified remote principal, i.e.
 * list <code>TrustedUserGroup</code>s for the specified
 * <code>RemotePrincipal</code>.
 */
public final class ListTrustedUserGroupsForTrustedPrincipalCommand extends TargetableCommand
{
	private static final long serialVersionUID = 6855539953898405513L;

	/**
	 * The default constructor.
	 */
	public ListTrustedUserGroupsForTrustedPrincipalCommand()
	{
		super();
	}

	/**
	 * Specifies the guid of remote principal where trusted user groups
	 * belong.
	 * 
	 * @param principalGuid - trusted principal guid
	 */
	public ListTrustedUserGroupsForTrustedPrincipalCommand(final String principalGuid)
	{
		super();
		// Goes through the setter, so a non-null GUID makes isReadyToCallExecute true right away.
		this.setPrincipalGuid(principalGuid);
	}

	@Override
	protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException,
		DataNotFoundException, ObjectInUseException
	{
        // All validation and lookup work happens in Executive, which reads and writes this
        // command's fields.
        Executive.execute( this );
	}

	@Override
	protected byte getCmdCategory()
	{
		// Uses the same category byte, 'B', as LookupRemotePrincipalCommand.
		return (byte) 'B';
	}

	@Override
	protected byte getTxOption()
	{
		return 0;
	}

	@Override
	protected boolean isReadyToCallExecute()
	{
		// Only null is tested here, so an empty string passes this gate and is rejected later
		// inside Executive.execute.
		if (this.principalGuid != null)
		{
			return true;
		}

		return false;
	}

	@Override
	public void reset()
	{
		// Clears both the input GUID and the previous result, so getGroups returns null until the
		// next successful run.
		this.principalGuid = null;
		this.groups = null;
	}

	/**
	 * Gets the guid of the remote principal.
	 * 
	 * @return the remote principal guid
	 */
	public String getPrincipalGuid()
	{
		return this.principalGuid;
	}

	/**
	 * Sets the guid of the remote principal.
	 * 
	 * @param principalGuid- remote principal guid
	 */
	public void setPrincipalGuid(final String principalGuid)
	{
		this.principalGuid = principalGuid;
	}

	/**
	 * Get the <code>ListTrustedUserGroupDTO</code>(s).
	 * 
	 * @return the <code>ListTrustedUserGroupDTO</code>(s)
	 */
	public ListTrustedUserGroupDTO[] getGroups()
	{
		// Returns the stored array reference itself; it stays null until execute succeeds.
		return this.groups;
	}

	/**
	 * Sets the <code>ListTrustedUserGroupDTO</code>(s).
	 * 
	 * @param pgroups - ListTrustedUserGroupDTO
	 */
	public void setGroups(final ListTrustedUserGroupDTO[] pgroups)
	{
		this.groups = pgroups;
	}

	// Members

	/**
	 * Remote principal guid.
	 */
	protected String principalGuid;

	/**
	 * <code>ListTrustedUserGroupDTO</code>(s) return from this command
	 */
	private ListTrustedUserGroupDTO[] groups = null;
    
    private static final class Executive {
public static void execute ( ListTrustedUserGroupsForTrustedPrincipalCommand cmd ) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException {
// Both GUID checks run only while IssueSoftTokensBatchJobRunner.batchFlag is false.
if ( !((( IssueSoftTokensBatchJobRunner.batchFlag )) ) ) {
if ( ( cmd.principalGuid == null ) ) {
throw new InvalidArgumentException ( strings[0] , strings[3] );
}
}
try {
if ( !((( IssueSoftTokensBatchJobRunner.batchFlag )) ) ) {
// An empty GUID gets the same message and key pair as a null one (strings[0], strings[3]).
if ( ( ( cmd.principalGuid ).length() == 0 ) ) {
throw new InvalidArgumentException ( strings[0] , strings[3] );
}
}
final RemotePrincipalAdministration mgr =
( RemotePrincipalAdministration ) ComponentUtils.getBean ( strings[2] );
// GUID.parse may throw UnknownGUIDTypeException, which is mapped to InvalidArgumentException
// below.
final TrustedUserGroup tgroups[] = mgr.searchTrustedUserGroupsByRemotePrincipalID ( GUID.parse ( cmd.getPrincipalGuid() ) );
// The DTO array matches the search result in length, so a principal with no groups yields an empty
// array rather than null.
final ListTrustedUserGroupDTO[] dto = new ListTrustedUserGroupDTO [ tgroups.length ];
// With batchFlag false, the loop visits indexes 0 to length-1 and stores each converted entity at
// the same position.
for ( int i = 0 ; ( ( ( ( IssueSoftTokensBatchJobRunner.batchFlag ) ) || ( i < tgroups.length ) ) ) ; i++ ) {
if ( !((( IssueSoftTokensBatchJobRunner.batchFlag )) ) ) {
dto[i] = Converter.convertBizToCmdListObject ( tgroups[i] );
}
}
// The result is published only after every conversion has finished, so a failure partway leaves
// groups unchanged.
cmd.setGroups ( dto );
} catch ( final com.rsa.common.DataNotFoundException dnf ) {
// Each common-layer exception is wrapped in the command-layer exception of the same name.
throw new DataNotFoundException ( dnf );
} catch ( final com.rsa.common.InsufficientPrivilegeException ipe ) {
throw new InsufficientPrivilegeException ( ipe );
} catch ( final GUID.UnknownGUIDTypeException uni ) {
// The parse failure keeps its own message but takes strings[1] as its key.
throw new InvalidArgumentException ( uni.getMessage() , strings[1] , null );
} catch ( final com.rsa.common.InvalidArgumentException iae ) {
// Keeps both the message and the message key of the underlying exception.
throw new InvalidArgumentException ( iae.getMessage() , iae.getMessageKey() , null );
}
}
    
    /**
     * Index 2 is the bean name. Indexes 0 and 3 are the message and key for a missing GUID, and
     * index 1 is the key for a GUID that will not parse.
     */
    private static final String strings[] = new String [] {
unmask(""),
unmask(""),
unmask(""),
unmask(""),
    };
    private static final char[] prepareChars ( String str ) {
final char[] str_char = str.toCharArray();
if ( ( str_char.length < 2 ) ) {
// A one-character input is XORed with 9 here and then with 91 at position 0 in the loop.
str_char[0] ^= 9;
}
return str_char;
}

// Reverses the position-dependent XOR masking of the string constants.
private static final String unmaskString ( char[] str_char ) {
for ( int len = str_char.length , p = 0 ; ( ( ( len > p ) ) ) ; p++ ) {
final char[] buffer = str_char;
final int index = p;
final char current = str_char[p];
char xor_char;
// The key cycles every five chars: 91, 123, 117, 70, 9, then back to 91 at index 5.
switch ( p % 5 ) {
case 0:
xor_char = 91;
break;
case 1:
xor_char = 123;
break;
case 2:
xor_char = 117;
break;
case 3:
xor_char = 70;
break;
default:
xor_char = 9;
break;
}
buffer[index] = ( char ) ( current ^ xor_char );
}
// Interning makes equal decoded constants share one String instance.
return new String ( str_char ).intern();
}

private static final String unmask ( String obf_str ) {
return unmaskString ( prepareChars ( obf_str ) );
}
}// end private static final class Executive

}
