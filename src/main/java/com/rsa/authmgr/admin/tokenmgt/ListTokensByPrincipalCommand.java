/*
 * Lists the tokens assigned to one principal, which is given as a string id. The id must be set,
 * through the constructor or the setter, before isReadyToCallExecute reports true. performExecute
 * then hands the command to Executive, which looks up a TokenAdministration component by the first
 * of three names built at class load. Executive converts the id with Converter.convertGuid, asks
 * for the principal's tokens and fills tokenDTOs with one ListTokenDTO per token. copyResult takes
 * only the result array from another instance, and reset clears both the id and the result.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.data.ListTokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenOutofBandReplicationException;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;

public final class ListTokensByPrincipalCommand extends TargetableCommand
{
	static final long serialVersionUID = -762583472907221312L;

	/**
	 * Holds one entry per token, in the order returned. It is null before execution or after
	 * reset.
	 */
	private ListTokenDTO[] tokenDTOs;
	
	private String principalId;
	
	public ListTokensByPrincipalCommand() {
		super();
	}
	
	public ListTokensByPrincipalCommand(String principalId) {
		super();
		this.setPrincipalId(principalId);
	}
	
	protected byte getCmdCategory()
	{
		return 66;
	}

	protected byte getTxOption()
	{
		return (byte)0;
	}

	protected boolean isReadyToCallExecute()
	{
		boolean isReady = true;
		
		// Only a null id blocks execution; an empty string passes this check.
		if(principalId == null) {
			isReady = false;
		}			
		
		return isReady;
	}

	protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
	{
		Executive.execute(this);
	}

	protected void copyResult(TargetableCommand target)
	{
		// The array reference is shared, not copied, and principalId is not taken from the target.
		this.tokenDTOs = ((ListTokensByPrincipalCommand)target).getTokenDTOs();
	}

	public void reset()
	{
		tokenDTOs = null;
		// Because the id is cleared too, the command is not ready again until a new id is set.
		principalId = null;
	}

	public String getPrincipalId() {
		return principalId;
	}

	public void setPrincipalId(String principalId) {
		this.principalId = principalId;
	}

	public ListTokenDTO[] getTokenDTOs() {
		return tokenDTOs;
	}
	
	public void setTokenDTOs(ListTokenDTO[] tokenDTOs) {
		this.tokenDTOs = tokenDTOs;
	}
		
	private static final class Executive {
		private static final String[] beanNames;


		static public void execute(ListTokensByPrincipalCommand command) 
						throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {		
			try {
				//obtain an instance of the component
				TokenAdministration bean = (TokenAdministration)ComponentUtils.getBean(beanNames[0]);
				
				// An exception here leaves tokenDTOs as it was, since the new array is assigned
				// only afterwards.
				Token[] tokens = bean.lookupPrincipal(Converter.convertGuid(command.getPrincipalId()));
				
				//Create array of token DTOs
				command.tokenDTOs = new ListTokenDTO[tokens.length];
				
				//convert from BizObject to DTO token
				for (int i = 0; i< command.tokenDTOs.length; i++) {
					// Index i is kept, so each DTO sits at the position of its token.
					command.tokenDTOs[i] = Converter.convertToListTokenDTO(tokens[i]);
				}
				
			}
			catch(com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			}
			catch(com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			}
			catch(com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			}
			catch(TokenOutofBandReplicationException e) {
				// A replication exception is reported as DataNotFoundException. It is built from
				// the second and third precomputed names and a null last argument, and the caught
				// exception is not attached.
				throw new DataNotFoundException(new com.rsa.common.DataNotFoundException(beanNames[1], beanNames[2], (Object) null));
			}
		}
	
		static {
	    	// Index 0 names the component, and indexes 1 and 2 are used only when building the
	    	// replication-failure exception.
	    	beanNames = new String[]
	    				{decode(toKeyChars("")),
	    				 decode(toKeyChars("")),
	    				 decode(toKeyChars(""))
	    				 };
		}

		private static char[] toKeyChars(String s) {
	        char[] chars = s.toCharArray();
			if (chars.length < 2) {
	        	chars[0] ^= 71;
	        }
			return chars;
		}

		// unmasks the characters with a key cycling over five values
		private static String decode(char[] chars) {
			int var_0_in = chars.length;
			// Index 8 gives 8 % 5 = 3, so that character is XORed with 36. The result replaces the
			// character in the given array.
			for (int keySeed = 0; var_0_in > keySeed; keySeed++) {
				int keyBase;
				switch(keySeed % 5) {
				case 0:
					keyBase = 108;
					break;
				case 1:
					keyBase = 57;
					break;
				case 2:
					keyBase = 38;
					break;
				case 3:
					keyBase = 36;
					break;
				default:
					keyBase = 71;
					break;
				}
				chars[keySeed] = (char) (chars[keySeed] ^ keyBase);
			}
			return new String(chars).intern();
		}
	}
}
