/*
 * Looks up one principal by its GUID and the GUID of its identity source, and keeps the converted
 * PrincipalDTO on the command for the caller to read. Callers set the GUIDs, and optionally the
 * flush flag, then call execute; the TargetableCommand base runs performExecute, and copyResult
 * moves the principal from another instance of this command into this one. performExecute first
 * fetches the enabled proxied authenticators through SecurityContext.doAsSystem. It then
 * optionally flushes the principal's entry, looks up the business principal, converts it together
 * with those authenticators, and clears its password. Business-layer exceptions are rethrown as
 * the command-layer exception of the same kind.
 */
package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.util.List;

/**
 * <P>
 * Warning - Clients should not use this class. This class is exported for use by CMD.
 * <P>
 */
public final class LookupPrincipalCommand extends TargetableCommand
{
  private static final long serialVersionUID = -4337631427518801909L;

  /**
   * Lookup result: null until performExecute succeeds or copyResult fills it, and cleared again by
   * reset.
   */
  private PrincipalDTO principal = null;
  /**
   * String form of the principal GUID; it is parsed only during performExecute, so a malformed
   * value surfaces there as an INVALID_GUID argument error.
   */
  private String guid = null;
  private String identitySourceGuid = null;
  /**
   * When true, performExecute flushes the principal's entry by its id before the lookup runs.
   */
  private boolean flushEntry = false;
  
  /**
   * Constructor.
   */
  public LookupPrincipalCommand()
  {
    super();
  }

  /** {@inheritDoc} */
  @Override
  protected byte getTxOption()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  protected byte getCmdCategory()
  {
    return 66;
  }

  /** {@inheritDoc} */
  @Override
  public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException
  {
    super.execute();
  }

  /** {@inheritDoc} */
  @Override
  public void execute(CommandTarget pTarget) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException
  {
    super.execute(pTarget);
  }

  /** {@inheritDoc} */
  @Override
  protected void performExecute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException
  {
    
    // isReadyToCallExecute returns true as soon as guid is non-null, so this check rejects only a
    // missing principal GUID.
    if(!isReadyToCallExecute())
    {
      throw new InvalidArgumentException("Identity Source and Principal Guid Required", "INSUFFICIENT_DATA");
    }
    
    PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

    // The authenticator list is fetched through SecurityContext.doAsSystem; if that fetch still
    // raises the business InsufficientPrivilegeException, an empty array is returned, so the
    // principal is converted with no authenticators instead of the command failing.
    final AuthenticatorDTO[] authenticators = SecurityContext.doAsSystem(new PrivilegedAction<AuthenticatorDTO[]>()
    {
      public AuthenticatorDTO[] run()
      {
        AuthenticatorAdministration authAdmin = (AuthenticatorAdministration) ComponentUtils.getBean("AuthenticatorAdministration");
        
        try
        {
          List<Authenticator> bizAuthList = authAdmin.getEnabledProxiedAuthenticators();
          return Converter.convert(bizAuthList);          
        }
        catch(com.rsa.common.InsufficientPrivilegeException e)
        {
          return new AuthenticatorDTO[0];
        }
      }
    });


    try
    {
      // The principal GUID is parsed once and reused for both the flush and the lookup; an
      // unparsable value fails here, before anything is flushed.
      GUID principalGUID = GUID.parse(this.guid);
      if(this.flushEntry)
        principalAdmin.flushEntry(principalGUID.getId());
      
      // identitySourceGuid is parsed only after any flush, so a bad identity source GUID is
      // reported after the flush has already taken place.
      Principal prinBiz = principalAdmin.lookup(GUID.parse(this.identitySourceGuid), principalGUID);
      this.principal = Converter.convert(prinBiz, authenticators);
      // The password is nulled on the DTO so the returned principal carries no password value.
      this.principal.setPassword(null);
    }
    catch (com.rsa.common.InsufficientPrivilegeException ipe)
    {
      // Each catch wraps a com.rsa.common exception in the com.rsa.command.exception type of the
      // same name; an unparsable GUID instead becomes an InvalidArgumentException with code
      // INVALID_GUID.
      throw new InsufficientPrivilegeException(ipe);
    }
    catch (com.rsa.common.DataNotFoundException onfe)
    {
      throw new DataNotFoundException(onfe);
    }
    catch (GUID.UnknownGUIDTypeException ugex)
    {
      throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
    }
    catch (com.rsa.common.InvalidArgumentException e)
    {
      throw new InvalidArgumentException(e);
    }

  }

  /** {@inheritDoc} */
  @Override
  protected void copyResult(TargetableCommand targetableCommand)
  {
    // The cast requires the given command to be a LookupPrincipalCommand; any other type raises
    // ClassCastException. Only the principal is copied, not the GUIDs or the flag.
    LookupPrincipalCommand results = (LookupPrincipalCommand) targetableCommand;
    this.principal = results.getPrincipal();
  }

  /** {@inheritDoc} */
  @Override
  protected boolean hasReturnResult()
  {
    // Returns true because this command produces a result, the principal, for copyResult to carry
    // back.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isReadyToCallExecute()
  {
    // Ready whenever guid is non-null, even for an empty string; its format is checked only when
    // performExecute parses it.
    if (this.guid != null)
    {
      return true;
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public void reset()
  {
    // Clears the GUIDs and the result so the instance can be reused for another lookup; flushEntry
    // keeps its current value.
    this.guid = null;
    this.principal = null;
    this.identitySourceGuid = null;
  }


  /**
   * Gets the GUID for principal.
   * 
   * @return the GUID.
   */
  @GUIDValidator
  public String getGuid()
  {
    return guid;
  }

  /**
   * Sets the GUID for principal.
   * 
   * @param pGuid the GUID.
   */
  public void setGuid(String pGuid)
  {
    this.guid = pGuid;
  }

  /**
   * @return The principal found by this command.
   */
  public PrincipalDTO getPrincipal()
  {
    return this.principal;
  }

  /**
   * @param pPrincipalDTO The newly found principal found by this command.
   */
  public void setPrincipal(PrincipalDTO pPrincipalDTO)
  {
    this.principal = pPrincipalDTO;
  }

  /**
   * Gets the identity source GUID in which principal is located.
   * 
   * @return the identity source GUID.
   */
  @GUIDValidator(allowNull = true)
  public String getIdentitySourceGuid()
  {
    return this.identitySourceGuid;
  }

  /**
   * Sets the identity source GUID in which principal is located.
   * 
   * @param newIdentitySourceGuid
   *          the identity source GUID. This value may be {@code null}.
   */
  public void setIdentitySourceGuid(String newIdentitySourceGuid)
  {
    identitySourceGuid = newIdentitySourceGuid;
  }
  
  /**
   * @return the flushEntry
   */
  public boolean isFlushEntry()
  {
    return flushEntry;
  }

  /**
   * @param flushEntry the flushEntry to set
   */
  public void setFlushEntry(boolean flushEntry)
  {
    this.flushEntry = flushEntry;
  }

}
