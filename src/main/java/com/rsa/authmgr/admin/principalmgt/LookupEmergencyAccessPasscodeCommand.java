package com.rsa.authmgr.admin.principalmgt;

import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalEmergencyAccessDTO;
import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Returns RSA user-related Emergency Access info from Auth Mgr for a specified object.
 * 
 * @see AMPrincipalEmergencyAccessDTO
 */
public class LookupEmergencyAccessPasscodeCommand extends TargetableCommand {
	/**
	 * keep generate serial uid
	 */
	private static final long serialVersionUID = -1L;

	/** A String containing the GUID of the principal whose data is to be loaded.*/
	private String guid;

	/** The AMPrincipalEmergencyAccessDTO into which the found data should be placed.*/
	private AMPrincipalEmergencyAccessDTO amPrincipalEAData; 

	/**
	 * Default no-argument constructor. 
	 */
	public LookupEmergencyAccessPasscodeCommand(){
	}

	/**
	 * A constructor that accepts the GUID of a principal.
	 * 
	 * @param guid the GUID of the principal whose emergency access info is to be retrieved.
	 */
	public LookupEmergencyAccessPasscodeCommand(String guid){
		this.guid = guid;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		return true;
	}

	/**
	 * Looks up the emergency access info for the GUID on the service layer.
	 */
	@Override
	protected void performExecute() throws SystemException, InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, InvalidConfigurationException, DuplicateDataException {
		Executive.execute(this);
	}

	@Override
	public void reset() {
		this.guid = null;
	}

	public AMPrincipalEmergencyAccessDTO getAmPrincipalEAData() {
		return amPrincipalEAData;
	}

	public void setAmPrincipalEAData(AMPrincipalEmergencyAccessDTO amPrincipalEAData) {
		this.amPrincipalEAData = amPrincipalEAData;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
    /**
     * Delegates the lookup to AMPrincipalAdministration.
     */
    private static final class Executive {

    	private static final String beanName = toBeanName();

  	  	@SuppressWarnings("deprecation")
		public static void execute(LookupEmergencyAccessPasscodeCommand Cmd) 
    	throws SystemException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
    	  
    		AMPrincipalAdministration amp = (AMPrincipalAdministration) ComponentUtils.getBean(beanName);
    		try {
    			Cmd.amPrincipalEAData=amp.lookupAMPrincipalEmergencyAccessInfoProxy(Converter.convertGuid(Cmd.guid));
    		} catch (com.rsa.common.DataNotFoundException e) {
    			throw new DataNotFoundException(e);
    		} catch (com.rsa.common.InsufficientPrivilegeException e) {
    			throw new InsufficientPrivilegeException(e);
    		} catch (com.rsa.common.InvalidArgumentException e) {
    			throw new InvalidArgumentException(e);
    		}
    	}
  	  	
  		private static String toBeanName() {
  			return decodeString(toMaskedChars(""));
  		}
  		private static char[] toMaskedChars(String str) {
  			char[] chars = str.toCharArray();
  			if (chars.length < 2) {
  				chars[0] ^= 100;
  			}
  			return chars;
  		}
  		private static String decodeString(char chars[]) {
  			for (int i=0, len=chars.length; i<len; i++) {
  				int mask = 100;
  				switch(i%5) {
  				case 0:
  					mask = 64;
  					break;
  				case 1:
  					mask = 89;
  					break;
  				case 2:
  					mask = 37;
  					break;
  				case 3:
  					mask = 68;
  					break;
  				case 4:
  					mask = 100;
  					break;
  				}
  				chars[i] ^= mask;
  			}
  			return new String(chars).intern();
  		}
    }
}
