/*
 * Looks up a single remote principal by GUID string and exposes it as a RemotePrincipalDTO.
 * isReadyToCallExecute requires a non-empty GUID. Executive.execute then fetches a
 * RemotePrincipalAdministration bean, calls lookupProxy with the parsed GUID and converts the
 * result with the remoteprincipalmgt Converter. copyResult takes the DTO from another instance of
 * this command, and reset clears both the GUID and the DTO.
 */
package com.rsa.authmgr.admin.remoteprincipalmgt;

import com.rsa.authmgr.admin.remoteprincipalmgt.converter.Converter;
import com.rsa.authmgr.admin.remoteprincipalmgt.data.RemotePrincipalDTO;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.RemotePrincipalAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class LookupRemotePrincipalCommand extends TargetableCommand
{

	private static final long serialVersionUID = -4194889429739927844L;

	public LookupRemotePrincipalCommand()
	{
		super();
	}
	/**
	 * 
	 * @param guid
	 *            - the remote principal guid which defines the identity object
	 */
	public LookupRemotePrincipalCommand(final String guid)
	{
		super();
		this.guid = guid;
	}

	@Override
	protected byte getCmdCategory()
	{
		return 'B';
	}

	@Override
	protected byte getTxOption()
	{
		return 0;
	}

	@Override
	protected void copyResult(final TargetableCommand target)
	{
		// The target must be a LookupRemotePrincipalCommand, or the cast throws
		// ClassCastException; only the DTO is copied, not the GUID.
		this.remotePrincipalDTO = ((LookupRemotePrincipalCommand) target).getRemotePrincipalDTO();
	}

	@Override
	protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException, DataNotFoundException,
		InvalidArgumentException
	{
		// Executive sets remotePrincipalDTO on this command as its only output.
		Executive.execute( this );
	}

	@Override
	public void reset()
	{
		// Clears the result along with the input, so a reused command cannot show a stale
		// principal.
		this.guid = null;
		this.remotePrincipalDTO = null;
	}

	public RemotePrincipalDTO getRemotePrincipalDTO()
	{
		return this.remotePrincipalDTO;
	}

	public void setRemotePrincipalDTO(final RemotePrincipalDTO remoteprincipaldto)
	{
		this.remotePrincipalDTO = remoteprincipaldto;
	}

	@Override
	protected boolean isReadyToCallExecute()
	{
		// equalsIgnoreCase("") matches only the empty string, so a whitespace-only GUID still
		// passes and fails later in GUID.parse.
		if (this.guid != null && !this.guid.equalsIgnoreCase(""))
			return true;
		else
			return false;
	}

	public String getGuid()
	{
		return this.guid;
	}

	public void setGuid(final String guid)
	{
		this.guid = guid;
	}
	
	private RemotePrincipalDTO remotePrincipalDTO;
	
	/**
	 * the remote principal's guid
	 */
	private String guid = null;
    
    private static final class Executive {
public static void execute ( LookupRemotePrincipalCommand cmd ) throws CommandException, SystemException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
try {
final RemotePrincipalAdministration mgr =
( RemotePrincipalAdministration ) ComponentUtils.getBean ( strings[0] );
// Parse, lookup, conversion and storage run in one expression, so any failure leaves the previous
// DTO in place.
cmd.setRemotePrincipalDTO ( Converter.convertDalDTO2CmdDTO ( mgr.lookupProxy ( GUID.parse ( cmd.getGuid() ) ) ) );
} catch ( final com.rsa.common.DataNotFoundException dnf ) {
throw new DataNotFoundException ( dnf );
} catch ( final com.rsa.common.InsufficientPrivilegeException ipe ) {
throw new InsufficientPrivilegeException ( ipe );
} catch ( final GUID.UnknownGUIDTypeException uni ) {
// A GUID that will not parse yields strings[1] and strings[2] with a one-element argument array
// holding null; the parser's message is not kept.
throw new InvalidArgumentException ( strings[1] , strings[2] , new Object[] {null} );
} catch ( final com.rsa.common.InvalidArgumentException iae ) {
// Same message and key as the parse failure, but with no argument array and the underlying message
// dropped.
throw new InvalidArgumentException ( strings[1] , strings[2] , null );
}
}
    /**
     * Index 0 is the bean name, and indexes 1 and 2 are the message and key used for invalid
     * arguments.
     */
    private static final String strings[] = new String [] {
unmask(""),
unmask(""),
unmask(""),
    };
    private static final char[] prepareChars ( String str ) {
final char[] str_char = str.toCharArray();
if ( ( str_char.length < 2 ) ) {
// For a one-character input this XOR with 17 is applied before the position 0 key of 24.
str_char[0] ^= 17;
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
// The key cycles 24, 32, 66, 90, 17 by position modulo 5, so index 7 uses 66.
switch ( p % 5 ) {
case 0:
xor_char = 24;
break;
case 1:
xor_char = 32;
break;
case 2:
xor_char = 66;
break;
case 3:
xor_char = 90;
break;
default:
xor_char = 17;
break;
}
buffer[index] = ( char ) ( current ^ xor_char );
}
// Interned so that identical decoded constants share one instance.
return new String ( str_char ).intern();
}

private static final String unmask ( String obf_str ) {
return unmaskString ( prepareChars ( obf_str ) );
}
}// end private static final class Executive

}
