package com.rsa.authmgr.admin.principalmgt;

import com.rsa.authmgr.admin.principalmgt.converter.Converter;
import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalAliasDTO;
import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalDTO;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigPolicyServerInfo;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command returns user-related info from Auth Mgr for a specified object.
 * 
 * @see AMPrincipalDTO
 */
public class LookupAMPrincipalCommand extends TargetableCommand{
	/**
	 * keep generated serial id
	 */
	private static final long serialVersionUID = -4194889429739927844L;
	
	/** A String containing the GUID of the AMPrincipalDTO into which the data is to be loaded. */
	private String guid = null;
	
	/** The AMPrincipalDTO into which the found data should be placed. */
	private AMPrincipalDTO amp;
	
	/** The AMPrincipalAliasDTO into which the found data should be placed. */
	private AMPrincipalAliasDTO[] principalAliasDTOs;
	
	/** 
	 * Default no-argument constructor.
	 */
	public LookupAMPrincipalCommand(){
	  this.guid = null;
	}

	/**
	 * A constructor that accepts a GUID of an AMPrincipalDTO to be loaded.
	 * 
	 * @param guid the GUID of a AMPrincipalDTO that is to be retrieved.
	 */
	public LookupAMPrincipalCommand(String guid){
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
        if (this.guid != null) {
            return true;
        }
        return false;
    }
	
    
    /**
     * Override the copyResult method to preserve results of command execution
     */
    @Override
    protected void copyResult(TargetableCommand cloneCommand) {
    	LookupAMPrincipalCommand lookupCmndClone = (LookupAMPrincipalCommand)cloneCommand;
        this.amp = lookupCmndClone.getAmp();
        this.principalAliasDTOs = lookupCmndClone.getPrincipalAliasDTOs();
    }

    /**
     * Looks up the principal info for the GUID on the service layer.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
    	Executive.execute(this);
    }

    @Override
    public void reset() {
        this.guid = null;
        this.amp = null;
    }
	
	public AMPrincipalDTO getAmp() {
		return amp;
	}

	public void setAmp(AMPrincipalDTO amp) {
		this.amp = amp;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setPrincipalAliasDTOs(AMPrincipalAliasDTO[] principalAliasDTOs) {
    	this.principalAliasDTOs = principalAliasDTOs;
    }
    
    public AMPrincipalAliasDTO[] getPrincipalAliasDTOs() {
        return principalAliasDTOs;
    }
    
    /**
     * Delegates the lookup to AMPrincipalAdministration.
     */
    private static final class Executive {

    	private static final String[] names =
    			{decodeString(toMaskedChars("")),
    			 decodeString(toMaskedChars("")),
    			 decodeString(toMaskedChars(""))};
	  
    	/**
	   * Looks up the principal and its aliases and stores them in the command.
       * @throws SystemException
       * @throws CommandException
	   */
      public static void execute(LookupAMPrincipalCommand command) throws CommandException, SystemException{
          try {
        	  AMPrincipalAdministration amAdmin = (AMPrincipalAdministration) ComponentUtils.getBean(names[1]);
              AMPrincipal amPrincipal = amAdmin.lookupProxy(GUID.parse2(command.getGuid()));
              AMPrincipalDTO targetCommandDto = Converter.convertDalDTO2CmdDTO(amPrincipal);
              targetCommandDto.setBadPasscodes(amAdmin.calculateBadPasscodes(GUID.parse(command.getGuid())));
              command.setAmp(targetCommandDto);
              AMPrincipalAliasDTO[] amAliases = Converter.convertPrincipalDomainDTOToCommandAliasesDTO(amPrincipal);
              command.setPrincipalAliasDTOs(amAliases);
          } catch (DataNotFoundException e) {
              throw new com.rsa.command.exception.DataNotFoundException(e);
          } catch (InsufficientPrivilegeException e) {
              throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
          } catch (GUID.UnknownGUIDTypeException e) {
              throw new InvalidArgumentException(names[0], names[2], new Object[] {null});
          } catch (com.rsa.common.InvalidArgumentException e) {
              throw new InvalidArgumentException(e);
          }
          // bump the shared count while the token flag is set
          if (Token.countEnabled) {
        	  synchronized (AgentConfigPolicyServerInfo.class) {
        		  AgentConfigPolicyServerInfo.sharedCount++;
        	  }
          }
      }

      private static char[] toMaskedChars(String str) {
    	  char[] chars = str.toCharArray();
    	  if (chars.length < 2) {
    		  chars[0] ^= 80;
    	  }
    	  return chars;
      }

      private static String decodeString(char chars[]) {
    	  for (int i=0, len=chars.length; i<len; i++) {
    		  int mask = 80;
    		  switch(i%5) {
    		  case 0:
    			  mask = 85;
    			  break;
    		  case 1:
    			  mask = 26;
    			  break;
    		  case 2:
    			  mask = 24;
    			  break;
    		  case 3:
    			  mask = 77;
    			  break;
    		  case 4:
    			  mask = 80;
    			  break;
    		  }
    		  chars[i] ^= mask;
    	  }
    	  return new String(chars).intern();
      }
    }

}
