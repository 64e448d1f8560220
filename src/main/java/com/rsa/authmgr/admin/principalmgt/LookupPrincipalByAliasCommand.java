package com.rsa.authmgr.admin.principalmgt;

import com.rsa.admin.Converter;
import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

/**
 * This command looks up the principal information of an alias. 
 */
public final class LookupPrincipalByAliasCommand extends TargetableCommand {

  private static final long serialVersionUID = 8027646527633350166L;
  
  private PrincipalDTO principal = null;
  
  private String alias = null;

  private String identitySourceGuid = null;

  private boolean flushEntry = false;

  /** 
   * Default constructor. The alias must be provided via the corresponding
   * attribute.
   */
  public LookupPrincipalByAliasCommand() {
  }
  
  /**
   * Contructor that takes the principal alias.
   * @param alias the alias of the principal to look up.
   */
  public LookupPrincipalByAliasCommand(String alias) {
    this.alias = alias;
  }
  
  @Override
  protected byte getTxOption(){
    return 0;
  }
    
  @Override
  protected byte getCmdCategory() {
    return 66;
  }

  /**
   * Overrides {@link TargetableCommand#execute()}. It simply calls {@link TargetableCommand#execute()}.
   */
  @Override
  public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
    super.execute();
  }

  /**
   * Overrides {@link TargetableCommand#execute(CommandTarget)}. It simply calls {@link TargetableCommand#execute(CommandTarget)}.
   */
  @Override
  public void execute(CommandTarget target) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
    super.execute(target);
  }

  /**
   * Overrides {@link TargetableCommand#performExecute()}. 
   * @throws DataNotFoundException if the principal was not found.
   * @throws InvalidArgumentException is thrown when the alias is missing.
   * @throws InsufficientPrivilegeException if the caller may not look up the principal.
   */
  @Override
  protected void performExecute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException {
    if (!isReadyToCallExecute()) {
      throw new InvalidArgumentException("Principal Alias Required", "INSUFFICIENT_DATA");
    } else {
      PrincipalAdministration admin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
      AMPrincipalAdministration amPrincipalAdmin = (AMPrincipalAdministration) ComponentUtils.getBean("AMPrincipalAdministration");
      AuthenticatorDTO[] authnDefs;

      /* use system to retrieve the enabled proxied authenticators */
      authnDefs = SecurityContext.doAsSystem(new PrivilegedAction<AuthenticatorDTO[]>() {
        private static final String beanName = toBeanName();

        @Override
        public AuthenticatorDTO[] run() {
          AuthenticatorAdministration admin = (AuthenticatorAdministration) ComponentUtils.getBean(beanName);
          try {
            return com.rsa.admin.Converter.convert(admin.getEnabledProxiedAuthenticators());
          } catch (com.rsa.common.InsufficientPrivilegeException e1) {
            return new AuthenticatorDTO[0];
          }
        }

        private static final String toBeanName() {
          return decodeString(toMaskedChars(""));
        }

        private static final char[] toMaskedChars(String bits) {
          char[] chars = bits.toCharArray();
          if (chars.length < 2) {
            chars[0] ^= 33;
          }
          return chars;
        }

        private static final String decodeString(char bits[]) {
          for (int i = 0, l = bits.length; i < l; i++) {
            bits[i] ^= i % 5 == 0 ? 4 : i % 5 == 1 ? 72 : i % 5 == 2 ? 124 : i % 5 == 3 ? 81 : 33;
          }

          return new String(bits).intern();
        }
      });

      try {
        principal = com.rsa.admin.Converter.convert(amPrincipalAdmin.lookupByAlias(alias), authnDefs);
        // Clear the password so it is not sent back
        principal.setPassword(null);
      } catch (com.rsa.common.InsufficientPrivilegeException e) {
        throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
      } catch (com.rsa.common.DataNotFoundException e) {
        throw new com.rsa.command.exception.DataNotFoundException(e);
      } catch (com.rsa.common.InvalidArgumentException e) {
        throw new InvalidArgumentException(e);
      }
    }
  }

  /** 
   * Overrides <code>copyResult</code> from <code>TargetableCommand<code>.
   * With this method the principal is returned to the caller.
   */
  @Override
  protected void copyResult(TargetableCommand clone) {
    LookupPrincipalByAliasCommand byAliasCommand = (LookupPrincipalByAliasCommand) clone;
    principal = byAliasCommand.getPrincipal();
  }
  
  /**
   * Overrides <code>hasReturnResult</code> and returns <code>true</code>.
   */
  @Override
  protected boolean hasReturnResult() {
    return true;
  }
  
  /**
   * The method returns <code>true</code> if <code>alias</code>
   * is not <code>null</code>
   */
  @Override
  protected boolean isReadyToCallExecute() {
    if (alias != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Overrides <code>reset</code> from <code>TargetableCommand<code>.
   */
  @Override
  public void reset() {
    alias = null;
    principal = null;
    identitySourceGuid = null;
  }
  
  /**
   * @return the alias passed in to this command.
   */
  public String getAlias() {
    return alias;
  }

  /**
   * @param alias the alias used to identify a principal to load.  
   */
  public void setAlias(String alias) {
    this.alias = alias;
  }

  /**
   * @return the principal looked-up using the alias passed in to this command.
   */
  public PrincipalDTO getPrincipal() {
    return principal;
  }

  /**
   * @param principal The principal to set.
   */
  public void setPrincipal(PrincipalDTO principal) {
    this.principal = principal;
  }

  /**
   * @return The GUID of the identity source.
   */
  public String getIdentitySourceGuid() {
    return identitySourceGuid;
  }

  /**
   * @param identitySourceGuid the identitySourceGuid to set
   */
  public void setIdentitySourceGuid(String identitySourceGuid) {
    this.identitySourceGuid = identitySourceGuid;
  }

  /**
   * @return the flushEntry
   */
  public boolean isFlushEntry() {
    return flushEntry;
  }

  /**
   * @param flushEntry the flushEntry to set
   */
  public void setFlushEntry(boolean flushEntry) {
    this.flushEntry = flushEntry;
  }   

}
