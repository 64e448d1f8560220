/*
 * Fetches per-category token statistics for one security domain. The caller sets a GUID string;
 * the base command checks isReadyToCallExecute and calls performExecute, which hands the command
 * to the nested Executive. Executive looks up a TokenAdministration component, parses the GUID and
 * fetches TokenStatistics. It translates each library exception into its command-package
 * counterpart and stores the converted DTO array back on the command. copyResult pulls that array
 * from another instance, and reset clears both the GUID and the result.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.data.ListTokenStatisticsDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenOutofBandReplicationException;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenStatistics;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public class GetTokenStatisticsCommand extends TargetableCommand {

    /**  Serial version id      */
    static final long serialVersionUID = -4256703069732262145L;

    private String securityDomainGuid = null;

    /**
     * A new command starts with an array of this many null slots. After execute the field holds
     * whatever array the converter returns, and after reset it is null, so callers cannot rely on
     * its length being 11.
     */
    public static final int TOKEN_STATISTICS_CATEGORIES = 11;
    private ListTokenStatisticsDTO[] tokenStatisticsDTO = new ListTokenStatisticsDTO[TOKEN_STATISTICS_CATEGORIES];

    
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    /**
     * 
     * @param securityDomainGuid the security domain GUID
     */
    public void setSecurityDomainGuid(final String securityDomainGuid) {
    	this.securityDomainGuid = securityDomainGuid;
    }
    
    /**
     * 
     * @return the security domain GUID
     */
    public String getSecurityDomainGuid() {
    	return securityDomainGuid;
    }
    
    
    public void setTokenStatisticsDTO(ListTokenStatisticsDTO[] tokenStatisticsDTO){
        this.tokenStatisticsDTO = tokenStatisticsDTO;
    }

    /**
     * Returns the token statistics of the security domain.
     *
     * @return an array of ListTokenStatisticsDTO
     */
    public ListTokenStatisticsDTO[] getTokenStatisticsDTO() {
        return this.tokenStatisticsDTO;
    }

    @Override
    public void reset() {
        tokenStatisticsDTO = null;
        securityDomainGuid = null;
    }

    @Override
    protected void copyResult(TargetableCommand cmd) {
        tokenStatisticsDTO = ((GetTokenStatisticsCommand) cmd).getTokenStatisticsDTO();
    }


    /**
     * Check if enough parameters are set.
     * @return true if all required parameters are suppplied and the command is
     * ready to call execute.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // StringUtils.isEmpty is true only for null and "", so a blank string such as " " passes
        // this check and is left for GUID.parse to accept or reject.
        return !StringUtils.isEmpty(securityDomainGuid);
    }
    

    /**
     * Get the statistics details for the tokens of the security domain.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException, InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {
    	Executive.execute(this);
    }
    
    private static final class Executive {
    	/**
    	 * Cached message keys
    	 */
    	private static final String[] messageKeys = new String[]{
    		xorDecode(toXorChars("")), 
    		xorDecode(toXorChars("")), 
    		xorDecode(toXorChars("")), 
    		xorDecode(toXorChars("")),
    	};
    	
    	/**
    	 * Execute the command.
    	 * @param cmd the command
    	 * @throws CommandException
    	 * @throws SystemException
    	 * @throws InvalidArgumentException
    	 * @throws InsufficientPrivilegeException
    	 * @throws DataNotFoundException
    	 */
    	public static void execute(GetTokenStatisticsCommand cmd) throws CommandException, SystemException, 
    			InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {
    		// The component name is the fourth cached key, and the lookup happens before the GUID
    		// is parsed, so it runs even when the GUID turns out to be unparsable.
    		TokenAdministration tokenAdmin = (TokenAdministration)ComponentUtils.getBean(messageKeys[3]);
            String securityDomainGuid = cmd.getSecurityDomainGuid();
            // Every catch below rethrows, so the conversion step is reached only after
            // getTokenStatistics returned normally and assigned this variable.
            TokenStatistics[] tokenStats = null;
            try {
                tokenStats = tokenAdmin.getTokenStatistics(GUID.parse(securityDomainGuid));
                
            }catch (com.rsa.common.InsufficientPrivilegeException e) {
            	throw new InsufficientPrivilegeException(e);
            }catch (com.rsa.common.InvalidArgumentException e) {
            	throw new InvalidArgumentException(e);
            }catch (GUID.UnknownGUIDTypeException e) {
            	// Unlike the other branches, the cause is not chained: only its message is kept,
            	// together with the third key and a one-element argument array holding null.
            	throw new InvalidArgumentException(e.getMessage(), messageKeys[2], new Object[1]);
            }catch (com.rsa.common.DataNotFoundException e) {
            	throw new DataNotFoundException(e);
            }catch (TokenOutofBandReplicationException e) {
            	// An out-of-band replication failure reaches the caller as data not found, built
            	// from the first two keys; the original exception is dropped.
            	throw new DataNotFoundException(new com.rsa.common.DataNotFoundException(messageKeys[0], messageKeys[1], (Object) null));
            }

            // Convert all the TokenStatistics to ListTokenStatsticsDTO objects one by one
            cmd.tokenStatisticsDTO = Converter.convertToCmdTokenStatisticsDTO(tokenStats);
    	}

    	// Decoding of the obfuscated message keys
    	private static char[] toXorChars(String s) {
    		// A one-character input has its char XORed with 0x33 here, and xorDecode then applies
    		// the index-0 mask 64 to it as well; longer input passes through unchanged.
    		char[] chars = s.toCharArray();
    		if (chars.length < 2) {
    			chars[0] = (char) (chars[0] ^ 0x33);
    		}
    		return chars;
    	}

    	/**
    	 * Each char is XORed in place with a mask chosen by its index modulo 5, so the masks
    	 * repeat every five chars: index 7 gives 7 % 5 = 2 and mask 118. intern() returns the
    	 * pooled instance, so every use of an equal key shares one String.
    	 */
    	private static String xorDecode(char[] chars) {
    		for (int i = 0, len = chars.length; i < len; i++) {
    			int m;
    			switch (i % 5) {
    				case 0: m = 64; break;
    				case 1: m = 71; break;
    				case 2: m = 118; break;
    				case 3: m = 40; break;
    				default: m = 51; break;
    			}
    			chars[i] = (char) (chars[i] ^ m);
    		}
    		return new String(chars).intern();
    	}
    }
}
